/*
 * Reports a click on a news link using the "add_news_click" action. The request carries the uid,
 * the url, a fixed "unknown" source, the click time and the news date. Both times are sent as JSON
 * arrays of calendar fields. No reply data is parsed, since constructBaseData returns null.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendNewsClickController extends BaseCommunicationController {
    public SendNewsClickController(String uid, String url, Calendar newsDate) {
        super(uid, "add_news_click");
        // Calendar.getInstance uses the default time zone and locale, so the click time is local
        // time without any zone information.
        Calendar now = Calendar.getInstance();
        JSONArray datetimeParts = new JSONArray();
        datetimeParts.put(now.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so +1 is needed. A click at 14:07:09 on day 5 of the third
        // month gives [year, 3, 5, 14, 7, 9].
        datetimeParts.put(now.get(Calendar.MONTH)+1);
        datetimeParts.put(now.get(Calendar.DAY_OF_MONTH));
        datetimeParts.put(now.get(Calendar.HOUR_OF_DAY));
        datetimeParts.put(now.get(Calendar.MINUTE));
        datetimeParts.put(now.get(Calendar.SECOND));
        JSONArray newsDateParts = new JSONArray();
        // Only year, month and day are sent for the news date; its time of day is dropped.
        newsDateParts.put(newsDate.get(Calendar.YEAR));
        newsDateParts.put(newsDate.get(Calendar.MONTH)+1);
        newsDateParts.put(newsDate.get(Calendar.DAY_OF_MONTH));

        JSONUtil.safePut(request,"uid", uid);
        JSONUtil.safePut(request,"source", "unknown");
        JSONUtil.safePut(request,"url", url);
        JSONUtil.safePut(request,"datetime", datetimeParts);
        JSONUtil.safePut(request,"news_date", newsDateParts);
    }

    @Override
    protected BaseData constructBaseData(JSONObject data) {
        return null;
    }
}
