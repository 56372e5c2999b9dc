/*
 * Once the pointer has a laid-out size, sets its rotation pivot and then places it: at the current
 * angle while the hint is on, or straight at the target otherwise. It then unregisters itself, so
 * it runs once.
 */
package com.obremex.babysprout.chart;

import android.util.Log;
import android.view.ViewTreeObserver;

class WeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WeightGauge gauge;

    WeightLayoutListener(WeightGauge weightGauge) {
        this.gauge = weightGauge;
    }

    @Override
    public void onGlobalLayout() {
        Log.d("ChartListFragment", "Weight onGlobalLayout");
        int width = gauge.pointer.getWidth();
        int height = gauge.pointer.getHeight();
        gauge.pivotX = (float) (width / 2);
        // The pivot sits at half the width and 87% of the height, so a 40 by 200 px pointer pivots
        // at (20, 174).
        gauge.pivotY = ((float) height) * 0.87f;
        gauge.pointer.setPivotX(gauge.pivotX);
        gauge.pointer.setPivotY(gauge.pivotY);
        if (ChartListFragment.hintEnabled) {
            gauge.pointer.setRotation(gauge.currentAngle);
        } else {
            gauge.pointer.setRotation(gauge.targetAngle);
            gauge.currentAngle = gauge.targetAngle;
        }
        gauge.pointer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
