/*
 * Holds the id, name, descrRu and url read from a JSON object. Only "id" is required, so a missing
 * id throws JSONException, while the other fields fall back to the defaults given here.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlItem {
    public String id;
    public String name;
    public String url;
    public String descrRu;
    public String currency;

    public UrlItem(JSONObject object) throws JSONException {
        id = object.getString("id");
        name = JSONUtil.safeGetString(object, "name", "");
        descrRu = JSONUtil.safeGetString(object, "descr_ru", "");
        // Unlike name and descrRu, a missing url is passed a null default rather than an empty
        // string.
        url = JSONUtil.safeGetString(object, "url", null);
    }
}
