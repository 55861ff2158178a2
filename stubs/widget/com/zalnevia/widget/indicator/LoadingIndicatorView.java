// Stand-in for the maker's widget library (com.zalnevia.widget): a row of bars that rise and fall
// while animating (voice playing or recording); show/hide only change its visibility.
package com.zalnevia.widget.indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingIndicatorView extends View {

    private static final int BARS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private boolean running;
    private float phase;

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFF3D9BF2);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void startAnimation() {
        running = true;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(800);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /** Stops and shows the bars at rest. */
    public void stopAnimation() {
        running = false;
        if (animator != null) {
            animator.cancel();
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(20 * density), widthMeasureSpec),
                resolveSize(Math.round(16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        float barWidth = slot * 0.6f;
        float height = getHeight();
        for (int i = 0; i < BARS; i++) {
            // At rest the bars stand at full height; animating, each one follows the wave a step later.
            float level = running
                    ? 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * (phase + i / (float) BARS)))
                    : 1f;
            float left = i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(left, height * (1f - level), left + barWidth, height, paint);
        }
    }
}
