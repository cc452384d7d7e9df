/*
 * Builds a "register" request from an identity token and profile fields, then reads the uid
 * assigned in the reply into RegisterData. It calls the one-argument base constructor, because the
 * uid is what this exchange produces.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController extends BaseCommunicationController {
    public final class RegisterData extends BaseData{
        public String uid;

        RegisterData(JSONObject object) {
            super(object);
        }

        @Override
        protected void parseResponse(JSONObject data) throws JSONException {
            // getString throws JSONException when "uid" is missing, so a reply without a uid fails
            // parsing instead of leaving uid null.
            uid = data.getString("uid");
        }
    }

    public String idToken;
    public String name;
    public String email;
    public String yearOfBirth;
    public String country;
    public String role;

    public RegisterController(String idToken, String name, String email, String yearOfBirth, String country, String role) {
        super("register");
        // Each argument is written into the inherited request object under its snake_case key; the
        // order of these puts does not matter.
        JSONUtil.safePut(request, "id_token", idToken);
        JSONUtil.safePut(request, "name", name);
        JSONUtil.safePut(request, "email", email);
        JSONUtil.safePut(request, "year_of_birth", yearOfBirth);
        JSONUtil.safePut(request, "role", role);
        JSONUtil.safePut(request, "country", country);
    }

    @Override
    protected BaseData constructBaseData(JSONObject data) {
        return new RegisterData(data);
    }
}
