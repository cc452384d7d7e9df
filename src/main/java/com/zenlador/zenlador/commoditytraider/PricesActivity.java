/*
 * Fetches one product's price history in the background, plots it, and fills in the current price
 * with its change and a link to the data source. onCreate runs after the base class has created
 * the plot, reads the exchange name, source url and currency from the intent, and starts the
 * fetch. The result handler sorts the prices by date, adds them to the plot and calls setUp. It
 * then fills the price and source views and hides the loading panel.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.PriceItem;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetPricesController;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Chart screen for one product's price history, with a one-year default zoom passed on to PricesPlot.
 */
public class PricesActivity extends PlotBaseActivity {

    private static final String LOG_TAG = "PricesActivity";

    /**
     * Intent values used only to fill the price and source views once the fetch completes.
     */
    private String exchangeName;
    private String url;
    private String currency;

    public PricesActivity() {
        super(R.layout.activity_prices, PricesPlot.ZoomType.ZOOM_YEAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, since it reads the groupId and productId that the
        // fetch uses and creates plot.
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "PricesActivity created");

        Intent intent = getIntent();
        exchangeName = intent.getStringExtra("groupName");
        url = intent.getStringExtra("url");
        currency = intent.getStringExtra("currency");

        new GetPricesAsyncTask().execute();
    }

    @Override
    public Intent getParentIntent() {
        // Parent screen to return to: the price list.
        return new Intent(this, PricesListActivity.class);
    }

    private class GetPricesAsyncTask extends AsyncTask {

        GetPricesAsyncTask() {
            super(findViewById(R.id.mainLinearLayout), findViewById(R.id.loadingPanel));
        }

        @Override
        protected BaseCommunicationController ConstructController() {
            return new GetPricesController(uid, groupId, productId);
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData result) {
            Log.d(LOG_TAG, "onPostExecute: Show prices");

            GetPricesController.PricesData pricesData = (GetPricesController.PricesData) result;

            // Sorting oldest first adds points to the plot in time order and makes the last two
            // elements the newest prices. Fetched days [3, 1, 2] become [1, 2, 3], so the current
            // price comes from day 3 and the previous one from day 2.
            Collections.sort(pricesData.prices, new Comparator<PriceItem>() {
                @Override
                public int compare(PriceItem priceItem, PriceItem otherItem) {
                    return priceItem.date.compareTo(otherItem.date);
                }
            });

            for (PriceItem priceItem : pricesData.prices) {
                plot.addEntry(priceItem.date, (float)priceItem.price);
            }

            // Called once, after every entry has been added.
            plot.setUp();

            Float currentPrice = null;
            Float prevPrice = null;

            // With no prices both values stay null; with one price only prevPrice stays null.
            // setPriceText receives them as they are.
            if (!pricesData.prices.isEmpty()) {
                currentPrice = (float)pricesData.prices.get(pricesData.prices.size() - 1).price;
            }

            if (pricesData.prices.size() >= 2) {
                prevPrice = (float)pricesData.prices.get(pricesData.prices.size() - 2).price;
            }

            LayoutUtils.setPriceText(PricesActivity.this, findViewById(R.id.priceLayout),
                    currency, currentPrice, prevPrice, getResources().getString(R.string.prices_price));

            TextView sourceTextView = findViewById(R.id.sourceValTextView);
            sourceTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // The exchange name becomes a link to the source url, and the LinkMovementMethod set
            // just above makes it tappable.
            sourceTextView.setText(Html.fromHtml(String.format(Locale.getDefault(),
                    "<a href=\"%s\">%s</a>", url, exchangeName)));

            ((ImageView) findViewById(R.id.sourceLinkImageView)).setImageDrawable(
                    new IconicsDrawable(PricesActivity.this)
                    .icon(FontAwesome.Icon.faw_external_link)
                    .color(sourceTextView.getLinkTextColors().getDefaultColor())
                    .sizePx((int) getResources().getDimension(R.dimen.mTextSize)));

            // Hidden last, after every view has been filled.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }
}
