/*
 * Sends a registration id for the user with the "set_regid" action. The reply carries nothing to
 * parse, so constructBaseData returns null.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import org.json.JSONObject;

public class SendRegIDController extends BaseCommunicationController {
    public SendRegIDController(String uid, String regId) {
        super(uid, "set_regid");
        JSONUtil.safePut(request, "regid", regId);
    }

    @Override
    protected BaseData constructBaseData(JSONObject data) {
        return null;
    }
}
