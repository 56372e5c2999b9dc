/*
 * Custom view that draws a rounded callout box with a pointer tip at one corner and a white
 * outline. Two white lines of centered text sit inside it: a smaller time line above and a larger
 * bold value line below. arrowPosition picks the tip's corner, and the body moves 32 pixels away
 * from that corner on both axes to leave room for the tip. The text and the position come from the
 * setters; the constructor reads five boolean style attributes and the raw textColor value.
 */
package com.obremex.babysprout.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.obremex.babysprout.StyleIds;

public class BorderTextView extends View {

    /**
     * Style flags read from the BorderTextView attributes at indices 0 to 4, all defaulting to
     * false.
     */
    boolean drawStroke = false;
    boolean drawFill = false;

    boolean boldValue = false;
    boolean showShadow = false;
    boolean underlineValue = false;
    String textColorAttr = "#ff000000";
    /**
     * 0 puts the tip at the top left, 1 at the top right and 2 at the bottom right; any other
     * value puts it at the bottom left.
     */
    private int arrowPosition = 0;
    private String timeText = "2014-06-25";
    private String valueText = "70.000 KG";

    /**
     * With null attrs the styled-attribute lookup yields only defaults, so every flag stays false.
     */
    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        // Uses the platform text view style as the default style attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indices 0 to 4 below refer to positions in the StyleIds.BorderTextView array.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleIds.BorderTextView);

        drawStroke = a.getBoolean(0,
                false);
        drawFill = a
                .getBoolean(1, false);
        boldValue = a.getBoolean(2,
                false);
        showShadow = a.getBoolean(
                3, false);
        underlineValue = a.getBoolean(
                4, false);
        if (attrs != null) {
            // Reads the attribute as raw text, not a resolved color; it returns null when
            // textColor is absent, which replaces the default.
            textColorAttr = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res/android", "textColor");
        }
        // The TypedArray is recycled once read and is not touched afterwards.
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn first, so the callout is painted over it.
        super.draw(canvas);
        float fGradient = 0.4F;
        int cornerRadius = 8;
        int baseRoundPadding = 2 * cornerRadius;
        // cornerRadius 8 gives corner arcs drawn in 16-pixel squares; basePadding 32 is the margin
        // kept for the tip.
        int basePadding = 32;

        // Calculate base rect
        float fWidth = (float) getWidth() - basePadding;
        // The body is the view size minus the 32 margin and 1 more pixel; for example, a 200x100
        // view gives fWidth 167 and fHeight 67.
        float fHeight = (float) getHeight() - basePadding - 1.0F;

        fWidth -= 1.0F;

        // Define view shape path
        Path path = new Path();
        Path guidePath = new Path();
        Path surfacePath = new Path();

