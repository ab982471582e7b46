/*
 * Reads the uids of the current and new password elements from the document. The two passwords
 * themselves are never in the document, and they stay null until the caller stores the element
 * values through the setters.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONObject;

/**
 * Action changing the password of the logged user; the current and the new password are read
 * from the form elements "passwordElementUid" and "newPasswordElementUid".
 */
public class MurUpdatePasswordActionVo extends AbstractFormSubmitVo {

	private String passwordElementUid;
	private String newPasswordElementUid;
	private String password;
	private String newPassword;

	public MurUpdatePasswordActionVo(JSONObject actionJSON) {
		super(actionJSON);
		// Null when the key is missing or JSON null, meaning no such element on the form.
		this.passwordElementUid		= actionJSON.isNull("passwordElementUid") ? null : actionJSON.optString("passwordElementUid");
		this.newPasswordElementUid	= actionJSON.isNull("newPasswordElementUid") ? null : actionJSON.optString("newPasswordElementUid");
	}

	public String getPasswordElementUid() {
		return passwordElementUid;
	}

	public String getNewPasswordElementUid() {
		return newPasswordElementUid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
