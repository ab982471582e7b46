package com.zenravel.client.android.mobyk.services.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message box of a social network: a title with the network icon, the editable message and a send
 * button that calls valid().
 */
public class SocialMessageBoxActivity extends Activity {

	/**
	 * Views of the message box
	 */
	protected static class MessageBoxContainer {
		/** Title of the box */
		public TextView title;
		/** Icon of the network */
		public ImageView iconPopup;
		/** Editable message */
		public EditText messageBox;
	}

	/** Views of the box */
	protected MessageBoxContainer container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		container = new MessageBoxContainer();
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);

		LinearLayout head = new LinearLayout(this);
		head.setOrientation(LinearLayout.HORIZONTAL);
		container.iconPopup = new ImageView(this);
		head.addView(container.iconPopup);
		container.title = new TextView(this);
		head.addView(container.title);
		box.addView(head);

		container.messageBox = new EditText(this);
		container.messageBox.setMinLines(3);
		box.addView(container.messageBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button sendButton = new Button(this);
		sendButton.setText("Send");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valid();
			}
		});
		box.addView(sendButton);

		setContentView(box);
	}

	/**
	 * Send the message of the box; each network overrides it
	 */
	protected void valid() {
	}
}
