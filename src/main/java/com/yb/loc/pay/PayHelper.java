/*
 * Runs a PayTask payment for an order string and turns the outcome into UI feedback. startPay
 * hands the order to payV2 on a new thread because that call blocks until the payment flow ends.
 * The result map is posted as message 1 to messageHandler, which runs on the looper of the thread
 * that constructed PayHelper. There, status 9000 opens a countdown dialog that ends on
 * MainActivity, 6001 shows the cancel toast and any other status shows the failure toast.
 */
package com.yb.loc.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cz.box.R;
import com.yb.loc.media.StringUtils;
import com.yb.loc.media.UiUtil;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.view.CountDownDialog;
import com.yb.loc.view.CountDownProgress;

import java.util.Map;

public class PayHelper {

    private Activity activity = null;
    private String  orderInfo = "";
    private String orderSign = "";

    /**
     * act must stay usable until the result arrives, because the handler later uses it for
     * resources, the dialog, toasts and navigation.
     */
    public PayHelper(Activity act, String order, String sign) {
        activity = act;
        orderInfo = order;
        orderSign = sign;
    }

    public void startPay() {
        // When activity is null or StringUtils.isNotEmpty rejects orderInfo, no thread starts, so
        // no result message and no toast follow.
        if (activity != null && StringUtils.isNotEmpty(orderInfo)) {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    // 1 is the only code handleMessage acts on; obj carries the result map for
                    // PayResult to read.
                    msg.what = 1;
                    msg.obj = result;
                    messageHandler.sendMessage(msg);
                };
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialization, so it binds to
     * the Looper of the thread running the PayHelper constructor. PayHelper must therefore be
     * created on a looper thread, normally the UI thread, for the dialog and toasts to run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String tip = activity.getResources().getString(R.string.pay_tip_not_close);
                        // The countdown's finish and cancel paths do the same thing: dismiss the
                        // dialog, show the success toast, open MainActivity and finish the paying
                        // activity. A user who cancels the countdown still lands on the main
                        // screen.
                        CountDownDialog.show(activity, tip , new CountDownProgress.CountDownListener() {
                            @Override
                            public void onFinish() {
                                CountDownDialog.dismiss();
                                UiUtil.showToast(activity,activity.getString(R.string.pay_success));

                                Intent intent = new Intent(activity, MainActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                CountDownDialog.dismiss();
                                UiUtil.showToast(activity,activity.getString(R.string.pay_success));

                                Intent intent = new Intent(activity, MainActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            UiUtil.showToast(activity,activity.getString(R.string.pay_cancel));
                        } else {
                            UiUtil.showToast(activity,activity.getString(R.string.pay_fail));
                        }
                    }
                    break;
            }
        };
    };
}
