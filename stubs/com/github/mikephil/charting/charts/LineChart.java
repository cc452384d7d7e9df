// Stand-in for the MPAndroidChart class LineChart, written for this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Draws each data set as a line over an x axis and a left and a right y axis. Data sets are
 * plotted against the left axis. Tapping the chart selects the entry nearest in x, at which the
 * marker (if any) is drawn.
 */
public class LineChart extends View {

    private static final float PAD_DP = 4f;
    private static final float LINE_WIDTH_DP = 1f;
    private static final float VALUE_TEXT_DP = 9f;
    private static final float LEGEND_TEXT_DP = 10f;

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private boolean drawMarkers = true;
    private Entry selected;

    // Zoom factors (1 shows the whole axis range) and the start of the visible window, as a
    // fraction of the axis range.
    private float zoomX = 1f;
    private float zoomY = 1f;
    private float windowX = 0f;
    private float windowY = 0f;

    // Plot area of the last onDraw.
    private final RectF content = new RectF();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the data and takes the axis ranges from it (x for XAxis, y for both y axes). */
    public void setData(LineData data) {
        this.data = data;
        selected = null;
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

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    /**
     * Multiplies the zoom factors by scaleX and scaleY (a factor never goes below 1) so that the
     * point (x, y) stays where it is on screen. y is a value of the given y axis.
     */
    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
        YAxis yAxis = axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;

        float newZoomX = zoomX * scaleX > 1f ? zoomX * scaleX : 1f;
        float newZoomY = zoomY * scaleY > 1f ? zoomY * scaleY : 1f;

        windowX = zoomWindow(windowX, zoomX, newZoomX, (x - xAxis.getAxisMinimum()) / range(xAxis));
        windowY = zoomWindow(windowY, zoomY, newZoomY, (y - yAxis.getAxisMinimum()) / range(yAxis));
        zoomX = newZoomX;
        zoomY = newZoomY;
    }

    // New window start that keeps the point at fraction `fixed` of the axis range in place,
    // clamped so the window stays inside the axis range.
    private static float zoomWindow(float start, float oldZoom, float newZoom, float fixed) {
        float newStart = fixed - (fixed - start) * oldZoom / newZoom;
        return newStart > 0f ? Math.min(1f - 1f / newZoom, newStart) : 0f;
    }

    private static float range(AxisBase axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return range > 0f ? range : 1f;
    }

    private static float visibleFrom(AxisBase axis, float window) {
        return axis.getAxisMinimum() + range(axis) * window;
    }

    private float toPixelX(float x) {
        float visibleRange = range(xAxis) / zoomX;
        return content.left + (x - visibleFrom(xAxis, windowX)) / visibleRange * content.width();
    }

    private float toPixelY(YAxis axis, float y) {
        float visibleRange = range(axis) / zoomY;
        return content.bottom - (y - visibleFrom(axis, windowY)) / visibleRange * content.height();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = dp(PAD_DP);

        float[] xLabels = labelValues(xAxis, windowX, zoomX);
        float[] leftLabels = labelValues(axisLeft, windowY, zoomY);
        float[] rightLabels = labelValues(axisRight, windowY, zoomY);

        float top = pad;
        float bottom = getHeight() - pad;
        if (legend.isEnabled() && data != null) {
            bottom -= dp(LEGEND_TEXT_DP) + pad;
        }
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom -= xLabelsHeight(xLabels);
        } else {
            top += xLabelsHeight(xLabels);
        }
        content.set(pad + yLabelsWidth(axisLeft, leftLabels), top,
                getWidth() - pad - yLabelsWidth(axisRight, rightLabels), bottom);

        drawXAxis(canvas, xLabels);
        drawYAxis(canvas, axisLeft, leftLabels, true);
        drawYAxis(canvas, axisRight, rightLabels, false);

