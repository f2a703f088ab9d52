/*
 * Shows a toast with the given text centered on screen with no offset; the two methods differ only
 * in short versus long display duration.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastManager {

	public static void showToastInShort(final Context context, final String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToastInLong(final Context context, final String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
