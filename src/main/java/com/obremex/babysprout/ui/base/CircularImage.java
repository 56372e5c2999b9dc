/*
 * Builds the mask for MaskedImageView: a bitmap the size the view has right now, holding one
 * anti-aliased oval that touches all four edges.
 */
package com.obremex.babysprout.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * An image cut to a circle of the view's size.
 */
public class CircularImage extends MaskedImageView {
	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		// Bitmap.createBitmap throws when the width or height is 0, so the mask can only be built
		// after the view has been laid out.
		int width = getWidth();
		int height = getHeight();
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		new Canvas(mask).drawOval(0.0f, 0.0f, width, height, paint);
		return mask;
	}
}
