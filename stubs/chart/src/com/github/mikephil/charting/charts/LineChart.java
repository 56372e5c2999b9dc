// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.a.m;
import com.github.mikephil.charting.a.n;

import java.util.ArrayList;

/**
 * A line chart view: each data set is drawn as a polyline in its colour over the visible x range,
 * scaled to the data's min and max, with y labels through the formatter. A touch calls the touch
 * callback and shows the marker at the nearest point; a horizontal drag then moves the visible
 * range by the dragged number of x labels (days), kept within the labels, and hides the marker.
 */
public class LineChart extends View {

	private String description = "";
	private boolean drawVerticalGrid = true;
	private boolean drawGridBackground = true;
	private boolean drawLegend = true;
	private boolean startAtZero = true;
	private boolean drawYValues = true;
	private int gridColor = Color.LTGRAY;
	private c[] borderPositions = { c.LEFT, c.BOTTOM };
	private float borderWidth = 1f;
	private int borderColor = Color.BLACK;

	private final com.github.mikephil.charting.e.n xLabels = new com.github.mikephil.charting.e.n();
	private final com.github.mikephil.charting.e.p yLabels = new com.github.mikephil.charting.e.p();

	private m data;
	private com.github.mikephil.charting.e.i marker;
	private d touchCallback;

	/** Visible x range: count labels starting at start; count <= 0 means all. */
	private int visibleCount = -1;
	private int visibleStart = 0;

	/** Where the touch went down and the range's start then; dragging once past the touch slop. */
	private float downX;
	private int downStart;
	private boolean dragging;

	/** The touched point and its data set index, or null. */
	private l selected;
	private int selectedSet = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// Filled by computeFrame() before drawing or hit testing.
	private final RectF frame = new RectF();
	private float xFirst, xLast, yMin, yMax;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		drawVerticalGrid = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDrawLegend(boolean enabled) {
		drawLegend = enabled;
	}

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setBorderPositions(c[] positions) {
		borderPositions = positions == null ? new c[0] : positions;
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
	}

	public com.github.mikephil.charting.e.n getXLabels() {
		return xLabels;
	}

	public com.github.mikephil.charting.e.p getYLabels() {
		return yLabels;
	}

	public void setMarkerView(com.github.mikephil.charting.e.i markerView) {
		marker = markerView;
	}

	public void setTouchCallback(d callback) {
		touchCallback = callback;
	}

	/** Sets the data; null draws nothing. */
	public void setData(m data) {
		this.data = data;
		selected = null;
		selectedSet = -1;
		invalidate();
	}

	/** Shows count x labels starting at x index start. */
	public void b(int count, int start) {
		visibleCount = count;
		visibleStart = Math.max(0, start);
		invalidate();
	}

	private boolean hasData() {
		return data != null && data.c() > 0 && data.j() != null;
	}

	private void computeFrame() {
		float pad = com.github.mikephil.charting.e.l.a(8f);
		textPaint.setTextSize(com.github.mikephil.charting.e.l.a(yLabels.d()));

		int total = data.i() == null ? 0 : data.k();
		int count = visibleCount > 0 ? visibleCount : total;
		xFirst = visibleStart;
		xLast = visibleStart + Math.max(count - 1, 1);

		yMin = data.d();
		yMax = data.e();
		if (startAtZero)
			yMin = Math.min(0f, yMin);
		if (yMax <= yMin) {
			yMin -= 1f;
			yMax += 1f;
		}

		float labelWidth = 0f;
		int labelCount = Math.max(yLabels.e(), 2);
		for (int i = 0; i < labelCount; i++)
			labelWidth = Math.max(labelWidth, textPaint.measureText(yLabel(i, labelCount)));

		textPaint.setTextSize(com.github.mikephil.charting.e.l.a(xLabels.d()));
		float xLabelHeight = textPaint.getTextSize() + pad;

		frame.set(pad + labelWidth + pad / 2, pad, getWidth() - pad,
				getHeight() - pad - xLabelHeight);
	}

	private String yLabel(int i, int labelCount) {
		return yLabels.f(yMin + (yMax - yMin) * i / (labelCount - 1));
	}

	private float px(float xIndex) {
		return frame.left + (xIndex - xFirst) / (xLast - xFirst) * frame.width();
	}

