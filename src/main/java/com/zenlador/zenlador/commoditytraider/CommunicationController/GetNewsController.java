/*
 * Asks get_news for the news of a given day and maps each item to a NewsTopic with header text,
 * link, source id and an icon URL derived from the source id. The reply object also keeps the day
 * it was requested for.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsController extends BaseCommunicationController {
    public GetNewsController(String uid, Calendar date) {
        super(uid, "get_news", date);
    }

    public final class NewsData extends BaseData {
        public class NewsTopic {
            public String iconUrl;
            public String text;
            public String url;
            public String sourceId;
        }

        public ArrayList<NewsTopic> news;
        /**
         * The same Calendar object the request was built from, so callers can tell which day the
         * list belongs to; later changes to that object show up here too.
         */
        public final Calendar date;

        NewsData(JSONObject response, Calendar date) {
            super(response);
            this.date = date;
        }

        @Override
        protected void parseResponse(JSONObject response) throws JSONException {
            this.news = new ArrayList<>();

            JSONArray responseNews = response.getJSONArray("news");
            for (int i = 0; i < responseNews.length(); i++) {
                JSONObject newsIJSON = responseNews.getJSONObject(i);
                NewsTopic newsI = new NewsTopic();
                // For example, source_id "abc" gives getServer() + "static/news/abc.png", so icon
                // URLs also follow the market.server property.
                newsI.iconUrl = getServer() + "static/news/" +
                        newsIJSON.getString("source_id") + ".png";
                newsI.text = newsIJSON.getString("header");
                newsI.url = newsIJSON.getString("url");
                newsI.sourceId = newsIJSON.getString("source_id");
                news.add(newsI);
            }
        }
    }

    @Override
    protected BaseData constructBaseData(JSONObject response) {
        return new NewsData(response, date);
    }
}
