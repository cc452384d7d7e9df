// Stand-in for the MPAndroidChart class MPPointF, written for this app's callers.
package com.github.mikephil.charting.utils;

/** A marker offset; markers are not drawn, so it stores nothing. */
public class MPPointF {

    public MPPointF(float x, float y) { }
}
