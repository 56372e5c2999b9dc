package com.obremex.babysprout.chart;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class HeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HeightGadget gadget;
    private final ImageView background;

    HeightLayoutListener(HeightGadget gadget, ImageView background) {
        this.gadget = gadget;
        this.background = background;
    }

    /**
     * Runs after layout, when the background has a real height, and removes itself at the end, so it
     * applies once.
     */
    @Override
    public void onGlobalLayout() {
        Log.d("ChartListFragment", "Height onGlobalLayout");
        // Keeps 5 px as a floor. Position 0 gives height 5 and position 1 gives the full height.
        // For example, a 205 px background gives a range of 200, so position 0.5 gives 105.
        this.gadget.pointerRange = background.getHeight() - 5;
        // With hints on, it starts from the old position so the animation has a distance to cover.
        // Otherwise it jumps to the target.
        if (ChartListFragment.hintEnabled) {
            gadget.pointer.getLayoutParams().height = (int) (gadget.position * gadget.pointerRange + 5.0f);
        } else {
            gadget.pointer.getLayoutParams().height = (int) (gadget.targetPosition * gadget.pointerRange + 5.0f);
            gadget.position = gadget.targetPosition;
        }
        gadget.pointer.requestLayout();
        background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
