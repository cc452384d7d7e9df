// Stand-in for the MPAndroidChart class LineDataSet, written for this app's callers.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Keeps the entries and the line colour; the rest of the styling is not drawn. */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private int color = Color.BLACK;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    /** Keeps the first of the given colour resource ids, resolved through the context. */
    public void setColors(int[] colorResIds, Context context) {
        color = context.getColor(colorResIds[0]);
    }

    public void setFillColor(int color) { }

    public void setDrawFilled(boolean enabled) { }

    public void setDrawCircles(boolean enabled) { }

    public void setCircleColors(int[] colorResIds, Context context) { }

    public void setCircleRadius(float radius) { }

    public void setCircleHoleRadius(float radius) { }

    public void setDrawValues(boolean enabled) { }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) { }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }
}
