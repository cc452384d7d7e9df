// Stand-in for the MPAndroidChart class AxisBase, written for this app's callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Keeps only the range: labels and grid lines are not drawn. */
public class AxisBase {

    private float axisMinimum;
    private float axisMaximum;
    private boolean customAxisMaximum;

    public void setTextSize(float size) { }

    public void setTextColor(int color) { }

    public void setGranularityEnabled(boolean enabled) { }

    public void setGranularity(float granularity) { }

    public void setDrawGridLines(boolean enabled) { }

    public void setDrawLabels(boolean enabled) { }

    public void setDrawAxisLine(boolean enabled) { }

    public void setLabelCount(int count) { }

    public void setCenterAxisLabels(boolean enabled) { }

    public void setValueFormatter(IAxisValueFormatter formatter) { }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        customAxisMaximum = true;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** Takes the range from the data, but keeps a maximum set by setAxisMaximum. */
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = dataMin;
        if (!customAxisMaximum) {
            axisMaximum = dataMax;
        }
    }
}
