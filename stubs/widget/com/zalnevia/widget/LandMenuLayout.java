// Stand-in for the maker's widget library (com.zalnevia.widget): a menu row with a title on the
// left and a sub-title on the right; the texts may come from the layout (menuTitle, menuSubTitle).
package com.zalnevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class LandMenuLayout extends LinearLayout {

    private final TextView tvTitle;
    private final TextView tvSubTitle;

    public LandMenuLayout(Context context) {
        this(context, null);
    }

    public LandMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        setPadding(dp(16), 0, dp(16), 0);
        setClickable(true);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTextColor(0xFF333333);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tvSubTitle = new TextView(context);
        tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSubTitle.setTextColor(0xFF999999);
        addView(tvSubTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        String[] texts = readTexts(context, attrs, "menuTitle", "menuSubTitle");
        tvTitle.setText(texts[0]);
        tvSubTitle.setText(texts[1]);
    }

    public void setSubTitle(String subTitle) {
        tvSubTitle.setText(subTitle);
    }

    /**
     * The app's own attributes, found by name so this class does not need the app's R. An
     * attribute the app does not declare reads as null.
     */
    private static String[] readTexts(Context context, AttributeSet attrs, String... names) {
        String[] texts = new String[names.length];
        if (attrs == null) {
            return texts;
        }
        int[] ids = new int[names.length];
        int found = 0;
        for (int i = 0; i < names.length; i++) {
            ids[i] = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
            if (ids[i] != 0) {
                found++;
            }
        }
        if (found == 0) {
            return texts;
        }
        // obtainStyledAttributes wants the ids in ascending order.
        int[] sorted = new int[found];
        found = 0;
        for (int id : ids) {
            if (id != 0) {
                sorted[found++] = id;
            }
        }
        Arrays.sort(sorted);
        TypedArray array = context.obtainStyledAttributes(attrs, sorted);
        try {
            for (int i = 0; i < names.length; i++) {
                if (ids[i] != 0) {
                    texts[i] = array.getString(Arrays.binarySearch(sorted, ids[i]));
                }
            }
        } finally {
            array.recycle();
        }
        return texts;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
