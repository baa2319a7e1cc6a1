// Stand-in for MPAndroidChart's LineChart: a plain View that draws each data set as a line in its
// colour, scaled to its y axis (left or right), over a dashed grid with the axes' formatted labels
// and a legend row. setVisibleXRangeMinimum, zoom and moveViewToX choose the x window in view.
// No gestures and no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Each onDraw works out the x window again from zoom, moveViewToX and the visible minimum, and
 * both y ranges from the entries. It then draws the grid and labels, the lines clipped to the plot
 * area, and the legend last.
 */
public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private LineData mData;
    private float mVisibleXRangeMinimum;
    private float mZoomX = 1f;
    private float mViewLeft = Float.NEGATIVE_INFINITY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    // Touch gestures, animation, point values and the description are not drawn by this stand-in.
    public void animateX(int durationMillis) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setDescription(Description description) {
    }

    public void setVisibleXRangeMinimum(float range) {
        mVisibleXRangeMinimum = range;
        invalidate();
    }

    /** Zooms the x axis in by scaleX (never out past the whole data). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // Only the x factor is kept: scaleY and the point (x, y) are ignored. MPAndroidChart
        // scales both axes about that point.
        mZoomX = Math.max(1f, mZoomX * scaleX);
        invalidate();
    }

    /** Puts the left edge of the x window at xValue, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        mViewLeft = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getDataSets().isEmpty()) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        if (xMin > xMax) {
            return;
        }
        float range = xMax - xMin;
        float visible = Math.max(range / mZoomX, Math.min(mVisibleXRangeMinimum, range));
        float[] x = {Math.max(xMin, Math.min(xMax - visible, mViewLeft)), 0};
        x[1] = x[0] + (visible > 0 ? visible : 1);
        float[] left = yRange(mAxisLeft, YAxis.AxisDependency.LEFT);
        float[] right = yRange(mAxisRight, YAxis.AxisDependency.RIGHT);

        float pad = 4 * mDensity, text = mPaint.getTextSize();
        float[] plot = {labelWidth(mAxisLeft, left) + 2 * pad, pad + text / 2,
                getWidth() - labelWidth(mAxisRight, right) - 2 * pad, getHeight() - 3 * text - 3 * pad};

        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < mAxisLeft.getLabelCount(); i++) {
            // The labels fall at evenly divided fractions of the range. MPAndroidChart instead
            // rounds its label interval to a readable step unless setLabelCount was forced.
            float f = i / (mAxisLeft.getLabelCount() - 1f);
            float py = plot[3] - f * (plot[3] - plot[1]);
            gridLine(canvas, mAxisLeft, plot[0], py, plot[2], py);
            label(canvas, mAxisLeft, left[0] + f * (left[1] - left[0]), plot[0] - pad, py + text / 3, Paint.Align.RIGHT);
            label(canvas, mAxisRight, right[0] + f * (right[1] - right[0]), plot[2] + pad, py + text / 3, Paint.Align.LEFT);
        }
        for (int i = 0; i < mXAxis.getLabelCount(); i++) {
            float f = i / (mXAxis.getLabelCount() - 1f);
            float px = plot[0] + f * (plot[2] - plot[0]);
            gridLine(canvas, mXAxis, px, plot[1], px, plot[3]);
            label(canvas, mXAxis, x[0] + f * (x[1] - x[0]), px, plot[3] + text + pad, Paint.Align.CENTER);
        }

        canvas.save();
        canvas.clipRect(plot[0], plot[1], plot[2], plot[3]);
        mPaint.setStrokeWidth(1.5f * mDensity);
        for (LineDataSet set : mData.getDataSets()) {
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                float px = plot[0] + (e.getX() - x[0]) / (x[1] - x[0]) * (plot[2] - plot[0]);
                float py = plot[3] - (e.getY() - y[0]) / (y[1] - y[0]) * (plot[3] - plot[1]);
                if (path.isEmpty()) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
        }
        canvas.restore();
        mPaint.setStrokeWidth(0);

        // legend: a colour square and the label of each data set
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float lx = pad, baseline = getHeight() - pad;
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(lx, baseline - text * 0.8f, lx + text * 0.8f, baseline, mPaint);
            lx += text + pad;
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(set.getLabel(), lx, baseline, mPaint);
            lx += mPaint.measureText(set.getLabel()) + 3 * pad;
        }
    }

    /** {min, max} of the data sets on this side (all sets if none is), from the axis minimum. */
    private float[] yRange(AxisBase axis, YAxis.AxisDependency side) {
        // The range runs exactly from the lowest value to the highest, without the 10% space that
        // MPAndroidChart's y axes add above and below by default.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            for (LineDataSet set : mData.getDataSets()) {
                if (pass == 1 || set.getAxisDependency() == side) {
                    for (Entry e : set.getEntries()) {
                        min = Math.min(min, e.getY());
                        max = Math.max(max, e.getY());
                    }
                }
            }
        }
        if (axis.getAxisMinimum() != null) {
            min = axis.getAxisMinimum();
        }
        return new float[]{min, max > min ? max : min + 1};
    }

    private float labelWidth(AxisBase axis, float[] range) {
        return Math.max(mPaint.measureText(axis.getFormattedLabel(range[0])),
                mPaint.measureText(axis.getFormattedLabel(range[1])));
    }

    private void gridLine(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1) {
        mPaint.setColor(Color.GRAY);
        mPaint.setPathEffect(axis.getGridDash());
        canvas.drawLine(x0, y0, x1, y1, mPaint);
        mPaint.setPathEffect(null);
    }

    private void label(Canvas canvas, AxisBase axis, float value, float px, float py, Paint.Align align) {
        Paint.Style style = mPaint.getStyle();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextAlign(align);
        canvas.drawText(axis.getFormattedLabel(value), px, py, mPaint);
        mPaint.setStyle(style);
    }
}
