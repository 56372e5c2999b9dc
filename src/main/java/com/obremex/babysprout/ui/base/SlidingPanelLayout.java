/*
 * Hosts two overlapping full-size children and slides the second one (index 1) sideways by
 * scrolling its content, which uncovers the first beneath it. A Scroller drives animated moves,
 * and computeScroll applies them each frame. dispatchTouchEvent, onInterceptTouchEvent and
 * onTouchEvent share flags so that drags start only from an edgeWidth strip: the left edge when
 * closed, the right edge when open. screenState is 0 when closed, 1 when open, and 2 for a close
 * started by tapping the open edge. At least two children must exist, since index 1 is used
 * throughout.
 */
package com.obremex.babysprout.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Implements gesture recognition and manages animations for a sliding top-level panel.
 */
public class SlidingPanelLayout extends ViewGroup {

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int	screenState = 0;
	private int scrolling = 0;
	private int edgeTouch = 0;
	/**
	 * 56dp in pixels: both the width of the touch strip that starts a drag and the part of the
	 * content left showing when open.
	 */
	private int edgeWidth = 0;
	private int flingVelocity = 0;
	private boolean edgeDragged = false;
	
	boolean touchable = true;
	private OnTouchListener touchBlocker = new SlidingTouchBlocker(this);

	public SlidingPanelLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		edgeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
	}
	
	private void trackVelocity(MotionEvent event) {
		if ( this.velocityTracker == null ) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);
	}
	
	private void recycleVelocityTracker() {
		if ( this.velocityTracker != null ) {
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		}
	}

	public void open() {
		// A call made while an animation is running starts nothing, though touchable is still
		// cleared.
		scrolling = (!scroller.isFinished()) ? 1 : 0;
		touchable = false;
		
		if ( scrolling == 0 ) {
			screenState = 1;
			// Moves child 1 right until only edgeWidth of it stays visible. From closed on a 1080
			// px screen with edgeWidth 168, the delta is -(1080 - 0 - 168) = -912.
			scroller.startScroll(getChildAt(1).getScrollX(), 0, 
					-( ( this.getWidth() - Math.abs( getChildAt(1).getScrollX() ) ) - edgeWidth ), 0, 800);
			invalidate();
		}	
	}
	
	/**
	 * The animation back to 0 is started before the swap; computeScroll always moves whatever view
	 * is at index 1, so the new content carries on the slide.
	 */
	public void replaceContent( View newContent ) {
		screenState = 0;
		touchable = true;
		newContent.setOnTouchListener(touchBlocker);
		scroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 800);
		invalidate();
		setContentView(newContent);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();

		if (scroller.computeScrollOffset()) {
			getChildAt(1).scrollTo(scroller.getCurrX(), scroller.getCurrY());
			this.postInvalidate();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		this.trackVelocity(event);
		
		switch ( event.getAction() )  {
			case MotionEvent.ACTION_DOWN:
				// A press during an animation returns false, so no further events of that gesture
				// come to this view.
				scrolling = (!scroller.isFinished()) ? 1 : 0;
				if ( scrolling != 1 ) {
					int touchPosition = (int) event.getX();
					int screenWidth = getWidth();
					
					// On a 1080 px screen with edgeWidth 168, an edge press is x ≤ 168 when closed
					// or x ≥ 912 when open. Only the open case sets edgeDragged, which any later
					// move clears.
					if ( (touchPosition <= edgeWidth && screenState == 0) ||
								(touchPosition >= screenWidth - edgeWidth && screenState == 1) ) {
						if ( screenState == 1 ) {
							this.edgeDragged = true;
						}
						edgeTouch = 1;
					} else	{
						edgeDragged = false;
						edgeTouch = 0;
					}
				} else {
					return false;
				}
			break;
			case MotionEvent.ACTION_UP:
				recycleVelocityTracker();
				// Still set only after a tap on the open edge with no move; that tap closes the
				// panel and leaves state 2, which onInterceptTouchEvent turns back to 0.
				if ( this.edgeDragged ) {
					this.edgeDragged = false;
					screenState = 2;
					touchable = true;
					scroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 800);
					invalidate();
				}
			break;
			case MotionEvent.ACTION_MOVE:
				velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
				
				// Near the right side, an edge drag's moves are consumed here, so neither the
				// children nor onTouchEvent see them and the content stops following the finger.
				if ( edgeTouch == 1 && (getWidth() - (int) event.getX()) < edgeWidth ) {
						return true;
				}
			break;
		}
		
		return super.dispatchTouchEvent(event);
	}

	public int getScreenState() {
		return screenState;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		this.trackVelocity(event);
		
		switch ( event.getAction() )  {
			case MotionEvent.ACTION_DOWN:
				scrolling = (!scroller.isFinished()) ? 1 : 0;
				//a scroll animation is still running
				if ( scrolling == 1 ) {
					return false;
				}
			break;
			case MotionEvent.ACTION_UP:
				recycleVelocityTracker();
				
				// Returning true on release keeps the event from the content child, so these
				// gestures do not end as a click there.
				if ( edgeTouch == 1 && screenState == 1 ) {
					return true;
				} else if ( this.screenState == 2 ) {
					//closing state set on an edge tap; settle back to closed.
					screenState = 0;
					return true;
			    }
			break;
			case MotionEvent.ACTION_MOVE:
				this.edgeDragged = false;
		    	velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
		    	
		    	if ( edgeTouch == 1 ) {
		    		int xVelocity = (int) velocityTracker.getXVelocity();
		    		int absVelocity = ( xVelocity >= 0 ) ? xVelocity : -xVelocity;
		    	}
			break;
		}
		
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			int height = childView.getMeasuredHeight();
			childView.layout(0, 0, childView.getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int screenWidth = MeasureSpec.getSize( widthMeasureSpec );
		int screenHeight = MeasureSpec.getSize( heightMeasureSpec );
		this.setMeasuredDimension(screenWidth, screenHeight);
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			childView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		this.trackVelocity(event);
		
		switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				scrolling = (!scroller.isFinished()) ? 1 : 0;
				if ( scrolling == 1 ) {
					return handled;
				}
			break;
			case MotionEvent.ACTION_UP:
				if ( edgeTouch == 1 ) {	
					// A flick faster than 2000 px/s to the right opens and one faster than 2000
					// px/s to the left closes, both in 250 ms. Otherwise the release point
					// decides, in 800 ms; for example, x = 600 on a 1080 px screen opens.
					if ( (this.flingVelocity > 2000) )  {
						screenState = 1;
						scroller.startScroll(getChildAt(1).getScrollX(), 0, 
								-( ( this.getWidth() - Math.abs( getChildAt(1).getScrollX() ) ) - edgeWidth ), 0, 250);
						invalidate();
					} else if ( (this.flingVelocity < -2000) )  {
						screenState = 0;
						scroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 250);
						invalidate();
					} else {
						if ( event.getX() < ( getWidth() / 2 ) ) {
							screenState = 0;
							scroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0, 800);
							invalidate();
						} else {
							screenState = 1;
							scroller.startScroll(getChildAt(1).getScrollX(), 0, 
									-( ( this.getWidth() - Math.abs( getChildAt(1).getScrollX() ) ) - edgeWidth ), 0, 800);
							invalidate();
						}
					}
				}
			break;
			case MotionEvent.ACTION_MOVE:
		    	velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
		    	this.flingVelocity = (int) velocityTracker.getXVelocity();
		    	
		    	// Scrolling to minus the touch x puts the content's left edge under the finger: x
		    	// = 300 gives scrollX -300.
		    	getChildAt(1).scrollTo(-(int) event.getX(), 0);
			break;
			default:
			break;
		}
		handled = super.onTouchEvent(event);
		// An edge gesture is kept even where no child took the press, so its moves and release
		// arrive here.
		return handled || edgeTouch == 1;
	}

	/**
	 * Will replace the current content of the top level.
	 * 
	 * The new content is added with this layout's own layout parameters.
	 * 
	 * @param newContent new view to add
	 */
	public void setContentView(View newContent) {
		removeViewAt(1);
		addView(newContent, 1, getLayoutParams());
	}
}
