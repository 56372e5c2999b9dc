/*
 * Static helpers that animate a view's height, either open from 0 to its measured content height
 * or closed until it is hidden, with 300 ms as the default duration.
 */
package com.obremex.babysprout.ui.base;

import android.view.View;
import android.view.animation.Animation;

//展开折叠视图的方法在这里实现
public class AnimationHelper {

    //展开视图，使用默认的动画时间300毫秒
    public static void expand(final View v) {

        expand(v, 300);

    }

    //展开视图
    public static void expand(final View v, long duration) {
        // As wide as its parent, as tall as its content.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // v must already have a parent View that has been laid out, since the parent's width
        // becomes the measure width.
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to zero before the view is shown, so the view does not appear at full size
        // on the first frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new ExpandAnimation(v, targetHeight);
        a.setDuration(duration);
        v.startAnimation(a);
    }

    //折叠视图
    public static void collapse(final View v) {

        collapse(v, 300);

    }

    public static void collapse(final View v, long duration) {
        // Uses the last measured height, so the view must have been measured before it collapses.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new CollapseAnimation(v, initialHeight);
        a.setDuration(duration);
        v.startAnimation(a);
    }

}
