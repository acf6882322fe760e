package com.yb.loc.media;

import android.app.Activity;
import android.content.Intent;

import com.yb.loc.ui.ResultAiActivity;
import com.yb.loc.ui.ResultEtActivity;
import com.yb.loc.ui.ResultRvActivity;
import com.yb.loc.ui.WebActivity;

/**
 * Opens the screen for a recognition result. fromScan is true for a fresh scan and false when a
 * record is reopened from the history. Scans finish on worker threads, so screens are started on
 * the UI thread.
 */
public class ResultNavigator {

    /** A web page about the recognised object, under its picture and name. */
    public static void openAiResult(Activity activity, String image, String title, String url, boolean fromScan) {
        open(activity, new Intent(activity, ResultAiActivity.class).putExtra("image", image)
                .putExtra("title", title).putExtra("url", url));
    }

    /** A description of the recognised object, under its picture and name. */
    public static void openAiContent(Activity activity, String image, String title, String content, boolean fromScan) {
        open(activity, new Intent(activity, ResultAiActivity.class).putExtra("image", image)
                .putExtra("title", title).putExtra("content", content));
    }

    /** Rows: a JSON array of {key, value, name}. */
    public static void openCardRv(Activity activity, String image, String rows, boolean fromScan) {
        open(activity, new Intent(activity, ResultRvActivity.class).putExtra("image", image).putExtra("result", rows));
    }

    /** Plain text, editable so that it can be copied. */
    public static void openCardEt(Activity activity, String image, String text, boolean fromScan) {
        open(activity, new Intent(activity, ResultEtActivity.class).putExtra("image", image).putExtra("result", text));
    }

    /** A recognised address, opened as a page. */
    public static void openWeb(Activity activity, String url, boolean fromScan) {
        open(activity, new Intent(activity, WebActivity.class).putExtra("title", url).putExtra("url", url));
    }

    private static void open(final Activity activity, final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
