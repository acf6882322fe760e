/*
 * Shows the account page: a header with the login state, a VIP/lock panel, and rows that open
 * sharing, about and scan-record screens. onCreateView inflates the layout once and keeps it in
 * rootView. initViews looks up the views in that tree and wires the listeners; it runs only from
 * onHiddenChanged, when the fragment becomes visible. The login flag in AppConfig picks either the
 * guest state or loadVipStatus, and the guest login row also ends in loadVipStatus. loadVipStatus
 * fetches the user's info by uid, writes the returned fields into the AppConfig singleton and
 * switches the panel between unlocked and locked.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cz.box.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.yb.loc.media.DebugUtils;
import com.yb.loc.media.StringUtils;
import com.yb.loc.media.WeChatShare;
import com.yb.loc.net.ApiCallback;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends Fragment {
    /**
     * Inflated once and kept across onCreateView calls, so every view field below is looked up in
     * this same tree.
     */
    private View rootView;

    /**
     * Header views; initViews sets them to the guest state, and loadVipStatus sets them to the
     * logged-in state.
     */
    private ImageView headImage;
    private LinearLayout loginSection;
    private TextView loginText;
    private TextView uidText;

    /**
     * VIP/lock panel views. vipInfoLayout is hidden both in the guest state and after a successful
     * user-info fetch, while vipIcon and lockButton switch visibility with the vip value.
     */
    private RelativeLayout vipInfoLayout;
    private ImageView vipIcon;
    private TextView lockTitle;
    private TextView lockText;
    private TextView lockButton;

    /**
     * Menu rows whose click listeners are set in initViews.
     */
    private RelativeLayout shareLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout recordLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If we already have a View, detach it from its parent
        if (null == rootView) {
            // Inflated with attachToRoot false, because the container attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.fragment_main_my, container, false);
        }
        // A view can have only one parent, so a rootView still attached from an earlier call is
        // removed before it is returned; otherwise adding it to the new container throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Looks up every view in rootView and sets all listeners, so rootView must already be inflated
     * by onCreateView. It runs each time the fragment is unhidden, and each run replaces the
     * earlier listeners because a view keeps only one click listener.
     */
    private void initViews() {
        headImage = (ImageView) rootView.findViewById(R.id.iv_my_head);
        loginSection = (LinearLayout) rootView.findViewById(R.id.ll_my_login_sec);
        loginText = (TextView) rootView.findViewById(R.id.tv_my_login);
        uidText = (TextView) rootView.findViewById(R.id.tv_my_login_text);

        vipInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vip_info);
        vipIcon = (ImageView) rootView.findViewById(R.id.iv_my_vip);
        lockTitle = (TextView) rootView.findViewById(R.id.tv_my_lock_title);
        lockText = (TextView) rootView.findViewById(R.id.tv_my_lock_text);
        lockButton = (TextView) rootView.findViewById(R.id.tv_my_lock);
        // The unlock button opens the purchase screen; loadVipStatus hides it when vip is 1.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BuyActivity.class);
                startActivity(intent);
            }
        });

        shareLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_share);
        aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_about_us);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_record);

        // A logged-in user goes straight to the user-info fetch; otherwise the guest state is
        // shown and the login row becomes clickable.
        if (AppConfig.getInstance().isLogin()) {
            loadVipStatus();
        } else {
            headImage.setImageResource(R.mipmap.ic_my_none);
            loginText.setText(getString(R.string.text_click_login));
            uidText.setText(getString(R.string.text_login_more_service));
            // Tapping the guest row shows the progress dialog, logs in through AppConfig and, on
            // success, loads the VIP status. loadVipStatus then removes this listener, so the row
            // does nothing once the user is logged in.
            loginSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomProgressDialog.show(getContext());
                    AppConfig.getInstance().login(new ApiCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Only success leads to the status fetch; an error or a cancel leaves
                            // the guest state as it is.
                            loadVipStatus();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            // Called after success, error or cancel, so the progress dialog opened
                            // for the login is closed in each case.
                            CustomProgressDialog.dismiss();
                        }
                    });
                }
            });
            // Guest state: the lock panel shows the locked texts with the unlock button visible.
            vipInfoLayout.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            lockTitle.setText(getString(R.string.text_no_lock_function));
            lockText.setText(getString(R.string.text_unlock_more_function));
            lockButton.setVisibility(View.VISIBLE);
        }

        // 点击"分享"
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and layout are built on each tap of the share row. The view is
                // inflated without a parent, hence the null root.
                View shareView = LayoutInflater.from(getContext()).inflate(R.layout.yb_share_pop, null);
                final Dialog dialog = new Dialog(getContext());

                // 朋友
                Button qb_share_pop_friend = (Button) shareView.findViewById(R.id.qb_share_pop_wechat);
                qb_share_pop_friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomProgressDialog.show(getContext());
                        // The share-content request is sent with an empty parameter map.
                        HashMap<String, String> map = new HashMap<>();
                        HttpApi.getInstance(getContext()).requestShopOcr(map, new ApiCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // Only a non-empty body whose "r" is 0 is used. The text is
                                    // copied first, so if "sposter" is missing, getString throws
                                    // after the copy, the catch swallows it, and no image is
                                    // shared.
                                    if (StringUtils.isNotEmpty(result)) {
                                        JSONObject json = new JSONObject(result);
                                        if (json.has("r") && json.getInt("r") == 0) {
                                            String text = json.getString("stext");
                                            // Puts the server's share text on the clipboard and
                                            // passes the success message string; the poster is
                                            // shared separately below.
                                            DebugUtils.copyText(getContext(), text, getString(R.string.text_copy_success));

                                            // "sposter" is passed to WeChatShare.shareImage as a
                                            // string, together with the scene constant.
                                            String image = json.getString("sposter");
                                            WeChatShare share = new WeChatShare(getActivity());
                                            // This button shares to a chat and the moments button
                                            // below to the timeline. Everything else in the two
                                            // handlers is the same.
                                            share.shareImage(SendMessageToWX.Req.WXSceneSession, image);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {
                                // Closes the progress dialog whatever the outcome of the request.
                                CustomProgressDialog.dismiss();
                            }
                        });
                    }
                });

                // 朋友圈
                Button qb_share_pop_circle = (Button) shareView.findViewById(R.id.qb_share_pop_circle);
                qb_share_pop_circle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomProgressDialog.show(getContext());
                        HashMap<String, String> map = new HashMap<>();
                        HttpApi.getInstance(getContext()).requestShopOcr(map, new ApiCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    if (StringUtils.isNotEmpty(result)) {
                                        JSONObject json = new JSONObject(result);
                                        if (json.has("r") && json.getInt("r") == 0) {
                                            String text = json.getString("stext");
                                            DebugUtils.copyText(getContext(), text, getString(R.string.text_copy_success));

                                            String image = json.getString("sposter");
                                            WeChatShare share = new WeChatShare(getActivity());
                                            share.shareImage(SendMessageToWX.Req.WXSceneTimeline, image);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {
                                CustomProgressDialog.dismiss();
                            }
                        });
                    }
                });

                // 取消
                Button qb_share_pop_cancel = (Button) shareView.findViewById(R.id.qb_share_pop_cancel);
                qb_share_pop_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing only closes the dialog, and any exception that dismiss throws
                        // is ignored.
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                // The content is set first. The window is then made transparent and sized to fill
                // the screen.
                dialog.setContentView(shareView);

                android.view.Window window = dialog.getWindow();
                if (window != null) {
                    // The transparent window background lets the layout's own background show.
                    // MATCH_PARENT in both directions makes the dialog cover the screen instead of
                    // taking the default dialog size.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(attrs);
                    window.setGravity(Gravity.CENTER);
                }

                // The back key closes the dialog but a touch outside does not, so it closes only
                // through back or the cancel button.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        });

        // 关于我们
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        // 扫描记录
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scan-record list, which reads its records from AppConfig.
                Intent intent = new Intent(getContext(), RecordActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Puts the header into the logged-in state, then fetches the user's info for the stored uid
     * and applies it in the request callback. It is called both from initViews and after a
     * successful login.
     */
    private void loadVipStatus() {
        // Removing the listener keeps a logged-in user from starting another login.
        loginSection.setOnClickListener(null);
        headImage.setImageResource(R.mipmap.ic_my_login);
        loginText.setText(getString(R.string.text_you_login));
        // Shows the uid from AppConfig; for example, uid 123 gives "UID: 123".
        uidText.setText("UID: " + AppConfig.getInstance().getUid());

        CustomProgressDialog.show(getContext());
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppConfig.getInstance().getUid());
        HttpApi.getInstance(getContext()).fetchUserInfo(params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // Any parse failure throws and is swallowed, including a missing required key such
                // as "pay_type", "vip" or "service". Fields already stored in AppConfig and views
                // already changed before that point stay as they are.
                try {
                    if (StringUtils.isNotEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Only r equal to 0 counts as success; any other r, or no r at all, leaves
                        // both the UI and AppConfig untouched.
                        if (json.has("r") && json.getInt("r") == 0){
                            String payType = json.getString("pay_type");
                            AppConfig.getInstance().setPayType(payType);
                            // "bt" and "rt" are optional and stored only when present.
                            if (json.has("bt")) {
                                AppConfig.getInstance().setBt(json.getInt("bt"));
                            }
                            if (json.has("rt")) {
                                AppConfig.getInstance().setRt(json.getInt("rt"));
                            }
                            vipInfoLayout.setVisibility(View.GONE);

                            // Only vip 1 and vip 0 are handled; any other value leaves the panel
                            // as it was and does not store vip. For example, vip 1 with service
                            // "x" shows the VIP icon, the unlocked title and the invalid-title
                            // text followed by "x", and hides the unlock button.
                            int vip = json.getInt("vip");
                            // 1 已支付
                            if (1 == vip) {
                                AppConfig.getInstance().setVip(vip);
                                String service = json.getString("service");
                                vipIcon.setVisibility(View.VISIBLE);
                                lockTitle.setText(getString(R.string.text_function_already_unlock));
                                lockText.setText(getString(R.string.text_invalid_title) + service);
                                lockButton.setVisibility(View.GONE);
                            } else if (vip == 0){
                                AppConfig.getInstance().setVip(vip);
                                vipIcon.setVisibility(View.GONE);
                                lockTitle.setText(getString(R.string.text_no_lock_function));
                                lockText.setText(getString(R.string.text_unlock_more_function));
                                lockButton.setVisibility(View.VISIBLE);

                                // Subscription data is read only when both sub_type and sub_expire
                                // are present. sub_expire_str and is_sub_expire are then required:
                                // if either is missing, the getter throws after sub_type and
                                // sub_expire have already been stored.
                                if(json.has("sub_type") && json.has("sub_expire")){
                                    String sub_type = json.getString("sub_type");
                                    int sub_expire = json.getInt("sub_expire");
                                    AppConfig.getInstance().setSubType(sub_type);
                                    AppConfig.getInstance().setSubExpire(sub_expire);

                                    String sub_expire_str = json.getString("sub_expire_str");
                                    AppConfig.getInstance().setSubExpireStr(sub_expire_str);
                                    int is_sub_expire = json.getInt("is_sub_expire");
                                    AppConfig.getInstance().setIsSubExpire(is_sub_expire);

                                    // The type value and its description are optional and are
                                    // stored only as a pair.
                                    if (json.has("sub_type_val") && json.has("sub_type_desc")) {
                                        int sub_type_val = json.getInt("sub_type_val");
                                        String sub_type_desc = json.getString("sub_type_desc");
                                        AppConfig.getInstance().setSubTypeVal(sub_type_val);
                                        AppConfig.getInstance().setSubTypeDesc(sub_type_desc);
                                    }
                                }

                                // binfo is stored only when it is present and non-empty, so an
                                // empty value keeps whatever AppConfig already holds.
                                if (json.has("binfo")) {
                                    String binfo = json.getString("binfo");
                                    if (StringUtils.isNotEmpty(binfo)) {
                                        AppConfig.getInstance().setBinfo(binfo);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Closes the progress dialog opened at the start of this method, whatever the
                // outcome.
                CustomProgressDialog.dismiss();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 初始化
        if (!hidden) {
            // View lookup and listener setup happen only here, each time the fragment becomes
            // visible. The page is therefore rebuilt on every show, including a new user-info
            // fetch when the user is logged in.
            initViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
