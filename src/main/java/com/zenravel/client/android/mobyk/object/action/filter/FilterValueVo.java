/*
 * Reads one filter operand from a JSON object and turns it into a double-quoted string for a
 * filter expression. generateValue uses the type code to choose the source: the current mobyt, the
 * user profile, or the literal "value". It then uses the value-type code to keep that text,
 * replace it with the device location, or replace it with the array items. The radius getters read
 * the radius as kilometres from JSON or convert a metre count given through setRadius.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import android.location.Location;

import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterValueVo {

    JSONObject json;

    public FilterValueVo(JSONObject json) {

        this.json = json;
    }

    /**
     * An absent key returns 0 at once; a present but non-numeric value also ends in 0 after the
     * stack trace.
     */
    public int getType() {

        try {
            if (json.has("type")) {
                return json.getInt("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getValueType() {

        try {
            if (json.has("valueType")) {
                return json.getInt("valueType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike getType, no has() check is done, so a missing "value" is only logged and yields 0.
     */
    public int getValue() {

        int ret = 0;

        try {
            ret = json.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;

    }

    public String getStringValue() {

        String ret = null;

        try {
            ret = json.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;

    }

    public String getJSONStringArrayValue() {

        try {

            String ret = null;

            // Builds a comma-separated list of quoted items, e.g. ["a","b"] gives "a","b"
            // including the quotes; an empty array leaves ret null.
            JSONArray array = json.getJSONArray("value");
            for (int i = 0; i < array.length(); i++) {
                if (ret == null) {
                    ret = "\"" + array.getString(i) + "\"";
                } else {
                    ret = ret + ",\"" + array.getString(i) + "\"";
                }
            }

            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    public int getRadiusType() {

        // isNull is true both for an absent key and for a JSON null, so either case gives radius
        // type 0.
        if (!json.isNull("radiusType")) {

            try {
                return json.getInt("radiusType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;

    }

    public String getRadiusElementUid() {

        // Only radius type 2 stores an element uid as the "radius" text; any other type returns
        // null.
        if (getRadiusType() == 2) {
            if (!json.isNull("radius")) {

                try {
                    return json.getString("radius");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;

    }

    private long radius;

    public void setRadius(long radius) {

        this.radius = radius;

    }

    /**
     * Type 0 reads "radius" from JSON as kilometres (0 if absent); any other type uses the value
     * from setRadius, e.g. 2500 gives 2.5.
     */
    public double getRadiusInKm() {

        if (getRadiusType() == 0) {
            if (!json.isNull("radius")) {

                try {
                    return json.getDouble("radius");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        } else {
            return radius / 1000.0;
        }
    }

    public String generateValue(MobytVo sourceMobyt, MurUserVo profil, Location actualLocation) {

        String ret = null;

        // Type 1 takes a field of sourceMobyt, and a value of -1 takes the mobyt uid instead; with
        // no mobyt the result is an empty string.
        if (getType() == 1) {// Field id
            if (getValue() == -1 && sourceMobyt != null) {
                ret = sourceMobyt.getUid();
            } else if (sourceMobyt != null) {
                ret = sourceMobyt.getContentByFieldId(getValue());
            } else {
                ret = "";
            }
        } else if (getType() == 3) {// My profil field Id
            if (profil != null) {
                ret = profil.getContentByFieldId(getValue());
            } else {
                ret = "";
            }
        } else {
            ret = getStringValue();
        }

        // The value type is checked after the source is chosen, so types 6 and 7 discard whatever
        // text the source step produced.
        if (getValueType() == 5) {// Date
            // nothing to do, ret is already a string
        } else if (getValueType() == 6) {// Location

            if (actualLocation != null) {
                ret = actualLocation.getLatitude() + "," + actualLocation.getLongitude();
            } else {
                ret = "0.0,0.0";
            }
        } else if (getValueType() == 7) {// Array

            // Set a special ret generator for array
            ret = getJSONStringArrayValue();

        }
        // All results except arrays are wrapped here, e.g. location 1.5,2.0 gives "1.5,2.0" with
        // quotes and an empty source gives "" with quotes; a null result stays null.
        if (ret != null && getValueType() != 7) {
            ret = "\"" + ret + "\"";
        }

        return ret;
    }
}
