/*
 * Asks the server, via the "has_access_code" action, whether the user identified by uid has an
 * access code, and exposes the reply's flag as HasCodeData.hasCode.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import org.json.JSONException;
import org.json.JSONObject;

public class HasCodeController extends BaseCommunicationController {
    public final class HasCodeData extends BaseData{
        public boolean hasCode;
        HasCodeData(JSONObject object) {
            super(object);
        }

        @Override
        protected void parseResponse(JSONObject data) throws JSONException {
            // getBoolean throws JSONException when "has_code" is absent or not a boolean, so the
            // reply must always carry it.
            hasCode = data.getBoolean("has_code");
        }
    }

    public HasCodeController(String uid) {
        super(uid, "has_access_code");
    }

    @Override
    protected BaseData constructBaseData(JSONObject data) {
        return new HasCodeData(data);
    }

}
