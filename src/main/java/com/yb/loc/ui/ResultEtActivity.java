package com.yb.loc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.cz.box.R;

/**
 * A recognition result as text (the "result" extra), editable so that it can be copied.
 */
public class ResultEtActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result_et);
        ResultRvActivity.showHeader(this);
        ((EditText) findViewById(R.id.et_result)).setText(getIntent().getStringExtra("result"));
    }
}
