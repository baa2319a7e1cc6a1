// Stand-in for MPAndroidChart's LineChart: a plain View that draws its LineData as lines scaled
// to the data (left or right y axis per data set), with axis labels from the axes' formatters, a
// legend row and a visible x window moved by moveViewToX/zoom. No touch gestures.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private LineData mData;

    // 只保存设置，本替身不处理手势
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDoubleTapToZoom = true;

    private int mMaxVisibleValueCount = 100;
    private float mVisibleXRangeMinimum = 0f;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mViewLeft = Float.NaN; // 可见窗口左边的 x 值，NaN 表示从数据起点开始
    private float mPhaseX = 1f;          // animateX 的进度
    private ValueAnimator mAnimator;

    private final RectF mContent = new RectF();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1.5f * mDensity);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(1f);
        mTextPaint.setTextSize(10f * mDensity);
        mFillPaint.setStyle(Paint.Style.FILL);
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

    public void setDescription(Description description) {
        mDescription = description;
        invalidate();
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    /**
     * Point values are written only while no more than this many points are in view.
     */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
        invalidate();
    }

    /**
     * The visible x window is never narrower than this (unless the data itself is).
     */
    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
        invalidate();
    }

    /**
     * Puts the left edge of the visible x window at xValue (kept inside the data).
     */
    public void moveViewToX(float xValue) {
        mViewLeft = xValue;
        invalidate();
    }

    /**
     * Multiplies the zoom by scaleX/scaleY (never below 1); the x value under pixel x stays put.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float[] before = visibleXWindow();
        float frac = mContent.width() > 0 ? (x - mContent.left) / mContent.width() : 0f;
        frac = Math.max(0f, Math.min(1f, frac));
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mScaleY = Math.max(1f, mScaleY * scaleY);
        if (before != null) {
            float pivot = before[0] + frac * (before[1] - before[0]);
            mViewLeft = pivot - frac * visibleXRange(xBounds());
        }
        invalidate();
    }

    /**
     * 沿 x 方向逐步画出数据
     */
    public void animateX(int durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    // ---- ranges ----

    /** Smallest and largest x of all entries, or null without entries. */
    private float[] xBounds() {
        if (mData == null) {
            return null;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getX());
                max = Math.max(max, e.getX());
            }
        }
        return min > max ? null : new float[]{min, max};
    }

    private float visibleXRange(float[] bounds) {
        float range = bounds[1] - bounds[0];
        float visible = range / mScaleX;
        if (visible < mVisibleXRangeMinimum) {
            visible = Math.min(mVisibleXRangeMinimum, range);
        }
        return visible;
    }

    /** {left, right} of the x values in view. */
    private float[] visibleXWindow() {
        float[] bounds = xBounds();
        if (bounds == null) {
            return null;
        }
        if (bounds[1] == bounds[0]) {
            return new float[]{bounds[0] - 0.5f, bounds[0] + 0.5f};
        }
        float visible = visibleXRange(bounds);
        float left = Float.isNaN(mViewLeft) ? bounds[0] : mViewLeft;
        left = Math.max(bounds[0], Math.min(bounds[1] - visible, left));
        return new float[]{left, left + visible};
    }

    /** {min, max} of the y axis: its own data sets, or all sets when none uses it. */
    private float[] yRange(YAxis axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            for (LineDataSet set : mData.getDataSets()) {
                if (pass == 1 || set.getAxisDependency() == axis.getAxisDependency()) {
                    for (Entry e : set.getEntries()) {
                        min = Math.min(min, e.getY());
                        max = Math.max(max, e.getY());
                    }
                }
            }
        }
        float space = (max - min) * 0.1f;
        if (axis.isAxisMinCustom()) {
            min = axis.getAxisMinimum();
        } else {
            min -= space;
        }
        max += space;
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, min + (max - min) / mScaleY};
    }

    /** Values that get a label on the axis between min and max. */
    private List<Float> labelValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        float step = (max - min) / (count - 1);
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(min + step * i);
            }
            return values;
        }
        float granularity = axis.getGranularity();
        if (granularity > 0f) {
            step = (float) Math.ceil(step / granularity) * granularity;
        }
        if (step <= 0f) {
            values.add(min);
            return values;
        }
        float first = (float) Math.ceil(min / step) * step;
        for (float v = first; v <= max + step * 1e-3f; v += step) {
            values.add(v);
        }
        return values;
    }

    private float labelsWidth(YAxis axis, List<Float> values) {
        float width = 0f;
        for (Float v : values) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 6f * mDensity;
        float textHeight = mTextPaint.getTextSize();
        float[] xWin = visibleXWindow();
        if (xWin == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        float[] leftRange = yRange(mAxisLeft);
        float[] rightRange = yRange(mAxisRight);
        List<Float> xLabels = labelValues(mXAxis, xWin[0], xWin[1]);
        List<Float> leftLabels = labelValues(mAxisLeft, leftRange[0], leftRange[1]);
        List<Float> rightLabels = labelValues(mAxisRight, rightRange[0], rightRange[1]);

        // 绘图区：四周留出标签和图例的位置
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float legendHeight = textHeight + pad;
        float left = pad, right = getWidth() - pad;
        float top = pad + textHeight / 2f, bottom = getHeight() - pad - legendHeight - textHeight / 2f;
        if (mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += labelsWidth(mAxisLeft, leftLabels) + pad;
        }
        if (mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right -= labelsWidth(mAxisRight, rightLabels) + pad;
        }
        if (xBottom) {
            bottom -= textHeight + pad;
        } else {
            top += textHeight + pad;
        }
        mContent.set(left, top, Math.max(left + 1f, right), Math.max(top + 1f, bottom));

        drawGridAndAxes(canvas, xWin, leftRange, xLabels, leftLabels);

        canvas.save();
        canvas.clipRect(mContent);
        for (LineDataSet set : mData.getDataSets()) {
            float[] yR = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            drawDataSet(canvas, set, xWin, yR);
        }
        canvas.restore();

        // x 轴标签
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float xLabelY = xBottom ? mContent.bottom + pad + textHeight * 0.8f : mContent.top - pad;
        for (int i = 0; i < xLabels.size(); i++) {
            String text = mXAxis.getFormattedLabel(xLabels.get(i));
            float x = toPxX(xLabels.get(i), xWin);
            if (mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == xLabels.size() - 1)) {
                float half = mTextPaint.measureText(text) / 2f;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            canvas.drawText(text, x, xLabelY, mTextPaint);
        }
        // y 轴标签
        drawYLabels(canvas, mAxisLeft, leftLabels, leftRange, pad);
        drawYLabels(canvas, mAxisRight, rightLabels, rightRange, pad);

        drawLegend(canvas, pad, textHeight);
    }

    private void drawGridAndAxes(Canvas canvas, float[] xWin, float[] leftRange,
                                 List<Float> xLabels, List<Float> leftLabels) {
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (Float v : xLabels) {
            float x = toPxX(v, xWin);
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
        }
        mGridPaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
        for (Float v : leftLabels) {
            float y = toPxY(v, leftRange);
            canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
        }
        mGridPaint.setPathEffect(null);
        mGridPaint.setColor(Color.GRAY);
        float xAxisY = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mContent.bottom : mContent.top;
        canvas.drawLine(mContent.left, xAxisY, mContent.right, xAxisY, mGridPaint);
        canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mGridPaint);
        canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mGridPaint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float[] xWin, float[] yRange) {
        List<Entry> entries = set.getEntries();
        float[] bounds = xBounds();
        float xLimit = bounds[0] + mPhaseX * (bounds[1] - bounds[0]);
        // 只取窗口内的点，两边各多取一个让线条连到边缘
        int from = 0, to = entries.size() - 1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getX() < xWin[0]) {
                from = i;
            }
            if (entries.get(i).getX() > xWin[1]) {
                to = i;
                break;
            }
        }
        List<float[]> pts = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            Entry e = entries.get(i);
            if (e.getX() <= xLimit) {
                pts.add(new float[]{toPxX(e.getX(), xWin), toPxY(e.getY(), yRange), e.getY()});
            }
        }
        if (pts.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(pts.get(0)[0], pts.get(0)[1]);
        for (int i = 1; i < pts.size(); i++) {
            float[] prev = pts.get(i - 1), cur = pts.get(i);
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float cx = (prev[0] + cur[0]) / 2f;
                path.cubicTo(cx, prev[1], cx, cur[1], cur[0], cur[1]);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float[] before = pts.get(Math.max(i - 2, 0)), next = pts.get(Math.min(i + 1, pts.size() - 1));
                float k = 0.2f;
                path.cubicTo(prev[0] + (cur[0] - before[0]) * k, prev[1] + (cur[1] - before[1]) * k,
                        cur[0] - (next[0] - prev[0]) * k, cur[1] - (next[1] - prev[1]) * k,
                        cur[0], cur[1]);
            } else {
                path.lineTo(cur[0], cur[1]);
            }
        }
        mLinePaint.setColor(set.getColor());
        canvas.drawPath(path, mLinePaint);

        boolean drawValues = mData.isDrawValuesEnabled() && pts.size() <= mMaxVisibleValueCount;
        DecimalFormat format = new DecimalFormat("0.0");
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (float[] p : pts) {
            if (set.isDrawCirclesEnabled()) {
                mFillPaint.setColor(set.getColor());
                canvas.drawCircle(p[0], p[1], 4f * mDensity, mFillPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mFillPaint.setColor(Color.WHITE);
                    canvas.drawCircle(p[0], p[1], 2f * mDensity, mFillPaint);
                }
            }
            if (drawValues) {
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(format.format(p[2]), p[0], p[1] - 5f * mDensity, mTextPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, List<Float> values, float[] range, float pad) {
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        // 外侧标签贴着绘图区外边，内侧标签贴着绘图区内边
        float x;
        if (isLeft) {
            mTextPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = outside ? mContent.left - pad : mContent.left + pad;
        } else {
            mTextPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = outside ? mContent.right + pad : mContent.right - pad;
        }
        mTextPaint.setColor(axis.getTextColor());
        for (Float v : values) {
            canvas.drawText(axis.getFormattedLabel(v), x, toPxY(v, range) + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }

    private void drawLegend(Canvas canvas, float pad, float textHeight) {
        float baseline = getHeight() - pad;
        float form = textHeight * 0.8f;
        float x = pad;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            mFillPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - form, x + form, baseline, mFillPaint);
            x += form + pad / 2f;
            mTextPaint.setColor(mLegend.getTextColor());
            canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + pad * 2f;
        }
        if (mDescription != null && mDescription.getText() != null && mDescription.getText().length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setColor(Color.BLACK);
            canvas.drawText(mDescription.getText(), getWidth() - pad, baseline, mTextPaint);
        }
    }

    private float toPxX(float x, float[] xWin) {
        return mContent.left + (x - xWin[0]) / (xWin[1] - xWin[0]) * mContent.width();
    }

    private float toPxY(float y, float[] yRange) {
        return mContent.bottom - (y - yRange[0]) / (yRange[1] - yRange[0]) * mContent.height();
    }
}
