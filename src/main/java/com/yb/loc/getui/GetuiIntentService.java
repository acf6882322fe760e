package com.yb.loc.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.yb.loc.c.b;
import com.yb.loc.d.k;

import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        if (message != null) {
            byte[] payloadData = message.getPayload();
            if (payloadData != null) {
                try {
                    String msg = new String(payloadData, "UTF-8");
                    if (k.b(msg)) {
                        // Payload carries the subscription state as JSON
                        JSONObject ms = new JSONObject(msg);
                        if (ms.has("sub_type") && ms.has("sub_expire")) {
                            int sub_expire = ms.getInt("sub_expire");
                            String sub_type = ms.getString("sub_type");

                            b.k().c(sub_type);
                            b.k().i(sub_expire);
                            b.k().e(ms.getString("sub_expire_str"));
                            b.k().j(ms.getInt("is_sub_expire"));

                            if (ms.has("sub_type_val") && ms.has("sub_type_desc")) {
                                int val = ms.getInt("sub_type_val");
                                String desc = ms.getString("sub_type_desc");

                                b.k().h(val);
                                b.k().d(desc);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        b.k().f(clientid);
        b.k().H();
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context,	GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
