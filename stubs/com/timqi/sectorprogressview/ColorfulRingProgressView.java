// Stand-in for SectorProgressView's ColorfulRingProgressView: a View that draws a ring arc for
// setPercent (0..100) over a faint full ring, starting at the top and running clockwise.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws in one fixed colour with a stroke one tenth of the smaller padded side, starting at the
 * top. It reads none of the XML attributes the library's view takes, such as its colours,
 * gradient, stroke width and start angle.
 */
public class ColorfulRingProgressView extends View {

    private static final int RING_COLOR = Color.rgb(0x00, 0xA2, 0xE9);

    private float mPercent = 0f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    public float getPercent() {
        return mPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = (size - stroke) / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStrokeWidth(stroke);
        // 底环
        mPaint.setColor(Color.argb(40, Color.red(RING_COLOR), Color.green(RING_COLOR), Color.blue(RING_COLOR)));
        canvas.drawArc(mOval, 0f, 360f, false, mPaint);
        // 进度弧
        if (mPercent > 0f) {
            mPaint.setColor(RING_COLOR);
            canvas.drawArc(mOval, -90f, 360f * mPercent / 100f, false, mPaint);
        }
    }
}
