/*
 * Keeps one shared spinner dialog with a custom transparent layout that the user cannot cancel.
 * show replaces any current dialog, setMessage writes into it, and dismiss closes it and clears
 * the field.
 */
package com.yb.loc.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.cz.box.R;

public class CustomProgressDialog {

	static ProgressDialog	dialog;

	public static void show(Context context) {
		try {
			// Closing any current dialog first lets the new one be built on the context passed in.
			dismiss();
			if (dialog == null) {
				dialog = new ProgressDialog(context);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}

			dialog.setContentView(R.layout.custom_progressdialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
		} catch (Exception e) {

		}
	}

	/**
	 * Does nothing when no dialog is open; the text view is looked up in the layout that show set.
	 */
	public static void setMessage(String msg) {
		if (dialog != null) {
			((TextView) dialog.findViewById(R.id.tv_progress_msg)).setText(msg);
		}
	}

	public static void dismiss() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {

		}
	}
}
