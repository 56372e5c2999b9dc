/*
 * Draws its image clipped to the shape of a mask bitmap that each subclass supplies through
 * createMask. The drawable is stretched to the view's full size in an offscreen layer. The mask is
 * then drawn over it with DST_IN, which keeps image pixels only where the mask is opaque, and the
 * layer is merged back.
 */
package com.obremex.babysprout.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImageView extends ImageView {
	private static final Xfermode maskXfermode;
	private Bitmap maskBitmap;
	private Paint paint;
	static {
		maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	}

	public MaskedImageView(Context context) {
		super(context);
	}

	public MaskedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// With no drawable nothing is drawn, not even the mask.
		if (drawable == null) {
			return;
		}
		
		try {
			if (paint == null) {
				paint = new Paint();
				paint.setFilterBitmap(false);
				paint.setXfermode(maskXfermode);
			}

			int width = getWidth();
			int height = getHeight();
			int saveCount = canvas.saveLayer(0.0f, 0.0f, width, height,
					null, Canvas.ALL_SAVE_FLAG /* 31 */);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			// The mask is built on the first draw and rebuilt only after it has been recycled, not
			// when the view changes size.
			if (maskBitmap == null || maskBitmap.isRecycled()) {
				maskBitmap = createMask();
			}
			canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
			canvas.restoreToCount(saveCount);
		} catch(Exception e) {
			StringBuilder message = new StringBuilder().append("Attempting to draw with recycled bitmap. View ID = ");
			System.out.println("localStringBuilder=="+message);
		}
	}
}
