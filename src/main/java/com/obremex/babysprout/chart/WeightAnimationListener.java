/*
 * Chains a rotation onto the weight pointer and then makes it stick. When the first animation it
 * listens to ends, it starts a RotateAnimation with itself as listener. When that one ends, it
 * sets the view's real rotation to the target angle, records that angle as current and turns off
 * the fragment-wide hint flag. phase then returns to 0, so the listener can drive another pair.
 */
package com.obremex.babysprout.chart;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class WeightAnimationListener implements Animation.AnimationListener {
    final WeightGauge gauge;
    private final float startAngle;
    private final long duration;
    private final View pointerView;
    private int phase;


    WeightAnimationListener(WeightGauge weightGauge, float startAngle, long duration, View view) {
        this.gauge = weightGauge;
        this.startAngle = startAngle;
        this.duration = duration;
        this.pointerView = view;
        this.phase = 0;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.phase == 0) {
            // The rotation ends at the difference between the target and current angles, so a
            // current angle of 30 and a target of 90 end at 60; the second end then sets the
            // view's own rotation to the full 90.
            Animation nextAnimation = new RotateAnimation(this.startAngle, this.gauge.targetAngle - this.gauge.currentAngle, this.gauge.pivotX, this.gauge.pivotY);
            nextAnimation.setDuration(this.duration);
            nextAnimation.setAnimationListener(this);
            this.pointerView.startAnimation(nextAnimation);
            this.phase = 1;
        } else {
            this.pointerView.clearAnimation();
            this.pointerView.setPivotX(this.gauge.pivotX);
            this.pointerView.setPivotY(this.gauge.pivotY);
            this.pointerView.setRotation(this.gauge.targetAngle);
            this.phase = 0;
            this.gauge.currentAngle = this.gauge.targetAngle;
            ChartListFragment.hintEnabled = false;
        }
        Log.d("ChartListFragment", "Weight onAnimationEnd");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("ChartListFragment", "Weight onAnimationStart");
    }
}
