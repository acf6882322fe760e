package com.yb.loc.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.cz.box.R;

public class CountDownDialog {

	/**
	 * One dialog is shared by all callers; a later show on the same screen reuses it until dismiss
	 * clears it. A show on another screen closes it first, as that screen may be gone.
	 */
	static ProgressDialog	dialog;
	public static void show(Context context, String msg,CountDownProgress.CountDownListener listener) {	
		if (dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
			dismiss();
		}
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}

		// Set after show, since ProgressDialog installs its own layout when first shown;
		// findViewById below needs this layout.
		dialog.setContentView(R.layout.countdown_progressdialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		
		((TextView)dialog.findViewById(R.id.countDownMsg)).setText(msg);
		CountDownProgress progress = (CountDownProgress)dialog.findViewById(R.id.countDownProgress);
		if(listener != null)
			progress.setListener(listener);
		progress.startCountDown();
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// Its screen is gone, and the dialog's window with it.
			}
			dialog = null;
		}
	}
}
