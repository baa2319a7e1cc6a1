// Stand-in for MPAndroidChart's YAxis: a vertical axis of the stand-in LineChart, whose labels are
// always drawn outside the plot area (left axis on the left, right axis on the right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public void setPosition(YAxisLabelPosition position) {
    }
}
