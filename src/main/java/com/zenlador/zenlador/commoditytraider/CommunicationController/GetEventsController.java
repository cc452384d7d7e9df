/*
 * Fetches the user's events from the get_event action and turns each JSON object into an
 * EventTopic holding its text fields and a Calendar built from a [year, month, day] array. Only a
 * successful reply (errcode 0) fills the events list; after an error it stays null.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsController extends BaseCommunicationController {
    public GetEventsController(String uid) {
        super(uid, "get_event");
    }

    public final class EventData extends BaseData {
        public class EventTopic {
            public String header;
            public String descr;
            public String place;
            public String url;
            public String eventDate;
            public Calendar date;
        }

        public ArrayList<EventTopic> events;

        EventData(JSONObject response) {
            super(response);
        }

        @Override
        protected void parseResponse(JSONObject response) throws JSONException {
            // A fresh list per parse, so an empty events array yields an empty list rather than
            // null.
            this.events = new ArrayList<>();

            JSONArray responseEvents = response.getJSONArray("events");
            for (int i = 0; i < responseEvents.length(); i++) {
                JSONObject eventIJSON = responseEvents.getJSONObject(i);
                EventTopic eventI = new EventTopic();
                eventI.header = eventIJSON.getString("header");
                eventI.descr = eventIJSON.getString("descr");
                eventI.place = eventIJSON.getString("place");
                eventI.url = eventIJSON.getString("url");
                eventI.eventDate = eventIJSON.getString("event_date");

                JSONArray dateJSON = eventIJSON.getJSONArray("date");
                eventI.date = Calendar.getInstance();
                // The reply's month is 1-based, matching what initRequest sends, so 1 is
                // subtracted for Calendar's 0-based months. The time-of-day fields keep the values
                // from getInstance.
                eventI.date.set(dateJSON.getInt(0), dateJSON.getInt(1) - 1,
                        dateJSON.getInt(2));

                events.add(eventI);
            }
        }
    }

    @Override
    protected BaseData constructBaseData(JSONObject response) {
        return new EventData(response);
    }
}
