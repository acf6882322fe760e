/*
 * Stand-in for the Getui push SDK's PushManager (the SDK is not served here). It gives this
 * install a client id, kept across launches, and hands it to the registered service; it reaches
 * no push server, so messages arrive only when the push service's part (a test) delivers them.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;
    private String clientId;

    public static PushManager getInstance() {
        if (null == instance) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (null == clientId) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        context.startService(new Intent(context, service).putExtra("clientid", clientId));
    }
}
