/*
 * Reads the mail element uid on top of the form-submit parsing. The profile fields come from the
 * inherited collect element mapping, and the mail stays null until setMail stores the element's
 * value.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONObject;

/**
 * Action updating the profile of the logged user with the collect element mapping and the mail
 * read from the form element "mailElementUid".
 */
public class MurUpdateProfileActionVo extends AbstractFormSubmitVo {

	private String mailElementUid;
	private String mail;

	public MurUpdateProfileActionVo(JSONObject actionJSON) {
		super(actionJSON);
		this.mailElementUid = actionJSON.isNull("mailElementUid") ? null : actionJSON.optString("mailElementUid");
	}

	public String getMailElementUid() {
		return mailElementUid;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
