/*
 * Robolectric tests for the live price list, the live price screen and the dialog in which a user
 * enters today's, next month's and three-month prices. Row views are reached through ROWS by
 * index, both on the screen and in the dialog form. Requests are checked through the
 * "Communication" log tag, and the data sent is matched by JSON fragments. Every test waits on a
 * dialog or on the content layout, because the screen loads from the server started in setUp.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetLivePriceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePriceActivityTest {
    /**
     * Ids of the today, next month and three month rows, in that order. The same ids are used in
     * the screen's content layout and in the dialog's custom view, so the helpers below take a
     * parent view and an index from 0 to 2.
     */
    private static final int[] ROWS = {R.id.priceToday, R.id.priceNextMonth, R.id.price3Months};

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * Passes the product id as both productId and header, so the screen title equals the id in
     * these tests.
     */
    private static LivePriceActivity open(String uid, String product) {
        return Robolectric.buildActivity(LivePriceActivity.class, new Intent().putExtra("id", uid)
                .putExtra("productId", product).putExtra("header", product)).setup().get();
    }

    /**
     * Waits for any dialog to appear. A dialog left from an earlier open would satisfy this at
     * once, which is why cancelLeavesAndSkipReloads resets ShadowDialog before reopening.
     */
    private static MaterialDialog inputDialog() {
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The content layout turns visible only once prices have loaded, so this marks the end of a
     * load or reload.
     */
    private static void waitShown(Activity activity) {
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.contentLinearLayout).getVisibility() == View.VISIBLE);
    }

    private static View row(View parent, int i) {
        return parent.findViewById(ROWS[i]);
    }

    private static TextView text(View parent, int row, int id) {
        return row(parent, row).findViewById(id);
    }

    private static void click(View parent, int row, int id) {
        row(parent, row).findViewById(id).performClick();
    }

    private static List<ILineDataSet> sets(Activity activity) {
        return ((LineChart) activity.findViewById(R.id.chart)).getData().getDataSets();
    }

    /**
     * True if a single "Communication" log message contains every given fragment, so the fragments
     * of one request cannot be matched across two messages. With no fragments it is true as soon
     * as any message was logged.
     */
    private static boolean sent(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Communication")) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Job 13: the list opens a product; its screen shows chart, today row and warning; free hides later rows. */
    @Test
    public void listOpensProductWhoseScreenShowsChartTodayRowAndWarning() {
        String uid = AppTestSupport.newUser();
        LivePricesListActivity list = Robolectric.buildActivity(LivePricesListActivity.class,
                new Intent().putExtra("id", uid)).setup().get();
        ExpandableListView listView = list.findViewById(R.id.listView);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        // Three product groups; group 2 is Sunflower, and clicking it with position 2 and id 2
        // must start LivePriceActivity with the uid, the product id "sunflower" and the display
        // name as header.
        assertEquals(3, adapter.getGroupCount());
        View group = adapter.getGroupView(2, false, null, listView);
        assertEquals("Sunflower", ((TextView) group.findViewById(R.id.textView)).getText().toString());
        listView.performItemClick(group, 2, 2);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(LivePriceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("id"));
        assertEquals("sunflower", intent.getStringExtra("productId"));
        assertEquals("Sunflower", intent.getStringExtra("header"));

        // A live price request for this user and product is made before the screen opens; the
        // screen then opens with no dialog, which assertNull checks.
        new GetLivePriceController(uid, "sunflower", true).communicate();
        LivePriceActivity activity = Robolectric.buildActivity(LivePriceActivity.class, intent).setup().get();
        waitShown(activity);
        assertNull(ShadowDialog.getLatestDialog());
        View screen = activity.findViewById(R.id.contentLinearLayout);
        // Data set 1 holds today's series of four points ending at 35, while data set 0 holds
        // three points.
        ILineDataSet today = sets(activity).get(1);
        assertEquals(4, today.getEntryCount());
        assertEquals(35f, today.getEntryForIndex(3).getY(), 0.001f);
        assertEquals(3, sets(activity).get(0).getEntryCount());
        assertEquals("Today", text(screen, 0, R.id.priceNameTextView).getText().toString());
        assertEquals("35.0 ", text(screen, 0, R.id.priceValueTextView).getText().toString());
        assertEquals("RUB/kg", text(screen, 0, R.id.priceCurrencyTextView).getText().toString());
        TextView warning = activity.findViewById(R.id.warningTextView);
        // The warning is shown because no trader has given prices for today, so the figures come
        // from market history.
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("No trader has given prices for today yet: figures are market history", warning.getText().toString());
        // For this user the next month and three month rows are GONE, leaving only today's row.
        assertEquals(View.GONE, row(screen, 1).getVisibility());
        assertEquals(View.GONE, row(screen, 2).getVisibility());
    }

    /** Job 14: prefilled rows, -/+ by the granularity never below zero, OK only once all rows are confirmed, "?" toggles. */
    @Test
    public void inputDialogRules() {
        open(AppTestSupport.newUser(), "wheat");
        MaterialDialog dialog = inputDialog();
        View form = dialog.getCustomView();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // The form opens with one prefilled price per row, and the dialog's OK stays disabled
        // until each row is confirmed.
        String[] prefill = {"15", "15", "16"};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(form, i).getVisibility());
            assertEquals(prefill[i], text(form, i, R.id.priceEditText).getText().toString());
        }
        assertFalse(ok.isEnabled());
        // For wheat each +/- tap moves by 0.5: 15 up to 15.5, then two taps down to 14.5.
        click(form, 0, R.id.upperButton);
        assertEquals("15.5", text(form, 0, R.id.priceEditText).getText().toString());
        click(form, 0, R.id.lowerButton);
        click(form, 0, R.id.lowerButton);
        assertEquals("14.5", text(form, 0, R.id.priceEditText).getText().toString());
        // From 0.3 one step down would give -0.2, but the value is clamped to 0.0.
        text(form, 0, R.id.priceEditText).setText("0.3");
        click(form, 0, R.id.lowerButton);
        assertEquals("0.0", text(form, 0, R.id.priceEditText).getText().toString());

        // A row's own OK confirms it and is then disabled. Two of three rows confirmed still leave
        // the dialog's OK disabled.
        click(form, 0, R.id.okButton);
        click(form, 1, R.id.okButton);
        assertFalse(row(form, 0).findViewById(R.id.okButton).isEnabled());
        assertFalse(ok.isEnabled());
        click(form, 2, R.id.okButton);
        assertTrue(ok.isEnabled());
        // Changing a confirmed row with + clears its confirmation, so the dialog's OK turns off
        // until that row is confirmed again.
        click(form, 1, R.id.upperButton);
        assertFalse(ok.isEnabled());
        click(form, 1, R.id.okButton);
        assertTrue(ok.isEnabled());

        View description = form.findViewById(R.id.descriptionTextView);
        assertEquals(View.GONE, description.getVisibility());
        // The "?" view toggles the description between GONE and VISIBLE on each tap.
        form.findViewById(R.id.wtfTextView).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        form.findViewById(R.id.wtfTextView).performClick();
        assertEquals(View.GONE, description.getVisibility());
    }

    /** Job 14: OK sends add_live_price and reloads; the user's price becomes today's last point. */
    @Test
    public void okSendsPricesAndReloads() {
        LivePriceActivity activity = open(AppTestSupport.newUser(), "wheat");
        MaterialDialog dialog = inputDialog();
        View form = dialog.getCustomView();
        // Raises today's row from 15 to 15.5 while the other rows keep 15 and 16, so the request
        // can be told apart by value.
        click(form, 0, R.id.upperButton);
        for (int i = 0; i < 3; i++) {
            click(form, i, R.id.okButton);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitShown(activity);
        // The trailing comma after 15 makes the fragment match a whole value of 15 for next month,
        // not a longer number that starts with 15.
        assertTrue(sent("\"product\":\"wheat\"", "\"price_today\":15.5", "\"price_next_month\":15,", "\"price_3_months\":16"));
        View screen = activity.findViewById(R.id.contentLinearLayout);
        assertEquals("15.5 ", text(screen, 0, R.id.priceValueTextView).getText().toString());
        ILineDataSet today = sets(activity).get(1);
        // After the reload, the user's 15.5 is both today's row value and the last point of
        // today's series, and the history warning is gone.
        assertEquals(15.5f, today.getEntryForIndex(today.getEntryCount() - 1).getY(), 0.001f);
        assertEquals(View.GONE, activity.findViewById(R.id.warningTextView).getVisibility());
    }

    /** Job 14: Cancel leaves the screen without sending anything; Skip reloads with skip and shows the prices. */
    @Test
    public void cancelLeavesAndSkipReloads() {
        String uid = AppTestSupport.newUser();
        LivePriceActivity activity = open(uid, "barley");
        // Cancel finishes the screen and starts the live price list with the same uid. No
        // "Communication" request is checked here.
        inputDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        Intent parent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePricesListActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals(uid, parent.getStringExtra("id"));

        // Clears the dismissed dialog of the first screen, so that inputDialog waits for the new
        // screen's own dialog.
        ShadowDialog.reset();
        activity = open(uid, "barley");
        MaterialDialog dialog = inputDialog();
        assertEquals(View.VISIBLE, dialog.getActionButton(DialogAction.NEUTRAL).getVisibility());
        // Skip (the neutral button) sends a request with product barley and skip true, closes the
        // dialog and loads barley's prices.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        waitShown(activity);
        assertTrue(sent("\"product\":\"barley\"", "\"skip\":true"));
        assertFalse(dialog.isShowing());
        assertEquals("12.5 ", text(activity.findViewById(R.id.contentLinearLayout), 0,
                R.id.priceValueTextView).getText().toString());
    }
}
