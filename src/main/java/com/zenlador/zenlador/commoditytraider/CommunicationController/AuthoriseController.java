/*
 * Sends an ID token to the authorise action and, on success, reads back the user's uid. The
 * request carries no uid because the single-argument base constructor leaves it null.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthoriseController extends BaseCommunicationController {
    public AuthoriseController(String idToken) {
        super("authorise");

        JSONUtil.safePut(request, "id_token", idToken);
    }

    public final class AuthoriseData extends BaseCommunicationController.BaseData {
        public String uid;

        public static final int ERR_CODE_USER_NOT_FOUND = 5;

        AuthoriseData(JSONObject response) {
            super(response);
        }

        @Override
        protected void parseResponse(JSONObject response) throws JSONException {
            // Runs only when errcode is 0; a missing uid key makes the whole reply unparsable, so
            // communicate returns null.
            this.uid = response.getString("uid");
        }
    }

    @Override
    protected BaseData constructBaseData(JSONObject response) {
        return new AuthoriseData(response);
    }
}
