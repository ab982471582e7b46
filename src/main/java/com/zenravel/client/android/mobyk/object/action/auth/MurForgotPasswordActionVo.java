/*
 * Reads the mail element uid and an optional fixed mail from the document; setMail replaces that
 * mail, for example with the value the form element holds.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONObject;

/**
 * Action asking a new password for the mail of an account; the mail is read from the form
 * element "mailElementUid" when there is one.
 */
public class MurForgotPasswordActionVo extends AbstractFormSubmitVo {

	private String mailElementUid;
	private String mail;

	public MurForgotPasswordActionVo(JSONObject actionJSON) {
		super(actionJSON);
		this.mailElementUid	= actionJSON.isNull("mailElementUid") ? null : actionJSON.optString("mailElementUid");
		// Starts as the document's "mail", null when missing, until setMail overwrites it.
		this.mail			= actionJSON.isNull("mail") ? null : actionJSON.optString("mail");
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
