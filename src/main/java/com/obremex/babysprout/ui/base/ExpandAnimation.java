/*
 * Animation that grows a view's layout height in proportion to time up to targetHeight, then
 * switches it to WRAP_CONTENT.
 */
package com.obremex.babysprout.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {
    private final int targetHeight;
    private final View view;

    ExpandAnimation(View v, int targetHeight) {
        this.view = v;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, targetHeight 120 at time 0.5 gives 60; WRAP_CONTENT at the end lets later
        // content changes resize the view.
        view.getLayoutParams().height = interpolatedTime == 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
