/*
 * Shows server suggestions for a field as a vertical list of white text rows. Each
 * loadListWithString call first cancels the task it holds, then builds a request to the
 * autocomplete method. The request carries the application, the module family, the field and the
 * typed text. On success, the rows are replaced with the returned "values" array. Only one task is
 * referenced at a time, and clear cancels it and empties the list.
 */
package com.zenravel.client.android.mobyk.view;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of the suggestions of the server for the text being typed in a field.
 */
public class AutoCompleteListView extends LinearLayout {

	/** Action of the broadcast sent when the typed text changes (extras "STRING_CHANGE_ACTION", "FIELD_ID_EXTRA") */
	public static final String CHANGE_STRING = MobyKBroadcastReceiver.generateUniqueKey() + "autocomplete.intent.action.CHANGE_STRING";

	/**
	 * Kept as MobyKActivity so the view can reach the body module and its family id.
	 */
	private final MobyKActivity root;
	/** Request in progress */
	private AutoCompleteRequestTask request;

	public AutoCompleteListView(MobyKActivity context) {
		super(context);
		this.root = context;
		setOrientation(VERTICAL);
	}

	/**
	 * Ask the server the values of the field starting with the text, then list them
	 * @param	fieldId	Field of the mobyts completed
	 * @param	text	Text typed
	 */
	public void loadListWithString(int fieldId, String text) {
		// Cancelling first keeps a single referenced task: the old one gets cancel(true) before
		// the new one replaces it.
		cancelRequest();
		// The family id stays 0 when no body module or module is loaded, and 0 is still sent.
		int famId = 0;
		if (root.getBodyModule() != null && root.getBodyModule().getModule() != null) {
			famId = root.getBodyModule().getModule().getFamId();
		}
		request = new AutoCompleteRequestTask();
		request.load(famId, fieldId, text);
	}

	/**
	 * Replace the list by the values
	 */
	private void showValues(JSONArray values) {
		removeAllViews();
		if (values != null) {
			for (int i = 0; i < values.length(); i++) {
				TextView row = new TextView(getContext());
				row.setTextColor(Color.WHITE);
				row.setPadding(10, 5, 10, 5);
				// optString renders each entry as text, so non-string values appear in their
				// string form.
				row.setText(values.optString(i));
				addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	private void cancelRequest() {
		if (request != null) {
			request.cancel(true);
			request = null;
		}
	}

	/**
	 * Request of the values of a field; its answer fills the list
	 */
	private class AutoCompleteRequestTask extends MobyApiRequestTask {

		AutoCompleteRequestTask() {
			super(AutoCompleteListView.this.getContext());
		}

		void load(int famId, int fieldId, String text) {
			try {
				// All parameters travel in the query string, and only the typed text is
				// URL-encoded: "le ca" becomes "le+ca". The text must not be null.
				String url = new StringBuilder(getApiUrl(context))
						.append(AUTOCOMPLETE_METHOD)
						.append("?appId=").append(MobyKActivity.currentApplicationId)
						.append("&famId=").append(famId)
						.append("&fieldId=").append(fieldId)
						.append("&text=").append(URLEncoder.encode(text, "UTF-8")).toString();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Accept", "application/json");
				execute(httpPost);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void makeSuccess(Object result) {
			super.makeSuccess(result);
			// The result is cast to JSONObject. A missing "values" array gives null, which leaves
			// the list empty because showValues removes the old rows first.
			showValues(((JSONObject) result).optJSONArray("values"));
		}
	}

	/**
	 * Stop the request in progress and empty the list
	 */
	public void clear() {
		cancelRequest();
		// Removing the rows after cancelling leaves the list empty even when suggestions were
		// already shown.
		removeAllViews();
	}
}
