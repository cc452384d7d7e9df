// Stand-in for the MPAndroidChart interface ILineDataSet, written for this app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The first colour, as a colour value (not a resource id). */
    int getColor();
}
