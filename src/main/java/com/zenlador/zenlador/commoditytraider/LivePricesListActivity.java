/*
 * Lists the live-price products as an ExpandableListView whose groups have no children, and opens
 * LivePriceActivity for the tapped product. Names, ids and icon URLs come from three string arrays
 * read by position, so their entries must stay in the same order and length. The click listener
 * reads the id and name arrays again by the same group index.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class LivePricesListActivity extends BaseActivity {
    private static final String LOG_TAG = "LivePricesListActivity";

    @Override
    public Intent getParentIntent() {
        // Up navigation from this list leads to the news screen.
        return new Intent(this, NewsActivity.class);
    }

    /**
     * Adapter for the live price products list; each product is a group without children.
     */

    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private ArrayList<String> products;
        private ArrayList<String> ids;
        private ArrayList<String> icons;

        /**
         * Copies the three resource arrays once, so group position n uses element n of each list.
         */
        public ExpandableListAdapter() {
            products = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.live_price_products)));
            ids = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.live_price_products_ids)));
            icons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.live_price_icons_urls)));
        }

        @Override
        public int getGroupCount() {
            return products.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group reports zero children, so tapping a group never reveals child rows and
            // getChild and getChildView only return placeholders.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return products.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the group positions, and they stay stable because the lists are not changed
            // after construction.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // A fresh row is inflated on every call; the recycled view passed in is overwritten
            // rather than reused.
            view = inflater.inflate(R.layout.expandable_group, null);

            // Initialize textview with product name
            ((TextView)view.findViewById(R.id.textView)).setText(products.get(groupPosition));

            // Initialize imageview with product icon
            ImageView imageView = view.findViewById(R.id.imageView);
            // Icons load asynchronously by URL through the shared ImageLoader instance.
            ImageLoader.getInstance().displayImage(
                    icons.get(groupPosition),
                    imageView);

            // Initialize indicator
            IconicsImageView indicator = view.findViewById(R.id.indicatorView);
            indicator.setIcon(new IconicsDrawable(getApplicationContext())
                    .icon(FontAwesome.Icon.faw_angle_right));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Listener to handle listed items click.
     */

    private class OnProductClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

            // Passes the user id, product id and product name; the product name is also sent as
            // the screen header.
            Intent intent = new Intent(LivePricesListActivity.this, LivePriceActivity.class);
            intent.putExtra("id", uid);
            intent.putExtra("productId", getResources().getStringArray(R.array.live_price_products_ids)[groupPosition]);
            intent.putExtra("productName", getResources().getStringArray(R.array.live_price_products)[groupPosition]);
            intent.putExtra("header", getResources().getStringArray(R.array.live_price_products)[groupPosition]);
            startActivity(intent);

            // Returning true marks the click as handled, so the list does not try to expand the
            // group.
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "LivePricesListActivity created");
        createBase(R.layout.activity_live_prices_list, getResources().getString(R.string.toolbar_live_price), MainToolbar.IndicatorType.TOOLBAR, MainToolbar.ItemId.LIVE_PRICE, false, getString(R.string.live_prices_list_help_message));

        // Runs before the adapter is attached, because group views call ImageLoader.getInstance()
        // to display icons.
        initializeImageLoader();

        // Set adapter.
        ExpandableListView listView = findViewById(R.id.listView);
        ExpandableListAdapter adapter = new ExpandableListAdapter();
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new OnProductClickListener());
        (findViewById(R.id.loadingPanel)).setVisibility(View.GONE);
    }
}
