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

    private Context context = null;
    private static HttpApi instance = null;
    public String baseUrl = "https://service.example";
    public String userAgreementUrl = baseUrl + "/protocol/ocr/user.html";
    public String privacyUrl = baseUrl + "/protocol/ocr/privacy.html";
    public String paymentUrl = baseUrl + "/protocol/ocr/payment.html";


    private HttpApi(Context context) {
        this.context = context;
    }

    public static HttpApi getInstance(Context context) {
        if (instance == null) {
            instance = new HttpApi(context);
        }
        return instance;
    }

    public void fetchBaseInfo(final ApiCallback callback) {
        String strUrl = baseUrl + "/yb/binfo/";
        RequestParams params = new RequestParams(strUrl);
        params.a("channel", ManifestReader.getMetaDataString(this.context, "CHANNEL"));
        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void fetchPackageInfo(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/psinfo/";
        RequestParams params = new RequestParams(inUrl);
        params.b("pkg", paras.get("pkg"));
        params.b("v", paras.get("v"));
        params.b("channel", paras.get("channel"));
        params.b("os", paras.get("os"));

        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void checkFeature(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/fcheck/";
        RequestParams params = new RequestParams(inUrl);
        params.b("fv", paras.get("fv"));
        params.b("ft", paras.get("ft"));
        if (paras.containsKey("sch")) {
            params.b("sch", paras.get("sch"));
        }
        params.b("channel", paras.get("channel"));
        params.b("v", String.valueOf(UpgradeManager.getVersionCode(context)));
        params.b("pkg", paras.get("pkg"));
        if (paras.containsKey("mac")) {
            params.b("mac", paras.get("mac"));
        }
        if (paras.containsKey("ua")) {
            params.b("ua", paras.get("ua"));
            params.a("User-Agent", paras.get("ua"));
        }
        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void requestAliPay(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/aliAppPay/";
        RequestParams params = new RequestParams(inUrl);
        params.b("uid", paras.get("uid"));
        params.b("os", paras.get("os"));
        params.b("tt", paras.get("tt"));
        params.b("mm", paras.get("mm"));
        if (paras.containsKey("pp")) {
            params.b("pp", paras.get("pp"));
        }
        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void requestAppPay(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/appPay/";
        RequestParams params = new RequestParams(inUrl);
        params.b("uid", paras.get("uid"));
        params.b("os", paras.get("os"));
        params.b("tt", paras.get("tt"));
        params.b("mm", paras.get("mm"));
        if (paras.containsKey("pp")) {
            params.b("pp", paras.get("pp"));
        }
        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void requestMiniPay(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/xcxPay/";
        RequestParams params = new RequestParams(inUrl);
        params.b("uid", paras.get("uid"));
        params.b("os", paras.get("os"));
        params.b("tt", paras.get("tt"));
        params.b("mm", paras.get("mm"));
        if (paras.containsKey("pp")) {
            params.b("pp", paras.get("pp"));
        }
        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void fetchUserInfo(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/mine/";
        RequestParams params = new RequestParams(inUrl);
        params.b("uid", paras.get("uid"));
        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void requestShopOcr(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/shocr/";
        RequestParams params = new RequestParams(inUrl);
        if (AppConfig.getInstance().isLogin()) {
            params.b("uid", AppConfig.getInstance().getUid());
        }
        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void checkUpdate(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/chkupd/";
        RequestParams params = new RequestParams(inUrl);
        params.b("pkg", paras.get("pkg"));
        params.b("v", paras.get("v"));
        params.b("channel", paras.get("channel"));
        params.b("os", paras.get("os"));

        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void translateOcr(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/ocr/transocr/";
        RequestParams params = new RequestParams(inUrl);
        if (AppConfig.getInstance().isLogin()) {
            params.b("uid", AppConfig.getInstance().getUid());
        }
        if (paras.containsKey("from")) {
            params.b("from", paras.get("from"));
        }
        if (paras.containsKey("to")) {
            params.b("to", paras.get("to"));
        }

        params.a("image", new File(paras.get("image")));
        params.b("local_image", paras.get("image"));

        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void submitImageCheck(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/gsc/";
        RequestParams params = new RequestParams(inUrl);
        params.b("uid", AppConfig.getInstance().getUid());
        params.b("type", paras.get("type"));
        if (paras.containsKey("name")) {
            params.b("name", paras.get("name"));
        }
        if (paras.containsKey("side")) {
            params.b("side", paras.get("side"));
        }

        params.a("pic", new File(paras.get("image")));
        params.b("local_image", paras.get("image"));

        if (paras.containsKey("success")) {
            params.b("success", paras.get("success"));
        }
        params.b("show_type", paras.get("show_type"));
        params.b("result", paras.get("result"));

        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void fetchRecordList(Map<String, String> paras, final ApiCallback callback) {
        String inUrl = baseUrl + "/yb/sclst/";
        RequestParams params = new RequestParams(inUrl);
        params.b("uid", AppConfig.getInstance().getUid());
        params.b("type", paras.get("type"));

        x.d().b(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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

    public void searchWord(String word, final ApiCallback callback) {
        String searchUrl = "https://wapbaike.baidu.com/api/searchui/searchword?word=" + word + "&ajax=1&_=" + System.currentTimeMillis();
        RequestParams params = new RequestParams(searchUrl);
        x.d().a(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (callback != null) {
                    callback.onError(throwable, b);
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