        if (data != null) {
            canvas.save();
            canvas.clipRect(content);
            for (ILineDataSet set : data.getDataSets()) {
                drawDataSet(canvas, set);
            }
            canvas.restore();

            if (legend.isEnabled()) {
                drawLegend(canvas);
            }
        }

        drawDescription(canvas);
        drawMarker(canvas);
    }

    // Label (and grid line) values in the visible part of the axis: at most labelCount of them,
    // evenly spaced, the step rounded up to a multiple of the granularity if that is enabled.
    private static float[] labelValues(AxisBase axis, float window, float zoom) {
        float from = visibleFrom(axis, window);
        float to = from + range(axis) / zoom;
        int count = Math.max(2, axis.getLabelCount());

        float step = (to - from) / (count - 1);
        if (axis.isGranularityEnabled() && axis.getGranularity() > 0f) {
            step = (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity();
        }
        if (!(step > 0f)) {
            return new float[0];
        }

        float first = (float) Math.ceil(from / step) * step;
        int n = 0;
        while (n < count && first + n * step <= to) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    // With centred labels a label sits half a step after its grid line.
    private static float labelShift(AxisBase axis, float[] values) {
        if (!axis.isCenterAxisLabelsEnabled() || values.length < 2) {
            return 0f;
        }
        return (values[1] - values[0]) / 2f;
    }

    private void setTextPaint(AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setColor(axis.getTextColor());
    }

    private void setLinePaint(int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(LINE_WIDTH_DP));
        paint.setColor(color);
    }

    private float yLabelsWidth(YAxis axis, float[] values) {
        if (!axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        setTextPaint(axis);
        float shift = labelShift(axis, values);
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(v + shift)));
        }
        return width + dp(PAD_DP);
    }

    // Height a rotated label takes below (or above) the plot area.
    private float rotatedLabelHeight(String text) {
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float width = paint.measureText(text);
        float height = paint.descent() - paint.ascent();
        return (float) (Math.abs(width * Math.sin(angle)) + Math.abs(height * Math.cos(angle)));
    }

    private float xLabelsHeight(float[] values) {
        if (!xAxis.isDrawLabelsEnabled()) {
            return 0f;
        }
        setTextPaint(xAxis);
        float shift = labelShift(xAxis, values);
        float height = 0f;
        for (float v : values) {
            height = Math.max(height, rotatedLabelHeight(xAxis.getFormattedLabel(v + shift)));
        }
        return height + dp(PAD_DP);
    }

    private void drawXAxis(Canvas canvas, float[] values) {
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float edge = atBottom ? content.bottom : content.top;

        if (xAxis.isDrawGridLinesEnabled()) {
            setLinePaint(Color.LTGRAY);
            for (float v : values) {
                float px = toPixelX(v);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
        }

        if (xAxis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY);
            canvas.drawLine(content.left, edge, content.right, edge, paint);
        }

        if (xAxis.isDrawLabelsEnabled()) {
            setTextPaint(xAxis);
            paint.setTextAlign(Paint.Align.CENTER);
            float shift = labelShift(xAxis, values);
            for (float v : values) {
                float px = toPixelX(v + shift);
                if (px < content.left - 0.5f || px > content.right + 0.5f) {
                    continue;
                }
                String text = xAxis.getFormattedLabel(v + shift);
                float half = rotatedLabelHeight(text) / 2f + dp(PAD_DP);
                float cy = atBottom ? edge + half : edge - half;

                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px, cy);
                canvas.drawText(text, px, cy - (paint.ascent() + paint.descent()) / 2f, paint);
                canvas.restore();
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, boolean leftSide) {
        float edge = leftSide ? content.left : content.right;

        if (axis.isDrawGridLinesEnabled()) {
            setLinePaint(Color.LTGRAY);
            for (float v : values) {
                float py = toPixelY(axis, v);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
        }

        if (axis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY);
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }

        if (axis.isDrawLabelsEnabled()) {
            setTextPaint(axis);
            paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = leftSide ? edge - dp(PAD_DP) : edge + dp(PAD_DP);
            float shift = labelShift(axis, values);
            for (float v : values) {
                float py = toPixelY(axis, v + shift);
                if (py < content.top - 0.5f || py > content.bottom + 0.5f) {
                    continue;
                }
                canvas.drawText(axis.getFormattedLabel(v + shift), x,
                        py - (paint.ascent() + paint.descent()) / 2f, paint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }

        if (set.isDrawFilledEnabled() && count > 1) {
            path.reset();
            path.moveTo(toPixelX(set.getEntryForIndex(0).getX()), content.bottom);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                path.lineTo(toPixelX(e.getX()), toPixelY(axisLeft, e.getY()));
            }
            path.lineTo(toPixelX(set.getEntryForIndex(count - 1).getX()), content.bottom);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            canvas.drawPath(path, paint);
        }

        // One path per run of segments of the same colour, so a dash pattern runs on across
        // entries.
        float[] dash = set.getDashedLine();
        setLinePaint(set.getColor(0));
        if (dash != null) {
            paint.setPathEffect(new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dp(dash[2])));
        }
        path.reset();
        for (int i = 0; i + 1 < count; i++) {
            Entry a = set.getEntryForIndex(i);
            Entry b = set.getEntryForIndex(i + 1);
            if (path.isEmpty()) {
                path.moveTo(toPixelX(a.getX()), toPixelY(axisLeft, a.getY()));
            }
            path.lineTo(toPixelX(b.getX()), toPixelY(axisLeft, b.getY()));
            if (i + 2 == count || set.getColor(i + 1) != set.getColor(i)) {
                paint.setColor(set.getColor(i));
                canvas.drawPath(path, paint);
                path.reset();
            }
        }
        paint.setPathEffect(null);

        float radius = set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0f;
        if (set.isDrawCirclesEnabled()) {
            float holeRadius = dp(set.getCircleHoleRadius());
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = toPixelX(e.getX());
                float py = toPixelY(axisLeft, e.getY());
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(px, py, radius, paint);
                if (holeRadius > 0f) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, holeRadius, paint);
                }
            }
        }

        if (set.isDrawValuesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(VALUE_TEXT_DP));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                canvas.drawText(String.valueOf(e.getY()), toPixelX(e.getX()),
                        toPixelY(axisLeft, e.getY()) - radius - dp(PAD_DP), paint);
            }
        }
    }

    // A colour square and the label of each data set, along the bottom left.
    private void drawLegend(Canvas canvas) {
        float pad = dp(PAD_DP);
        float size = dp(LEGEND_TEXT_DP);
        float bottom = getHeight() - pad;
        float x = pad;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, bottom - size, x + size, bottom, paint);
            x += size + pad;
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x, bottom - paint.descent(), paint);
            x += paint.measureText(label) + 2 * pad;
        }
    }

    private void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(description.getTextSize()));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, getWidth() - dp(description.getXOffset()),
                getHeight() - dp(description.getYOffset()), paint);
    }

    private void drawMarker(Canvas canvas) {
        if (!drawMarkers || marker == null || selected == null) {
            return;
        }
        float px = toPixelX(selected.getX());
        float py = toPixelY(axisLeft, selected.getY());
        if (!content.contains(px, py)) {
            return;
        }

        marker.refreshContent(selected, new Highlight());
        MPPointF offset = marker.getOffset();
        canvas.save();
        canvas.translate(px + offset.x, py + offset.y);
        marker.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selected = nearestEntry(event.getX());
            invalidate();
            performClick();
        }
        return true;
    }

    // The entry whose x lies nearest, on screen, to the given pixel.
    private Entry nearestEntry(float px) {
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = Math.abs(toPixelX(e.getX()) - px);
                if (distance < best) {
                    best = distance;
                    nearest = e;
                }
            }
        }
        return nearest;
    }
}
