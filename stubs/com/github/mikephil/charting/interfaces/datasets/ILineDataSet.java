// Stand-in for the MPAndroidChart interface ILineDataSet, written for this app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * What LineData and LineChart read from a data set. Sizes are in dp; colours are colour values
 * (not resource ids).
 */
public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    /** Colour of the line segment that starts at entry {@code index}. */
    int getColor(int index);

    boolean isDrawFilledEnabled();

    int getFillColor();

    boolean isDrawCirclesEnabled();

    /** Colour of the circle on entry {@code index}. */
    int getCircleColor(int index);

    float getCircleRadius();

    float getCircleHoleRadius();

    boolean isDrawValuesEnabled();

    /** {lineLength, spaceLength, phase} for a dashed line, or null for a solid one. */
    float[] getDashedLine();
}
