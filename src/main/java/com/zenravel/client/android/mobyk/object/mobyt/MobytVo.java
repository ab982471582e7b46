/*
 * Wraps one mobyt's JSON object, whose "mobyt" entry carries the uid, user data, fields, contents
 * and medias, and answers lookups by field id against it. It can also be built or updated from
 * collect mapping items, which insertMapping writes into the "mobytFields" array. Identity for
 * equals and hashCode comes from the "@uid" read out of the JSON, while ordering uses a separate
 * sort number set by a list. Both the JSON text and that number travel through a Parcel.
 */
package com.zenravel.client.android.mobyk.object.mobyt;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a mobyt vo from a webservice JSON response.
 * <p/>
 * Mobyts are compared by the sort number set in MobytListVo.pushMobyts(JSONObject).
 * <p/>
 * <b>Definition for this mobyt :</b><br />
 * <ul>
 * <li>{MobytVo.CREATOR} constructor from Parcelable</li>
 * <li>{MobytVo.compareTo(MobytVo)}</li>
 * <li>{MobytVo.getUid()} unique string id.</li>
 * <li>{getJSON} returns the basic JSON content attached to this mobyt.</li>
 * </ul>
 */
public class MobytVo implements Parcelable, Comparable<MobytVo> {
    private final static String TAG = "MobytFacade";
    /**
     * Sort position given by setSortNum; it is the only key compareTo uses and is not derived from
     * the JSON.
     */
    private int num;
    /**
     * Holds the whole response object; every accessor reads the "mobyt" entry inside it.
     */
    protected JSONObject mobytJSON;

    public MobytVo(final JSONObject jsonObject) {
        this.mobytJSON = jsonObject;
    }

    /**
     * Starts with no JSON, so insertMapping first builds a fresh {"mobyt": {"mobytFields": []}}
     * and then adds the items.
     */
    public MobytVo(final List<CollectMappingItemVo> mapping) {
        insertMapping(mapping);
    }

