package com.yb.loc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yb.loc.wxapi.WXConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The WeChat app's part in the tests: installed with WeChat's signature (the app's SDK calls check
 * it), it takes the app's requests and delivers its answers the way WeChat does.
 */
final class FakeWeChat {
    /** What the SDK asked WeChat's provider (it launches mini programs there): uri, then args. */
    static final List<String> queries = new ArrayList<>();

    public static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            queries.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void install() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.OrderUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        queries.clear();
        Robolectric.buildContentProvider(Provider.class).create("com.tencent.mm.sdk.comm.provider");
    }

    /** The extras of the next screen the app opened in WeChat, null when none; other screens are skipped. */
    static Bundle nextRequest() {
        Intent intent;
        while (null != (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())) {
            if (null != intent.getComponent() && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return intent.getExtras();
            }
        }
        return null;
    }

    /** WeChat hands resp to the app's entry screen, which it names <app package>.wxapi.<entry>. */
    static <T extends Activity> T answer(BaseResp resp, Class<T> entry) throws Exception {
        return answering(resp, entry).get();
    }

    /** As answer, with the entry screen's controller, for a test that ends the screen. */
    static <T extends Activity> ActivityController<T> answering(BaseResp resp, Class<T> entry) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName named = new ComponentName(app, app.getPackageName() + ".wxapi." + entry.getSimpleName());
        if (!entry.getName().equals(app.getPackageManager().getActivityInfo(named, 0).targetActivity)) {
            throw new AssertionError(named + " does not lead to " + entry.getName());
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + WXConfig.getInstance().getAppId();
        Intent intent = new Intent(app, entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        return Robolectric.buildActivity(entry, intent).setup();
    }
}
