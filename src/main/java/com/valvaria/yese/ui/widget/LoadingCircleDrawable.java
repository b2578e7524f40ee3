/*
 * Draws one filled circle centred in its bounds whose radius and alpha are animated, giving an
 * expanding, fading ripple. startAnimation builds a fresh AnimatorSet that moves waveScale from a
 * start fraction up to 1 and alpha from 75 down to 0 together, either once or repeating forever.
 * Each property setter calls invalidateSelf so the host redraws. The interpolators and durations
 * are read when the animation is built, so set them before starting.
 */
package com.valvaria.yese.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import netlib.util.PhoneUtil;

public class LoadingCircleDrawable extends Drawable {
    /**
     * Duration in milliseconds for repeating runs; the three-argument constructor overrides it.
     */
    private long animationTime = 1800;
    /**
     * Duration for single runs; no code changes it, so a one-shot run takes 1800 ms whichever
     * constructor was used.
     */
    private long nonInfinitAnimationTime = 1800;
    /**
     * Starting fraction of radius, chosen so the first frame's circle radius equals half of
     * imageWidth.
     */
    private float scale;
    // The width of the image
    private int imageWidth;

    /**
     * Full circle radius at waveScale 1: 0.9 times the display width, so the finished circle is
     * 1.8 display widths across.
     */
    private float radius;

    private int color;
    /**
     * Opaque until an animation runs, but nothing shows then because waveScale is 0; the animation
     * drives it from 75 to 0.
     */
    protected int alpha;

    private Paint wavePaint;

    protected float waveScale;

    private Interpolator waveInterpolator;
    private Interpolator alphaInterpolator;


    private ObjectAnimator waveAnimator;
    private ObjectAnimator alphaAnimator;

    private AnimatorSet animatorSet;

    /**
     * The set from the last startAnimation, null before the first start; stopAnimation and
     * isAnimationRunning act only on it.
     */
    private Animator animator;

    private int displayWidth;

    public LoadingCircleDrawable(int color, Context context) {
        this.color = color;
        this.displayWidth = PhoneUtil.getDisplayWidth(context);
        radius = (displayWidth * 1.8f) / 2;
        waveScale = 0;
        alpha = 255;
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animatorSet = new AnimatorSet();
        this.imageWidth = PhoneUtil.dip2px(context ,150);
        // Example: a 1080 px display gives radius 972; if dip2px returns 450 for 150 dp, scale is
        // 225 / 972 ≈ 0.231, so the circle starts at a 225 px radius.
        scale = ((float)imageWidth / 2) / radius;
    }
    public LoadingCircleDrawable(int color, long animationTime ,Context context) {
        this(color ,context);
        // Assigned after the delegated constructor; radius and scale do not depend on it.
        this.animationTime = animationTime;
    }
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(color);
        wavePaint.setAlpha(alpha);
        // The radius grows from radius * scale to radius as waveScale animates; a waveScale of 0
        // draws a zero-size circle.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius *waveScale, wavePaint);
    }

    public void setWaveInterpolator(Interpolator waveInterpolator) {

        this.waveInterpolator = waveInterpolator;
    }

    public void setAlphaInterpolator(Interpolator alphaInterpolator) {
        this.alphaInterpolator = alphaInterpolator;
    }

    public void startAnimation(boolean isInfinite) {
        startAnimation(isInfinite, null);
    }

    /**
     * Each call replaces the previous animator, and the listener is attached only to this new set,
     * so it is not carried over to later starts.
     */
    public void startAnimation(boolean isInfinite,
                               Animator.AnimatorListener listener) {
        animator = generateAnimation(isInfinite);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void stopAnimation() {
        if(animator != null && animator.isRunning())
        {
            // end() rather than cancel(): the properties jump to their end values, waveScale 1 and
            // alpha 0, which leaves the circle fully transparent.
            animator.end();
        }
    }

    public boolean isAnimationRunning(){
        return animator != null ? animator.isRunning() : false;
    }

    /**
     * Leaves onAnimationEnd abstract, so a subclass supplies only the end callback.
     */
    public abstract static class SimpleAnimtorListener implements
            Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Also the setter that ObjectAnimator drives for the "alpha" property in
        // generateAnimation.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wavePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the alpha varies and only the circle is painted.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * ObjectAnimator finds this setter through the "waveScale" property name, so renaming one
     * means renaming the other; it finds public setters only.
     */
    public void setWaveScale(float waveScale) {

        this.waveScale = waveScale;
        invalidateSelf();
    }

    protected float getWaveScale() {
        return waveScale;
    }

    private Animator generateAnimation(boolean isInfinite) {

        waveAnimator = ObjectAnimator.ofFloat(this, "waveScale",
                scale, 1f);
        waveAnimator.setDuration(isInfinite ? animationTime : nonInfinitAnimationTime);
        if (waveInterpolator != null) {
            waveAnimator.setInterpolator(waveInterpolator);
        }
        // INFINITE with RESTART makes each cycle jump back to the start fraction and alpha 75
        // rather than reversing; a count of 0 means a single pass.
        waveAnimator.setRepeatCount(isInfinite ? ValueAnimator.INFINITE : 0);
        waveAnimator.setRepeatMode(ValueAnimator.RESTART);

        alphaAnimator = ObjectAnimator.ofInt(this, "alpha", 75, 0);
        alphaAnimator.setDuration(isInfinite ? animationTime
                : nonInfinitAnimationTime);
        if (alphaInterpolator != null) {
            alphaAnimator.setInterpolator(alphaInterpolator);
        }
        alphaAnimator.setRepeatCount(isInfinite ? ValueAnimator.INFINITE : 0);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);


        // A new set for each start, so the animators and listeners of earlier starts are not
        // kept in it; a run still going is cancelled first.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(waveAnimator, alphaAnimator);
        return animatorSet;
    }
}
