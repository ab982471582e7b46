/*
 * Reads one mapping entry once into fields: which field of the collected mobyt it fills, and the
 * element, selected-mobyt field or document value it takes that value from.
 */
package com.zenravel.client.android.mobyk.object.action.collect;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo.FormActionElementValueType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One field of a collected mobyt and where its value comes from.
 * JSON: {"fieldId":3,"elementUid":"e5","value":null,"values":null,"sourceMobytFieldId":0,"refUid":0,
 * "elementValueType":0}.
 */
public class CollectMappingItemVo {

	/** Value of the field, filled from the element, the source mobyt or the document */
	public String value;
	/** Values of a referentiel field; when null, value is used */
	public JSONArray values;
	/** Field of the selected mobyt giving the value */
	public int sourceMobytFieldId;
	/** Kind of value */
	public FormActionElementValueType elementValueType;
	/** Field of the collected mobyt */
	private int fieldId;
	/** Referentiel of the values */
	private int refUid;
	/** Body element giving the value */
	private String elementUid;

	public CollectMappingItemVo(JSONObject itemJSON) {
		// Missing numeric keys read as 0.
		fieldId = itemJSON.optInt("fieldId");
		refUid = itemJSON.optInt("refUid");
		sourceMobytFieldId = itemJSON.optInt("sourceMobytFieldId");
		elementUid = itemJSON.isNull("elementUid") ? null : itemJSON.optString("elementUid");
		value = itemJSON.isNull("value") ? null : itemJSON.optString("value");
		// Null when "values" is missing or not an array.
		values = itemJSON.optJSONArray("values");
		int valueType = itemJSON.optInt("elementValueType");
		FormActionElementValueType[] types = FormActionElementValueType.values();
		// The number is used as an enum ordinal with a bounds check. 0 gives TYPE_TEXT and 1 gives
		// TYPE_REFERENTIEL, while anything out of range, such as 5 or -1, falls back to TYPE_TEXT,
		// as does a missing key read as 0. The enum's order must therefore match the document's
		// numbering.
		elementValueType = valueType >= 0 && valueType < types.length ? types[valueType] : FormActionElementValueType.TYPE_TEXT;
	}

	public int getFieldId() {
		return fieldId;
	}

	public int getRefUid() {
		return refUid;
	}

	public String getElementUid() {
		return elementUid;
	}
}
