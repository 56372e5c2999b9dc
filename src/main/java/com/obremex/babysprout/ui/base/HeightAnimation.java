/*
 * Animates a view's layout height in a straight line between two values: each frame sets the
 * height from the interpolated time and asks for a new layout pass.
 */
package com.obremex.babysprout.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** 
 * An animation that adjusts the height of a view from one to another value. 
 */
public class HeightAnimation extends Animation {

	protected final int startHeight;
	protected float deltaHeight;
	protected final View target;

	public HeightAnimation(View target, int startHeight, int endHeight) {
	    this.target = target;
	    this.startHeight = startHeight;
	    // Kept as a float difference. For example, 100 to 300 gives 200, so at interpolated time
	    // 0.5 the height is 100 + 200 × 0.5 = 200.
	    this.deltaHeight = endHeight - startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
	    ViewGroup.LayoutParams params = target.getLayoutParams();
	    params.height = (int) (startHeight + deltaHeight * interpolatedTime);
	    target.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
	    return true;
	}
}
