/*
 * Parses the document of an action that submits form values. ActionVo reads the shared keys first.
 * Then the three mapping arrays become lists of CollectMappingItemVo, and the "elementMapping"
 * array becomes FormActionVo items. All four lists are built once in the constructor and are never
 * null, so callers can iterate them without checks even when a key is missing. The two messages
 * are read from the document on each call rather than stored, and subclasses add their own element
 * uids on top of this parsing.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action that submits the values of a form.
 * JSON keys beside those of ActionVo: "messageSubmit", "messageError", "collectElementMapping",
 * "mobytMapping", "extraMapping" (lists of CollectMappingItemVo documents) and "elementMapping"
 * (list of FormActionVo documents, the elements checked before submitting).
 */
public abstract class AbstractFormSubmitVo extends ActionVo {

	/**
	 * Kind of value an element gives to a mapped field, numbered by the "elementValueType" key.
	 */
	public static enum FormActionElementValueType {
		/** A plain text value (0) */
		TYPE_TEXT,
		/** Keys of referentiel items (1) */
		TYPE_REFERENTIEL;
	}

	/** What follows the submit; null unless the subclass reads it */
	protected CollectActionVo.PostActionType postActionType;
	/** Fields filled from the elements of the body */
	private List<CollectMappingItemVo> collectElementMapping;
	/** Fields filled from the selected mobyt */
	private List<CollectMappingItemVo> mobytMapping;
	/** Fields with fixed values */
	private List<CollectMappingItemVo> extraMapping;
	/** Elements of the form */
	private List<FormActionVo> elementMapping = new ArrayList<FormActionVo>();

	public AbstractFormSubmitVo() {
		// An empty document gives empty lists, null messages and whatever type
		// ActionType.getActionType returns for 0.
		this(new JSONObject());
	}

	public AbstractFormSubmitVo(JSONObject actionJSON) {
		super(actionJSON);
		collectElementMapping = readMapping(actionJSON.optJSONArray("collectElementMapping"));
		mobytMapping = readMapping(actionJSON.optJSONArray("mobytMapping"));
		extraMapping = readMapping(actionJSON.optJSONArray("extraMapping"));
		// The array != null test sits in the loop condition, so a missing or non-array key simply
		// yields no elements.
		JSONArray array = actionJSON.optJSONArray("elementMapping");
		for (int i = 0; array != null && i < array.length(); i++) {
			elementMapping.add(new FormActionVo(array.optJSONObject(i)));
		}
	}

	private static List<CollectMappingItemVo> readMapping(JSONArray array) {
		// Returns an empty list, never null, when the key is absent; each entry is wrapped in
		// document order.
		List<CollectMappingItemVo> mapping = new ArrayList<CollectMappingItemVo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			mapping.add(new CollectMappingItemVo(array.optJSONObject(i)));
		}
		return mapping;
	}

	public CollectActionVo.PostActionType getPostActionType() {
		return postActionType;
	}

	public List<CollectMappingItemVo> getCollectElementMapping() {
		return collectElementMapping;
	}

	public List<CollectMappingItemVo> getMobytMapping() {
		return mobytMapping;
	}

	public List<CollectMappingItemVo> getExtraMapping() {
		return extraMapping;
	}

	public List<FormActionVo> getElementMapping() {
		return elementMapping;
	}

	/**
	 * @return	the message shown after a successful submit, null when none
	 */
	public String getMessageSubmit() {
		// isNull is true both for a missing key and for a JSON null, so both give null instead of
		// optString's empty string.
		return actionJSON.isNull("messageSubmit") ? null : actionJSON.optString("messageSubmit");
	}

	/**
	 * @return	the message shown when the submit fails, null when none
	 */
	public String getMessageError() {
		return actionJSON.isNull("messageError") ? null : actionJSON.optString("messageError");
	}

	/**
	 * Takes the values of the mobyt mapping from the selected mobyt. Nothing to take by default.
	 * @param	mob	the selected mobyt
	 */
	public void collectMobyt(MobytVo mob) {
	}
}
