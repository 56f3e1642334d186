/*
 * A dialog whose content is the customprogressdialog layout, with a text view for a message.
 */
package com.renlavex.game.entity;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.renlavex.game.activity.R;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * Works only on a dialog made by createDialog, because the text view is found in that layout.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
