/*
 * Shows the list of exchange prices. onCreate sets up the shared layout, toolbar and help text
 * through createBase and prepares image loading. It then starts an AsyncTask whose controller asks
 * for "get_exchange_data" for the current uid. The inner task supplies that controller, this
 * activity as its host and PricesActivity as the child activity class, and Up navigation returns
 * to NewsActivity.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetPricesListController;

public class PricesListActivity extends BasePricesListActivity {

    private static final String LOG_TAG = "PricesListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "PricesListActivity created");
        createBase(R.layout.activity_prices_list,
                getResources().getString(R.string.toolbar_prices),
                MainToolbar.IndicatorType.TOOLBAR,
                MainToolbar.ItemId.PRICES,
                false,
                getString(R.string.prices_list_help_message));

        initializeImageLoader();

        new AsyncTask().execute();
    }

    @Override
    public Intent getParentIntent() {
        return new Intent(this, NewsActivity.class);
    }

    protected class AsyncTask extends BasePricesListActivity.AsyncTask {
        @Override
        protected BaseCommunicationController ConstructController() {
            // uid comes from the base activity, so it must hold the user's id before the task
            // builds this controller.
            return (new GetPricesListController(uid, "get_exchange_data"));
        }

        @Override
        protected AppCompatActivity getParentActivity() {
            return PricesListActivity.this;
        }

        @Override
        protected Class<?> getChildActivityClass() {
            return PricesActivity.class;
        }
    }
}
