// Stand-in for the MPAndroidChart class LineChart, written for this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws each data set as a plain line in its colour; nothing else is drawn. */
public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private final Legend legend = new Legend();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the data and takes the axis ranges from it. */
    public void setData(LineData data) {
        this.data = data;
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) { }

    public void setDrawMarkers(boolean enabled) { }

    /** The plain chart always shows the whole axis ranges, so zooming changes nothing. */
    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) { }

    // Maps value v of the axis range to the pixels from..to.
    private static float toPixel(AxisBase axis, float v, float from, float to) {
        // When min equals max the divisor is 1, so all values map to from (the bottom for y);
        // MPAndroidChart instead widens a flat range by 1 each way.
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return from + (v - axis.getAxisMinimum()) / (range > 0f ? range : 1f) * (to - from);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1);
                Entry b = set.getEntryForIndex(i);
                // Each set uses the left axis and the full view, unlike MPAndroidChart, which
                // follows each set's axis and insets the content area.
                canvas.drawLine(toPixel(xAxis, a.getX(), 0f, getWidth()),
                        toPixel(axisLeft, a.getY(), getHeight(), 0f),
                        toPixel(xAxis, b.getX(), 0f, getWidth()),
                        toPixel(axisLeft, b.getY(), getHeight(), 0f), paint);
            }
        }
    }
}
