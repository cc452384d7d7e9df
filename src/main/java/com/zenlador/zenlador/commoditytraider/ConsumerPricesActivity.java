/*
 * Shows one product's consumer price history. onCreate reads groupId, productId and currency from
 * the launching Intent, then starts a background task whose controller requests prices for that
 * group and product. When the result arrives, the max, premium, medium and min series are loaded
 * into the inherited plot under indexes 0 to 3. Each row layout then gets its latest price and the
 * change from the one before it. The fields must be set before the task runs, because
 * ConstructController reads groupId and productId.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetConsumerPricesController;

import java.util.ArrayList;

public class ConsumerPricesActivity extends PlotBaseActivity {
    private static final String LOG_TAG = "ConsumerPricesActivity";

    public ConsumerPricesActivity() {
        // Passes this screen's layout and a month zoom to the shared plotting base class.
        super(R.layout.activity_consumer_prices, PricesPlot.ZoomType.ZOOM_MONTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "ConsumerPricesActivity created");

        Intent intent = getIntent();
        this.groupId = intent.getStringExtra("groupId");
        this.productId = intent.getStringExtra("productId");
        this.currency = intent.getStringExtra("currency");

        ((TextView) findViewById(R.id.linkTextView)).setMovementMethod(LinkMovementMethod.getInstance());

        new GetConsumerPricesAsyncTask().execute();
    }

    private class GetConsumerPricesAsyncTask extends AsyncTask {

        GetConsumerPricesAsyncTask() {
            // Hands the task the content layout and the loading panel; onPostExecuteImpl ends by
            // calling hideLoadingPanel once all rows are filled.
            super(findViewById(R.id.mainLinearLayout),
                  findViewById(R.id.loadingPanel));
        }

        @Override
        protected BaseCommunicationController ConstructController() {
            // uid is inherited; currency is not sent and is only used when formatting the rows.
            return new GetConsumerPricesController(uid, groupId, productId);
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            Log.d(LOG_TAG, "onPostExecute: Show prices");

            // The cast holds only because ConstructController returns a
            // GetConsumerPricesController, whose result type is PricesData.
            GetConsumerPricesController.PricesData pricesData = (GetConsumerPricesController.PricesData) data;

            // The index given to addPrices is the one later passed to constructDataSet, so series
            // 0 is max and 3 is min; the two lists must change together.
            addPrices(pricesData.maxv, 0);
            addPrices(pricesData.premium, 1);
            addPrices(pricesData.medium, 2);
            addPrices(pricesData.minv, 3);

            ArrayList<ILineDataSet> dataSources = new ArrayList<>();

            // Only the max series (index 0) uses the light primary color; the other three share
            // the dark one.
            dataSources.add(plot.constructDataSet(R.color.colorPrimaryLight, 0, false, false, true));
            dataSources.add(plot.constructDataSet(R.color.colorPrimaryDark, 1, false, false, true));
            dataSources.add(plot.constructDataSet(R.color.colorPrimaryDark, 2, false, false, true));
            dataSources.add(plot.constructDataSet(R.color.colorPrimaryDark, 3, false, false, true));

            plot.setUp(dataSources, 1f);

            // Displayed prices are rounded to the nearest 0.5
            Float lastMaxPrice = getLastPrice(pricesData.maxv);
            Float prevLastMaxPrice = getPrevLastPrice(pricesData.maxv);

            // Worked rounding: 12.3 becomes 24.6, rounds to 25 and divides back to 12.5, while
            // 12.2 gives 24.4, then 24 and 12.0. Both the last and the previous value are rounded
            // before setPriceText compares them, so any change shown is a multiple of 0.5.
            LayoutUtils.setPriceText(ConsumerPricesActivity.this,
                                     findViewById(R.id.maxLayout),
                                     currency,
                                     Math.round(lastMaxPrice * 2) / 2.f,
                                     Math.round(prevLastMaxPrice * 2) / 2.f,
                                     getResources().getString(R.string.consumer_prices_max));

            Float lastPremiumPrice = getLastPrice(pricesData.premium);
            Float prevLastPremiumPrice = getPrevLastPrice(pricesData.premium);

            LayoutUtils.setPriceText(ConsumerPricesActivity.this,
                                     findViewById(R.id.premiumLayout),
                                     currency,
                                     Math.round(lastPremiumPrice * 2) / 2.f,
                                     Math.round(prevLastPremiumPrice * 2) / 2.f,
                                     getResources().getString(R.string.consumer_prices_premium));

            Float lastMediumPrice = getLastPrice(pricesData.medium);
            Float prevLastMediumPrice = getPrevLastPrice(pricesData.medium);

            LayoutUtils.setPriceText(ConsumerPricesActivity.this,
                                     findViewById(R.id.mediumLayout),
                                     currency,
                                     Math.round(lastMediumPrice * 2) / 2.f,
                                     Math.round(prevLastMediumPrice * 2) / 2.f,
                                     getResources().getString(R.string.consumer_prices_medium));

            Float lastMinPrice = getLastPrice(pricesData.minv);
            Float prevLastMinPrice = getPrevLastPrice(pricesData.minv);

            LayoutUtils.setPriceText(ConsumerPricesActivity.this,
                                     findViewById(R.id.minLayout),
                                     currency,
                                     Math.round(lastMinPrice * 2) / 2.f,
                                     Math.round(prevLastMinPrice * 2) / 2.f,
                                     getResources().getString(R.string.consumer_prices_min));

            // Called only after every row is filled, so the loading panel stays until the screen
            // is complete.
            hideLoadingPanel();
        }

    }

    /**
     * Set from Intent extras in onCreate; groupId and productId select the data to fetch, and
     * currency is only shown beside each price.
     */
    private String groupId;
    private String productId;
    private String currency;
}
