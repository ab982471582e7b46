/*
 * Packs an AppCommand into an Intent and sends it as a broadcast. The Intent's action is the
 * command's filter, the command itself goes under "opcode", and the payload goes under "string" or
 * "object". Each call stands alone and no state is shared.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.enums.AppCommand;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sending of the application commands; MobyKBroadcastReceiver reads them
 */
public class BroadcastUtils {

	/**
	 * Broadcast a command with a string ("string" extra)
	 * @param	context
	 * @param	command
	 * @param	string
	 */
	public static void doBroadcastString(Context context, AppCommand command, String string) {
		// The action comes from the command, so a receiver matches on the command's filter and
		// then reads "opcode" to tell which command arrived.
		Intent intent = new Intent(command.getFilter());
		intent.putExtra("opcode", command);
		intent.putExtra("string", string);
		context.sendBroadcast(intent);
	}

	/**
	 * Broadcast a command with objects ("object" extra, an empty list when objects is null)
	 * @param	context
	 * @param	command
	 * @param	objects
	 */
	public static void doBroadcastParcelables(Context context, AppCommand command, Parcelable[] objects) {
		Intent intent = new Intent(command.getFilter());
		// A null array still produces the extra: the "object" list is sent empty rather than left
		// out, so readers always find it.
		ArrayList<Parcelable> parcels = new ArrayList<Parcelable>();
		if (objects != null) {
			parcels.addAll(Arrays.asList(objects));
		}
		intent.putParcelableArrayListExtra("object", parcels);
		intent.putExtra("opcode", command);
		context.sendBroadcast(intent);
	}
}
