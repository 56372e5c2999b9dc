/*
 * Animation that shrinks a view's layout height from initialHeight toward 0 and sets the view to
 * GONE on the last frame instead of applying a final height.
 */
package com.obremex.babysprout.ui.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation {
    private final int initialHeight;
    private final View view;

    CollapseAnimation(View v, int initialHeight) {
        this.view = v;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // For example, initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 = 150.
            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change while the animation runs.
        return true;
    }
}
