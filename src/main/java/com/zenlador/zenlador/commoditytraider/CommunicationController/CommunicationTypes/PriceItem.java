/*
 * Turns JSON price records into PriceItem objects holding a date and a numeric price.
 * parsePricesList maps each array element through the constructor, in order, so a single malformed
 * element aborts the whole list with a JSONException.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceItem {
    public Calendar date;
    public double price;

    public PriceItem(JSONObject object) throws JSONException {
        date = JSONUtil.safeGetDateTime(object, "date");
        // The value read from "date" is passed in as the fallback, so "datetime" is preferred when
        // both keys are present.
        date = JSONUtil.safeGetDateTime(object, "datetime", date);
        price = JSONUtil.safeGetDouble(object, "price", 0D);
        // Same pattern: "value" is preferred over "price", and the price ends up as 0 when neither
        // key is present.
        price = JSONUtil.safeGetDouble(object, "value", price);
    }

    static public ArrayList<PriceItem> parsePricesList(JSONArray data) throws JSONException {
        ArrayList<PriceItem>pricesList = new ArrayList<>();
        for (int i=0; i<data.length(); i++){
            JSONObject p = data.getJSONObject(i);
            pricesList.add(new PriceItem(p));
        }
        return pricesList;
    }
}
