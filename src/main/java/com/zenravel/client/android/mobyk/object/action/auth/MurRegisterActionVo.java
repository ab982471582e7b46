/*
 * Inherits the login, password and auto-login parsing and adds the mail element uid, so a register
 * action also answers every MurAuthenticateActionVo getter.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import org.json.JSONObject;

/**
 * Action registering a new user with the login, the password and the mail read from the form
 * elements "loginElementUid", "passwordElementUid" and "mailElementUid", and the profile fields of
 * the collect element mapping. The account is saved for the automatic login when "autoLog" is
 * true or when the element "autoLogElementUid" holds "1".
 */
public class MurRegisterActionVo extends MurAuthenticateActionVo {

	private String mailElementUid;
	private String mail;

	public MurRegisterActionVo(JSONObject actionJSON) {
		super(actionJSON);
		// Unlike the uid, the mail is not read from the document; it stays null until setMail.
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