	private float py(float value) {
		return frame.bottom - (value - yMin) / (yMax - yMin) * frame.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasData() || getWidth() == 0 || getHeight() == 0)
			return;
		computeFrame();

		// Horizontal grid lines and y labels.
		int labelCount = Math.max(yLabels.e(), 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1f);
		paint.setColor(gridColor);
		textPaint.setTextSize(com.github.mikephil.charting.e.l.a(yLabels.d()));
		textPaint.setColor(yLabels.c());
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < labelCount; i++) {
			float y = frame.bottom - frame.height() * i / (labelCount - 1);
			canvas.drawLine(frame.left, y, frame.right, y, paint);
			canvas.drawText(yLabel(i, labelCount), frame.left - 4f, y + textPaint.getTextSize() / 3f,
					textPaint);
		}

		// Vertical grid lines and x labels, about six over the visible range.
		ArrayList<String> xs = data.i();
		int span = Math.max(1, Math.round(xLast - xFirst));
		int step = Math.max(1, span / 5);
		textPaint.setTextSize(com.github.mikephil.charting.e.l.a(xLabels.d()));
		textPaint.setColor(xLabels.c());
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int x = (int) xFirst; x <= xLast; x += step) {
			float sx = px(x);
			if (drawVerticalGrid)
				canvas.drawLine(sx, frame.top, sx, frame.bottom, paint);
			if (xs != null && x < xs.size())
				canvas.drawText(xs.get(x), sx, frame.bottom + textPaint.getTextSize() + 4f, textPaint);
		}

		// Border.
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		for (c side : borderPositions) {
			if (side == c.LEFT)
				canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, paint);
			else if (side == c.BOTTOM)
				canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, paint);
		}

		// Data sets, clipped to the frame.
		canvas.save();
		canvas.clipRect(frame);
		for (n set : data.j()) {
			if (set == null || set.g() == 0)
				continue;
			Path path = new Path();
			boolean first = true;
			for (l e : set.h()) {
				if (first)
					path.moveTo(px(e.f()), py(e.a()));
				else
					path.lineTo(px(e.f()), py(e.a()));
				first = false;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.l());
			paint.setStrokeWidth(set.u());
			canvas.drawPath(path, paint);

			if (!set.q()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.g(0));
				for (l e : set.h())
					canvas.drawCircle(px(e.f()), py(e.a()), set.c(), paint);
			}
		}
		canvas.restore();

		// Marker at the touched point.
		if (selected != null && marker != null) {
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			marker.measure(spec, spec);
			int mw = marker.getMeasuredWidth();
			int mh = marker.getMeasuredHeight();
			marker.layout(0, 0, mw, mh);
			canvas.save();
			canvas.translate(px(selected.f()) - mw / 2f, py(selected.a()) - mh);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (touchCallback != null)
				touchCallback.a();
			selectNearest(event.getX(), event.getY());
			downX = event.getX();
			downStart = visibleStart;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!hasData() || !dragging && Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
				return true;
			dragging = true;
			selected = null;
			computeFrame();
			int count = visibleCount > 0 ? visibleCount : data.k();
			int days = Math.round(dx / frame.width() * (xLast - xFirst));
			visibleStart = Math.max(0, Math.min(downStart - days, data.k() - count));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			performClick();
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** Picks the visible point nearest to the touch and refreshes the marker with it. */
	private void selectNearest(float tx, float ty) {
		if (!hasData())
			return;
		computeFrame();
		l best = null;
		int bestSet = -1;
		float bestDist = Float.MAX_VALUE;
		ArrayList<n> sets = data.j();
		for (int s = 0; s < sets.size(); s++) {
			n set = sets.get(s);
			if (set == null)
				continue;
			for (l e : set.h()) {
				if (e.f() < xFirst || e.f() > xLast)
					continue;
				float dx = px(e.f()) - tx;
				float dy = py(e.a()) - ty;
				float dist = dx * dx + dy * dy;
				if (dist < bestDist) {
					bestDist = dist;
					best = e;
					bestSet = s;
				}
			}
		}
		if (best == null)
			return;
		selected = best;
		selectedSet = bestSet;
		if (marker != null)
			marker.a(selected, selectedSet);
		invalidate();
	}
}
