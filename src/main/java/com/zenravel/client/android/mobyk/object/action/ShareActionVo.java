/*
 * Reads the share settings from the action document once, into public fields that the sharing code
 * reads directly.
 */
package com.zenravel.client.android.mobyk.object.action;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action that shares a link, the application store page or a media.
 * JSON keys beside those of ActionVo: "shareType" (1 link, 2 store link, 3 media), "linkContent",
 * "mediaId", "commentContent", "titleContent", "modes" (SocialType ids).
 */
public class ShareActionVo extends ActionVo {

	/** 1 link, 2 application store link, 3 media */
	public int shareType;
	/** Id of the shared media */
	public String mediaId;
	/** Cache name of the downloaded media */
	public String mediaName;
	/** Shared link */
	public String linkContent;
	/** Ways to share, SocialType ids, in the order shown */
	public int[] modes;
	/** Text shared with the link or the media */
	public String commentContent;
	/** Subject of the e-mail */
	public String titleContent;

	public ShareActionVo(JSONObject actionJSON) {
		super(actionJSON);
		// A missing "shareType" means 1, a plain link.
		shareType = actionJSON.optInt("shareType", 1);
		mediaId = actionJSON.isNull("mediaId") ? null : actionJSON.optString("mediaId");
		linkContent = actionJSON.isNull("linkContent") ? null : actionJSON.optString("linkContent");
		// Comment and title default to the empty string, not null, so they can be joined into text
		// without checks.
		commentContent = actionJSON.optString("commentContent", "");
		titleContent = actionJSON.optString("titleContent", "");
		JSONArray array = actionJSON.optJSONArray("modes");
		// The array gets zero length when "modes" is missing, and the loop is bounded by that
		// length, so the null array is never read; a non-numeric entry becomes 0.
		modes = new int[array != null ? array.length() : 0];
		for (int i = 0; i < modes.length; i++) {
			modes[i] = array.optInt(i);
		}
	}
}
