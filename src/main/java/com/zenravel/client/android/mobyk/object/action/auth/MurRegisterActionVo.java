package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONObject;

/**
 * Action registering a new user with the login, the password and the mail read from the form
 * elements "loginElementUid", "passwordElementUid" and "mailElementUid", and the profile fields of
 * the collect element mapping. The account is saved for the automatic login when "autoLog" is
 * true or when the element "autoLogElementUid" holds "1".
 */
public class MurRegisterActionVo extends AbstractFormSubmitVo {

	private String loginElementUid;
	private String passwordElementUid;
	private String mailElementUid;
	private String autoLogElementUid;
	private boolean autoLog;
	private String login;
	private String password;
	private String mail;

	public MurRegisterActionVo(JSONObject actionJSON) {
		super(actionJSON);
		this.loginElementUid	= actionJSON.isNull("loginElementUid") ? null : actionJSON.optString("loginElementUid");
		this.passwordElementUid	= actionJSON.isNull("passwordElementUid") ? null : actionJSON.optString("passwordElementUid");
		this.mailElementUid		= actionJSON.isNull("mailElementUid") ? null : actionJSON.optString("mailElementUid");
		this.autoLogElementUid	= actionJSON.isNull("autoLogElementUid") ? null : actionJSON.optString("autoLogElementUid");
		this.autoLog			= actionJSON.optBoolean("autoLog");
	}

	public String getLoginElementUid() {
		return loginElementUid;
	}

	public String getPasswordElementUid() {
		return passwordElementUid;
	}

	public String getMailElementUid() {
		return mailElementUid;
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

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
