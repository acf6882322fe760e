package com.yb.loc.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

import com.cz.box.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.media.ManifestReader;
import com.yb.loc.media.StringUtils;
import com.yb.loc.media.UiUtil;
import com.yb.loc.model.ApiResponse;
import com.yb.loc.model.TabItem;
import com.yb.loc.wxapi.WXConfig;

import org.json.JSONObject;
import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's state: the chosen scene and card side, the signed-in user and what the backend said
 * of the user's VIP and subscription. The user, the device's t_code and the push client id are
 * kept across launches.
 */
public class AppConfig {
    private static AppConfig instance;

    private Context context;
    private SharedPreferences prefs;

    private int sceneType;
    private int cardSide = 1;
    private int imageSource;
    private String[] translateLangs = new String[0];

    private String uid = "";
    private String tCode = "";
    private String clientId = "";
    private ApiCallback loginCallback;

    private int vip;
    private String payType = "";
    private String binfo = "";
    private int bt;
    private int rt;
    private String subType = "";
    private int subExpire;
    private String subExpireStr = "";
    private int isSubExpire;
    private int subTypeVal;
    private String subTypeDesc = "";

    public static AppConfig getInstance() {
        if (null == instance) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** Starts the app's state from what was kept. */
    public static void init(Context context) {
        instance = new AppConfig();
        instance.context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        instance.prefs = prefs;
        instance.uid = prefs.getString("uid", "");
        instance.tCode = prefs.getString("t_code", "");
        instance.clientId = prefs.getString("client_id", "");
        instance.payType = prefs.getString("pay_type", "");
        instance.binfo = prefs.getString("binfo", "");
    }

    public void save() {
        prefs.edit().putString("uid", uid).putString("t_code", tCode).putString("client_id", clientId)
                .putString("pay_type", payType).putString("binfo", binfo).apply();
    }

    /** One tab per scene that ScanActivity recognises; the any-object scene has no tab. */
    public List<TabItem> getTabItems() {
        List<TabItem> items = new ArrayList<>();
        for (ApiResponse scene : getRecords()) {
            if (10000 != scene.getType()) {
                items.add(new TabItem(scene.getType(), scene.getName()));
            }
        }
        return items;
    }

    /** The history categories: scene type, icon and name. */
    public List<ApiResponse> getRecords() {
        int[] types = context.getResources().getIntArray(R.array.scene_types);
        String[] names = context.getResources().getStringArray(R.array.scene_names);
        TypedArray icons = context.getResources().obtainTypedArray(R.array.scene_icons);
        List<ApiResponse> records = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            records.add(new ApiResponse(types[i], icons.getResourceId(i, 0), names[i]));
        }
        icons.recycle();
        return records;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    /** 1 is the front of a card, 2 the back. */
    public int getCardSide() {
        return cardSide;
    }

    public void setCardSide(int cardSide) {
        this.cardSide = cardSide;
    }

    /** The card side as it is submitted with a result. */
    public String getSide() {
        return String.valueOf(cardSide);
    }

    public void setImageSource(int imageSource) {
        this.imageSource = imageSource;
    }

    /** [0] the source language, [1] the target, as chosen in the language dialog. */
    public String[] getTranslateLangs() {
        return translateLangs;
    }

    public void setTranslateLangs(String from, String to) {
        translateLangs = new String[]{from, to};
    }

    public String getChannel() {
        return ManifestReader.getMetaDataString(context, "CHANNEL");
    }

    public String getTitle() {
        return context.getString(R.string.app_name);
    }

    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public String getTCode() {
        return tCode;
    }

    public void setTCode(String tCode) {
        this.tCode = tCode;
        save();
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUid() {
        return uid;
    }

    public boolean isLogin() {
        return StringUtils.isNotEmpty(uid);
    }

    /** Unlocked for a paid user, or while a subscription has not expired. */
    public boolean isUnlocked() {
        return 1 == vip || (0 == isSubExpire && subExpire > System.currentTimeMillis() / 1000);
    }

    /**
     * Asks WeChat for an authorisation code. WeChat answers WXEntryActivity, which hands the code
     * to the backend through loginResultCallback; callback then learns the outcome.
     */
    public void login(ApiCallback callback) {
        loginCallback = callback;
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXConfig.getInstance().getAppId(), true);
        api.registerApp(WXConfig.getInstance().getAppId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_" + System.currentTimeMillis();
        if (!api.sendReq(req)) {
            loginCallback = null;
            UiUtil.showToast(context, context.getString(R.string.text_wechat_not_installed));
            callback.onError(new IllegalStateException("WeChat is not installed"), false);
            callback.onFinished();
        }
    }

    /** Keeps the uid of an r 0 answer to the WeChat sign-in, then tells the login caller. */
    public ApiCallback loginResultCallback() {
        final ApiCallback callback = loginCallback;
        loginCallback = null;
        return new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (0 == json.getInt("r")) {
                        uid = json.getString("uid");
                        save();
                        if (null != callback) {
                            callback.onSuccess(result);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback) {
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != callback) {
                    callback.onCancelled(cex);
                }
            }

            @Override
            public void onFinished() {
                if (null != callback) {
                    callback.onFinished();
                }
            }
        };
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /** Comma list of the allowed ways to pay: 1 Alipay, 2 WeChat pay, 3 WeChat mini program. */
    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
        save();
    }

    /** The offer as JSON: tt the term, mm the price, desc its text. */
    public String getBinfo() {
        return binfo;
    }

    public void setBinfo(String binfo) {
        this.binfo = binfo;
        save();
    }

    public void setBt(int bt) {
        this.bt = bt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    /** Unix seconds at which the subscription ends. */
    public void setSubExpire(int subExpire) {
        this.subExpire = subExpire;
    }

    public void setSubExpireStr(String subExpireStr) {
        this.subExpireStr = subExpireStr;
    }

    public void setIsSubExpire(int isSubExpire) {
        this.isSubExpire = isSubExpire;
    }

    public void setSubTypeVal(int subTypeVal) {
        this.subTypeVal = subTypeVal;
    }

    public void setSubTypeDesc(String subTypeDesc) {
        this.subTypeDesc = subTypeDesc;
    }
}
