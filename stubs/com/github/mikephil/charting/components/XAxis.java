// Stand-in for the MPAndroidChart class XAxis, written for this app's callers.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setLabelRotationAngle(float angle) { }

    public void setPosition(XAxisPosition position) { }
}
