/*
 * Lists the products that have consumer prices. onCreate sets up the shared toolbar layout and the
 * image loader, then runs the base list task. This subclass configures that task through three
 * hooks: the request built for the list, the activity hosting it, and ConsumerPricesActivity as
 * the detail screen to open for an entry.
 */
package com.zenlador.zenlador.commoditytraider;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetPricesListController;

public class ConsumerPricesListActivity extends BasePricesListActivity {
    private static final String LOG_TAG = "ConsumerPricesListActiv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "ConsumerPricesListActivity created");

        createBase(R.layout.activity_prices_list,
                   getResources().getString(R.string.toolbar_consumer_prices),
                   MainToolbar.IndicatorType.TOOLBAR,
                   MainToolbar.ItemId.CONSUMER_PRICES,
                   false,
                   getString(R.string.consumer_prices_list_help_message));

        initializeImageLoader();

        new AsyncTask().execute();
    }

    protected class AsyncTask extends BasePricesListActivity.AsyncTask {
        @Override
        protected BaseCommunicationController ConstructController() {
            // Only the uid and the fixed request name go into the list request; no filter is sent.
            return new GetPricesListController(uid, "get_consumer_prices_list");
        }

        @Override
        protected AppCompatActivity getParentActivity() {
            return ConsumerPricesListActivity.this;
        }

        @Override
        protected Class<?> getChildActivityClass() {
            // Entries open ConsumerPricesActivity, which reads groupId, productId and currency
            // from its Intent.
            return ConsumerPricesActivity.class;
        }
    }
}
