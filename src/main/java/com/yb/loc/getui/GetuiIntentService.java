/*
 * Receives push-service callbacks and copies their data into the shared AppConfig singleton.
 * Transmitted payloads are decoded as UTF-8 JSON, and their subscription fields overwrite the
 * stored subscription state. A new client id is stored and then persisted with save(). The other
 * callbacks are left empty.
 */
package com.yb.loc.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.yb.loc.media.StringUtils;
import com.yb.loc.net.AppConfig;

import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // A null message, a null payload or an empty string is ignored, and any exception from
        // decoding or JSON parsing is dropped silently.
        if (message != null) {
            byte[] payloadData = message.getPayload();
            if (payloadData != null) {
                try {
                    String msg = new String(payloadData, "UTF-8");
                    if (StringUtils.isNotEmpty(msg)) {
                        // Payload carries the subscription state as JSON
                        JSONObject json = new JSONObject(msg);
                        // Both keys must be present before anything is written, so a payload
                        // without them leaves the subscription state untouched.
                        if (json.has("sub_type") && json.has("sub_expire")) {
                            int sub_expire = json.getInt("sub_expire");
                            String sub_type = json.getString("sub_type");

                            AppConfig.getInstance().setSubType(sub_type);
                            AppConfig.getInstance().setSubExpire(sub_expire);
                            // These two keys are read without a presence check, so if either is
                            // missing the call throws after the type and expiry are already
                            // stored, and the rest is skipped.
                            AppConfig.getInstance().setSubExpireStr(json.getString("sub_expire_str"));
                            AppConfig.getInstance().setIsSubExpire(json.getInt("is_sub_expire"));

                            // The numeric value and description are optional and are updated only
                            // as a pair.
                            if (json.has("sub_type_val") && json.has("sub_type_desc")) {
                                int val = json.getInt("sub_type_val");
                                String desc = json.getString("sub_type_desc");

                                AppConfig.getInstance().setSubTypeVal(val);
                                AppConfig.getInstance().setSubTypeDesc(desc);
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
        AppConfig.getInstance().setClientId(clientid);
        // This handler is the only one here that calls save(), so the client id is persisted.
        AppConfig.getInstance().save();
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
