/*
 * Resolves a location form element's default position from its JSON description: a default applies
 * when the selection is static, and its value becomes either the device's current position or
 * coordinates parsed from the string.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.utils.GeoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalisationElementFacade extends AbstractAccessoryRowFormElementFacade {

    public LocalisationElementFacade(JSONObject elementJSON) {
        super(elementJSON);
    }

    @Override
    public ElementType getType() {
        return ElementType.LOCALISATION;
    }

    /**
     * Returns if the default localisation is static.
     *
     * @return the "isStatic" flag of the selection, true when no selection is defined.
     */
    @Deprecated
    public boolean isStaticDefaultLocalisation() {
        try {
            // Returns true both when "selection" is absent and when a read throws, for example
            // when the typeName object or the "isStatic" key is missing.
            if (elementJSON.getJSONObject(typeName).has("selection")) {
                return elementJSON.getJSONObject(typeName).getJSONObject("selection").getBoolean("isStatic");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @return the default selected location or null if none.
     */
    public LatLng getDefaultSelectedLocalisation(Context context) {
        // With no "selection" this check still passes, but the read below throws and the method
        // returns null.
        if (isStaticDefaultLocalisation()) {
            try {
                final String value = elementJSON.getJSONObject(typeName).getJSONObject("selection").getString("value");
                // The manager is queried once and stopped before returning; when there is no fix
                // the method returns null.
                if (value.equals("USER_POSITION")) {
                    GeoPositionManager geo = new GeoPositionManager(context);
                    Location loc = geo.getActualLocation();
                    geo.stop();
                    if (loc != null) {
                        return new LatLng(loc.getLatitude(), loc.getLongitude());
                    }
                } else if (value != null) {
                    return GeoUtils.getLatLng(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
