package com.obremex.babysprout.chart;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.obremex.babysprout.ui.base.HeightAnimation;

/**
 * Two-step listener. The first end starts a HeightAnimation from fromHeight to toHeight and keeps
 * this listener on it. The second end commits the gadget position. phase goes back to 0, so the
 * same listener can run another pair.
 */
class HeightAnimationListener implements Animation.AnimationListener {
    final HeightGadget gadget;
    private final int fromHeight;
    private final int toHeight;
    private final long duration;
    private final View view;
    private int phase;


    HeightAnimationListener(HeightGadget gadget, View view, int fromHeight, int toHeight, long duration) {
        this.gadget = gadget;
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.duration = duration;
        this.phase = 0;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // phase 0 means the first animation has just finished. The follow-up reuses this listener,
        // so its end lands in the else branch.
        if (this.phase == 0) {
            Animation nextAnimation = new HeightAnimation(this.view, this.fromHeight, this.toHeight);
            nextAnimation.setDuration(this.duration);
            nextAnimation.setAnimationListener(this);
            this.view.startAnimation(nextAnimation);
            this.phase = 1;
        } else {
            this.phase = 0;
            // Position catches up with targetPosition only after the second step ends.
            this.gadget.position = this.gadget.targetPosition;
        }
        Log.d("ChartListFragment", "Height onAnimationEnd");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("ChartListFragment", "Height onAnimationStart");
    }
}
