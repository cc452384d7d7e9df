/*
 * Plots price history on an MPAndroidChart LineChart and frames it with a zoom spinner. Callers
 * add dated prices to one or more numbered series, then call setUp, which builds the chart data,
 * styles the axes and applies the default zoom. X values are whole days relative to the current
 * time, so the axis formatter turns them back into dates by adding the same offset to today. The
 * spinner inside the given view calls setZoom with its position, and setZoom moves the spinner to
 * match when it is called directly.
 */
package com.zenlador.zenlador.commoditytraider;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PricesPlot {

    private static final String LOG_TAG = "PricesPlot";

    private LineChart chart;

    /**
     * One list of points per series index; index 0 is the series that setUp() without arguments
     * draws.
     */
    private ArrayList<ArrayList<Entry>> entries;
    private List<Calendar> dates;

    private Description description;

    private Context context;
    private View view;

    /**
     * Zoom type applied at the end of every setUp, read as one of the ZoomType values.
     */
    private int defaultZoom;
    private Spinner spinner;

    /**
     * The chart and the zoom spinner must already exist in the parent's layout: the spinner is
     * looked up inside the view with the given id, and its listener is attached only after
     * LayoutUtils.initSpinner has filled it.
     */
    public PricesPlot(LineChart chart_, Activity parent, int id, int defaultZoom_) {
        chart = chart_;
        defaultZoom = defaultZoom_;
        context = parent.getApplicationContext();
        entries = new ArrayList<>();
        dates = new ArrayList<>();

        description = new Description();
        description.setText("");
        // The size set here is the raw dimension; setUp later replaces it with the px2dp-scaled
        // value.
        description.setTextSize(parent.getResources().getDimension(R.dimen.plotDescriptionTextSize));
        description.setXOffset(5.0f);
        description.setYOffset(5.0f);

        view = parent.findViewById(id);

        spinner = view.findViewById(R.id.zoomSpinner);
        LayoutUtils.initSpinner(parent, spinner, R.array.prices_plot_zoom_enum, false);
        spinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
    }

    public void clearEntries() {
        // Only the points are dropped; the series lists are recreated on the next addEntry.
        entries = new ArrayList<>();
    }

    public void addEntry(Calendar date, float price) {
        addEntry(date, price, 0);
    }

    public void addEntry(Calendar date, float price, int internalDataIndex) {
        // Creates empty series up to the requested index, so adding to index 2 on an empty plot
        // creates lists 0, 1 and 2.
        while(entries.size() < internalDataIndex + 1)
            entries.add(new ArrayList<Entry>());

        // offset from now in days (86400000 ms per day)
        float h = (date.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000.0f;
        // The offset is rounded to whole days, e.g. a date 3.6 days in the past gives h = -3.6 and
        // x = -4; points are appended, so each series should be fed in date order, because setZoom
        // takes the last point as the right edge.
        entries.get(internalDataIndex).add(new Entry(Math.round(h), price));
        dates.add(date);
    }

    /**
     * color is a colour resource id, resolved through context by setColors, setCircleColors and
     * getColor; an index with no series yields an empty data set rather than failing.
     */
    public LineDataSet constructDataSet(int color, int internalDataIndex, boolean isDashed, boolean drawCircles, boolean fullColor) {
        LineDataSet set;

        if(internalDataIndex < entries.size()) {
            set = new LineDataSet(entries.get(internalDataIndex), "");
        } else {
            set = new LineDataSet(new ArrayList<Entry>(), "");
        }

        int[] colors = new int[]{color, color, color, color};

        set.setColors(colors, context);

        if (fullColor) {
            set.setFillColor(context.getResources().getColor(color));
            set.setDrawFilled(true);
        }

        if (drawCircles) {
            set.setDrawCircles(true);
            set.setCircleColors(colors, context);
            set.setCircleRadius(3.0f);
            set.setCircleHoleRadius(1.0f);
        } else
            set.setDrawCircles(false);

        // Value text
        set.setDrawValues(false);

        if (isDashed)
            set.enableDashedLine(20.0f, 10.0f, 0);

        return set;
    }

    public void setUp() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(constructDataSet(R.color.colorPrimary, 0, false, true, false));

        setUp(dataSets, 1.0f);
    }

    /**
     * Scales a pixel size by how many pixels 30 dp take on this screen, using integer division: at
     * density 2, 30 dp is 60 px, so an input of 24 gives 24 * 30 / 60 = 12; at density 3 it gives
     * 8.
     */
    public int px2dp(int in) {
        // one desired pixel (30) is taken as 1 dp
        int oneDp = 30;
        float desiredPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                oneDp, context.getResources().getDisplayMetrics());

        return in * oneDp / (int)desiredPixel;
    }

    /**
     * Replaces the chart data with the given sets, attaches the price marker, styles both axes and
     * the description, then redraws and applies defaultZoom; yAxisGranularity is the smallest step
     * between left-axis labels.
     */
    public void setUp(ArrayList<ILineDataSet> dataSets, float yAxisGranularity) {
        LineData lineData = new LineData(dataSets);

        chart.setData(lineData);

        chart.setMarker(new PriceMarkerView(context, R.layout.plot_marker));
        chart.setDrawMarkers(true);

        // Nothing in the body depends on i, so every pass applies the same values to the chart's
        // shared axes.
        for(int i = 0; i < dataSets.size(); i++) {
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setTextSize(px2dp((int)context.getResources().getDimension(R.dimen.plotTextSize)));
            leftAxis.setTextColor(context.getResources().getColor(R.color.textColor));
            leftAxis.setGranularityEnabled(true);
            leftAxis.setGranularity(yAxisGranularity);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);

            XAxis hXAxis = chart.getXAxis();
            hXAxis.setTextColor(context.getResources().getColor(R.color.textColor));
            hXAxis.setTextSize(px2dp((int)context.getResources().getDimension(R.dimen.plotTextSize)));
            hXAxis.setDrawAxisLine(true);
            hXAxis.setDrawLabels(true);
            hXAxis.setDrawGridLines(true);
            hXAxis.setLabelRotationAngle(45.0f);
            hXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            hXAxis.setLabelCount(7);
            hXAxis.setGranularityEnabled(true);
            hXAxis.setGranularity(1.0f);
            hXAxis.setCenterAxisLabels(false);

            // Turns an x value back into a date: v is rounded to whole days and added to today,
            // then printed as day, a space, the month abbreviation and the year minus 2000; e.g. v
            // = -1.4 gives yesterday's date.
            hXAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axisBase) {
                    String[] months = new String[]{"янв.", "фев.", "мар.", "апр.", "мая ",
                            "июн.", "июл.", "авг.", "сен.", "окт.", "ноя.", "дек."};

                    Calendar baseDate = Calendar.getInstance();
                    baseDate.add(Calendar.DAY_OF_YEAR, Math.round(v));
                    return String.format(Locale.ENGLISH, "%d %s%d", baseDate.get(Calendar.DATE),
                            months[baseDate.get(Calendar.MONTH)],
                            baseDate.get(Calendar.YEAR) - 2000);
                }
            });
        }

        chart.setDescription(description);
        chart.getDescription().setTextSize(px2dp((int)context.getResources().getDimension(R.dimen.plotDescriptionTextSize)));

        chart.getLegend().setEnabled(false);

        chart.invalidate();

        setZoom(defaultZoom);
    }

    /**
     * Values match positions in prices_plot_zoom_enum, because the spinner listener passes its
     * selected position straight to setZoom.
     */
    class ZoomType {
        public static final int ZOOM_WEEK = 0;
        public static final int ZOOM_MONTH = 1;
        public static final int ZOOM_3_MONTH = 2;
        public static final int ZOOM_YEAR = 3;
        public static final int ZOOM_ALL = 4;
    }

    /**
     * Makes the visible window span about the chosen number of days ending at the last point, then
     * scales the y axis to the prices inside that window.
     */
    public void setZoom(int zoomType) {
        // All series are flattened into one list so the window and the price range cover every
        // series.
        ArrayList<Entry> entriesTmp = new ArrayList<>();
        for(int i = 0; i < entries.size(); i++) {
            for(int j = 0; j < entries.get(i).size(); j++)
                entriesTmp.add(entries.get(i).get(j));
        }

        if(entriesTmp.size() < 2) {
            Log.e(LOG_TAG, "No data - unable to set zoom");
            return;
        }

        XAxis xAxis = chart.getXAxis();
        YAxis yAxis = chart.getAxisLeft();

        // The right edge is the x of the last point in the last series, which is the newest only
        // if points were added in date order.
        xAxis.setAxisMaximum(entriesTmp.get(entriesTmp.size() - 1).getX());

        float h_zoom = 0.0f;

        // h_zoom shrinks the full x range to the window: with points from x = -100 to 0, a week
        // gives 100 / 7 ≈ 14.3, so 100 / 14.3 = 7 days stay visible; ZOOM_ALL keeps the whole
        // range.
        if (zoomType == ZoomType.ZOOM_WEEK)
            h_zoom = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / 7.0f;
        else if (zoomType == ZoomType.ZOOM_MONTH)
            h_zoom = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / 30.0f;
        else if (zoomType == ZoomType.ZOOM_YEAR)
            h_zoom = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / 365.0f;
        else if (zoomType == ZoomType.ZOOM_ALL)
            h_zoom = 1.0f;
        else if (zoomType == ZoomType.ZOOM_3_MONTH)
            h_zoom = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / 90.0f;

        float min = 1000 * 1000 * 1000;
        float max = 0;

        // Left edge of the window; in the example above 0 - 7 = -7, so only points with x above -7
        // set min and max.
        float min_h = xAxis.getAxisMaximum() - (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / h_zoom;

        for(Entry entry : entriesTmp) {
            if(entry.getX() > min_h) {
                min = Math.min(min, entry.getY());
                max = Math.max(max, entry.getY());
            }
        }

        float v_zoom = 1.0f;

        // Scales y so the window's prices fill 80% of the axis height: an axis spanning 50 with
        // prices from 10 to 12 gives 50 / (2 / 0.8) = 20. With no points in the window, or one
        // flat price, v_zoom stays 1.
        if(max > min + 0.001)
            v_zoom = (yAxis.getAxisMaximum() - yAxis.getAxisMinimum()) / ((max - min) / 0.8f);

        float mean = (max + min) / 2f;

        // Padding of a tenth of the visible window goes after the last point, e.g. 0.7 day for a
        // week, so that point is not drawn on the edge.
        float zoom_h_width = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / h_zoom * 0.1f;
        float axisEnd = chart.getData().getXMax() + zoom_h_width;
        xAxis.setAxisMaximum(axisEnd);
        // Chart zoom multiplies the current scale, so this first call zooms fully out to undo any
        // earlier zoom; the horizontal and vertical factors are then applied, each centred on the
        // right edge and the mean price.
        chart.zoom(0.001f, 0.001f, xAxis.getAxisMaximum(), mean, YAxis.AxisDependency.RIGHT);
        chart.zoom(h_zoom, 1.0f, xAxis.getAxisMaximum(), mean, YAxis.AxisDependency.RIGHT);
        chart.zoom(1.0f, v_zoom, xAxis.getAxisMaximum(), mean, YAxis.AxisDependency.RIGHT);

        chart.invalidate();

        // The spinner is moved only when it shows a different position, so a zoom started by the
        // spinner itself leaves it as it is.
        if (spinner.getSelectedItemPosition() != zoomType) {
            LayoutUtils.focusSpinnerItem(spinner, zoomTypeToString(zoomType));
        }
    }

    String zoomTypeToString(int index) {
        String[] array = view.getResources().getStringArray(R.array.prices_plot_zoom_enum);

        // An index past the end of the array falls back to the first entry instead of throwing.
        if(index >= array.length) {
            Log.e(LOG_TAG, "Zoom type is too big - it's a BUG!");
            return array[0];
        }

        return array[index];
    }

    /**
     * Reuses the one Description object made in the constructor, so its size and offsets are kept.
     */
    public void setDescription(String descriptionText) {
        description.setText(descriptionText);
        chart.setDescription(description);
        chart.invalidate();
    }

    class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setZoom(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class PriceMarkerView extends MarkerView {

        /**
         * Field initialisers run after the MarkerView constructor has inflated the layout, so this
         * lookup finds the text view in it.
         */
        private TextView price = findViewById(R.id.priceText);

        private MPPointF mOffset;

        public PriceMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            price.setText(String.valueOf(e.getY()));

            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Computed on the first call and then reused: it centres the marker horizontally over
            // the point and lifts it by 1.2 times its height.
            if(mOffset == null)
                mOffset = new MPPointF(
                        -(getWidth() / 2),
                        (float)(-getHeight() * 1.2));
            return mOffset;
        }
    }
}
