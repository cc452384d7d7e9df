/*
 * Checks how the communication controllers build requests and read replies, and how the screens
 * show errors. Before each test, market.server points at a local HTTP server that records the last
 * request body and answers every path with the reply text and status the test set. Tests that need
 * real server behaviour switch back to the in-process server. After each test the default locale
 * and the in-process server address are restored.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController.BaseData;
import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.PriceItem;
import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.UrlItem;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetLivePriceController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetLivePriceController.LivePricesData;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetNewsController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetPricesListController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetPricesListController.PricesListData;
import com.zenlador.zenlador.commoditytraider.CommunicationController.HasCodeController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.SendNewsClickController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommunicationRulesTest {
    /**
     * This reply prefix has errcode 0, msg and msg_type but no closing brace. Each test appends
     * its payload fields and the brace.
     */
    private static final String OK = "{\"errcode\":0,\"msg\":\"Hello\",\"msg_type\":\"ok\"";
    private final Locale locale = Locale.getDefault();
    private String server;
    private HttpServer local;
    private String localUrl;
    /**
     * These fields are volatile because the HTTP handler runs on the server's thread while the
     * test sets reply and reads body on its own thread.
     */
    private volatile String body;
    private volatile String reply;
    /**
     * The status is sent with every reply. JUnit creates a fresh instance for each test, so every
     * test starts at 200.
     */
    private volatile int status = 200;

    @Before
    public void setUp() throws IOException {
        // The in-process server is started first so its address is known and can be restored in
        // tearDown.
        server = AppTestSupport.startServer();
        // Port 0 lets the system choose a free loopback port.
        local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", ex -> {
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A newline is appended to every reply. The length passed to sendResponseHeaders is
            // the UTF-8 byte count, so the body matches the header.
            byte[] out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        local.start();
        localUrl = "http://127.0.0.1:" + local.getAddress().getPort() + "/";
        // From here on, controllers send their requests to the local handler until a test changes
        // the property.
        System.setProperty("market.server", localUrl);
    }

    @After
    public void tearDown() {
        local.stop(0);
        Locale.setDefault(locale);
        // Restoring the address means later tests in the same JVM reach the in-process server
        // again.
        System.setProperty("market.server", server);
    }

    /**
     * Sets the canned reply and runs a has-code request for a fixed uid on the calling thread,
     * returning the parsed result.
     */
    private HasCodeController.HasCodeData hasCode(String json) {
        reply = json;
        return (HasCodeController.HasCodeData) new HasCodeController("u1").communicate();
    }

    /**
     * month is a Calendar constant and so 0-based. set leaves seconds and milliseconds as they
     * were in the current time.
     */
    private static Calendar day(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute);
        return c;
    }

    /** Missing errcode, msg, msg_type or payload gives null; payload is read only on errcode 0; non-200 gives -1. */
    @Test
    public void replyFieldsAreRequiredAndHttpErrorGivesConnectionError() {
        // Each of the first three replies lacks one of errcode, msg and msg_type. The fourth has
        // all three but no has_code.
        assertNull(hasCode("{\"msg\":\"\",\"msg_type\":\"ok\",\"has_code\":true}"));
        assertNull(hasCode("{\"errcode\":0,\"msg_type\":\"ok\",\"has_code\":true}"));
        assertNull(hasCode("{\"errcode\":0,\"msg\":\"\",\"has_code\":true}"));
        assertNull(hasCode(OK + "}"));
        assertTrue(hasCode(OK + ",\"has_code\":true}").hasCode);
        // A non-zero errcode is returned even without has_code, because the payload is read only
        // on errcode 0.
        assertEquals(4, hasCode("{\"errcode\":4,\"msg\":\"No\",\"msg_type\":\"err\"}").errCode);
        // With status 500, a body that parsed at 200 gives errCode -1 and msg_type "err".
        status = 500;
        BaseData data = hasCode(OK + ",\"has_code\":true}");
        assertEquals(-1, data.errCode);
        assertEquals("err", data.msgType);
    }

    /** msg_ru replaces msg only when it is non-empty and the language is ru. */
    @Test
    public void msgRuReplacesMsgOnlyInRussian() {
        String json = OK + ",\"msg_ru\":\"Privet\",\"has_code\":false}";
        // Changing the default locale changes the language the controller checks. tearDown puts it
        // back.
        Locale.setDefault(Locale.US);
        assertEquals("Hello", hasCode(json).msg);
        Locale.setDefault(new Locale("ru", "RU"));
        assertEquals("Privet", hasCode(json).msg);
        // The locale is still ru here, yet an empty msg_ru keeps msg.
        assertEquals("Hello", hasCode(OK + ",\"msg_ru\":\"\",\"has_code\":false}").msg);
    }

    /** Errcode 11 carries the unset prices (those a skip then shows), can_skip and granularity, no price lists. */
    @Test
    public void liveErrorElevenCarriesUnsetPricesSkipAndGranularity() {
        // This test relies on the in-process server's live-price rules. The same user and product
        // are asked first with false, which gives error 11, and then with true, which gives the
        // price lists.
        System.setProperty("market.server", server);
        String uid = AppTestSupport.newUser();
        LivePricesData data = (LivePricesData)
                new GetLivePriceController(uid, "wheat", false).communicate();
        assertEquals(11, data.errCode);
        assertEquals("err", data.msgType);
        assertTrue(data.canSkip);
        assertEquals(0.5f, data.granularity, 0f);
        assertNull(data.pricesToday);
        assertNull(data.pricesNextMonth);
        assertNull(data.prices3Months);
        LivePricesData ok = (LivePricesData)
                new GetLivePriceController(uid, "wheat", true).communicate();
        // The unset values arrive as strings. Today's is compared with the last of today's prices,
        // and the other two with the first entry of their lists.
        assertEquals(ok.pricesToday.get(ok.pricesToday.size() - 1).price, Double.parseDouble(data.unsetToday), 0);
        assertEquals(ok.pricesNextMonth.get(0).price, Double.parseDouble(data.unsetNextMonth), 0);
        assertEquals(ok.prices3Months.get(0).price, Double.parseDouble(data.unset3Months), 0);
    }

    /** Requests carry uid and a 1-based [y, m, d] date; news_date drops the time. */
    @Test
    public void requestsCarryUidAndOneBasedDate() throws JSONException {
        reply = OK + ",\"news\":[]}";
        // 15 March 2016 at 23:30 must be sent as [2016,3,15]: Calendar.MARCH is 2, one is added,
        // and the time is dropped.
        new GetNewsController("u1", day(2016, Calendar.MARCH, 15, 23, 30)).communicate();
        JSONObject sent = new JSONObject(body);
        assertEquals("u1", sent.getString("uid"));
        assertEquals("[2016,3,15]", sent.getJSONArray("date").toString());
        new SendNewsClickController("u2", "http://n/1", day(2016, Calendar.DECEMBER, 31, 23, 59)).communicate();
        sent = new JSONObject(body);
        Calendar now = Calendar.getInstance();
        assertEquals("u2", sent.getString("uid"));
        assertEquals("http://n/1", sent.getString("url"));
        assertEquals("[2016,12,31]", sent.getJSONArray("news_date").toString());
        // date is always the current day, built here the same way, with the month plus one.
        assertEquals(new JSONArray().put(now.get(Calendar.YEAR)).put(now.get(Calendar.MONTH) + 1)
                .put(now.get(Calendar.DAY_OF_MONTH)).toString(), sent.getJSONArray("date").toString());
    }

    /** Date arrays of 3 or 5 with 1-based months; other shapes and missing keys give the defaults. */
    @Test
    public void jsonUtilReadsDatesAndFallsBackToDefaults() throws JSONException {
        // d3 and d5 have valid lengths, d2 and d4 do not, s is a string and n is a number, which
        // covers each type and shape mismatch below.
        JSONObject o = new JSONObject("{\"d3\":[2016,1,15],\"d5\":[2016,3,15,9,45],\"d2\":[2016,3],"
                + "\"d4\":[2016,3,15,9],\"s\":\"x\",\"n\":2.5}");
        Calendar def = Calendar.getInstance();
        Calendar c = JSONUtil.safeGetDateTime(o, "d3", def);
        assertEquals(2016, c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
        c = JSONUtil.safeGetDateTime(o, "d5", def);
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, c.get(Calendar.MINUTE));
        // assertSame shows that the default object itself comes back, not a copy.
        assertSame(def, JSONUtil.safeGetDateTime(o, "d2", def));
        assertSame(def, JSONUtil.safeGetDateTime(o, "d4", def));
        assertSame(def, JSONUtil.safeGetDateTime(o, "none", def));
        assertEquals("x", JSONUtil.safeGetString(o, "s", "def"));
        assertEquals("def", JSONUtil.safeGetString(o, "none", "def"));
        // A key whose value is not an array gives an empty array rather than null. d2 still reads
        // as an array of two even though it is not a valid date.
        assertEquals(0, JSONUtil.safeGetArray(o, "s").length());
        assertEquals(2, JSONUtil.safeGetArray(o, "d2").length());
        assertEquals(2.5, JSONUtil.safeGetDouble(o, "n", 1.0), 0);
        assertEquals(1.0, JSONUtil.safeGetDouble(o, "s", 1.0), 0);
    }

    /** datetime/value override date/price; UrlItem needs id; the price list reads data, then exchangeData. */
    @Test
    public void priceItemsUrlItemsAndPriceListFallback() throws JSONException {
        PriceItem p = new PriceItem(new JSONObject(
                "{\"date\":[2016,3,15],\"datetime\":[2016,3,16,10,0],\"price\":5,\"value\":7}"));
        // datetime wins over date and value over price, giving day 16 and price 7 instead of 15
        // and 5.
        assertEquals(16, p.date.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, p.price, 0);
        p = new PriceItem(new JSONObject("{\"date\":[2016,3,15],\"price\":5}"));
        assertEquals(15, p.date.get(Calendar.DAY_OF_MONTH));
        assertEquals(5, p.price, 0);
        assertEquals(0, new PriceItem(new JSONObject("{}")).price, 0);
        // id is required and its absence throws, while url is optional and null when missing.
        assertThrows(JSONException.class, () -> new UrlItem(new JSONObject("{\"name\":\"n\"}")));
        assertNull(new UrlItem(new JSONObject("{\"id\":\"a\"}")).url);

        // The reply has no data key, so the groups come from exchangeData.
        reply = OK + ",\"exchangeData\":[{\"id\":\"g\",\"name\":\"G\",\"url\":\"http://g\",\"products\":"
                + "[{\"id\":\"p\",\"currency\":\"USD\"},{\"id\":\"q\"}]}]}";
        PricesListData list = (PricesListData)
                new GetPricesListController("u1", "get_exchange_data").communicate();
        PricesListData.PricesGroup group = list.pricesGroups.get(0);
        assertEquals("http://g", group.url);
        // The icon URL is the server address followed by static/prices/, the group id and .png.
        assertEquals(localUrl + "static/prices/g.png", group.iconUrl);
        assertEquals("USD", group.products.get(0).currency);
        // A product without currency gets an empty string.
        assertEquals("", group.products.get(1).currency);
        // When both keys are present, data is read and exchangeData is ignored, so the first group
        // id is "d".
        reply = OK + ",\"data\":[{\"id\":\"d\"}],\"exchangeData\":[{\"id\":\"e\"}]}";
        list = (PricesListData)
                new GetPricesListController("u1", "get_exchange_data").communicate();
        assertEquals("d", list.pricesGroups.get(0).id);
    }

    /**
     * Runs the looper until the latest dialog differs from previous, then returns its content
     * text. Passing null waits for any dialog.
     */
    private String dialogText(Dialog previous) {
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private void openPrices(String uid) {
        // The in-process server does not know this product, so the screen's request gets an err
        // reply, which shows a dialog.
        Robolectric.buildActivity(PricesActivity.class, new Intent().putExtra("id", uid)
                .putExtra("groupId", "cge").putExtra("productId", "nope").putExtra("header", "X")).setup();
    }

    /** An err reply and a lost connection both show their message in the error dialog. */
    @Test
    public void errReplyAndNoConnectionShowTheirMessageInDialog() throws IOException {
        System.setProperty("market.server", server);
        String uid = AppTestSupport.newUser();
        openPrices(uid);
        assertEquals("Unknown exchange or product", dialogText(null));
        Dialog first = ShadowDialog.getLatestDialog();
        int port;
        // A port bound and then closed here leaves a loopback port that nothing listens on, so
        // connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty("market.server", "http://127.0.0.1:" + port + "/");
        // This is the expected connection-failure text, compared with both the controller's msg
        // and the dialog content.
        String text = "Не удалось связаться с сервером. Проверьте подключение к сети Интернет.";
        // A failed connection gives the same errCode -1 and msg_type "err" as an HTTP error
        // status.
        BaseData data = new HasCodeController(uid).communicate();
        assertEquals(-1, data.errCode);
        assertEquals("err", data.msgType);
        assertEquals(text, data.msg);
        // The screen's request now fails to connect, and a new dialog, different from the first,
        // shows the same text.
        openPrices(uid);
        assertEquals(text, dialogText(first));
    }
}
