/*
 * Sends a user's access code to the register_access_code action; the reply is read only for the
 * common errcode, msg and msg_type fields.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import org.json.JSONObject;

public class ActivateController extends BaseCommunicationController {
    public ActivateController(String uid, String code) {
        super(uid, "register_access_code");

        JSONUtil.safePut(request, "code", code);
    }

    @Override
    protected BaseData constructBaseData(JSONObject response) {
        return new BaseData(response);
    }
}
