package com.yb.loc.net;

/**
 * Answer of a confirm dialog: the chosen result, or the user cancelled.
 */
public interface ConfirmCallback {
    void onConfirm(String result, String msg);

    void onCancel();
}
