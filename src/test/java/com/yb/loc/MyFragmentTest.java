/*
 * Drives the my page of MainActivity through sign-in, VIP state, sharing, the about screen and
 * upgrades. signIn taps the login row and reads the request the app sent to FakeWeChat. It then
 * answers that request through WXEntryActivity and waits for the VIP state. StandIn is the backend
 * the app talks to, and the tests change its state with markPaid and release. The AppConfig
 * singleton holds the uid, login flag, unlock state and purchase info the asserts read.
 * nextStarted pops the activity-start queue in order, so each call consumes the starts before the
 * one it returns.
 */
package com.yb.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cz.box.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.yb.loc.media.UpgradeManager;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.standin.StandIn;
import com.yb.loc.ui.AboutUsActivity;
import com.yb.loc.ui.BuyActivity;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.ui.WebActivity;
import com.yb.loc.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MyFragmentTest extends AppTest {

    /**
     * Builds and resumes a fresh MainActivity and switches to the my tab. It then idles the looper
     * so the page's views are in place before tests read them.
     */
    static MainActivity openMyPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_main_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the login row and lets WeChat answer with errCode; null, or the uid once the VIP state is loaded. */
    static String signIn(MainActivity activity, int errCode) throws Exception {
        activity.findViewById(R.id.ll_my_login_sec).performClick();
        // Reads the auth request the app handed to FakeWeChat. Its state is echoed back in the
        // answer, as a reply to that request would carry it.
        Bundle request = FakeWeChat.nextRequest();
        assertEquals("snsapi_userinfo", request.getString("_wxapi_sendauth_req_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // nanoTime makes each code differ from those used in earlier calls in the same run.
        resp.code = "code-" + System.nanoTime();
        resp.state = request.getString("_wxapi_sendauth_req_state");
        // Delivering the answer through WXEntryActivity must leave that activity finishing.
        assertTrue(FakeWeChat.answer(resp, WXEntryActivity.class).isFinishing());
        if (0 != errCode) {
            return null;
        }
        // With errCode 0, the uid is read only once getPayType is non-empty, which these tests
        // take as the sign that the VIP state has loaded.
        idleUntil(() -> AppConfig.getInstance().getPayType().length() > 0);
        return AppConfig.getInstance().getUid();
    }

    /** The next screen the app opened, skipping others; asserts it is cls. */
    static Intent nextStarted(Class<?> cls) {
        Intent intent;
        // Pops started intents in order and discards those for other classes, so the match and
        // every start before it are consumed. If nothing matches, the queue ends empty and the
        // AssertionError is thrown.
        while (null != (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())) {
            if (null != intent.getComponent() && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not opened");
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int head(MainActivity activity) {
        // Returns the resource id the avatar drawable was created from, so tests can compare it
        // with mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_my_head)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signsInThroughWeChatAndKeepsTheUid() throws Exception {
        MainActivity activity = openMyPage();
        assertEquals("点击登录", text(activity, R.id.tv_my_login));
        assertEquals("登录后享受更多服务", text(activity, R.id.tv_my_login_text));
        assertEquals(R.mipmap.ic_my_none, head(activity));
        assertEquals("功能未解锁", text(activity, R.id.tv_my_lock_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_my_lock).getVisibility());
        // Before FakeWeChat.install, the login tap only toasts that WeChat is missing, and the
        // latest dialog is not showing.
        activity.findViewById(R.id.ll_my_login_sec).performClick();
        assertEquals("未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        FakeWeChat.install();

        // refused in WeChat: nobody signs in and the waiting dialog closes
        assertEquals(null, signIn(activity, BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertFalse(AppConfig.getInstance().isLogin());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("点击登录", text(activity, R.id.tv_my_login));

        // ERR_OK signs in; the login texts switch and the UID line carries the uid signIn
        // returned.
        String uid = signIn(activity, BaseResp.ErrCode.ERR_OK);
        assertTrue(uid.length() > 0);
        assertEquals("您已登录", text(activity, R.id.tv_my_login));
        assertEquals("UID: " + uid, text(activity, R.id.tv_my_login_text));
        assertEquals(R.mipmap.ic_my_login, head(activity));
        // Initialising AppConfig again from the activity must still yield the same uid.
        AppConfig.init(activity);
        assertEquals(uid, AppConfig.getInstance().getUid());
    }

    @Test
    public void showsTheVipStateTheBackendAnswers() throws Exception {
        MainActivity activity = openMyPage();
        FakeWeChat.install();
        String uid = signIn(activity, BaseResp.ErrCode.ERR_OK);
        // vip 0: locked, the offer kept, the lock button opens the purchase
        assertEquals(View.GONE, activity.findViewById(R.id.iv_my_vip).getVisibility());
        assertEquals("功能未解锁", text(activity, R.id.tv_my_lock_title));
        assertFalse(AppConfig.getInstance().isUnlocked());
        // With vip 0, the offer stays in AppConfig's binfo JSON, whose mm field is 19.90.
        assertEquals("19.90", new JSONObject(AppConfig.getInstance().getBinfo()).getString("mm"));
        activity.findViewById(R.id.tv_my_lock).performClick();
        nextStarted(BuyActivity.class);

        // paid at the backend: the my page, shown again, unlocks
        assertTrue(StandIn.markPaid(uid));
        activity.findViewById(R.id.tv_main_scene).performClick();
        activity.findViewById(R.id.tv_main_my).performClick();
        final View lock = activity.findViewById(R.id.tv_my_lock);
        idleUntil(() -> View.GONE == lock.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_my_vip).getVisibility());
        assertEquals("功能已解锁", text(activity, R.id.tv_my_lock_title));
        // Only the start of the expiry text is fixed; the date after it depends on when the test
        // runs.
        assertTrue(text(activity, R.id.tv_my_lock_text).startsWith("有效期：有效期至 20"));
        assertTrue(AppConfig.getInstance().isUnlocked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesTheTextAndThePosterToWeChat() throws Exception {
        MainActivity activity = openMyPage();
        FakeWeChat.install();
        activity.findViewById(R.id.rl_my_share).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] buttons = {R.id.qb_share_pop_wechat, R.id.qb_share_pop_circle};
        // Scene 0 is the qb_share_pop_wechat button and scene 1 the qb_share_pop_circle one. Each
        // tap must send a request whose scene extra equals the loop index.
        for (int scene = 0; scene < 2; scene++) {
            // Emptying the clipboard first shows that each tap copies the share text again.
            clipboard.setText("");
            pop.findViewById(buttons[scene]).performClick();
            final Bundle[] request = new Bundle[1];
            // The one-element array lets the lambda keep the request it polled, because a lambda
            // cannot assign the local variable.
            idleUntil(() -> null != (request[0] = FakeWeChat.nextRequest()));
            assertEquals(scene, request[0].getInt("_wxapi_sendmessagetowx_req_scene"));
            assertTrue(clipboard.getText().toString().endsWith(" https://service.example/s/guest"));
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
            // The media object's image data must decode to a 540 by 860 poster, and a thumbnail
            // must travel with it.
            WXMediaMessage message = WXMediaMessage.Builder.fromBundle(request[0]);
            byte[] image = ((WXImageObject) message.mediaObject).imageData;
            Bitmap poster = BitmapFactory.decodeByteArray(image, 0, image.length);
            assertEquals(540, poster.getWidth());
            assertEquals(860, poster.getHeight());
            assertNotNull(message.thumbData);
        }
        // Sharing leaves the pop open; only the cancel button closes it.
        assertTrue(pop.isShowing());
        pop.findViewById(R.id.qb_share_pop_cancel).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void aboutShowsTheVersionAndThePagesAndChecksByHand() throws Exception {
        MainActivity activity = openMyPage();
        activity.findViewById(R.id.rl_my_about_us).performClick();
        // The intent the my page started is passed to buildActivity, so AboutUsActivity gets the
        // same extras.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, nextStarted(AboutUsActivity.class)).setup().get();
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        // The agreement and privacy rows must open WebActivity on HttpApi's own URLs, with the
        // agreement page titled.
        HttpApi api = HttpApi.getInstance(about);
        about.findViewById(R.id.tv_about_agreement).performClick();
        Intent page = nextStarted(WebActivity.class);
        assertEquals("用户协议", page.getStringExtra("title"));
        assertEquals(api.userAgreementUrl, page.getStringExtra("url"));
        about.findViewById(R.id.tv_about_privacy).performClick();
        assertEquals(api.privacyUrl, nextStarted(WebActivity.class).getStringExtra("url"));

        about.findViewById(R.id.tv_about_upgrade).performClick();
        // With no newer release at StandIn, the manual check ends with the already-latest toast.
        idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void upgradeDownloadsTheApkForTheInstaller() throws Exception {
        // StandIn announces version 2 of the package with its notes, so a fresh MainActivity
        // offers an upgrade. The finally block puts version 1 back so later tests see no update.
        StandIn.release("com.cz.box", 2, "修复了识别的问题");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The upgrade dialog comes some time after startup, so the test polls until one
            // exists.
            idleUntil(() -> null != ShadowDialog.getLatestDialog());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("修复了识别的问题", ((TextView) dialog.findViewById(R.id.upgrade_dlg_message)).getText().toString());
            dialog.findViewById(R.id.upgrade_dlg_positive).performClick();
            assertFalse(dialog.isShowing());
            final Intent[] install = new Intent[1];
            // Other starts are skipped until an ACTION_VIEW intent appears; that intent hands the
            // downloaded apk to the installer.
            idleUntil(() -> null != (install[0] = shadowOf(activity).getNextStartedActivity())
                    && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The apk is named package-version.apk, here com.cz.box-2.apk, in the external files
            // dir and exposed through the fileprovider authority. The file must not be empty.
            assertEquals("content://com.cz.box.fileprovider/files/com.cz.box-2.apk", install[0].getData().toString());
            assertTrue(new File(activity.getExternalFilesDir(null), "com.cz.box-2.apk").length() > 0);

            // a path that is no apk opens as a page
            UpgradeManager.downloadUpgrade(activity, "https://service.example/s/upgrade");
            assertEquals("https://service.example/s/upgrade", nextStarted(WebActivity.class).getStringExtra("url"));
        } finally {
            StandIn.release("com.cz.box", 1, "");
        }
    }
}
