/*
 * Turns application broadcasts into listener calls. Each intent carries an AppCommand in "opcode",
 * an optional "string", and an optional "object" list of which only the first item is used. The
 * switch picks one listener method per command and casts the object to the type that method
 * expects. The Intent actions come from AppCommand.getFilter, which prefixes the command name with
 * generateUniqueKey.
 */
package com.zenravel.client.android.mobyk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.object.templates.StylesheetVo;

import java.util.ArrayList;

/**
 * Receiver of the application commands: reads the "opcode" extra (an AppCommand) and calls the
 * matching method of its listener with the "string" or the first item of the "object" extra.
 */
public class MobyKBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Prefix shared by every command action. AppCommand.getFilter appends the command name to it.
	 */
	private static final String KEY	= "com.zenravel.client.android.mobyk.";

	/** Action of the skin broadcasts */
	public static final String MEDIA				= AppCommand.MEDIA.getFilter();
	/** Action of the stylesheet broadcasts */
	public static final String APPLICATION_TEMPLATE	= AppCommand.APPLICATION_TEMPLATE.getFilter();
	/** Action of the message broadcasts */
	public static final String SEND_MESSAGE			= AppCommand.SEND_MESSAGE.getFilter();

	private MobyKBroadcastReceiverListener listener;

	public MobyKBroadcastReceiver(MobyKBroadcastReceiverListener listener) {
		// The listener receives every call this receiver makes, so it must not be null.
		this.listener = listener;
	}

	/**
	 * @return	the prefix of every action of the application
	 */
	public static String generateUniqueKey() {
		return KEY;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras hold the application's own Serializable and Parcelable classes. They are read
		// with this class's loader so they can be unmarshalled.
		intent.setExtrasClassLoader(getClass().getClassLoader());
		AppCommand command = (AppCommand) intent.getSerializableExtra("opcode");
		// An intent without an opcode is ignored.
		if (command == null) {
			return;
		}

		String string				= intent.getStringExtra("string");
		ArrayList<Parcelable> objects	= intent.getParcelableArrayListExtra("object");
		// The object is null when the "object" list is absent or empty, and listener methods then
		// receive null.
		Parcelable object			= (objects != null && !objects.isEmpty()) ? objects.get(0) : null;

		switch (command) {
		case SEND_MESSAGE:
			listener.receiveSendMessage(string);
			break;
		case LOAD_MEDIA_PICKER:
			listener.loadMediaPicker(string);
			break;
		case EXECUTE_POST_ACTION:
			listener.executePostAction();
			break;
		case MOBYT_LIST_FACADE:
			listener.receiveMobytList();
			break;
		case MOBYT_LIST_FACADE_ERROR:
			listener.receiveMobytListFacadeError();
			break;
		case MEDIA:
			// The skin uid is always 0 here. Only the "string" extra, the skin's file name, is
			// passed on.
			listener.receiverSkin(0, string);
			break;
		case APPLICATION_TEMPLATE:
			// The casts depend on the sender putting the matching type in "object". A different
			// type throws ClassCastException here.
			listener.receiveApplicationTemplate((StylesheetVo) object);
			break;
		case HEADER_MODULE_FACADE:
			listener.receiveHeaderModuleFacade((HeaderModuleFacade) object);
			break;
		case BODY_MODULE_FACADE:
			listener.receiveBodyModuleFacade((ModuleFacade) object);
			break;
		case FOOTER_MODULE_FACADE:
			listener.receiveFooterModuleFacade((FooterModuleFacade) object);
			break;
		case REFERENTIEL:
			listener.receiveReferentiel((ReferentielListVo) object);
			break;
		case LOGIN_FAILED:
			listener.receiveLoginFailed();
			break;
		}
	}
}
