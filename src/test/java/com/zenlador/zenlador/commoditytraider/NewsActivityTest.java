/*
 * Robolectric tests for the news screen: stepping between days, topic taps, the drawer at start,
 * state across recreation, dropping late replies, and the help menu. Expected rows are read
 * straight from the server's news.json and compared as sorted "text|source" strings, so row order
 * doesn't matter. The controller returned by start is kept where a test must recreate the
 * activity.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private String uid;

    @Before
    public void setUp() {
        uid = AppTestSupport.newUser();
    }

    /**
     * Adds the uid extra, sets up the activity and waits until its first load is done. The
     * controller is returned so dateSurvivesRecreation can call recreate on it.
     */
    private ActivityController<NewsActivity> start(Intent intent) {
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, intent.putExtra("id", uid));
        loaded(c.setup().get());
        return c;
    }

    private static void loaded(Activity a) {
        AppTestSupport.waitFor(() -> a.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Shown rows as "text|source", sorted. */
    private static List<String> rows(Activity a) {
        ViewGroup list = a.findViewById(R.id.newsLinearLayout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each row's child 0 is a group whose child 1 holds the topic text, and the row's
            // child 1 holds the source.
            rows.add(((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getText() + "|"
                    + ((TextView) row.getChildAt(1)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    /** The server's news of a day as "header|field", sorted. */
    private static List<String> news(int daysAgo, String field) throws Exception {
        // Reads the server's data file from the directory named by the market.data system
        // property, falling back to stubs/data. A missing file fails the test with an exception.
        JSONArray news = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("market.data", "stubs/data"), "news.json")), "UTF-8")).getJSONArray("news");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (item.getInt("days_ago") == daysAgo) {
                // Only items whose days_ago equals the given day are kept, so 0 is today and 1 the
                // day before. The header must match the row's topic text.
                rows.add(item.getString("header") + "|" + item.getString(field));
            }
        }
        Collections.sort(rows);
        return rows;
    }

    private static boolean nextEnabled(Activity a) {
        return a.findViewById(R.id.nextNewsButton).isEnabled();
    }

    /** Job 7: today's news (next disabled), the previous day's (next enabled), and back. */
    @Test
    public void showsNewsOfTheDayAndStepsBetweenDays() throws Exception {
        NewsActivity a = start(new Intent()).get();
        assertEquals(news(0, "source_id"), rows(a));
        // Today is the newest day, so next is disabled. After one step back it is enabled, and
        // stepping forward disables it again.
        assertFalse(nextEnabled(a));
        click(a, R.id.prevNewsButton);
        loaded(a);
        assertEquals(news(1, "source_id"), rows(a));
        assertTrue(nextEnabled(a));
        click(a, R.id.nextNewsButton);
        loaded(a);
        assertEquals(news(0, "source_id"), rows(a));
        assertFalse(nextEnabled(a));
    }

    /** Job 7: a tap on a topic opens its URL and reports the click (add_news_click) with that URL. */
    @Test
    public void topicTapOpensUrlAndReportsClick() throws Exception {
        NewsActivity a = start(new Intent()).get();
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.newsLinearLayout)).getChildAt(0);
        TextView topic = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
        topic.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data file must pair this topic with exactly the URL that the tap opened.
        assertTrue(news(0, "url").contains(topic.getText() + "|" + view.getDataString()));
        // The logged request is JSON in which "/" is written as "\/", so the URL is escaped the
        // same way before it is searched for.
        String url = "\"url\":\"" + view.getDataString().replace("/", "\\/") + "\"";
        // The click report is sent after the tap, so the test waits for a log line holding both
        // the URL and the uid.
        AppTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Communication").stream()
                .anyMatch(l -> l.msg.contains(url) && l.msg.contains(uid)));
    }

    /** Job 7: the drawer is open at start, but not with extra no_toolbar. */
    @Test
    public void drawerOpensAtStartUnlessNoToolbar() {
        // closeDrawer is expected to return true when the drawer was open at start, and false when
        // no_toolbar is set.
        assertTrue(start(new Intent()).get().mainToolbar.closeDrawer());
        assertFalse(start(new Intent().putExtra("no_toolbar", true)).get().mainToolbar.closeDrawer());
    }

    /** Job 7: the chosen day and its news survive recreation. */
    @Test
    public void dateSurvivesRecreation() throws Exception {
        ActivityController<NewsActivity> c = start(new Intent());
        click(c.get(), R.id.prevNewsButton);
        loaded(c.get());
        // The date text after one step back is saved so it can be compared once the activity has
        // been recreated.
        CharSequence date = ((TextView) c.get().findViewById(R.id.newsDateText)).getText();
        NewsActivity a = c.recreate().get();
        loaded(a);
        assertEquals(date, ((TextView) a.findViewById(R.id.newsDateText)).getText());
        assertEquals(news(1, "source_id"), rows(a));
        // After recreation the screen still shows the earlier day, its news, and an enabled next
        // button.
        assertTrue(nextEnabled(a));
    }

    /** Job 7: stepping on before the reply came drops the reply for the day left. */
    @Test
    public void replyForLeftDayIsDropped() throws Exception {
        NewsActivity a = start(new Intent()).get();
        // Two quick steps back: the reply for day 1 may come after the step to day 2, and it must
        // not replace day 2's news.
        click(a, R.id.prevNewsButton);
        click(a, R.id.prevNewsButton);
        loaded(a);
        assertEquals(news(2, "source_id"), rows(a));
    }

    /** Job 7: of two requests for one day in flight, only the later one's news is shown. */
    @Test
    public void dayAskedForTwiceShowsItsNewsOnce() throws Exception {
        NewsActivity a = start(new Intent()).get();
        click(a, R.id.prevNewsButton);
        click(a, R.id.nextNewsButton);
        click(a, R.id.prevNewsButton);
        click(a, R.id.nextNewsButton);
        // Queues a marker on AsyncTask.SERIAL_EXECUTOR and waits until it has run. That executor
        // runs tasks one at a time in order, so any task queued there before the marker has
        // finished by then.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        AppTestSupport.waitFor(done::get);
        // After four steps that end on today, only today's news is shown, once; a reply for the
        // day left in between must not be added.
        assertEquals(news(0, "source_id"), rows(a));
    }

    /** Job 9: the help message is offered in the options menu and shown in a dialog. */
    @Test
    public void helpMenuShowsHelpMessage() {
        NewsActivity a = start(new Intent()).get();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The help entry is the first menu item. Running it shows a dialog with the news help
        // message.
        assertEquals(a.getString(R.string.menu_help), menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.news_help_message), dialog.getContentView().getText().toString());
    }
}
