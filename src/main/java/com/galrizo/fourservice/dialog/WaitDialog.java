/*
 * A plain waiting dialog built in code rather than from a layout: a spinner, then the given text
 * to its right, inside 16 dp of padding on every side.
 */
package com.galrizo.fourservice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The waiting dialog: a spinner and a line of text. Back does not close it by itself.
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context, String text) {
		super(context);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		// 16 dp in pixels, for example 32 at density 2, used both around the row and between
		// spinner and text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setPadding(padding, 0, 0, 0);
		textView.setText(text);
		layout.addView(textView);
		setContentView(layout);
	}
}
