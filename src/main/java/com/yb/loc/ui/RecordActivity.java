/*
 * Lists the scan records held by AppConfig and opens a detail screen for the tapped one. onCreate
 * sets up the window and layout, then builds the list with RecordAdapter, which wraps the list
 * returned by AppConfig.getRecords(). RecordAdapter inflates one row per record through
 * RecordViewHolder and shows its icon and name. Tapping a row starts RecordDetailActivity with
 * that record's type and name.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cz.box.R;
import com.yb.loc.model.ApiResponse;
import com.yb.loc.net.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends Activity {
    private ImageView backIcon;
    private TextView titleText;
    private RecyclerView recordList;
    private RecordAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record);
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

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.text_scan_history));

        recordList = (RecyclerView) findViewById(R.id.recy_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        // A fixed size tells RecyclerView that adapter changes do not change the list's own size.
        // Nested scrolling is turned off, so an enclosing scrolling parent does not receive this
        // list's scroll.
        recordList.setHasFixedSize(true);
        recordList.setNestedScrollingEnabled(false);
        // The adapter keeps the list object returned by getRecords; no copy is made in this class.
        adapter = new RecordAdapter(this, AppConfig.getInstance().getRecords());
        recordList.setAdapter(adapter);
    }

    private void readIntent() {
        getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls, such as the one in readIntent
        // on resume, return this newer intent instead of the one that started the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        readIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds each ApiResponse in records to one row at the same position, so the row count equals
     * the list size.
     */
    public class RecordAdapter extends RecyclerView.Adapter {
        private List<ApiResponse> records = new ArrayList<>();
        private Context context;

        public RecordAdapter(Context context, List<ApiResponse> records) {
            this.context = context;
            // The passed list replaces the empty default list.
            this.records = records;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public RecordViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_record, parent, false);
            RecordViewHolder holder = new RecordViewHolder(view);
            return holder;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createItemView, so this cast always holds; the cast is
            // needed only because the adapter is declared raw.
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            bindItem(recordViewHolder, position);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void bindItem(RecordViewHolder holder, int position) {
            final ApiResponse record = records.get(position);
            // getIcon() is used directly as a drawable resource id, so it must name an existing
            // resource or setImageResource fails to load it.
            holder.itemIcon.setImageResource(record.getIcon());
            holder.itemText.setText(record.getName());
            // record is final, so the listener uses the record bound at this position; rebinding
            // the row replaces the listener.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = record.getType();
                    String name = record.getName();
                    Intent intent = new Intent(RecordAdapter.this.context, RecordDetailActivity.class);
                    // The extras are "type" as an int taken from getType() and "name" as a String
                    // taken from getName().
                    intent.putExtra("type", type);
                    intent.putExtra("name", name);
                    // This startActivity belongs to the enclosing activity, since RecordAdapter is
                    // an inner class.
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        /**
         * Caches the row's layout, icon and text views, so binding does not look them up again.
         */
        public class RecordViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private ImageView itemIcon;
            private TextView itemText;

            public RecordViewHolder(View itemView) {
                super(itemView);
                this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_ll);
                this.itemIcon = (ImageView) itemView.findViewById(R.id.item_iv);
                this.itemText = (TextView) itemView.findViewById(R.id.item_tv);
            }
        }
    }
}
