/*
 * Builds the JSON document describing one tracked user action. The constructor sets type and uid,
 * and the setters add the session, the action count and the position before getJSON hands the
 * document on. All writes go through put, which swallows JSONException, so a setter never throws.
 * Parcelling carries the document text, and subclasses rebuild themselves from it through the
 * protected JSON constructor and readJSON.
 */
package com.zenravel.client.android.mobyk.object.tracking;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action of the user sent to the tracking service:
 * {"type":1,"uid":"a1","sessionUid":"..","numberAction":3,"position":"lat,lng"}.
 * Parcelled as its document text.
 */
public class TrackingActionVo implements Parcelable {

	/** Document of the tracked action */
	protected JSONObject json;

	/**
	 * @param	type	kind of tracked action
	 * @param	uid		uid of the action run, may be null
	 */
	public TrackingActionVo(int type, String uid) {
		// Starts from an empty document; a null uid leaves the "uid" key out.
		this(new JSONObject());
		put("type", type);
		put("uid", uid);
	}

	protected TrackingActionVo(JSONObject json) {
		this.json = json;
	}

	/**
	 * Puts a value in the document; a null value removes the key.
	 */
	protected void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param	location	position of the user, null when unknown
	 */
	public void setPosition(Location location) {
		// The position is one string of the two doubles joined by a comma, e.g. latitude 48.85 and
		// longitude 2.35 give "48.85,2.35"; a null location removes any earlier position.
		put("position", location != null ? location.getLatitude() + "," + location.getLongitude() : null);
	}

	public void setSessionUid(String sessionUid) {
		put("sessionUid", sessionUid);
	}

	public void setNumberAction(int numberAction) {
		put("numberAction", numberAction);
	}

	/**
	 * @return	the document sent to the tracking server
	 */
	public JSONObject getJSON() {
		// This is the live document, so changes made through it also reach later parcels.
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}

	/**
	 * @return	the document written by writeToParcel
	 */
	protected static JSONObject readJSON(Parcel source) {
		try {
			return new JSONObject(source.readString());
		} catch (JSONException e) {
			e.printStackTrace();
			// Unreadable parcel text gives an empty document with no type or uid.
			return new JSONObject();
		}
	}

	public static final Parcelable.Creator<TrackingActionVo> CREATOR = new Parcelable.Creator<TrackingActionVo>() {
		@Override
		public TrackingActionVo createFromParcel(Parcel source) {
			return new TrackingActionVo(readJSON(source));
		}

		@Override
		public TrackingActionVo[] newArray(int size) {
			return new TrackingActionVo[size];
		}
	};
}
