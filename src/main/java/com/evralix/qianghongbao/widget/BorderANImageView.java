/*
 * Draws a grey outline over the aspect-keeping network image once the parent has drawn it, sized
 * to the view's bounds on each draw; the paint is built once in the constructor and reused.
 */
package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * An AdjustableNetworkImageView framed by a thin grey border (the task sample images).
 */
public class BorderANImageView extends AdjustableNetworkImageView {
    private Paint mBorderPaint;

    public BorderANImageView(Context context) {
        this(context, null);
    }

    public BorderANImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderANImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.parseColor("#CCCCCC"));
        // The stroke width equals the density, so the border is 1dp: 2px on an xhdpi screen.
        mBorderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the rect's edge, so insetting by half its width keeps the whole
        // line inside the view; with width 2 the rect runs from 1 to width - 1.
        float half = mBorderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
    }
}
