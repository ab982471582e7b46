/*
 * Adds to the form-submit parsing the uids of the login, password and auto-login elements, plus
 * the fixed auto-login flag, all read once in the constructor. The login and password are not in
 * the document. The caller stores them through the setters, and they stay null until then.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONObject;

/**
 * Action logging a user in with the login and the password read from the form elements
 * "loginElementUid" and "passwordElementUid". The account is saved for the automatic login
 * when "autoLog" is true or when the element "autoLogElementUid" holds "1".
 */
public class MurAuthenticateActionVo extends AbstractFormSubmitVo {

	private String loginElementUid;
	private String passwordElementUid;
	private String autoLogElementUid;
	private boolean autoLog;
	private String login;
	private String password;

	public MurAuthenticateActionVo(JSONObject actionJSON) {
		super(actionJSON);
		// Each uid is null when its key is missing or JSON null, meaning the form has no such
		// element.
		this.loginElementUid	= actionJSON.isNull("loginElementUid") ? null : actionJSON.optString("loginElementUid");
		this.passwordElementUid	= actionJSON.isNull("passwordElementUid") ? null : actionJSON.optString("passwordElementUid");
		this.autoLogElementUid	= actionJSON.isNull("autoLogElementUid") ? null : actionJSON.optString("autoLogElementUid");
		// False when the key is missing.
		this.autoLog			= actionJSON.optBoolean("autoLog");
	}

	public String getLoginElementUid() {
		return loginElementUid;
	}

	public String getPasswordElementUid() {
		return passwordElementUid;
	}

	public String getAutoLogElementUid() {
		return autoLogElementUid;
	}

	public boolean isAutoLogValue() {
		return autoLog;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
