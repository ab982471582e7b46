/*
 * Models an action read from its JSON document, and create builds the right subclass for its
 * numeric type. The constructor keeps the document, resolves the type and recursively builds the
 * post action through create. It also turns the "filters", "sorts" and "forms" arrays into lists,
 * while uid and moduleId are read from the document on each call. getFilterVo combines those lists
 * with the selected mobyt and the user profile into a FilterVo. clone gives a copy whose type and
 * post action can be swapped while the document and lists stay shared.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.object.action.auth.MurAuthenticateActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurForgotPasswordActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurLogoutActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurRegisterActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdatePasswordActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdateProfileActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.SortActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action run by an element, a cell or another action.
 * JSON: {"uid":"a1","type":&lt;ActionType value&gt;,"moduleId":"body1","filters":[..],"sorts":[..],"forms":[..],"postAction":{..}}.
 */
public class ActionVo implements Cloneable {

	/** Document of the action */
	protected JSONObject actionJSON;
	/** Type of the action, null for an unknown type */
	private ActionType type;
	/** Action run once this one is done */
	private ActionVo postAction;
	/** Filters of the mobyts shown by the module this action opens */
	private List<FilterActionVo> filters = new ArrayList<FilterActionVo>();
	/** Sorts of the mobyts shown by the module this action opens */
	private List<SortActionVo> sorts = new ArrayList<SortActionVo>();
	/** Search form fields whose values filter the mobyts of the module this action opens */
	private List<FormActionVo> forms = new ArrayList<FormActionVo>();

	public ActionVo(JSONObject actionJSON) {
		this.actionJSON = actionJSON;
		// A missing "type" key reads as 0; an unknown number leaves type null.
		this.type = ActionType.getActionType(actionJSON.optInt("type"));
		// Built through create so the post action gets its own subclass; a post action with its
		// own "postAction" builds the whole chain here, and a missing key gives null.
		this.postAction = create(actionJSON.optJSONObject("postAction"));

		JSONArray array = actionJSON.optJSONArray("filters");
		// The null test in the condition turns a missing array into an empty list; the three loops
		// keep the document's order.
		for (int i = 0; array != null && i < array.length(); i++) {
			filters.add(new FilterActionVo(array.optJSONObject(i)));
		}
		array = actionJSON.optJSONArray("sorts");
		for (int i = 0; array != null && i < array.length(); i++) {
			sorts.add(new SortActionVo(array.optJSONObject(i)));
		}
		array = actionJSON.optJSONArray("forms");
		for (int i = 0; array != null && i < array.length(); i++) {
			forms.add(new FormActionVo(array.optJSONObject(i)));
		}
	}

	/**
	 * Builds the action of a document with the class of its type.
	 * @param	actionJSON	document of the action, may be null
	 * @return	the action, null for a null document
	 */
	public static ActionVo create(JSONObject actionJSON) {
		if (actionJSON == null) {
			return null;
		}
		// The type is resolved here, before any object exists, to choose the class; for example
		// COLLECT builds a CollectActionVo, whose constructor still runs this class's constructor
		// first.
		ActionType type = ActionType.getActionType(actionJSON.optInt("type"));
		if (type == null) {
			// An unrecognized type number still gives a plain action, so the document is never
			// dropped.
			return new ActionVo(actionJSON);
		}
		switch (type) {
		case COLLECT:
			return new CollectActionVo(actionJSON);
		case SHARE:
			return new ShareActionVo(actionJSON);
		case AUTHENTICATE_ACTION:
			return new MurAuthenticateActionVo(actionJSON);
		case LOGOUT_ACTION:
			return new MurLogoutActionVo(actionJSON);
		case UPDATE_PASSWORD_ACTION:
			return new MurUpdatePasswordActionVo(actionJSON);
		case FORGOT_PASSWORD_ACTION:
			return new MurForgotPasswordActionVo(actionJSON);
		case UPDATE_PROFILE_ACTION:
			return new MurUpdateProfileActionVo(actionJSON);
		case REGISTER_ACTION:
			return new MurRegisterActionVo(actionJSON);
		default:
			return new ActionVo(actionJSON);
		}
	}

	public String getUid() {
		// Null when the key is missing or JSON null, not the empty string.
		return actionJSON.isNull("uid") ? null : actionJSON.optString("uid");
	}

	/**
	 * @return	the id of the body module this action opens, null when none
	 */
	public String getModuleId() {
		return actionJSON.isNull("moduleId") ? null : actionJSON.optString("moduleId");
	}

	public ActionType getType() {
		return type;
	}

	public void setType(ActionType type) {
		this.type = type;
	}

	public ActionVo getPostAction() {
		return postAction;
	}

	public void setPostAction(ActionVo postAction) {
		this.postAction = postAction;
	}

	/**
	 * @param	mobyt	the selected mobyt, source of the field values of the filters
	 * @param	profile	the profile of the logged user, may be null
	 * @return	the filters and sorts of this action applied to the mobyt
	 */
	public FilterVo getFilterVo(MobytVo mobyt, MurUserVo profile) {
		// A new FilterVo on each call, given this action's own list objects and uid.
		FilterVo filter = new FilterVo(filters, sorts, mobyt, profile, getUid());
		filter.setForms(forms);
		return filter;
	}

	/**
	 * @return	the search form fields, their values set from the form elements when the action runs
	 */
	public List<FormActionVo> getForms() {
		return forms;
	}

	/**
	 * A shallow copy: the type and post action can be changed on it without touching this action.
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone copies the fields one by one, so actionJSON and the filters, sorts and
			// forms lists are shared with the original; a change to a form value shows on both.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable, so it is turned into an
			// AssertionError rather than declared.
			throw new AssertionError(e);
		}
	}
}
