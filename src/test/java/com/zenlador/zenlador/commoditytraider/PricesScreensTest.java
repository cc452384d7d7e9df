/*
 * Robolectric tests for the exchange and consumer price screens. Each starts from a list screen,
 * clicks a product, takes the intent the list started and opens the plot screen with it, then
 * checks the chart data and the price rows. Both lists share openProduct, which checks the group
 * titles in order before it clicks a child.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PricesScreensTest {

    /**
     * Every screen here loads from the server, so start returns only once the loading panel is
     * GONE.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return activity;
    }

    private static Intent openProduct(Activity list, String[] groups, int group, int child) {
        ExpandableListView listView = list.findViewById(R.id.listView);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        // The group titles must match the expected array in both count and order.
        assertEquals(groups.length, adapter.getGroupCount());
        for (int i = 0; i < groups.length; i++) {
            View row = adapter.getGroupView(i, false, null, listView);
            assertEquals(groups[i], ((TextView) row.findViewById(R.id.textView)).getText().toString());
        }
        // A child is clickable only once its group is expanded.
        listView.expandGroup(group);
        // performItemClick on an ExpandableListView takes a flat list position, so the (group,
        // child) pair is packed and mapped to one first. For group 0, child 1, that is position 2:
        // the group row, then children 0 and 1.
        int flat = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        listView.performItemClick(adapter.getChildView(group, child, false, null, listView), flat, child);
        return shadowOf(list).getNextStartedActivity();
    }

    private static String text(Activity activity, int layout, int id) {
        return ((TextView) activity.findViewById(layout).findViewById(id)).getText().toString();
    }

    /** Job 10: the exchange list opens a product; its screen shows chart, price row, source link and zooms. */
    @Test
    public void exchangeListOpensPricesWithChartPriceSourceAndZoom() {
        AppTestSupport.startServer();
        String uid = AppTestSupport.newUser();
        PricesListActivity list = start(PricesListActivity.class, new Intent().putExtra("id", uid));
        // Group 0, child 1 is feed barley on the first exchange. The intent must carry the
        // product, its group, the group's name and URL, and the currency.
        Intent intent = openProduct(list, new String[] {"Central Grain Exchange", "World Port Exchange"}, 0, 1);
        assertEquals(PricesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("id"));
        assertEquals("Feed barley", intent.getStringExtra("header"));
        assertEquals("barley", intent.getStringExtra("productId"));
        assertEquals("cge", intent.getStringExtra("groupId"));
        assertEquals("Central Grain Exchange", intent.getStringExtra("groupName"));
        assertEquals("https://cge.example/", intent.getStringExtra("url"));
        assertEquals("RUB/t", intent.getStringExtra("currency"));

        PricesActivity prices = start(PricesActivity.class, intent);
        LineChart chart = prices.findViewById(R.id.chart);
        ILineDataSet set = chart.getData().getDataSets().get(0);
        // Seven points from 11800 to 12150. The price row shows the last one with the arrow and a
        // +0.8% change.
        assertEquals(7, set.getEntryCount());
        Entry last = set.getEntryForIndex(6);
        assertEquals(12150f, last.getY(), 0.001f);
        assertEquals(11800f, set.getEntryForIndex(0).getY(), 0.001f);
        assertEquals("12150.0 ", text(prices, R.id.priceLayout, R.id.priceValueTextView));
        assertEquals("RUB/t", text(prices, R.id.priceLayout, R.id.priceCurrencyTextView));
        assertEquals("(+0.8%)", text(prices, R.id.priceLayout, R.id.pricePercentTextView));
        assertEquals(View.VISIBLE, prices.findViewById(R.id.priceLayout).findViewById(R.id.priceDiffArrow).getVisibility());
        TextView source = prices.findViewById(R.id.sourceValTextView);
        assertEquals("Central Grain Exchange", source.getText().toString());
        // The source text holds a URLSpan whose URL equals the group URL passed in the intent.
        URLSpan[] spans = ((Spanned) source.getText()).getSpans(0, source.length(), URLSpan.class);
        assertEquals("https://cge.example/", spans[0].getURL());

        // At first the x axis ends 36.5 past the last point. Picking zoom entry 0 brings it to 0.7
        // past the last point, and the test waits for that change.
        assertEquals(last.getX() + 36.5f, chart.getXAxis().getAxisMaximum(), 0.01f);
        ((Spinner) prices.findViewById(R.id.zoomSpinner)).setSelection(0);
        AppTestSupport.waitFor(() -> Math.abs(chart.getXAxis().getAxisMaximum() - last.getX() - 0.7f) < 0.01f);
    }

    /** Job 11: the consumer list opens a product; its screen shows four series and four rounded rows. */
    @Test
    public void consumerListOpensFourSeriesAndFourRows() {
        AppTestSupport.startServer();
        String uid = AppTestSupport.newUser();
        ConsumerPricesListActivity list = start(ConsumerPricesListActivity.class, new Intent().putExtra("id", uid));
        // Group 0, child 0 of the consumer list is bread in the bakery group.
        Intent intent = openProduct(list, new String[] {"Bakery", "Oils"}, 0, 0);
        assertEquals(ConsumerPricesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bread", intent.getStringExtra("productId"));
        assertEquals("bakery", intent.getStringExtra("groupId"));

        ConsumerPricesActivity prices = start(ConsumerPricesActivity.class, intent);
        List<ILineDataSet> sets = ((LineChart) prices.findViewById(R.id.chart)).getData().getDataSets();
        assertEquals(4, sets.size());
        // Data sets 0 to 3 are paired by index with the max, premium, medium and min rows; each
        // set has five points, and the row value is the last one.
        float[] last = {99f, 82f, 64f, 55f};
        int[] rows = {R.id.maxLayout, R.id.premiumLayout, R.id.mediumLayout, R.id.minLayout};
        String[] names = {"Maximum", "Premium", "Medium", "Minimum"};
        for (int i = 0; i < 4; i++) {
            assertEquals(5, sets.get(i).getEntryCount());
            assertEquals(last[i], sets.get(i).getEntryForIndex(4).getY(), 0.001f);
            assertEquals(names[i], text(prices, rows[i], R.id.priceNameTextView));
            // The expected value is formatted with the default locale, so it matches however the
            // row formats its number under that locale.
            assertEquals(String.format("%.1f ", last[i]), text(prices, rows[i], R.id.priceValueTextView));
            assertEquals("RUB/kg", text(prices, rows[i], R.id.priceCurrencyTextView));
        }
        assertEquals("(+0.0%)", text(prices, R.id.maxLayout, R.id.pricePercentTextView));
        assertEquals("(+1.2%)", text(prices, R.id.premiumLayout, R.id.pricePercentTextView));
    }
}
