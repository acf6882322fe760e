/*
 * Shares a downloaded picture through the WeChat open SDK. The constructor creates the API client
 * and registers it with the app id from WXConfig. shareImage fetches the picture with xUtils into
 * one cache file, decodes it, builds an image message with a small JPEG thumbnail and sends it. A
 * failed download or decode ends with nothing sent and no callback.
 */
package com.yb.loc.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.wxapi.WXConfig;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shares a picture through WeChat.
 */
public class WeChatShare {
    private final IWXAPI api;
    private final Activity activity;

    public WeChatShare(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, WXConfig.getInstance().getAppId(), true);
        api.registerApp(WXConfig.getInstance().getAppId());
    }

    /** Downloads the picture at imageUrl, then sends it to a chat (scene 0) or the moments (1). */
    public void shareImage(final int scene, String imageUrl) {
        RequestParams params = new RequestParams(imageUrl);
        // Every share writes to the same cache file, and with autoRename off it keeps that name,
        // so a later download replaces an earlier one.
        params.setSaveFilePath(new File(activity.getCacheDir(), "share_image").getAbsolutePath());
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (null == image) {
                    return;
                }
                WXMediaMessage message = new WXMediaMessage(new WXImageObject(image));
                // The thumbnail is 120 pixels wide, with its height scaled to keep the aspect
                // ratio: 1080 by 1920 gives 120 by 213. The max keeps a very wide picture at least
                // 1 pixel tall.
                Bitmap thumb = Bitmap.createScaledBitmap(image, 120, Math.max(1, 120 * image.getHeight() / image.getWidth()), true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                message.thumbData = out.toByteArray();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A per-request tag built from the current time in milliseconds.
                req.transaction = "img" + System.currentTimeMillis();
                req.message = message;
                req.scene = scene;
                api.sendReq(req);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
