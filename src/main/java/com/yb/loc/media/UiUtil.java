/*
 * Unit conversions, screen size, toasts and small dialogs shared across the screens. The confirm
 * dialog replaces the default button handling so that each button closes the dialog before its own
 * listener runs. The language dialog stores the chosen codes in AppConfig before it calls back.
 */
package com.yb.loc.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.cz.box.R;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.ConfirmCallback;
import com.yb.loc.view.CustomProgressDialog;

public class UiUtil {

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(float sp, Context context) {
        // scaledDensity includes the user's font scale, so the same sp gives more pixels when
        // larger text is chosen.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** [0] the width, [1] the height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The progress dialog with a message; CustomProgressDialog.dismiss closes it. */
    public static void showMessage(Context context, String msg) {
        CustomProgressDialog.show(context);
        CustomProgressDialog.setMessage(msg);
    }

    /** Asks a question; each button closes the dialog, then runs its listener. */
    public static void showConfirmDialog(Context context, String message, String confirm, String cancel,
                                         final View.OnClickListener onConfirm, final View.OnClickListener onCancel) {
        // The buttons are given null listeners so that show() creates them; getButton returns them
        // only after show, and the replaced click listeners run instead of the default handling.
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(confirm, null).setNegativeButton(cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onConfirm.onClick(v);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onCancel.onClick(v);
            }
        });
    }

    /**
     * Asks for the source and the target language of a photo translation. On confirm AppConfig
     * keeps both codes and callback gets them; back or cancel calls onCancel.
     */
    public static void showLanguageDialog(Context context, final ConfirmCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_language, null);
        final Spinner from = (Spinner) view.findViewById(R.id.sp_lang_from);
        final Spinner to = (Spinner) view.findViewById(R.id.sp_lang_to);
        // Both spinners share one adapter over lang_names; position i maps to lang_codes[i], so
        // both arrays must list the languages in the same order.
        ArrayAdapter<CharSequence> names = ArrayAdapter.createFromResource(context, R.array.lang_names,
                android.R.layout.simple_spinner_dropdown_item);
        from.setAdapter(names);
        to.setAdapter(names);
        // The target starts at the second language so that source and target differ by default;
        // this needs at least two entries.
        to.setSelection(1);
        final String[] codes = context.getResources().getStringArray(R.array.lang_codes);
        new AlertDialog.Builder(context).setTitle(R.string.text_choose_language).setView(view)
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String source = codes[from.getSelectedItemPosition()];
                        String target = codes[to.getSelectedItemPosition()];
                        AppConfig.getInstance().setTranslateLangs(source, target);
                        callback.onConfirm(source, target);
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel and back both reach onCancel, and AppConfig keeps whatever
                        // languages it held before.
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                }).show();
    }
}
