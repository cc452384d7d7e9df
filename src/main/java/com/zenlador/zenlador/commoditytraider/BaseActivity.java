/*
 * Shared base for the app's screens. onCreate reads the uid from the launching intent, and a
 * subclass then calls createBase to set its layout and build the MainToolbar with that uid, so
 * createBase only works after super.onCreate. Back first closes an open drawer, then either opens
 * the screen from getParentIntent with the uid passed along, or falls back to the default. The
 * inner AsyncTask wraps the communication controller's task: it hides the screen's layout while a
 * request runs and shows a reply's message in a dialog owned by the enclosing activity.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;

/**
 * Base of every screen: keeps the uid (the "id" extra), builds the toolbar with its drawer, offers
 * the screen's help message from the toolbar menu and sends Back to the parent screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String LOG_TAG = "BaseActivity";

    /**
     * Menu.FIRST is the first id free for app items, so onOptionsItemSelected can tell the help
     * item apart from items added by superclasses.
     */
    private static final int HELP_MENU_ITEM_ID = Menu.FIRST;

    protected String uid;
    protected MainToolbar mainToolbar;
    private String helpMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the extra is absent; the value is passed on unchanged to
        // the toolbar and to any parent intent.
        uid = getIntent().getStringExtra("id");
    }

    /**
     * For screens outside the drawer's navigation: no drawer selection and no help message.
     */
    protected void createBase(int layout, String title) {
        createBase(layout, title, MainToolbar.IndicatorType.NONE, MainToolbar.ItemId.NO_ID, false, null);
    }

    protected void createBase(int layout, String title, MainToolbar.IndicatorType indicatorType,
                              long itemId, boolean closeOnExit, String helpMessage) {
        setContentView(layout);
        mainToolbar = new MainToolbar(this, uid, title, indicatorType, itemId, closeOnExit);
        // onCreateOptionsMenu reads this when the framework builds the menu, which normally
        // happens after onCreate. A screen that calls createBase later would need
        // invalidateOptionsMenu for the help item to appear.
        this.helpMessage = helpMessage;
    }

    /**
     * The screen Back and Up lead to, or null to leave the screen as usual.
     */
    public Intent getParentIntent() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // mainToolbar stays null when createBase was never called. A true result from closeDrawer
        // means the press was spent closing the drawer, so the screen stays.
        if (mainToolbar != null && mainToolbar.closeDrawer()) {
            return;
        }

        Intent parentIntent = getParentIntent();
        if (parentIntent == null) {
            super.onBackPressed();
            return;
        }

        // Without the uid, the parent's onCreate would find no "id" extra. finish drops this
        // screen, so Back from the parent does not return here.
        parentIntent.putExtra("id", uid);
        startActivity(parentIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (helpMessage != null) {
            // Screens built with the two-argument createBase pass a null message and so get no
            // help item. IF_ROOM puts the item in the bar when space allows, otherwise in the
            // overflow.
            menu.add(Menu.NONE, HELP_MENU_ITEM_ID, Menu.NONE, R.string.menu_help)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == HELP_MENU_ITEM_ID) {
            new MaterialDialog.Builder(this)
                    .title(R.string.menu_help)
                    .content(helpMessage)
                    .positiveText(R.string.dialog_ok)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void initializeImageLoader() {
        Log.d(LOG_TAG, "Initialize image loader");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();

        // Build the ImageLoader configuration.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .defaultDisplayImageOptions(options)
                        .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    protected void hideLoadingPanel() {
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * Shows the message of a reply that is not "ok" in a dialog. Given a main layout and a loading
     * panel, it hides the layout while loading and hides the panel again after an error.
     */
    public abstract class AsyncTask extends BaseCommunicationController.AsyncTask {

        /**
         * Both fields stay null with the no-argument constructor, and each use below checks for
         * that.
         */
        private View mainLayout;
        private View loadingPanel;

        public AsyncTask() {
        }

        public AsyncTask(View mainLayout, View loadingPanel) {
            this.mainLayout = mainLayout;
            this.loadingPanel = loadingPanel;
        }

        @Override
        protected void onPreExecute() {
            if (mainLayout != null) {
                // INVISIBLE keeps the layout's space, so the screen does not reflow when the
                // layout returns in onPostExecute.
                mainLayout.setVisibility(View.INVISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(BaseCommunicationController.BaseData data) {
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(data);
        }

        @Override
        protected void processMsg(BaseCommunicationController.BaseData data) {
            // A null reply counts as an error. For example, data == null gives the error title and
            // the error_unknown text, while any type other than ERR gets the info title and the
            // reply's own msg.
            boolean error = data == null || data.msgType.equals(BaseCommunicationController.MsgTypes.ERR);
            // The panel is hidden only on error. On other messages it is left as it is, for the
            // subclass to handle.
            if (loadingPanel != null && error) {
                loadingPanel.setVisibility(View.GONE);
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(BaseActivity.this)
                    .title(error ? R.string.alert_error : R.string.alert_info)
                    .content(data == null ? getString(R.string.error_unknown) : data.msg)
                    .positiveText(R.string.dialog_ok);
            // A subclass overrides getOnPositiveCallback to act when OK is pressed. With the
            // default null, OK only closes the dialog.
            MaterialDialog.SingleButtonCallback callback = getOnPositiveCallback();
            if (callback != null) {
                builder.onPositive(callback);
            }
            builder.show();
        }

        protected MaterialDialog.SingleButtonCallback getOnPositiveCallback() {
            return null;
        }
    }
}
