/*
 * Sets up process-wide services when the app starts: xUtils first, then the kept app state in
 * AppConfig, then the push client with GetuiIntentService as the receiver of its messages.
 */
package com.yb.loc;

import android.app.Application;

import com.igexin.sdk.PushManager;
import com.yb.loc.getui.GetuiIntentService;
import com.yb.loc.net.AppConfig;

import org.xutils.x;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        AppConfig.init(this);
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
    }
}
