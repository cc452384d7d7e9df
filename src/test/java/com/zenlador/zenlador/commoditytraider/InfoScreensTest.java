/*
 * Robolectric tests for the events, access code, chat and support screens. Each test starts an
 * activity with a user id extra, waits for the loaded text or dialog, and then checks what the
 * screen shows and which intent a tap starts. The server is started before each test so the
 * screens have replies to load.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Starts the server before every test, so every screen opened below gets its data from it
     * rather than failing on its first request.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * Every screen reads the user from the "id" extra, so each test gives it a fresh user this
     * way.
     */
    private static Intent withUser() {
        return new Intent().putExtra("id", AppTestSupport.newUser());
    }

    /**
     * Casts without checking, so a non-TextView child fails the test with a ClassCastException
     * rather than a failed assertion.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Job 12: one block per listed event with header, description, date and place; a header tap opens its URL. */
    @Test
    public void eventsShowOneBlockPerEventAndHeaderOpensUrl() {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, withUser()).setup().get();
        // Events arrive after the activity is set up, so the test waits for the loading panel to
        // be GONE before it counts children.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        LinearLayout events = activity.findViewById(R.id.eventsVerticalLayout);
        // The server lists three events, so the list holds exactly one block per event and nothing
        // more.
        assertEquals(3, events.getChildCount());
        // Blocks are keyed by their header text (child 0), so the test does not depend on the
        // order in which the events are laid out.
        Map<String, LinearLayout> blocks = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            LinearLayout block = (LinearLayout) events.getChildAt(i);
            blocks.put(text(block.getChildAt(0)), block);
        }
        LinearLayout forum = blocks.get("Grain Traders Forum");
        assertEquals("Two days of talks on export markets, logistics and prices.", text(forum.getChildAt(1)));
        // The date is expected relative to today (nine days ahead), formatted as day, full English
        // month name and year, so the check holds on any run date and default locale.
        assertEquals(LocalDate.now().plusDays(9).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)),
                text(forum.getChildAt(2)));
        assertEquals("Moscow", text(forum.getChildAt(3)));
        assertEquals("Krasnodar", text(blocks.get("Oilseed Conference").getChildAt(3)));

        // A tap on the header, not the whole block, is what starts the ACTION_VIEW intent carrying
        // the event's URL as its data.
        forum.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://events.example/grain-forum", view.getDataString());
    }

    /** Job 15: the screen shows the has_access_code answer and the server's refusal of an entered code. */
    @Test
    public void activateShowsNoCodeAndRefusal() {
        ActivateActivity activity = Robolectric.buildActivity(ActivateActivity.class, withUser()).setup().get();
        TextView status = activity.findViewById(R.id.codeStatusTextView);
        // The status text is filled only after the has_access_code reply, so the test waits for
        // any text before reading it.
        AppTestSupport.waitFor(() -> status.length() > 0);
        assertEquals("You have no access code.", text(status));
        ((EditText) activity.findViewById(R.id.codeEditText)).setText("ABC-123");
        activity.findViewById(R.id.activateButton).performClick();
        // The refusal comes in a dialog after the server answers, so the test waits for one to
        // exist before casting it to MaterialDialog.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("This access code is not valid", text(dialog.getContentView()));
    }

    /** Jobs 16 and 17: chat and support open their address in another app when tapped. */
    @Test
    public void chatAndSupportOpenTheirAddress() {
        // SupportActivity is typed here as a ChatActivity subclass, so both screens share the
        // contact view and click handling checked below; the two arrays are paired by index.
        List<Class<? extends ChatActivity>> screens = List.of(ChatActivity.class, SupportActivity.class);
        int[] addresses = {R.string.chat_address, R.string.support_address};
        for (int i = 0; i < 2; i++) {
            ChatActivity activity = Robolectric.buildActivity(screens.get(i), withUser()).setup().get();
            String address = activity.getString(addresses[i]);
            View contact = activity.findViewById(R.id.contactTextView);
            // The contact text must be exactly the address string resource, and the tap must pass
            // that same string as the intent data.
            assertEquals(address, text(contact));
            contact.performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(address, view.getDataString());
        }
    }
}