        // Tip at the top left: with the example sizes the path starts at (16,16), the body spans x
        // 32-199 and y 32-99, and the tip replaces the top-left arc while the other three corners
        // stay rounded.
        if (arrowPosition == 0) {
            path.moveTo(basePadding / 2, basePadding / 2);
            path.lineTo(basePadding + cornerRadius, basePadding);
            path.lineTo(basePadding + fWidth - cornerRadius, basePadding);
            path.arcTo(new RectF(basePadding + fWidth - baseRoundPadding,
                            basePadding, basePadding + fWidth, basePadding
                            + baseRoundPadding), -90.0F, 90.0F
            );

            path.lineTo(basePadding + fWidth, basePadding + fHeight
                    - cornerRadius);
            path.arcTo(new RectF(basePadding + fWidth - baseRoundPadding,
                            basePadding + fHeight - baseRoundPadding, basePadding
                            + fWidth, basePadding + fHeight), 0.0F, 90.0F
            );

            path.lineTo(basePadding + cornerRadius, basePadding + fHeight);
            path.arcTo(new RectF(basePadding, basePadding + fHeight
                            - baseRoundPadding, basePadding + baseRoundPadding,
                    basePadding + fHeight), 90.0F, 90.0F
            );

            path.lineTo(basePadding, basePadding + cornerRadius);
            path.close();

            // Create Guide Path
            guidePath.moveTo(basePadding, basePadding + fHeight * fGradient);
            guidePath.lineTo(basePadding + fWidth, basePadding + fHeight
                    * fGradient);

            // Create Surface Path
            surfacePath.moveTo(basePadding, basePadding + fHeight * 0.8F );
            surfacePath.lineTo(basePadding + fWidth, basePadding + fHeight
                    *0.8F );
        } else if (arrowPosition == 1) {
            // Tip at the top right: it is at (fWidth + 16, 16), for example (183,16), while the
            // body spans x 0-167 and y 32-99 with no top-right arc.
            path.moveTo(fWidth + basePadding - basePadding / 2, basePadding / 2);
            path.lineTo(fWidth, basePadding + cornerRadius);
            path.lineTo(fWidth, basePadding + fHeight - cornerRadius);
            path.arcTo(new RectF(fWidth - baseRoundPadding, basePadding
                            + fHeight - baseRoundPadding, fWidth, basePadding
                            + fHeight), 0.0F, 90.0F
            );

            path.lineTo(cornerRadius, basePadding + fHeight);
            path.arcTo(new RectF(0.0F, basePadding + fHeight - baseRoundPadding,
                    baseRoundPadding, basePadding + fHeight), 90.0F, 90.0F);

            path.lineTo(0.0F, basePadding + cornerRadius);
            path.arcTo(
                    new RectF(0.0F, basePadding, baseRoundPadding,
                            basePadding + baseRoundPadding), 180.0F,
                    90.0F
            );

            path.lineTo(fWidth - baseRoundPadding, basePadding);
            path.close();

            // Create Guide Path
            guidePath.moveTo(0.0F, basePadding + fHeight * fGradient);
            guidePath.lineTo(fWidth, basePadding + fHeight * fGradient);

            // Create Surface Path
            surfacePath.moveTo(0.0F, basePadding + fHeight * 0.8F);
            surfacePath.lineTo(fWidth, basePadding + fHeight * 0.8F);

        } else if (arrowPosition == 2) {
            // Tip at the bottom right: the body spans x 0-167 and y 0-67, and the tip point is at
            // (183,83), 16 pixels past the bottom-right corner on both axes.
            path.moveTo(fWidth + basePadding - basePadding / 2, basePadding
                    + fHeight - basePadding / 2);
            path.lineTo(fWidth - cornerRadius, fHeight);
            path.lineTo(cornerRadius, fHeight);
            path.arcTo(new RectF(0.0F, fHeight - baseRoundPadding, baseRoundPadding,
                            fHeight), 90.0F, 90.0F
            );

            path.lineTo(0.0F, cornerRadius);
            path.arcTo(new RectF(0.0F, 0.0F, baseRoundPadding, baseRoundPadding),
                    180.0F, 90.0F
            );

            path.lineTo(fWidth - cornerRadius, 0.0F);
            path.arcTo(new RectF(fWidth - baseRoundPadding, 0.0F, fWidth,
                            baseRoundPadding), -90.0F, 90.0F
            );

            path.lineTo(fWidth, fHeight - cornerRadius);
            path.close();

            // Create Guide Path
            guidePath.moveTo(0.0F, fHeight * fGradient);
            // The body starts at y 0 here, so the text lines lie at fHeight × 0.4 and fHeight ×
            // 0.8 with no margin added.
            guidePath.lineTo(fWidth, fHeight * fGradient);

            // Create Surface Path
            surfacePath.moveTo(0.0F, fHeight * 0.8F );
            surfacePath.lineTo(fWidth, fHeight * 0.8F );

        } else {
            // Tip at the bottom left at (16,83), with the body at x 32-199 and y 0-67.
            path.moveTo(basePadding / 2, basePadding + fHeight - basePadding / 2
            );
            path.lineTo(basePadding, fHeight - cornerRadius);
            path.lineTo(basePadding, cornerRadius);
            path.arcTo(
                    new RectF(basePadding, 0.0F, basePadding + baseRoundPadding,
                            baseRoundPadding), 180.0F,
                    90.0F
            );

            path.lineTo(basePadding + fWidth - cornerRadius, 0.0F);
            path.arcTo(
                    new RectF(basePadding + fWidth - baseRoundPadding,
                            0.0F, basePadding + fWidth,
                            baseRoundPadding), -90.0F, 90.0F
            );

            path.lineTo(basePadding + fWidth, fHeight
                    - cornerRadius);
            path.arcTo(new RectF(basePadding + fWidth - baseRoundPadding,
                            fHeight - baseRoundPadding, basePadding
                            + fWidth, fHeight), 0.0F, 90.0F
            );

            path.lineTo(basePadding + cornerRadius, fHeight);
            path.close();

            // Create Guide Path
            guidePath.moveTo(basePadding, fHeight * fGradient);
            guidePath.lineTo(basePadding + fWidth, fHeight
                    * fGradient);

            // Create Surface Path
            surfacePath.moveTo(basePadding, fHeight * 0.8F);
            surfacePath.lineTo(basePadding + fWidth, fHeight
                    * 0.8F);
        }

        ////////////////////////////
        //这里开始作画

        //the body
        Paint bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setColor(Color.rgb(93, 135, 150));
        // The fill is drawn before the outline so the 1-pixel white stroke stays visible on top of
        // it.
        canvas.drawPath(path, bodyPaint);

        //body border
        bodyPaint.setStyle(Paint.Style.STROKE);
        bodyPaint.setStrokeWidth(1.0F);
        bodyPaint.setColor(Color.WHITE);
        canvas.drawPath(path, bodyPaint);

        Paint paint = new Paint();
        //print time text
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setTypeface(Typeface.SERIF);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size scales with body height, 25% here, giving 16.75 for fHeight 67; center
        // alignment puts the text in the middle of its line, with the baseline on the line.
        paint.setTextSize((float) (fHeight * 0.25));
        canvas.drawTextOnPath(timeText, guidePath, 0, 0, paint);

        //print value text
        paint = new Paint(paint);
        paint.setTextSize(fHeight * 0.28F);
        paint.setTypeface(Typeface.SERIF);
        paint.setFakeBoldText(true);
        canvas.drawTextOnPath(valueText, surfacePath, 0, 0, paint);


    }

    /**
     * The setters only store the value and do not invalidate the view, so a change shows on the
     * next redraw.
     */
    public void setArrowPosition(int position) {
        this.arrowPosition = position;
    }


    public void setTimeText(String text) {
        this.timeText = text;
    }

    public void setValueText(String text) {
        this.valueText = text;
    }

}
