/*
 * User profile stored as a mobyt whose nested "mobyt" JSON object holds login, email and role.
 * Reserved negative field ids map to the user uid, login and email, and all other ids use the
 * normal mobyt field lookup.
 */
package com.zenravel.client.android.mobyk.object.auth;

import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MurUserVo extends MobytVo {

    public MurUserVo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public MurUserVo(List<CollectMappingItemVo> mobytMapping) {
        super(mobytMapping);
    }

    public void setEmail(String email) {

        try {
            // If the JSON has no "mobyt" object, the exception is caught and the email is not
            // stored.
            getJSON().getJSONObject("mobyt").put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLogin(String login) {

        try {
            getJSON().getJSONObject("mobyt").put("login", login);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRoleId() {

        // Role 1 is returned when the "mobyt" object or its "role" entry is missing.
        int roleId = 1;

        try {
            roleId = getJSON().getJSONObject("mobyt").getInt("role");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return roleId;
    }

    @Override
    public String getContentByFieldId(Integer fieldId) {

        // -104 gives the user uid, -100 the login and -101 the email; e.g. field 5 goes to the
        // superclass lookup.
        if (fieldId == -104) {
            return getUserUid();
        } else if (fieldId == -100) {
            return getLogin();
        } else if (fieldId == -101) {
            return getEmail();
        } else {
            return super.getContentByFieldId(fieldId);
        }
    }

}
