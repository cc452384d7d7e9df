// Stand-in for the MPAndroidChart class Description, written for this app's callers.
package com.github.mikephil.charting.components;

/** The chart keeps a description but draws none, so its settings are not stored. */
public class Description {

    public void setText(String text) { }

    public void setTextSize(float size) { }

    public void setXOffset(float offset) { }

    public void setYOffset(float offset) { }
}
