package com.yb.loc.net;

import org.xutils.common.Callback;

/**
 * Receives the answer of an HttpApi request; the methods mirror xUtils' CommonCallback.
 */
public interface ApiCallback {
    void onSuccess(String result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancelled(Callback.CancelledException cex);

    void onFinished();
}
