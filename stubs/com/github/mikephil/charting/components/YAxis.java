// Stand-in for the MPAndroidChart class YAxis, written for this app's callers.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        RIGHT
    }
}
