// Stand-in for the MPAndroidChart class Legend, written for this app's callers.
package com.github.mikephil.charting.components;

/** Whether the chart draws a row of data set colours and labels under the plot. */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
