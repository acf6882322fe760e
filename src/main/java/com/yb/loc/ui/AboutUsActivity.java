/*
 * The About screen shows the version name from UpgradeManager. Its agreement and privacy links
 * open WebActivity with a title and an address, and a button checks for an upgrade.
 */
package com.yb.loc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cz.box.R;
import com.yb.loc.media.UpgradeManager;
import com.yb.loc.net.HttpApi;

public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.text_about_us));
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.text_version) + UpgradeManager.getVersionName(this));
        // Fetched once here; its agreement and privacy addresses are read when the link is tapped.
        final HttpApi api = HttpApi.getInstance(this);
        findViewById(R.id.tv_about_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(R.string.text_user_agreement, api.userAgreementUrl);
            }
        });
        findViewById(R.id.tv_about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(R.string.text_privacy_policy, api.privacyUrl);
            }
        });
        findViewById(R.id.tv_about_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeManager.checkUpgrade(AboutUsActivity.this, false);
            }
        });
    }

    /**
     * title is a string resource id; it is resolved here into the text that WebActivity shows.
     */
    private void openPage(int title, String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getString(title));
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
