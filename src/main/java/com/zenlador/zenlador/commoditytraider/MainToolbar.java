/*
 * Sets up an activity's app bar and a navigation drawer with eight fixed entries, and sends taps
 * on those entries to the matching screens. The constructor makes the layout's toolbar the support
 * action bar and builds the drawer with its click listener. It then wires the toolbar's navigation
 * button according to IndicatorType. The listener reads the user id and the finish-on-navigate
 * flag that the constructor stored, so both stay fixed for the toolbar's lifetime. closeDrawer and
 * openDrawer act on the built drawer afterwards.
 */
package com.zenlador.zenlador.commoditytraider;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class MainToolbar {

    private static final String LOG_TAG = "MainToolbar";

    /**
     * Assigned once in the constructor; closeDrawer and openDrawer check it for null before using
     * it.
     */
    private Drawer mDrawer;
    /**
     * User id passed as the "id" extra to each screen started from the drawer.
     */
    private String mUid;
    /**
     * When true, the current activity finishes after it launches the chosen screen, so it does not
     * stay on the back stack.
     */
    private boolean closeOnExit;

    /**
     * Drawer item identifiers; the click listener compares getIdentifier() with these to pick the
     * target screen. NO_ID is given to no drawer item, so passing it as currentItemId matches
     * nothing.
     */
    public static final class ItemId {
        public static final long NO_ID = 0;
        public static final long PRICES = 1;
        public static final long NEWS = 2;
        public static final long SUBSCRIPTION = 4;
        public static final long LIVE_PRICE = 5;
        public static final long CHAT = 6;
        public static final long SUPPORT = 7;
        public static final long EVENTS = 8;
        public static final long CONSUMER_PRICES = 9;
    }

    /**
     * Chooses what the toolbar's navigation button does. BACK_ARROW finishes the activity, TOOLBAR
     * shows the drawer toggle, and NONE attaches the drawer to the toolbar but hides its
     * indicator.
     */
    public enum IndicatorType {
        BACK_ARROW,
        TOOLBAR,
        NONE
    }

    /**
     * Turns a drawer tap into starting the matching activity from the activity captured at
     * construction.
     */
    private final class OnDrawerItemClickListenerImpl implements Drawer.OnDrawerItemClickListener {
        private Activity mActivity;

        OnDrawerItemClickListenerImpl(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            // A tap without an item starts nothing.
            if (drawerItem == null) {
                return false;
            }

            // Each identifier maps to one screen class. For example, a tap on the item built with
            // ItemId.NEWS (2) starts NewsActivity.
            Intent intent = null;
            if (drawerItem.getIdentifier() == ItemId.PRICES) {
                intent = new Intent(mActivity, PricesListActivity.class);
            } else if (drawerItem.getIdentifier() == ItemId.NEWS) {
                intent = new Intent(mActivity, NewsActivity.class);
            } else if (drawerItem.getIdentifier() == ItemId.SUBSCRIPTION) {
                intent = new Intent(mActivity, ActivateActivity.class);
            } else if (drawerItem.getIdentifier() == ItemId.LIVE_PRICE) {
                intent = new Intent(mActivity, LivePricesListActivity.class);
            } else if (drawerItem.getIdentifier() == ItemId.CONSUMER_PRICES) {
                intent = new Intent(mActivity, ConsumerPricesListActivity.class);
            } else if (drawerItem.getIdentifier() == ItemId.CHAT) {
                intent = new Intent(mActivity, ChatActivity.class);
            } else if (drawerItem.getIdentifier() == ItemId.SUPPORT) {
                intent = new Intent(mActivity, SupportActivity.class);
            } else if (drawerItem.getIdentifier() == ItemId.EVENTS) {
                intent = new Intent(mActivity, EventsActivity.class);
            }

            // REORDER_TO_FRONT brings an instance of the target that is already running to the
            // front, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("id", mUid);
            mActivity.startActivity(intent);

            if (closeOnExit) {
                mActivity.finish();
            }

            // Returning false leaves the event unconsumed, so the drawer library carries on with
            // its default handling, which closes the drawer.
            return false;
        }
    }

    /**
     * Call this only after the activity's content view is set. It looks up R.id.toolbar and
     * depends on setSupportActionBar running before getSupportActionBar() is used.
     */
    MainToolbar(final AppCompatActivity activity, String uid, String title, IndicatorType indicatorType, long currentItemId, boolean closeOnExit) {
        Log.d(LOG_TAG, "Creating MainToolbar with title " + title);

        mUid = uid;
        this.closeOnExit = closeOnExit;

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setTitle(title);

        // Items are listed in display order, which is not the numeric order of their ids. Every
        // item is non-selectable, so a tap navigates without leaving an entry highlighted.
        mDrawer = new DrawerBuilder()
                .withActivity(activity)
                .withHeader(R.layout.drawer_header)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.toolbar_live_price).withIcon(FontAwesome.Icon.faw_eye).withIdentifier(ItemId.LIVE_PRICE).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.toolbar_news).withIcon(FontAwesome.Icon.faw_newspaper_o).withIdentifier(ItemId.NEWS).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.toolbar_prices).withIcon(FontAwesome.Icon.faw_line_chart).withIdentifier(ItemId.PRICES).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.toolbar_consumer_prices).withIcon(FontAwesome.Icon.faw_shopping_cart).withIdentifier(ItemId.CONSUMER_PRICES).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.toolbar_events).withIcon(FontAwesome.Icon.faw_calendar_check_o).withIdentifier(ItemId.EVENTS).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.toolbar_chat).withIcon(FontAwesome.Icon.faw_telegram).withIdentifier(ItemId.CHAT).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.toolbar_subscription).withIcon(FontAwesome.Icon.faw_money).withIdentifier(ItemId.SUBSCRIPTION).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.toolbar_support).withIcon(FontAwesome.Icon.faw_question).withIdentifier(ItemId.SUPPORT).withSelectable(false)).withOnDrawerItemClickListener(new OnDrawerItemClickListenerImpl(activity)).withSelectedItem(currentItemId).build();

        // With BACK_ARROW the drawer is not attached to the toolbar, and the up arrow finishes the
        // activity, returning to whatever lies beneath it on the back stack.
        if (indicatorType == IndicatorType.BACK_ARROW) {
            mDrawer.setOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                @Override
                public boolean onNavigationClickListener(View clickedView) {
                    activity.finish();
                    return false;
                }
            });
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (indicatorType == IndicatorType.TOOLBAR) {
            // setToolbar hooks the drawer's toggle to this toolbar. Home-as-up is turned off so
            // that the toggle icon shows instead of an up arrow.
            mDrawer.setToolbar(activity, toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            mDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        } else if (indicatorType == IndicatorType.NONE) {
            // NONE uses the same wiring as TOOLBAR but hides the indicator, so the drawer can be
            // reached only by an edge swipe or a call to openDrawer.
            mDrawer.setToolbar(activity, toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            mDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Returns true only when the drawer was open and has just been closed. Returns false if there
     * is no drawer or it was already closed.
     */
    public boolean closeDrawer() {
        if (mDrawer != null && mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
            return true;
        }

        return false;
    }

    public void openDrawer() {
        if (mDrawer != null) {
            mDrawer.openDrawer();
        }
    }
}
