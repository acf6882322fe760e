/*
 * Shows the records of one type, picked by the launching intent's "type" and "name" extras, as a
 * vertical list. initViews sends the type to HttpApi.fetchRecordList while a progress dialog is
 * up. A successful JSON reply is parsed into FileInfo items and handed to RecordAdapter; otherwise
 * the empty image is shown instead. Tapping a row asks for confirmation, then posts a three-second
 * delayed callback on the shared handler that opens a result screen through ResultNavigator,
 * chosen by the item's show type. That screen gets the local image path when that file exists, and
 * the network image URL otherwise; onDestroy drops any callback still queued.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cz.box.R;
import com.yb.loc.media.ResultNavigator;
import com.yb.loc.media.StringUtils;
import com.yb.loc.media.UiUtil;
import com.yb.loc.model.FileInfo;
import com.yb.loc.net.ApiCallback;
import com.yb.loc.net.HttpApi;
import com.yb.loc.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class RecordDetailActivity extends Activity {

    /**
     * Created with the activity, on its thread, and used only to carry the delayed scan callbacks
     * posted from list rows; it handles no messages of its own, and onDestroy clears whatever is
     * still queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private ImageView backIcon;

    private TextView titleView;

    /**
     * Shown in place of the list when the server answers with code -1 or the reply cannot be
     * parsed.
     */
    private ImageView emptyView;


    private RecyclerView recyclerView;
    /**
     * Stays null until a reply with code 0 arrives, and is then built from the parsed items.
     */
    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_detail);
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

        emptyView = (ImageView) findViewById(R.id.iv_record_empty);

        recyclerView = (RecyclerView) findViewById(R.id.recy_record_detail);

        Intent intent = getIntent();
        if (null != intent) {
            // A missing "type" extra gives -1, which fails the check below, as does a null or
            // empty name; in either case nothing is requested and the views stay as laid out.
            int recordType = intent.getIntExtra("type", -1);
            String recordName = intent.getStringExtra("name");
            if (recordType > -1 && StringUtils.isNotEmpty(recordName)) {
                titleView.setText(recordName);
                // The dialog stays up until onFinished dismisses it, whatever the outcome of the
                // request.
                CustomProgressDialog.show(this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", String.valueOf(recordType));
                HttpApi.getInstance(this).fetchRecordList(params, new ApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            if (StringUtils.isNotEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply without "r" changes neither view; code 0 fills the list,
                                // -1 shows the empty image, and any other code leaves both views
                                // as laid out.
                                if (jsonObject.has("r")) {
                                    int resultCode = jsonObject.getInt("r");
                                    if (0 == resultCode) {
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // Every element must carry each key read below; one
                                        // missing key throws, which lands in the catch and shows
                                        // the empty image even though the list was already made
                                        // visible above.
                                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                                        List<FileInfo> data = new ArrayList<>();
                                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                            JSONObject json = jsonArray.getJSONObject(i);
                                            FileInfo item = new FileInfo();
                                            item.setId(json.getInt("id"));
                                            item.setName(json.getString("name"));
                                            item.setSide(json.getInt("type"));
                                            item.setSide(json.getInt("side"));
                                            item.setImage(json.getString("image"));
                                            item.setLocalImage(json.getString("local_image"));
                                            item.setShowType(json.getInt("show_type"));
                                            item.setResult(json.getString("result"));
                                            item.setDatetime(json.getString("datetime"));
                                            data.add(item);
                                        }
                                        // The layout manager and adapter are set up only here,
                                        // once a reply with code 0 has been parsed, so the list
                                        // has no adapter before that.
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RecordDetailActivity.this);
                                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        recyclerView.setLayoutManager(linearLayoutManager);
                                        // The RecyclerView's own size does not depend on its
                                        // contents, and nested scrolling is turned off so the list
                                        // does not take part in a parent's nested scrolling.
                                        recyclerView.setHasFixedSize(true);
                                        recyclerView.setNestedScrollingEnabled(false);
                                        adapter = new RecordAdapter(RecordDetailActivity.this, data);
                                        recyclerView.setAdapter(adapter);
                                    } else if (-1 == resultCode) {
                                        //数据为空
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // JSON and parsing errors end up here, so a malformed reply looks to
                            // the user the same as an empty one.
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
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
                        // onFinished follows success, error and cancel alike, so the dialog is
                        // dismissed on every path.
                        CustomProgressDialog.dismiss();
                    }
                });

            }

        }

    }

    /**
     * Only reads the current intent; nothing is loaded or refreshed from it. Called from onResume.
     */
    private void checkIntent() {
        getIntent();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps a re-delivered intent for later getIntent calls; the list is not reloaded, because
        // initViews runs only from onCreate.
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
        // Removes any scan callback still waiting out its delay, so none opens a result screen
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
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


    /**
     * Adapter over the parsed FileInfo list: inflateItem builds each row, bindItem fills it and
     * sets its click handling, and releaseItem clears its image when the row is recycled.
     */
    public class RecordAdapter extends RecyclerView.Adapter {

        /**
         * The constructor replaces this with the caller's list, which the adapter keeps as is
         * rather than copying.
         */
        private List<FileInfo> records = new ArrayList<>();
        private Context context;


        public RecordAdapter(Context ct, List<FileInfo> data) {
            this.context = ct;
            this.records = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single row type, so viewType is passed on but never changes the layout.
            return inflateItem(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // The cast holds because every holder is created by inflateItem.
            releaseItem((RecordViewHolder) holder);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecordViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        public RecordViewHolder inflateItem(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself; parent is
            // only used for its layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_record_detail, parent, false);
            return new RecordViewHolder(view);
        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void bindItem(final RecordViewHolder holder, int position) {
            if (null == holder) {
                return;
            }
            // position comes from RecyclerView and stays within records.size(), as reported by
            // getItemCount.
            final FileInfo info = records.get(position);
            String localImgPath = info.getLocalImage();
            String networkImgPath = info.getImage();
            // true when the local image file exists
            boolean hasLocalImage = false;
            if (StringUtils.isNotEmpty(localImgPath)) {
                File file = new File(localImgPath);
                if (file.exists()) {
                    hasLocalImage = true;
                    holder.itemImage.setImageURI(Uri.fromFile(file));
                } else {
                    if (StringUtils.isNotEmpty(networkImgPath)) {
                        Glide.with(RecordDetailActivity.this)
                                .load(networkImgPath)
                                .placeholder(R.mipmap.ic_default_image)
                                .error(R.mipmap.ic_default_image)
                                .fallback(R.mipmap.ic_default_image)
                                .into(holder.itemImage);
                    }
                }
            } else {
                if (StringUtils.isNotEmpty(networkImgPath)) {
                    Glide.with(RecordDetailActivity.this)
                            .load(networkImgPath)
                            .placeholder(R.mipmap.ic_default_image)
                            .error(R.mipmap.ic_default_image)
                            .fallback(R.mipmap.ic_default_image)
                            .into(holder.itemImage);
                }
            }
            holder.itemName.setText(info.getName());
            holder.itemTime.setText(info.getDatetime());
            // Copied into a final so the click listeners can capture it; the value is fixed at
            // bind time, so a local file that appears later counts only after the row is bound
            // again.
            final boolean isLocal = hasLocalImage;
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tap only opens a confirm dialog; the scan starts from its confirm
                    // button, and the cancel button does nothing.
                    UiUtil.showConfirmDialog(context, getString(R.string.text_whether_to_scan),
                            getString(R.string.text_confirm_scan),
                            getString(R.string.text_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //确认扫描
                                    UiUtil.showMessage(RecordDetailActivity.this, getString(R.string.text_scan_ing));
                                    // The result screen opens 3000 ms after confirming; the
                                    // runnable uses the item, paths and isLocal captured when the
                                    // row was bound.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // show_type 1 and 2 open the AI result and AI
                                                // content screens with the name and result; 3 and 4
                                                // open the card screens without the name; 5 opens
                                                // the web screen with only the result; any other
                                                // value opens nothing. For 1 to 4, the image passed
                                                // is localImgPath when isLocal, else networkImgPath.
                                                switch (info.getShowType()) {
                                                case 1:
                                                    if (isLocal) {
                                                        ResultNavigator.openAiResult(RecordDetailActivity.this, localImgPath, info.getName(), info.getResult(),
                                                                false);
                                                    } else {
                                                        ResultNavigator.openAiResult(RecordDetailActivity.this, networkImgPath, info.getName(), info.getResult(),
                                                                false);
                                                    }
                                                    break;
                                                case 2:
                                                    if (isLocal) {
                                                        ResultNavigator.openAiContent(RecordDetailActivity.this, localImgPath, info.getName(), info.getResult(),
                                                                false);
                                                    } else {
                                                        ResultNavigator.openAiContent(RecordDetailActivity.this, networkImgPath, info.getName(), info.getResult(),
                                                                false);
                                                    }
                                                    break;
                                                case 3:
                                                    if (isLocal) {
                                                        ResultNavigator.openCardRv(RecordDetailActivity.this, localImgPath, info.getResult(),
                                                                false);
                                                    } else {
                                                        ResultNavigator.openCardRv(RecordDetailActivity.this, networkImgPath, info.getResult(),
                                                                false);
                                                    }
                                                    break;
                                                case 4:
                                                    if (isLocal) {
                                                        ResultNavigator.openCardEt(RecordDetailActivity.this, localImgPath, info.getResult(),
                                                                false);
                                                    } else {
                                                        ResultNavigator.openCardEt(RecordDetailActivity.this, networkImgPath, info.getResult(),
                                                                false);
                                                    }
                                                    break;
                                                case 5:
                                                    ResultNavigator.openWeb(RecordDetailActivity.this, info.getResult(),
                                                            false);
                                                    break;
                                                default:
                                                    break;
                                                }
                                            } catch (Exception e) {

                                            } finally {
                                                // Runs whether navigation succeeded or threw, since
                                                // exceptions above are swallowed.
                                                CustomProgressDialog.dismiss();
                                            }
                                        }
                                    }, 3000);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //取消扫描
                                }
                            });
                }
            });
        }

        public void releaseItem(RecordViewHolder holder) {
            if (null != holder) {
                // Cancels any pending Glide load for the row, so a late image does not land on the
                // view after it is reused for another record.
                Glide.clear(holder.itemImage);
            }
            super.onViewRecycled(holder);
        }


        /**
         * Looks up the row's views once, so binding does not repeat findViewById for every
         * position.
         */
        public class RecordViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemLayout;
            public ImageView itemImage;
            public TextView itemName;
            public TextView itemTime;
            public TextView deleteView;

            public RecordViewHolder(View view) {
                super(view);
                itemLayout = (RelativeLayout) view.findViewById(R.id.item_rl);
                itemImage = (ImageView) view.findViewById(R.id.item_iv);
                itemName = (TextView) view.findViewById(R.id.item_tv);
                itemTime = (TextView) view.findViewById(R.id.item_tv_time);
                deleteView = (TextView) view.findViewById(R.id.tv_delete);
            }
        }
    }

}
