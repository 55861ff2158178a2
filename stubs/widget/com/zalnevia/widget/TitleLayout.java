// Stand-in for the maker's widget library (com.zalnevia.widget): a screen's title bar with a back
// icon on the left, the title in the middle and a menu (text or icon) on the right.
package com.zalnevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleLayout extends RelativeLayout {

    private final ImageView ivBack;
    private final TextView tvTitle;
    private final TextView tvMenu;
    private final ImageView ivMenu;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int bar = dp(48);
        setMinimumHeight(bar);
        if (getBackground() == null) {
            // The theme's colorPrimary when the app's theme has one (looked up by name).
            TypedValue value = new TypedValue();
            int attr = getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
            if (attr != 0 && context.getTheme().resolveAttribute(attr, value, true)
                    && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                setBackgroundColor(value.data);
            }
        }

        ivBack = addIcon(context, bar, ALIGN_PARENT_LEFT);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.leftMargin = bar;
        titleParams.rightMargin = bar;
        addView(tvTitle, titleParams);

        tvMenu = new TextView(context);
        tvMenu.setTextColor(Color.WHITE);
        tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvMenu.setGravity(Gravity.CENTER);
        tvMenu.setPadding(dp(12), 0, dp(12), 0);
        tvMenu.setVisibility(GONE);
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, bar);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        menuParams.addRule(CENTER_VERTICAL);
        addView(tvMenu, menuParams);

        ivMenu = addIcon(context, bar, ALIGN_PARENT_RIGHT);
    }

    /** A hidden square icon of the bar's height at one end of the bar. */
    private ImageView addIcon(Context context, int bar, int side) {
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setPadding(dp(12), dp(12), dp(12), dp(12));
        icon.setVisibility(GONE);
        LayoutParams params = new LayoutParams(bar, bar);
        params.addRule(side);
        params.addRule(CENTER_VERTICAL);
        addView(icon, params);
        return icon;
    }

    public TitleLayout setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /** The back icon; the icon shows once it is set. */
    public TitleLayout setImageResId(int resId) {
        ivBack.setImageResource(resId);
        ivBack.setVisibility(VISIBLE);
        return this;
    }

    /** A text menu, in place of a menu icon. */
    public TitleLayout setMenu(String menu) {
        tvMenu.setText(menu);
        tvMenu.setVisibility(VISIBLE);
        ivMenu.setVisibility(GONE);
        return this;
    }

    /** A menu icon, in place of a text menu. */
    public TitleLayout setMenuResId(int resId) {
        ivMenu.setImageResource(resId);
        ivMenu.setVisibility(VISIBLE);
        tvMenu.setVisibility(GONE);
        return this;
    }

    public TitleLayout setOnBackClickListener(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
        return this;
    }

    public TitleLayout setOnMenuClickListener(View.OnClickListener listener) {
        tvMenu.setOnClickListener(listener);
        ivMenu.setOnClickListener(listener);
        return this;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
