/*
 * Handles payment results sent back by the WeChat SDK and ignores responses of any other type. A
 * cancelled or failed payment shows a toast and closes at once. A successful one shows a countdown
 * dialog the user cannot cancel. When the countdown ends or is cancelled, the dialog closes, a
 * toast is shown and MainActivity starts before this activity finishes.
 */
package com.yb.loc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cz.box.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.media.UiUtil;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.view.CountDownDialog;
import com.yb.loc.view.CountDownProgress;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI		wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, WXConfig.getInstance().getAppId());
		try {
			wxApi.handleIntent(getIntent(), this);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Later intents reach the same handler, so a result delivered again is handled again.
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only a payment response is handled; responses of other types are ignored.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					UiUtil.showToast(this, getString(R.string.pay_cancel));
					finish();
					break;
				// On success the activity stays until the countdown ends or is cancelled.
				case BaseResp.ErrCode.ERR_OK: {
					PayResp resp = (PayResp) baseResp;
					// Show a countdown before returning to the main screen
					CountDownProgress.CountDownListener listener = new CountDownProgress.CountDownListener() {
						
						@Override
						public void onFinish() {
							CountDownDialog.dismiss();
							UiUtil.showToast(WXPayEntryActivity.this,	getString(R.string.pay_success));
							Intent intent = new Intent(WXPayEntryActivity.this,MainActivity.class);
							startActivity(intent);
							finish();
						}
						
						@Override
						public void onCancel() {
							CountDownDialog.dismiss();
							UiUtil.showToast(WXPayEntryActivity.this,	getString(R.string.pay_success));
							Intent intent = new Intent(WXPayEntryActivity.this,MainActivity.class);
							startActivity(intent);
							finish();
						}
					};
					// Because this activity is passed as the context, CountDownDialog closes a
					// dialog left from another screen before it shows its own.
					CountDownDialog.show(WXPayEntryActivity.this, getResources().getString(R.string.pay_tip_not_close), listener);
					break;
				}
				// Any other errCode, such as a general or auth error, is treated as a failed
				// payment.
				default:
					UiUtil.showToast(this, getString(R.string.pay_fail));
					finish();
			}

		}
	}
}