    public void insertMapping(final List<CollectMappingItemVo> mapping) {
        try {
            JSONArray oldFields = new JSONArray();
            // An existing object must already contain mobyt.mobytFields; otherwise the exception
            // aborts the whole insertion.
            if (mobytJSON != null) {
                oldFields = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
            } else {
                mobytJSON = new JSONObject();
                mobytJSON.put("mobyt", new JSONObject());
            }
            // Puts the array back, either the one read above or a new empty one, so the loop below
            // can always find it.
            mobytJSON.getJSONObject("mobyt").put("mobytFields", oldFields);

            // Items with a null value are skipped, so they never clear a field that is already
            // present.
            for (CollectMappingItemVo item : mapping) {
                if (item.value != null) {
                    int oldItemIndex = -1;
                    // There is no break, so the last entry with a matching uid wins; that index is
                    // overwritten below instead of adding a duplicate.
                    for (int i = 0; i < mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").length(); i++) {
                        if (mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").getJSONObject(i).getJSONObject("mobytField").getInt("@uid") == item.getFieldId())
                            oldItemIndex = i;
                    }
                    // A fresh field object replaces the old one completely, so keys of the old
                    // entry such as "@refUid" are not carried over.
                    final JSONObject mobytField = new JSONObject();
                    mobytField.put("mobytField", new JSONObject());
                    mobytField.getJSONObject("mobytField").put("@uid", item.getFieldId());

                    // Reference fields store a "values" array: the item's own array when set,
                    // otherwise a one-element array of its value. "@refUid" is written only when
                    // it is positive.
                    if (item.elementValueType == AbstractFormSubmitVo.FormActionElementValueType.TYPE_REFERENTIEL) {
                        JSONArray values;
                        if (item.values == null) {
                            values = new JSONArray();
                            values.put(item.value);
                        } else {
                            values = item.values;
                        }
                        mobytField.getJSONObject("mobytField").put("values", values);
                        if (item.getRefUid() > 0)
                            mobytField.getJSONObject("mobytField").put("@refUid", item.getRefUid());
                    } else {
                        mobytField.getJSONObject("mobytField").put("value", item.value);

                    }
                    // New uids are appended, while JSONArray.put(index, value) replaces the entry
                    // at a known index.
                    if (oldItemIndex < 0)
                        mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").put(mobytField);
                    else
                        mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields").put(oldItemIndex, mobytField);
                }
            }
        } catch (JSONException e) {
            // An exception stops processing partway through the list, and earlier items stay
            // applied.
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON goes over as text, followed by num; createFromParcel reads them back in that
        // order.
        dest.writeString(mobytJSON.toString());
        dest.writeInt(num);
    }

    /**
     * CREATOR
     */
    public static final Parcelable.Creator<MobytVo> CREATOR = new Parcelable.Creator<MobytVo>() {
        @Override
        public MobytVo createFromParcel(Parcel source) {
            MobytVo vo = null;
            try {
                // If the string fails to parse, the creator returns null instead of a mobyt.
                vo = new MobytVo(new JSONObject(source.readString()));
                vo.num = source.readInt();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return vo;
        }

        @Override
        public MobytVo[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    public String getUid() {
        String uid = null;
        try {
            // Returns null when the mobyt entry or its "@uid" is absent.
            uid = mobytJSON.getJSONObject("mobyt").getString("@uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }

    public Integer getContentIdByFieldId(Integer fieldId) {
        try {
            // Looks in mobyt.contents.content for an entry whose "@attributes" fieldId matches and
            // returns that entry's uid; returns 0 when none matches or the structure is missing.
            JSONArray arrays = mobytJSON.getJSONObject("mobyt").getJSONObject("contents").getJSONArray("content");
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject contentField = arrays.getJSONObject(i);
                if (contentField.getJSONObject("@attributes").getInt("fieldId") == fieldId)
                    return contentField.getJSONObject("@attributes").getInt("uid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String getContentByFieldId(Integer fieldId) {
        // Positive ids are searched in mobytFields. Some negative ids map to fixed properties: -1
        // uid, -104 user uid, -100 login, -101 email. Any other id, no match, or a parse error
        // gives "".
        if (fieldId > 0) {
            try {
                JSONArray mobytFields = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
                for (int i = 0; i < mobytFields.length(); i++) {
                    if (mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@uid") == fieldId) {
                        // "value" wins over "values". A multi-value field is joined with spaces,
                        // so ["a","b"] gives "a b", while an empty array returns null. A matching
                        // entry with neither key lets the scan continue.
                        if (!mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("value"))
                            return mobytFields.getJSONObject(i).getJSONObject("mobytField").getString("value");
                        if (!mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("values")) {
                            String s = null;
                            JSONArray arr = mobytFields.getJSONObject(i).getJSONObject("mobytField").getJSONArray("values");
                            for (int j = 0; j < arr.length(); j++) {
                                if (s == null)
                                    s = arr.getString(j);
                                else
                                    s += (" " + arr.getString(j));
                            }
                            return s;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (fieldId == -1) {
            return getUid();
        } else if (fieldId == -104) {
            return getUserUid();
        } else if (fieldId == -100) {
            return getLogin();
        } else if (fieldId == -101) {
            return getEmail();
        }
        return "";
    }

    /**
     * This accessor and the two below return null when their key is missing.
     */
    public String getUserUid() {
        String userUid = null;
        try {
            userUid = getJSON().getJSONObject("mobyt").getString("@userUid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userUid;
    }

    public String getEmail() {
        String email = null;
        try {
            email = getJSON().getJSONObject("mobyt").getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return email;
    }

    public String getLogin() {
        String login = null;
        try {
            login = getJSON().getJSONObject("mobyt").getString("login");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return login;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // hashCode and equals both rest on the uid parsed from the JSON, so "@uid" must not change
        // through getJSON while the mobyt sits in a hash set such as the one in MobytListVo.
        result = prime * result + ((getUid() == null) ? 0 : getUid().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MobytVo other = (MobytVo) obj;
        // Two mobyts that both lack a uid count as equal.
        if (getUid() == null) {
            if (other.getUid() != null)
                return false;
        } else if (!getUid().equals(other.getUid()))
            return false;
        return true;
    }

    /**
     * Set a number in regard of the order of mobyt in a mobyt list.
     */
    public void setSortNum(int i) {
        this.num = i;
    }

    @Override
    public int compareTo(MobytVo another) {
        // Orders by num alone, so two mobyts with different uids but the same number compare as 0.
        return (this.num > another.num ? 1 : (this.num < another.num ? -1 : 0));
    }

    public int getMediaIdByFieldId(int fieldId) {
        try {
            // Both levels are checked first, so a mobyt without medias returns 0 without an
            // exception.
            if (mobytJSON.getJSONObject("mobyt").has("medias") && mobytJSON.getJSONObject("mobyt").getJSONObject("medias").has("media")) {
                JSONArray arrays = mobytJSON.getJSONObject("mobyt").getJSONObject("medias").getJSONArray("media");
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject contentField = arrays.getJSONObject(i);
                    if (contentField.getJSONObject("@attributes").getInt("fieldId") == fieldId)
                        return contentField.getJSONObject("@attributes").getInt("uid");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getReferentielIdByFieldId(int fieldId) {
        try {
            JSONArray mobytFields = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
            for (int i = 0; i < mobytFields.length(); i++) {
                // Only the first field with this uid that has a non-null "@refUid" counts;
                // otherwise the result is 0.
                if (mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@uid") == fieldId && !mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("@refUid"))
                    return mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@refUid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    public JSONArray getReferentielKeysByFieldId(int fieldId) {
        try {
            JSONArray mobytFields = mobytJSON.getJSONObject("mobyt").getJSONArray("mobytFields");
            for (int i = 0; i < mobytFields.length(); i++) {
                // Returns the stored array itself, not a copy, so edits to it change this mobyt;
                // returns null when no matching field has "values".
                if (mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@uid") == fieldId && !mobytFields.getJSONObject(i).getJSONObject("mobytField").isNull("values"))
                    return mobytFields.getJSONObject(i).getJSONObject("mobytField").getJSONArray("values");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public JSONObject getJSON() {
        // The internal object is returned directly, so changes made through it are seen by every
        // accessor and by equals and hashCode.
        return mobytJSON;
    }
}
