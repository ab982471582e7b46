/*
 * Tracked share action: type and uid come from the generic tracked action, and the kind of shared
 * content is added at construction. The sharing mode the user picks is added later through
 * setShareType.
 */
package com.zenravel.client.android.mobyk.object.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.action.ShareActionVo;

import org.json.JSONObject;

/**
 * Tracked share: the keys of TrackingActionVo plus "shareType" (kind of shared content) and
 * "mode" (SocialType id chosen by the user).
 */
public class TrackingShareActionVo extends TrackingActionVo {

	/**
	 * @param	share	the share action
	 * @param	typeId	kind of tracked action
	 */
	public TrackingShareActionVo(ShareActionVo share, int typeId) {
		super(typeId, share.getUid());
		// shareType is read from the ShareActionVo field once, at construction.
		put("shareType", share.shareType);
	}

	protected TrackingShareActionVo(JSONObject json) {
		super(json);
	}

	/**
	 * @param	modeId	SocialType id of the way the content is shared
	 */
	public void setShareType(int modeId) {
		// Writes the "mode" key, not "shareType", so the value set by the constructor is kept.
		put("mode", modeId);
	}

	public static final Parcelable.Creator<TrackingShareActionVo> CREATOR = new Parcelable.Creator<TrackingShareActionVo>() {
		@Override
		public TrackingShareActionVo createFromParcel(Parcel source) {
			// Rebuilds from the parcelled document, so both share keys come back.
			return new TrackingShareActionVo(readJSON(source));
		}

		@Override
		public TrackingShareActionVo[] newArray(int size) {
			return new TrackingShareActionVo[size];
		}
	};
}
