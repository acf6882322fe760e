/*
 * Receives callbacks from the WeChat SDK through its intent, and ignores every request. A
 * mini-program return goes back to MainActivity. A successful sign-in sends the returned code and
 * state, with account details, to the server through wxLogin. Every response closes this activity.
 */
package com.yb.loc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cz.box.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.media.StringUtils;
import com.yb.loc.media.UiUtil;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI			wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK handle is kept so that onNewIntent can pass later intents to it; false turns off
		// signature checking.
		wxApi = WXAPIFactory.createWXAPI(this, WXConfig.getInstance().getAppId(), false);
		try {
			wxApi.handleIntent(getIntent(), this);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			default:
				return;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only the default branch exists, so responses are told apart by type and errCode inside
		// it.
		switch (baseResp.errCode) {
			default:
				// A mini-program launch response returns to MainActivity whatever the errCode.
				if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
					UiUtil.showToast(this, getString(R.string.text_return_from_xcx));
					if (StringUtils.isNotEmpty(((WXLaunchMiniProgram.Resp) baseResp).extMsg)) {
					}
					startActivity(new Intent(this, MainActivity.class));
					finish();
				} else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
					if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
						SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
						String code = authResp.code;
						String state = authResp.state;
						// A logged-in user is identified by uid; otherwise a non-empty t_code is
						// sent, and an empty one is left out.
						Map map = new HashMap<String, String>();
						if (AppConfig.getInstance().isLogin()) {
							map.put("uid", AppConfig.getInstance().getUid());
						} else {
							String ucode = AppConfig.getInstance().getTCode();
							if (StringUtils.isNotEmpty(ucode)) {
								map.put("t_code", ucode);
							}
						}
						map.put("code", code);
						map.put("state", state);
						map.put("channel", AppConfig.getInstance().getChannel());
						map.put("ua", AppConfig.getInstance().getUserAgent());
						// finish follows at once; the login outcome reaches the caller through
						// loginResultCallback, not through this activity.
						HttpApi.getInstance(this).wxLogin(map, AppConfig.getInstance().loginResultCallback());
						finish();
					} else {
						// Refused: the login caller still learns that the sign-in is over.
						AppConfig.getInstance().loginResultCallback().onFinished();
						finish();
					}
				} else {
					finish();
				}
				return;
		}
	}
}
