/*
 * Runs purchases end to end against StandIn and FakeWeChat. It signs in, opens the buy screen from
 * the my page, and checks the order each pay button stores and what it hands on. It also checks
 * how the WeChat entry screens react to pay and mini-program answers. A last test covers the push
 * service keeping its client id and following the subscription flag in a payload. Orders and
 * answers arrive asynchronously, so the checks wait with idleUntil.
 */
package com.yb.loc;

import static com.yb.loc.MyFragmentTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cz.box.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yb.loc.getui.GetuiIntentService;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.standin.StandIn;
import com.yb.loc.ui.BuyActivity;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.ui.WebActivity;
import com.yb.loc.wxapi.WXConfig;
import com.yb.loc.wxapi.WXEntryActivity;
import com.yb.loc.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class BuyActivityTest extends AppTest {

    /**
     * The click only records the start intent. The buy screen is then built from that intent,
     * because Robolectric does not launch the activities the app starts.
     */
    private static BuyActivity openBuy(MainActivity activity) {
        activity.findViewById(R.id.tv_my_lock).performClick();
        return Robolectric.buildActivity(BuyActivity.class, nextStarted(BuyActivity.class)).setup().get();
    }

    private static String text(BuyActivity buy, int id) {
        return ((TextView) buy.findViewById(id)).getText().toString();
    }

    /** The last order the stand-in holds for uid, once it holds count of them. */
    private static Map<String, Object> order(final String uid, final int count) throws Exception {
        // Waits until exactly count orders exist for uid and returns the newest, so each click's
        // order is found by its position in the sequence.
        idleUntil(() -> count == StandIn.stored("orders", uid).size());
        return StandIn.stored("orders", uid).get(count - 1);
    }

    @Test
    public void postsTheOrderAndHandsItToThePayer() throws Exception {
        MainActivity activity = MyFragmentTest.openMyPage();
        BuyActivity buy = openBuy(activity);
        // Opened before signing in, the screen shows a toast and keeps the Alipay button gone.
        assertEquals("请先在“我的”页面登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, buy.findViewById(R.id.btn_pay_ali).getVisibility());

        // FakeWeChat is installed before sign-in and before the second buy screen opens. After
        // both, all three pay buttons are visible.
        FakeWeChat.install();
        String uid = MyFragmentTest.signIn(activity, 0);
        buy = openBuy(activity);
        assertEquals("年度会员 19.90 元，一年内解锁全部识别功能", text(buy, R.id.tv_buy_desc));
        assertEquals("价格：¥19.90", text(buy, R.id.tv_buy_price));
        for (int id : new int[]{R.id.btn_pay_ali, R.id.btn_pay_wx, R.id.btn_pay_mini}) {
            assertEquals(View.VISIBLE, buy.findViewById(id).getVisibility());
        }
        buy.findViewById(R.id.tv_buy_agreement).performClick();
        // The agreement link opens WebActivity on HttpApi's paymentUrl.
        assertEquals(HttpApi.getInstance(buy).paymentUrl, nextStarted(WebActivity.class).getStringExtra("url"));

        buy.findViewById(R.id.btn_pay_wx).performClick();
        Map<String, Object> order = order(uid, 1);
        // One string compares four order fields at once: way wxpay, tt 1, amount 19.90 and os
        // android.
        assertEquals("wxpay 1 19.90 android", order.get("way") + " " + order.get("tt") + " " + order.get("mm") + " " + order.get("os"));
        final Bundle[] request = new Bundle[1];
        // The assignment inside the lambda keeps the found request, because nextRequest consumes
        // the started intents it reads.
        idleUntil(() -> null != (request[0] = FakeWeChat.nextRequest()));
        // The prepay id handed to WeChat starts with "wx" followed by the order id stored for this
        // order.
        assertTrue(request[0].getString("_wxapi_payreq_prepayid").startsWith("wx" + order.get("id")));
        assertEquals("Sign=WXPay", request[0].getString("_wxapi_payreq_packagevalue"));

        buy.findViewById(R.id.btn_pay_mini).performClick();
        order = order(uid, 2);
        assertEquals("mini", order.get("way"));
        // Provider records a query as the uri's last segment followed by its args. This is the
        // form expected for the mini-program launch whose path ends with the second order's id.
        final String launch = "launchWXMiniprogram [" + WXConfig.getInstance().getAppId() + ", gh_3b9e0c7d21f4, pages/pay/index?order="
                + order.get("id") + ", 0, ]";
        idleUntil(() -> FakeWeChat.queries.contains(launch));

        // Alipay answers unpaid here
        ShadowToast.reset();
        // The Alipay order is the third one; the test expects a failure toast and no unlock.
        buy.findViewById(R.id.btn_pay_ali).performClick();
        assertEquals("alipay", order(uid, 3).get("way"));
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.getInstance().isUnlocked());
    }

    @Test
    public void weChatPayAnswersAndTheCountdownToTheStart() throws Exception {
        // Codes -2 and -1 match the two toasts in order, and each answer finishes its entry screen
        // at once.
        int[] codes = {-2, -1};
        String[] toasts = {"支付已取消", "支付失败"};
        for (int i = 0; i < codes.length; i++) {
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            assertTrue(FakeWeChat.answer(resp, WXPayEntryActivity.class).isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        PayResp paid = new PayResp();
        paid.errCode = 0;
        ShadowChoreographer.setPaused(true); // frames follow the clock: the countdown takes its 3 s
        WXPayEntryActivity entry = FakeWeChat.answer(paid, WXPayEntryActivity.class);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        assertEquals("正在确认支付结果，请勿关闭页面", ((TextView) countdown.findViewById(R.id.countDownMsg)).getText().toString());
        // 25 steps of 100 ms reach 2.5 s, and the screen must still be open. The next 10 steps
        // pass 3 s, by which point the countdown has closed, the success toast is shown and
        // MainActivity is started.
        for (int ms = 0; ms < 2500; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(entry.isFinishing());
        for (int ms = 0; ms < 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(countdown.isShowing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        nextStarted(MainActivity.class);
        assertTrue(entry.isFinishing());
        // isUnlocked stays false after a paid answer.
        assertFalse(AppConfig.getInstance().isUnlocked());

        // A payment screen gone before its countdown ends: the next screen's countdown is its own.
        FakeWeChat.answering(paid, WXPayEntryActivity.class).pause().stop().destroy();
        WXPayEntryActivity next = FakeWeChat.answer(paid, WXPayEntryActivity.class);
        countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        // The latest dialog's base context is the new entry screen, not the destroyed one.
        assertSame(next, ((ContextWrapper) countdown.getContext()).getBaseContext());
    }

    @Test
    public void returnsFromTheMiniProgramToTheStart() throws Exception {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // extMsg carries paid 1, yet the app stays locked after the return.
        resp.extMsg = "{\"paid\":1}";
        WXEntryActivity entry = FakeWeChat.answer(resp, WXEntryActivity.class);
        assertEquals("已从小程序返回", ShadowToast.getTextOfLatestToast());
        nextStarted(MainActivity.class);
        assertTrue(entry.isFinishing());
        assertFalse(AppConfig.getInstance().isUnlocked());
    }

    @Test
    public void pushKeepsTheClientIdAndTheSubscription() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first service the app started is the push registration. getServiceInfo throws if the
        // service is not declared, and then the service is run on that intent.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GetuiIntentService.class.getName(), registration.getComponent().getClassName());
        app.getPackageManager().getServiceInfo(registration.getComponent(), 0); // declared
        Robolectric.buildService(GetuiIntentService.class, registration).create().startCommand(0, 1);
        String clientId = registration.getStringExtra("clientid");
        assertTrue(clientId.length() > 0);
        // The client id from the registration intent must be stored under client_id in the
        // app_config preferences.
        assertEquals(clientId, app.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("client_id", null));

        // The expiry is a month ahead in Unix seconds, so only is_sub_expire changes between the
        // two rounds.
        long inAMonth = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        JSONObject payload = new JSONObject().put("sub_type", "month").put("sub_expire", inAMonth)
                .put("sub_expire_str", "下月").put("is_sub_expire", 0).put("sub_type_val", 30).put("sub_type_desc", "月度会员");
        // Round 0 sends is_sub_expire 0 and expects the app unlocked; round 1 sends 1 and expects
        // it locked again.
        for (int expired = 0; expired < 2; expired++) {
            payload.put("is_sub_expire", expired);
            // The payload goes in as UTF-8 bytes under the payload extra.
            Intent message = new Intent(app, GetuiIntentService.class).putExtra("payload", payload.toString().getBytes("UTF-8"));
            Robolectric.buildService(GetuiIntentService.class, message).create().startCommand(0, 1);
            assertEquals(0 == expired, AppConfig.getInstance().isUnlocked());
        }
    }
}
