/*
 * Shows a recognition result as name/value rows built from the JSON array in the "result" extra,
 * under the title bar and picture that showHeader sets up. ResultEtActivity uses the same header.
 * Each array element becomes one inflated row, and only its name and value fields are read.
 */
package com.yb.loc.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cz.box.R;
import com.yb.loc.media.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * A recognition result as rows: the "result" extra is a JSON array of {key, value, name}.
 */
public class ResultRvActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result_rv);
        showHeader(this);
        ViewGroup rows = (ViewGroup) findViewById(R.id.ll_result_rows);
        try {
            // A missing or malformed extra, or an element that is not an object, throws. The catch
            // keeps the rows already added, so a bad element ends the list without closing the
            // screen.
            JSONArray result = new JSONArray(getIntent().getStringExtra("result"));
            for (int i = 0; i < result.length(); i++) {
                // optString below gives an empty string for a missing name or value instead of
                // throwing.
                JSONObject row = result.getJSONObject(i);
                // Inflating against the container with attachToRoot false gives the row the
                // container's layout params; addView below attaches it.
                View item = LayoutInflater.from(this).inflate(R.layout.item_result_row, rows, false);
                ((TextView) item.findViewById(R.id.tv_row_name)).setText(row.optString("name"));
                ((TextView) item.findViewById(R.id.tv_row_value)).setText(row.optString("value"));
                rows.addView(item);
            }
        } catch (Exception e) {
        }
    }

    /** The title bar and the recognised picture ("image" extra: a file or an address). */
    static void showHeader(final Activity activity) {
        activity.findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ((TextView) activity.findViewById(R.id.tv_title)).setText(activity.getString(R.string.text_scan_result));
        ImageView imageView = (ImageView) activity.findViewById(R.id.iv_result_img);
        String image = activity.getIntent().getStringExtra("image");
        // A URL is loaded by Glide, with the default image while it loads and if it fails. Any
        // other non-empty value is read as a local file path, and an empty one sets no image.
        if (StringUtils.isUrl(image)) {
            Glide.with(activity).load(image).placeholder(R.mipmap.ic_default_image)
                    .error(R.mipmap.ic_default_image).into(imageView);
        } else if (StringUtils.isNotEmpty(image)) {
            imageView.setImageURI(Uri.fromFile(new File(image)));
        }
    }
}
