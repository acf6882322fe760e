/*
 * Builds the start screen: FirstFragment and MyFragment share one container, with MyFragment
 * hidden, and three bottom-bar entries switch between the camera view and the my page. At creation
 * the preview view is handed to CameraCapture, and onDestroy releases it. A camera grant that
 * arrives later recreates the activity, so creation runs again with the permission in place.
 * Creation also starts an upgrade check. While AppConfig holds no t-code, it asks HttpApi for base
 * info and stores t_code from an answer whose r is 0.
 */
package com.yb.loc.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.cz.box.R;
import com.yb.loc.media.CameraCapture;
import com.yb.loc.media.StringUtils;
import com.yb.loc.media.UpgradeManager;
import com.yb.loc.net.ApiCallback;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.view.AutoFitTextureView;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The start: the camera screen (FirstFragment over the camera preview), with the my page
 * (MyFragment) kept hidden until its entry in the bottom bar is chosen.
 */
public class MainActivity extends FragmentActivity {
    /**
     * The click handlers and onPostCreate reach both fragments through these fields, so they are
     * set in onCreate before any of those can run.
     */
    private FirstFragment firstFragment;
    private MyFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are built anew each time, also after the camera permission recreates
        // this screen.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        firstFragment = new FirstFragment();
        myFragment = new MyFragment();
        // Both fragments go in the same container, and MyFragment is hidden in the same
        // transaction, so FirstFragment is the one shown. The bottom bar only shows or hides
        // MyFragment and never touches FirstFragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, firstFragment)
                .add(R.id.fl_content, myFragment).hide(myFragment).commit();

        // The all and scene entries both return to the camera view. They differ only in whether
        // FirstFragment's tab row is hidden or shown.
        findViewById(R.id.tv_main_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera();
                firstFragment.hideTabs();
            }
        });
        findViewById(R.id.tv_main_scene).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera();
                firstFragment.showTabs();
            }
        });
        findViewById(R.id.tv_main_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyFragment is shown over FirstFragment in the same container, and only
                // showCamera hides it again.
                getSupportFragmentManager().beginTransaction().show(myFragment).commit();
            }
        });

        // Request code 1 is not checked in onRequestPermissionsResult: any result whose first
        // entry is granted leads to a recreate.
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        // The preview view is handed over whether or not the permission is granted yet. After a
        // grant, the recreated screen hands it over again.
        CameraCapture.getInstance(this).setPreviewView((AutoFitTextureView) findViewById(R.id.texture));
        UpgradeManager.checkUpgrade(this, true);
        // Base info is fetched only while no t-code is stored. A failed call, a non-zero r or
        // unparsable JSON leaves the t-code empty, so the next start asks again.
        if (StringUtils.isEmpty(AppConfig.getInstance().getTCode())) {
            HttpApi.getInstance(this).fetchBaseInfo(new ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (0 == json.getInt("r")) {
                            AppConfig.getInstance().setTCode(json.getString("t_code"));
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
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's views exist once the activity has started.
        firstFragment.showTabs();
    }

    private void showCamera() {
        getSupportFragmentManager().beginTransaction().hide(myFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The preview was handed over before the camera was allowed; start again to open it.
        if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what CameraCapture holds for the preview. On a recreate after the permission
        // grant, this runs for the old screen.
        CameraCapture.getInstance(this).release();
        super.onDestroy();
    }
}
