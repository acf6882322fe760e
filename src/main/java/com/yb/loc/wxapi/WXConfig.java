package com.yb.loc.wxapi;

/**
 * The app's registration with WeChat's open platform.
 */
public class WXConfig {
    private static WXConfig instance;

    public static WXConfig getInstance() {
        if (null == instance) {
            instance = new WXConfig();
        }
        return instance;
    }

    public String getAppId() {
        return "YOUR_WX_APP_ID";
    }
}
