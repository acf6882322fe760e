/*
 * Shows one scan result: an image and title taken from the intent, plus either a web page from the
 * "url" extra or plain text from the "content" extra. initViews reads the extras and calls
 * loadWebUrl or showText. loadWebUrl attaches a chrome client for the page title, progress and
 * JavaScript dialogs, a view client that keeps http and https pages inside the WebView and hands
 * other schemes to the system, and a download listener, then configures settings before loading.
 * showText hides the web parts and shows the text instead. The WebView is paused, resumed and
 * destroyed together with the activity.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cz.box.R;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yb.loc.media.DebugUtils;
import com.yb.loc.media.StringUtils;
import com.yb.loc.net.AppConfig;
import com.yb.loc.view.CustomProgressDialog;

import java.io.File;

public class ResultAiActivity extends Activity {

    private ImageView backIcon;

    private TextView titleView;
    /**
     * Displays the result image, from a URL through Glide or from a local file path.
     */
    private ImageView imageView;
    private TextView aiTitleView;

    private TextView wikiView;
    private TextView infoView;
    private TextView jumpView;
    private ProgressBar progressBar;
    /**
     * Used only when the intent has a "url" extra; otherwise showText hides it.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before setContentView, together with the title feature request, so the window is
        // created with these options.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_ai_scan);
        initViews();
    }

    private void initViews() {

        backIcon = (ImageView) findViewById(R.id.iv_left_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.text_scan_result));

        imageView = (ImageView) findViewById(R.id.iv_img_ai);

        aiTitleView = (TextView) findViewById(R.id.tv_title_ai);

        wikiView = (TextView) findViewById(R.id.tv_wiki);

        infoView = (TextView) findViewById(R.id.tv_info);

        jumpView = (TextView) findViewById(R.id.tv_jump_web);

        progressBar = (ProgressBar) findViewById(R.id.pb_ai_webview);

        webView = (WebView) findViewById(R.id.ai_webview);

        Intent intent = getIntent();
        if (null != intent) {
            String imgPath = intent.getStringExtra("image");
            String title = intent.getStringExtra("title");

            // Strings accepted by StringUtils.isUrl are loaded with Glide, with the default image
            // as placeholder, error and fallback; anything else is treated as a local file path. A
            // null or empty path leaves the view as laid out.
            if (StringUtils.isNotEmpty(imgPath)) {
                if (StringUtils.isUrl(imgPath)) {
                    Glide.with(this)
                            .load(imgPath)
                            .placeholder(R.mipmap.ic_default_image)
                            .error(R.mipmap.ic_default_image)
                            .fallback(R.mipmap.ic_default_image)
                            .into(imageView);
                } else {
                    Uri uri = Uri.fromFile(new File(imgPath));
                    imageView.setImageURI(uri);
                }
            }
            if (StringUtils.isNotEmpty(title)) {
                aiTitleView.setText(title);
            }
            // When both extras are present, "url" wins; when neither is, the web view and text
            // view stay as the layout has them.
            if (intent.hasExtra("url")) {
                //连接网址
                String url = intent.getStringExtra("url");
                loadWebUrl(url);
            } else if (intent.hasExtra("content")) {
                //内容
                String content = intent.getStringExtra("content");
                showText(content);
            }

        }
    }

    /**
     * Switches the screen to web mode first, then wires the callbacks and settings. The URL is
     * loaded only at the very end, and only when it is non-empty.
     */
    private void loadWebUrl(String url) {
        infoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Page titles longer than 10 characters are cut. Example: a 14-character title
                // shows its first 10 characters followed by "...". Titles of 10 or fewer are shown
                // whole; an empty title keeps the current text.
                if (StringUtils.isNotEmpty(title)) {
                    if (title.length() > 10) {
                        titleView.setText(title.substring(0, 10) + "...");
                    } else {
                        titleView.setText(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progressValue) {
                super.onProgressChanged(view, progressValue);
                // The bar comes back when a new load reports below 100 after it was hidden. At
                // 100, it is hidden 800 ms later, so the full bar stays visible briefly.
                if (progressValue < 100 && View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progressValue);
                if (100 == progressValue) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 800);
                }
            }

            // result.confirm() is called at once, before the user taps, so page script carries on
            // while the dialog is still showing. The key listener consumes every key and the
            // dialog is not cancelable, so only the button closes it.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(view.getContext());
                b.setTitle(AppConfig.getInstance().getTitle()).setMessage(message).setPositiveButton(getString(R.string.text_confirm), null);
                b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                        return true;
                    }
                });
                b.setCancelable(false);
                b.create().show();

                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The buttons report confirm or cancel back to the page. Any other cancel of the
                // dialog also reports cancel. Keys, back included, are consumed by the key
                // listener.
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(view.getContext());
                b.setTitle(AppConfig.getInstance().getTitle()).setMessage(message)
                        .setPositiveButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNeutralButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                        return true;
                    }
                });
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // Shows an editable single-line field prefilled with the page's default value.
                // Confirm returns whatever text is in the field; cancel returns no value.
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(view.getContext());
                b.setTitle(com.yb.loc.net.AppConfig.getInstance().getTitle()).setMessage(message);
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                b.setView(et).setPositiveButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm(et.getText().toString());
                    }
                }).setNeutralButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                        return true;
                    }
                });
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException noSuchActivity) {
                        // No application can handle this request
                    } catch (Exception ex) {

                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload forwards to the string one, so both API levels share
                // the same scheme handling.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes a progress dialog that might have been shown before this screen opened;
                // if none is showing, the call is still made.
                CustomProgressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (WebViewClient.ERROR_HOST_LOOKUP != errorCode) {
                        if (WebViewClient.ERROR_CONNECT == errorCode) {
                        }
                    } else {
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (WebViewClient.ERROR_HOST_LOOKUP != error.getErrorCode()) {
                        if (WebViewClient.ERROR_CONNECT == error.getErrorCode()) {
                        }
                    } else {
                    }
                }
            }

        });
        //监听下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Downloads are handed to whichever app views the URL; the page itself does not
                // change.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        // Pages get JavaScript, window opening, DOM storage, a database and an 8 MB app cache
        // (1024 * 1024 * 8 = 8388608 bytes) under the app's cache directory. File access is off,
        // and LOAD_NO_CACHE skips the HTTP cache on loads.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        String appCacheDir = getApplication().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCacheDir);
        settings.setDatabaseEnabled(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, https pages may load http resources; the value passed is the
            // platform android.webkit constant.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Remote debugging of web contents is turned on only for debuggable builds on KitKat and
        // later.
        if (DebugUtils.isDebuggable(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Text mode: shows the content and hides both the progress bar and the WebView, so only the
     * text is visible below the image and title.
     */
    private void showText(String content) {
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(content);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Only reads the current intent; the screen is not refreshed from it. Called from onResume.
     */
    private void checkIntent() {
        getIntent();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the new intent for later getIntent calls; the views are not rebuilt, because
        // initViews runs only from onCreate.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pauses the WebView along with the activity. The null check covers an instance whose
            // views were never looked up.
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Releases the WebView after the activity's own teardown; it must not be used again
            // afterwards.
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Resumes the WebView paused in onPause before checkIntent runs.
            webView.onResume();
        }
        checkIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
