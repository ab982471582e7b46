/*
 * Parses the items of one referentiel once, at construction, and finds an item by its string key
 * with a linear scan.
 */
package com.zenravel.client.android.mobyk.object.referentiels;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of values a mobyt field takes its keys from:
 * {"uid":1,"name":"Categories","items":[{"uid":"r1","name":"Museum"}, ...]}.
 */
public class ReferentielVo {

	private List<ItemReferentielVo> items = new ArrayList<ItemReferentielVo>();

	public ReferentielVo(JSONObject json) {
		JSONArray array = json.optJSONArray("items");
		// A missing "items" array leaves the list empty rather than null.
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(new ItemReferentielVo(array.optJSONObject(i)));
		}
	}

	/**
	 * @param	uid	key of an item
	 * @return	the item of this key, null when unknown
	 */
	public ItemReferentielVo getItemByUid(String uid) {
		for (ItemReferentielVo item : items) {
			// getUid never returns null, so a null uid finds nothing; with duplicate keys the
			// first item in document order is returned.
			if (item.getUid().equals(uid)) {
				return item;
			}
		}
		return null;
	}
}
