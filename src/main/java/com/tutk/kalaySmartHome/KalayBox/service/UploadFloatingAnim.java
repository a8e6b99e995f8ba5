/*
 * Animates a view attached through a WindowManager by rewriting its window layout params on every
 * frame. The move runs x and y animators together with acceleration and calls the callback when
 * the set ends. The fade changes the window alpha the same way. Both helpers cast the view's
 * layout params to WindowManager.LayoutParams, so the view must already be added to that
 * WindowManager.
 */
package com.tutk.kalaySmartHome.KalayBox.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

public class UploadFloatingAnim {


    /**
     * Used as the duration of both the move and the fade, 250 ms each.
     */
    private static long TranslationAnimTime = 250l;

    public static void onMoveFloatingTranslationAnim(final UploadFloatingAnimCallback mCallBack, final WindowManager windowManager,
                                                     final View view, Integer x1, Integer x2, Integer y1, Integer y2) {
        ValueAnimator animX = ValueAnimator.ofInt(x1, x2);
        animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // Passes only x; the null arguments leave y, width and height unchanged.
                updateViewLayout(windowManager, view, value, null, null, null);
            }
        });
        animX.setInterpolator(new AccelerateInterpolator());
        animX.setDuration(TranslationAnimTime);

        ValueAnimator animY = ValueAnimator.ofInt(y1, y2);
        animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                updateViewLayout(windowManager, view, null, value, null, null);
            }
        });
        animY.setInterpolator(new AccelerateInterpolator());
        animY.setDuration(TranslationAnimTime);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        // play().with() starts both axes at the same moment, so the view moves diagonally.
        mAnimatorSet.play(animX).with(animY);

        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the callback fires even
                // when the move is cut short.
                if (mCallBack != null) {
                    mCallBack.onUploadFloatingMoveAnimOK();
                }
            }
        });
        mAnimatorSet.start();
    }

	public static void onMoveFloatingAlphaAnim(final WindowManager windowManager, final View view, float a1, float a2) {
        // No interpolator is set, so the fade uses ValueAnimator's default accelerate-decelerate
        // curve.
        ValueAnimator AlphaAnim = ValueAnimator.ofFloat(a1, a2);
        AlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                AlphaView(windowManager, view, value);
            }
        });
        AlphaAnim.setDuration(TranslationAnimTime);
        AlphaAnim.start();
    }

    /**
     * Any non-null x or y is applied, including negative values. Width and height change only when
     * positive, and a null view does nothing.
     */
    public static void updateViewLayout(WindowManager mWindowManager, View view, Integer x, Integer y, Integer w, Integer h) {
        if (view != null) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            if (x != null) {
                lp.x = x;
            }
            if (y != null) {
                lp.y = y;
            }
            if (w != null && w > 0) {
                lp.width = w;
            }
            if (h != null && h > 0) {
                lp.height = h;
            }
            // Pushes the edited params back; changing lp alone would not move the window.
            mWindowManager.updateViewLayout(view, lp);
        }
    }

    public static void AlphaView(WindowManager mWindowManager, View view, Float a) {
        if (view != null) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            if (a != null) {
                // A null alpha still re-applies the current layout.
                lp.alpha = a;
            }
            mWindowManager.updateViewLayout(view, lp);
        }
    }
}
