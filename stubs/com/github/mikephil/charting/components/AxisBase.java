// Stand-in for the MPAndroidChart class AxisBase, written for this app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Common axis settings. Text size is in dp. */
public class AxisBase {

    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private boolean granularityEnabled = false;
    private float granularity = 1f;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private int labelCount = 6;
    private boolean centerAxisLabels = false;
    private IAxisValueFormatter valueFormatter;

    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    private boolean customAxisMaximum = false;

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Label text for a value: through the formatter if one is set, else the value to 2 decimals. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return Float.toString(Math.round(value * 100f) / 100f);
    }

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

    /** Takes the range from the data; a maximum set by setAxisMaximum is kept. */
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = dataMin;
        if (!customAxisMaximum) {
            axisMaximum = dataMax;
        }
    }
}
