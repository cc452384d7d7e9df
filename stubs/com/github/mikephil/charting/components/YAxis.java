// Stand-in for the MPAndroidChart class YAxis, written for this app's callers.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Which of the chart's two y axes a y value refers to. */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }
}
