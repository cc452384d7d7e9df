// Stand-in for the MPAndroidChart class Legend, written for this app's callers.
package com.github.mikephil.charting.components;

/** The chart draws no legend, so this stores nothing. */
public class Legend {

    public void setEnabled(boolean enabled) { }
}
