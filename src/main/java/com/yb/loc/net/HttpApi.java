/*
 * Builds and sends HTTP requests with the xUtils client: a set of POSTs to a backend rooted at
 * baseUrl, plus one GET to an external search host. HttpApi is a process-wide singleton that keeps
 * the first Context passed to getInstance. Each method builds a RequestParams for a fixed path,
 * copies chosen keys from the caller's map (or the uid from AppConfig) into the request, and
 * starts an asynchronous call, returning before any response arrives. The raw response string and
 * each lifecycle event go unchanged to the caller's ApiCallback when it is non-null; nothing is
 * parsed, checked or retried here.
 */
package com.yb.loc.net;

import android.content.Context;

import java.io.File;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.yb.loc.media.ManifestReader;
import com.yb.loc.media.UpgradeManager;

public class HttpApi {

    /**
     * Set once by the private constructor and read by fetchBaseInfo (manifest meta-data) and
     * checkFeature (version code). Because getInstance reuses the first instance, the first
     * caller's Context is the one held by the static singleton, and contexts passed later are
     * ignored.
     */
    private Context context = null;
    private static HttpApi instance = null;
    /**
     * Public and mutable, and the request methods read it on every call. The three page URLs below
     * are concatenated from its initial value when the instance is constructed, so assigning a new
     * baseUrl later redirects the requests but leaves those page URLs pointing at the old root.
     */
    public String baseUrl = "https://service.example";
    public String userAgreementUrl = baseUrl + "/protocol/ocr/user.html";
    public String privacyUrl = baseUrl + "/protocol/ocr/privacy.html";
    public String paymentUrl = baseUrl + "/protocol/ocr/payment.html";


