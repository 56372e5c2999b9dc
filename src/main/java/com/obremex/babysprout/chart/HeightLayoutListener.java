package com.obremex.babysprout.chart;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class HeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HeightGadget chart;
    private final ImageView pointer;

    HeightLayoutListener(HeightGadget heightGadget, ImageView pointer) {
        this.chart = heightGadget;
        this.pointer = pointer;
    }

    /**
     * Runs after layout, when the pointer has a real height, and removes itself at the end, so it
     * applies once.
     */
    @Override
    public void onGlobalLayout() {
        Log.d("ChartListFragment", "Height onGlobalLayout");
        // Keeps 5 px as a floor. Position 0 gives height 5 and position 1 gives the full height.
        // For example, a 205 px pointer gives a range of 200, so position 0.5 gives 105.
        this.chart.pointerRange = pointer.getHeight() - 5;
        // With hints on, it starts from the old position so the animation has a distance to cover.
        // Otherwise it jumps to the target.
        if (ChartListFragment.hintEnabled) {
            chart.pointer.getLayoutParams().height = (int) (chart.position * chart.pointerRange + 5.0f);
        } else {
            chart.pointer.getLayoutParams().height = (int) (chart.targetPosition * chart.pointerRange + 5.0f);
            chart.position = chart.targetPosition;
        }
        chart.pointer.requestLayout();
        pointer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
