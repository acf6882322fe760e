/*
 * Builds the purchase screen from the offer JSON kept in AppConfig, with desc, mm as the price and
 * tt as the term, and shows a button for each way that pay_type lists. A tap checks sign-in, shows
 * a progress dialog and asks HttpApi for an order of the chosen kind. An answer with r 0 goes to
 * Alipay through PayHelper, or to WeChat as an app payment or a mini program launch; any other
 * answer or an error shows pay_fail. The progress dialog closes in onFinished whatever the
 * outcome.
 */
package com.yb.loc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cz.box.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.media.UiUtil;
import com.yb.loc.net.ApiCallback;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.pay.PayHelper;
import com.yb.loc.view.CustomProgressDialog;
import com.yb.loc.wxapi.WXConfig;

import org.json.JSONObject;
import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * The offer that unlocks the app, with a button for each way of paying that the backend allows
 * (pay_type: 1 Alipay, 2 WeChat pay, 3 WeChat mini program). The backend's answer to the order is
 * handed on to the payer; only the backend unlocks the app.
 */
public class BuyActivity extends Activity {
    /**
     * The parsed offer, or an empty object when binfo is missing or not JSON, so optString then
     * yields empty text rather than throwing.
     */
    private JSONObject offer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy);
        findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.text_buy_title));
        try {
            offer = new JSONObject(AppConfig.getInstance().getBinfo());
        } catch (Exception e) {
            offer = new JSONObject();
        }
        ((TextView) findViewById(R.id.tv_buy_desc)).setText(offer.optString("desc"));
        ((TextView) findViewById(R.id.tv_buy_price)).setText(getString(R.string.text_buy_price) + offer.optString("mm"));
        bindPayButton(R.id.btn_pay_ali, "1");
        bindPayButton(R.id.btn_pay_wx, "2");
        bindPayButton(R.id.btn_pay_mini, "3");
        // pay_type comes with the signed-in user's state: signed out, no button shows to ask.
        if (!AppConfig.getInstance().isLogin()) {
            UiUtil.showToast(this, getString(R.string.text_login_first));
        }
        findViewById(R.id.tv_buy_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyActivity.this, WebActivity.class);
                intent.putExtra("title", getString(R.string.text_payment_agreement));
                intent.putExtra("url", HttpApi.getInstance(BuyActivity.this).paymentUrl);
                startActivity(intent);
            }
        });
    }

    private void bindPayButton(int id, final String way) {
        View button = findViewById(id);
        // contains is a substring test on the comma list, so "1,2" shows Alipay and WeChat pay and
        // hides the mini program.
        button.setVisibility(AppConfig.getInstance().getPayType().contains(way) ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(way);
            }
        });
    }

    private void pay(final String way) {
        // pay_type is kept across launches, so buttons can still show for a signed-out user;
        // sign-in is therefore checked again at tap time.
        if (!AppConfig.getInstance().isLogin()) {
            UiUtil.showToast(this, getString(R.string.text_login_first));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppConfig.getInstance().getUid());
        params.put("os", "android");
        // tt and mm are sent back as the offer gave them, and are empty strings if the offer
        // lacked them.
        params.put("tt", offer.optString("tt"));
        params.put("mm", offer.optString("mm"));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only r 0 counts as an order. A missing r, or any field that startPay cannot
                    // find, throws into the catch and shows the same pay_fail toast.
                    if (0 == json.getInt("r")) {
                        startPay(way, json);
                    } else {
                        UiUtil.showToast(BuyActivity.this, getString(R.string.pay_fail));
                    }
                } catch (Exception e) {
                    UiUtil.showToast(BuyActivity.this, getString(R.string.pay_fail));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UiUtil.showToast(BuyActivity.this, getString(R.string.pay_fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                CustomProgressDialog.dismiss();
            }
        };
        // Shown before the request starts; the callback's onFinished dismisses it.
        CustomProgressDialog.show(this);
        if ("1".equals(way)) {
            HttpApi.getInstance(this).requestAliPay(params, callback);
        } else if ("2".equals(way)) {
            HttpApi.getInstance(this).requestAppPay(params, callback);
        } else {
            // Any way other than 1 or 2 lands here; bindPayButton only passes 3.
            HttpApi.getInstance(this).requestMiniPay(params, callback);
        }
    }

    private void startPay(String way, JSONObject order) throws Exception {
        if ("1".equals(way)) {
            // Alipay needs only the order string and its sign from the answer; PayHelper starts
            // the payment from them.
            new PayHelper(this, order.getString("order"), order.getString("sign")).startPay();
            return;
        }
        // A WeChat client is created and registered with the app id from WXConfig on each payment.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXConfig.getInstance().getAppId(), true);
        api.registerApp(WXConfig.getInstance().getAppId());
        if ("2".equals(way)) {
            // Each field of the order answer maps one to one onto WeChat's PayReq; getString
            // throws if any is missing, and pay's catch turns that into pay_fail.
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            api.sendReq(req);
        } else {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = order.getString("username");
            req.path = order.getString("path");
            // The mini program type is read as an int; a missing or non-numeric value throws into
            // pay's catch.
            req.miniprogramType = order.getInt("type");
            api.sendReq(req);
        }
    }
}
