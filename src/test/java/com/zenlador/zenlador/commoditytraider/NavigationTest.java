/*
 * Robolectric tests for the navigation drawer and the Back and Up behaviour. Screens start with a
 * uid and fixed product and group extras, so plot screens have what they need. Views are located
 * by type through a recursive search of the view tree. Every check that a screen was opened
 * compares the next started intent's class and its "id" extra with the uid made in setUp.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private String uid;

    @Before
    public void setUp() {
        // A fresh user for every test. assertOpened compares each started screen's "id" extra with
        // this value.
        uid = AppTestSupport.newUser();
    }

    private <T extends Activity> T start(Class<T> screen) {
        // The same product and group extras are given to every screen; screens that don't use them
        // still get them.
        return Robolectric.buildActivity(screen, new Intent().putExtra("id", uid)
                .putExtra("productId", "wheat3").putExtra("groupId", "cge")).setup().get();
    }

    /**
     * Depth-first search that returns the first view of the given type, including the root itself,
     * or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void assertOpened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("id"));
    }

    /** Whether the drawer is open after a second of frames (Robolectric does not draw, so slides need this). */
    private static boolean drawerOpen(Activity a) {
        DrawerLayout drawer = find(a.getWindow().getDecorView(), DrawerLayout.class);
        // Fifty steps of 20 ms make one second of main looper time; computeScroll moves the
        // drawer's slide on at each step, because without drawing the slide would not progress.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** Job 8: each drawer item opens its screen with the uid. */
    @Test
    public void drawerItemsOpenTheirScreensWithUid() {
        NewsActivity a = start(NewsActivity.class);
        // Maps each drawer item's title string resource to the screen it must open. The final
        // assertion needs every value here to be reached.
        Map<Integer, Class<?>> screens = Map.of(R.string.toolbar_live_price, LivePricesListActivity.class,
                R.string.toolbar_news, NewsActivity.class, R.string.toolbar_prices, PricesListActivity.class,
                R.string.toolbar_consumer_prices, ConsumerPricesListActivity.class,
                R.string.toolbar_events, EventsActivity.class, R.string.toolbar_chat, ChatActivity.class,
                R.string.toolbar_subscription, ActivateActivity.class, R.string.toolbar_support, SupportActivity.class);
        RecyclerView items = find(a.getWindow().getDecorView(), RecyclerView.class);
        Set<Class<?>> opened = new HashSet<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Rows of the drawer's RecyclerView without a name view are not items, so they are
            // skipped. Only rows currently laid out as children are visited.
            TextView name = items.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (name == null) {
                continue;
            }
            items.getChildAt(i).performClick();
            // Finds the title whose text equals the clicked row's name. If none matches, get()
            // throws and the test fails.
            Class<?> screen = screens.get(screens.keySet().stream()
                    .filter(k -> a.getString(k).contentEquals(name.getText())).findFirst().get());
            assertOpened(a, screen);
            opened.add(screen);
        }
        assertEquals(new HashSet<>(screens.values()), opened);
    }

    /** Job 8: Back closes the drawer (opened by the toolbar button) first, then goes to the parent with the uid. */
    @Test
    public void backClosesDrawerThenGoesToParent() {
        EventsActivity a = start(EventsActivity.class);
        // The first ImageButton inside the toolbar is the navigation button; on a drawer screen it
        // opens the drawer.
        find(a.findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertTrue(drawerOpen(a));
        // The first Back only closes the drawer: no screen is started and the activity keeps
        // running. The second Back starts NewsActivity with the uid and finishes.
        a.onBackPressed();
        assertFalse(drawerOpen(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertOpened(a, NewsActivity.class);
        assertTrue(a.isFinishing());
    }

    /** Job 8: Up on a plot screen goes to its parent screen with the uid. */
    @Test
    public void upOnPlotScreenGoesToParent() {
        PricesActivity a = start(PricesActivity.class);
        // On a plot screen the same toolbar button acts as Up: it opens the list screen and
        // finishes.
        find(a.findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertOpened(a, PricesListActivity.class);
        assertTrue(a.isFinishing());
    }
}