    private HttpApi(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call, using that call's context; every later call returns
     * the same object and drops its context argument.
     */
    public static HttpApi getInstance(Context context) {
        if (instance == null) {
            instance = new HttpApi(context);
        }
        return instance;
    }

    /**
     * Posts to /yb/binfo/ with an empty body. The only input is the channel value that
     * ManifestReader reads from the CHANNEL meta-data entry through the stored context.
     */
    public void fetchBaseInfo(final ApiCallback callback) {
        String strUrl = baseUrl + "/yb/binfo/";
        RequestParams params = new RequestParams(strUrl);
        // Sent as a header here, while every other method that carries a channel puts it in the
        // body.
        params.addHeader("channel", ManifestReader.getMetaDataString(this.context, "CHANNEL"));
        // Each of the four xUtils events is relayed one-to-one to the caller. The null check lets
        // a caller pass no callback and fire the request without observing it, and the same relay
        // is repeated in every method below.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // x.http().post returns a Cancelable handle that every method here discards, so
                // HttpApi offers no way to cancel a request. This relay still forwards any
                // cancellation xUtils reports.
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            // Relayed after the outcome event, so a caller can put cleanup in onFinished that must
            // run whether the request succeeded, failed or was cancelled.
            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Posts pkg, v, channel and os from the map to /yb/psinfo/. All four keys are read
     * unconditionally, so a map lacking one passes null to addBodyParameter instead of failing
     * here.
     */
    public void fetchPackageInfo(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/psinfo/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("pkg", paras.get("pkg"));
        params.addBodyParameter("v", paras.get("v"));
        params.addBodyParameter("channel", paras.get("channel"));
        params.addBodyParameter("os", paras.get("os"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Posts to /yb/fcheck/. fv, ft, channel and pkg come from the map, but v is always the
     * installed version code from UpgradeManager, so any v entry in the map is ignored. sch, mac
     * and ua are added only when their keys are present; containsKey is also true for a key mapped
     * to null, and that null is then passed on.
     */
    public void checkFeature(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/fcheck/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("fv", paras.get("fv"));
        params.addBodyParameter("ft", paras.get("ft"));
        if (paras.containsKey("sch")) {
            params.addBodyParameter("sch", paras.get("sch"));
        }
        params.addBodyParameter("channel", paras.get("channel"));
        params.addBodyParameter("v", String.valueOf(UpgradeManager.getVersionCode(context)));
        params.addBodyParameter("pkg", paras.get("pkg"));
        if (paras.containsKey("mac")) {
            params.addBodyParameter("mac", paras.get("mac"));
        }
        // ua is used twice: once as a body field and once as the User-Agent header of this
        // request.
        if (paras.containsKey("ua")) {
            params.addBodyParameter("ua", paras.get("ua"));
            params.addHeader("User-Agent", paras.get("ua"));
        }
        // No status or content check happens here; whatever string xUtils delivers goes to the
        // caller as is.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Posts to /yb/aliAppPay/ with uid, os, tt and mm always and pp only when its key is present.
     * requestAppPay and requestMiniPay build the same five fields and differ only in path, so the
     * field set is duplicated three times and a change to one method leaves the other two as they
     * are.
     */
    public void requestAliPay(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/aliAppPay/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("uid", paras.get("uid"));
        params.addBodyParameter("os", paras.get("os"));
        params.addBodyParameter("tt", paras.get("tt"));
        params.addBodyParameter("mm", paras.get("mm"));
        if (paras.containsKey("pp")) {
            params.addBodyParameter("pp", paras.get("pp"));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Same body as requestAliPay, posted to /yb/appPay/ instead.
     */
    public void requestAppPay(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/appPay/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("uid", paras.get("uid"));
        params.addBodyParameter("os", paras.get("os"));
        params.addBodyParameter("tt", paras.get("tt"));
        params.addBodyParameter("mm", paras.get("mm"));
        if (paras.containsKey("pp")) {
            params.addBodyParameter("pp", paras.get("pp"));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Same body again, posted to /yb/xcxPay/.
     */
    public void requestMiniPay(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/xcxPay/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("uid", paras.get("uid"));
        params.addBodyParameter("os", paras.get("os"));
        params.addBodyParameter("tt", paras.get("tt"));
        params.addBodyParameter("mm", paras.get("mm"));
        if (paras.containsKey("pp")) {
            params.addBodyParameter("pp", paras.get("pp"));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Sends only the uid entry of the map to /yb/mine/; every other entry is ignored, and the
     * reply comes back as the raw onSuccess string.
     */
    public void fetchUserInfo(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/mine/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("uid", paras.get("uid"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Posts to /yb/wxlogin/. uid and t_code are added only when present, while code, state,
     * channel and ua are always read, so an absent one becomes null. Unlike checkFeature, ua goes
     * only into the body here and leaves the User-Agent header alone.
     */
    public void wxLogin(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/wxlogin/";
        RequestParams params = new RequestParams(inUrl);
        if (paras.containsKey("uid")) {
            params.addBodyParameter("uid", paras.get("uid"));
        }
        if (paras.containsKey("t_code")) {
            params.addBodyParameter("t_code", paras.get("t_code"));
        }
        params.addBodyParameter("code", paras.get("code"));
        params.addBodyParameter("state", paras.get("state"));
        params.addBodyParameter("channel", paras.get("channel"));
        params.addBodyParameter("ua", paras.get("ua"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Ignores its paras argument entirely. The body holds only the uid from AppConfig, and only
     * while AppConfig reports a login, so a logged-out call posts an empty body to /yb/shocr/.
     */
    public void requestShopOcr(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/shocr/";
        RequestParams params = new RequestParams(inUrl);
        if (AppConfig.getInstance().isLogin()) {
            params.addBodyParameter("uid", AppConfig.getInstance().getUid());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Posts the same four keys as fetchPackageInfo but to /yb/chkupd/. The two methods share no
     * code, so a change to one's fields does not carry over to the other.
     */
    public void checkUpdate(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/chkupd/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("pkg", paras.get("pkg"));
        params.addBodyParameter("v", paras.get("v"));
        params.addBodyParameter("channel", paras.get("channel"));
        params.addBodyParameter("os", paras.get("os"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Uploads an image to /ocr/transocr/, the only backend path here outside /yb/. uid is added
     * while logged in, and from and to only when present. The image entry must hold a path: new
     * File throws NullPointerException for a null pathname, and that happens before any request is
     * sent.
     */
    public void translateOcr(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/ocr/transocr/";
        RequestParams params = new RequestParams(inUrl);
        if (AppConfig.getInstance().isLogin()) {
            params.addBodyParameter("uid", AppConfig.getInstance().getUid());
        }
        if (paras.containsKey("from")) {
            params.addBodyParameter("from", paras.get("from"));
        }
        if (paras.containsKey("to")) {
            params.addBodyParameter("to", paras.get("to"));
        }

        // Multipart encoding carries the File as a file part. The same path string also goes out
        // as the plain text field local_image.
        params.setMultipart(true);
        params.addBodyParameter("image", new File(paras.get("image")));
        params.addBodyParameter("local_image", paras.get("image"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Uploads a picture and its metadata to /yb/gsc/. Unlike translateOcr, uid is sent whether or
     * not AppConfig reports a login. type, show_type and result are always read from the map, and
     * name, side and success only when present. The image entry is both the file sent as pic and
     * the text field local_image, and a missing image throws from new File before anything is
     * sent.
     */
    public void submitImageCheck(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/gsc/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("uid", AppConfig.getInstance().getUid());
        params.addBodyParameter("type", paras.get("type"));
        if (paras.containsKey("name")) {
            params.addBodyParameter("name", paras.get("name"));
        }
        if (paras.containsKey("side")) {
            params.addBodyParameter("side", paras.get("side"));
        }

        params.setMultipart(true);
        params.addBodyParameter("pic", new File(paras.get("image")));
        params.addBodyParameter("local_image", paras.get("image"));

        if (paras.containsKey("success")) {
            params.addBodyParameter("success", paras.get("success"));
        }
        params.addBodyParameter("show_type", paras.get("show_type"));
        params.addBodyParameter("result", paras.get("result"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Posts the AppConfig uid and the map's type to /yb/sclst/; the list arrives as the raw
     * response string for the caller to parse.
     */
    public void fetchRecordList(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/sclst/";
        RequestParams params = new RequestParams(inUrl);
        params.addBodyParameter("uid", AppConfig.getInstance().getUid());
        params.addBodyParameter("type", paras.get("type"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * This is the only GET and the only request not under baseUrl, since it queries an external
     * search host. word is concatenated into the query string exactly as given, so any encoding of
     * spaces, & or non-ASCII text has to happen before the call. The current millisecond count is
     * appended as the _ parameter, so two calls with the same word still produce distinct URLs.
     */
    public void searchWord(String word, final ApiCallback callback) {
        String searchUrl = "https://wapbaike.baidu.com/api/searchui/searchword?word=" + word + "&ajax=1&_=" + System.currentTimeMillis();
        RequestParams params = new RequestParams(searchUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable, isOnCallback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (callback != null) {
                    callback.onCancelled(e);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }
}
