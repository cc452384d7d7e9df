/*
 * Common base for chart screens. It reads the header and the product and group ids from the
 * launching intent, sets up a toolbar whose back arrow finishes the screen, and creates a
 * PricesPlot on the layout's chart with the subclass's default zoom. The loading panel is shown at
 * creation and left for subclasses to hide once their data arrives. Helper methods plot price
 * lists and pick the last and second-to-last prices, which are the newest only if the list is
 * sorted oldest first.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.PriceItem;

import java.util.ArrayList;

public abstract class PlotBaseActivity extends BaseActivity {

    protected PricesPlot plot;
    protected String header;
    protected String productId;
    protected String groupId;

    /**
     * Both are set by the subclass constructor: the content layout id and the zoom handed to
     * PricesPlot.
     */
    protected final int layout;
    protected int defaultZoom;

    PlotBaseActivity(int layout, int defaultZoom) {
        this.layout = layout;
        this.defaultZoom = defaultZoom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        header = intent.getStringExtra("header");
        productId = intent.getStringExtra("productId");
        groupId = intent.getStringExtra("groupId");

        createBase(layout, header, MainToolbar.IndicatorType.BACK_ARROW, MainToolbar.ItemId.NO_ID, false, null);

        LineChart chart = findViewById(R.id.chart);
        plot = new PricesPlot(chart, this, R.id.pricesPlot, defaultZoom);

        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up button behaves exactly like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    /**
     * Entries go into the given data set in list order.
     */
    protected void addPrices(ArrayList<PriceItem> prices, int dataSetIndex) {
        for (PriceItem item : prices) {
            plot.addEntry(item.date, (float)item.price, dataSetIndex);
        }
    }


    /**
     * Returns null for an empty list, otherwise the price of the final element; for [10, 12, 11]
     * it returns 11.
     */
    protected Float getLastPrice(ArrayList<PriceItem> prices) {
        Float val = null;

        if (!prices.isEmpty()) {
            val = (float)prices.get(prices.size() - 1).price;
        }

        return val;
    }

    /**
     * Needs at least two elements and returns null otherwise; for [10, 12, 11] it returns 12.
     */
    protected Float getPrevLastPrice(ArrayList<PriceItem> prices) {
        Float val = null;

        if (prices.size() >= 2) {
            val = (float)prices.get(prices.size() - 2).price;
        }

        return val;
    }
}
