// Stand-in for MPAndroidChart's AxisBase: label colour, count, formatter, minimum and dashed grid
// of an axis, read by the stand-in LineChart. Its labels are evenly spaced, so granularity and
// first/last clipping have nothing to change.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {

    private int mTextColor = Color.DKGRAY;
    private DashPathEffect mGridDash;
    private IAxisValueFormatter mValueFormatter;
    private Float mAxisMinimum;
    private int mLabelCount = 6;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setGranularity(float granularity) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDash() {
        return mGridDash;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return mValueFormatter == null ? String.valueOf(value) : mValueFormatter.getFormattedValue(value, this);
    }

    public void setAxisMinValue(float min) {
        mAxisMinimum = min;
    }

    /** The minimum set with setAxisMinValue, or null to take the data's. */
    public Float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }
}
