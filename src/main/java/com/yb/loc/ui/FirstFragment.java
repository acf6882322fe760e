/*
 * Runs a capture screen: the shutter plays a sound, takes a photo through CameraCapture or
 * CameraController and hands the saved file to the Crop library, and the album button picks an
 * image through Crop for the same cropping. A cropped result, or a result for request 10288, is
 * resolved to a file path and opened in ScanActivity as the "pic" extra, after a language dialog
 * when the scene type is 11. A tab strip picks a scene type that sets the viewfinder, tip text and
 * card-side switch. Scene type, card side and image source live in the AppConfig singleton.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cz.box.R;
import com.soundcloud.android.crop.Crop;
import com.yb.loc.media.CameraCapture;
import com.yb.loc.media.CameraController;
import com.yb.loc.media.StringUtils;
import com.yb.loc.media.UiUtil;
import com.yb.loc.model.TabItem;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.ConfirmCallback;
import com.yb.loc.net.PhotoCallback;
import com.yb.loc.view.AlphaTextView;
import com.yb.loc.view.AutoCenterHorizontalScrollView;
import com.yb.loc.view.ViewfinderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FirstFragment extends Fragment {

    /**
     * Kept across view re-creation so the layout is inflated and wired only once; every view field
     * below points into this one tree.
     */
    protected View rootView;
    private TabAdapter tabAdapter;
    private AutoCenterHorizontalScrollView tabScroll;
    private View dotView;
    private TextView switchText;
    /**
     * An index into the tab list, not a scene type. It starts at 6, so the list from AppConfig
     * needs at least seven items before showTabs runs, or getItem throws
     * IndexOutOfBoundsException. The field keeps the last selection across showTabs calls.
     */
    private int currentTab = 6;
    private ViewfinderView viewfinder;
    private AlphaTextView tipText;
    /**
     * Loaded once in initViews and stays null when RingtoneManager finds no sound, which both the
     * attribute setup and playRingtone check.
     */
    Ringtone ringtone;
    // 声明记录按钮
    protected ImageView recordButton;
    // 声明拍照按钮
    protected ImageView takePhotoButton;
    // 声明相册按钮
    protected ImageView albumButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only while rootView is null makes initViews and its listeners run once per
        // fragment instance, even when the system asks for the view again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_main_first, container, false);
            initViews();
        }
        // A cached rootView can still be attached to the container from an earlier view creation;
        // detaching it first lets the host add it again, since a view may have only one parent and
        // adding it twice throws IllegalStateException.
        ViewGroup parent=(ViewGroup) rootView.getParent();
        if (null!=parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化控件
     * */
    protected void initViews() {
        // 1.实例化记录按钮
        recordButton = (ImageView) rootView.findViewById(R.id.iv_record);
        // 2.实例化拍照按钮
        takePhotoButton = (ImageView) rootView.findViewById(R.id.iv_take_photo);
        // 3.实例化相册按钮
        albumButton = (ImageView) rootView.findViewById(R.id.iv_album);

        // Opens RecordActivity with no extras; it is not started for a result, so nothing comes
        // back to this fragment from it.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1.创建Intent对象
                Intent intent = new Intent(getContext(),RecordActivity.class);
                // 2.启动指定的Activity
                startActivity(intent);
            }
        });

        // The shutter sound is a raw resource addressed by an android.resource URI built from the
        // package name and the resource id.
        ringtone = RingtoneManager.getRingtone(getActivity(),
                Uri.parse("android.resource://" + getContext().getPackageName()+"/"+R.raw.shutter));
        AudioAttributes.Builder attributes = new AudioAttributes.Builder();
        // Sonification marks the shutter sound as accompanying a user action rather than as media
        // playback.
        attributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        if (null != ringtone) {
            ringtone.setAudioAttributes(attributes.build());
        }
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera path stores 1 as the image source and the album path stores 2, so the
                // two ways in leave different values in AppConfig.
                AppConfig.getInstance().setImageSource(1);
                playRingtone();
                // API 21 and above use CameraCapture, and anything older uses CameraController.
                // Every branch hands the saved file to the cropper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CameraCapture.getInstance(getActivity()).takePicture(new PhotoCallback() {
                                @Override
                                public void onPhotoTaken(String path) {
                                    Uri uri = Uri.fromFile(new File(path));
                                    if (null != uri) {
                                        startCrop(uri);
                                    }
                                }
                            });
                        } else {
                            CameraCapture.getInstance(getActivity()).takePicture(new PhotoCallback() {
                                @Override
                                public void onPhotoTaken(String path) {
                                    Uri uri = Uri.fromFile(new File(path));
                                    if (null != uri) {
                                        startCrop(uri);
                                    }
                                }
                            });
                        }
                    } else {
                        CameraCapture.getInstance(getActivity()).takePicture(new PhotoCallback() {
                            @Override
                            public void onPhotoTaken(String path) {
                                Uri uri = Uri.fromFile(new File(path));
                                if (null != uri) {
                                    startCrop(uri);
                                }
                            }
                        });
                    }
                } else {
                    CameraController.getInstance(getActivity()).takePicture(new PhotoCallback() {
                        @Override
                        public void onPhotoTaken(String path) {
                            Uri uri = Uri.fromFile(new File(path));
                            if (null != uri) {
                                startCrop(uri);
                            }
                        }
                    });
                }
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.getInstance().setImageSource(2);
                // Passing the fragment makes the picker's result arrive in this fragment's
                // onActivityResult under Crop.REQUEST_PICK, where it goes on to startCrop.
                Crop.pickImage(getContext(), FirstFragment.this);
            }
        });
        tabScroll = (AutoCenterHorizontalScrollView) rootView.findViewById(R.id.recycler_achs);
        viewfinder = (ViewfinderView) rootView.findViewById(R.id.srv);
        dotView = rootView.findViewById(R.id.dot);
        switchText = (TextView) rootView.findViewById(R.id.tv_card_switch);
        tipText = (AlphaTextView) rootView.findViewById(R.id.atv);
        // The adapter keeps this list object as given, so refreshTab and the tab views index
        // straight into it.
        List<TabItem> tabItemList = AppConfig.getInstance().getTabItems();
        tabAdapter = new TabAdapter(getContext(), tabItemList);
        // Setting the adapter only fills the strip; the selection, the scene type and the change
        // listener come from showTabs.
        tabScroll.setAdapter(tabAdapter);
    }

    private void playRingtone() {
        try {
            if (null != ringtone) {
                // Stopping a sound that still plays makes a quick second tap restart it (stop
                // also drops the local player). Any failure is swallowed so the photo is still taken.
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
                ringtone.play();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs initViews to have run, since tabScroll, dotView and the adapter are assigned there.
     * The stored index is applied before refreshTab, so the highlighted tab and the AppConfig
     * scene type agree, and the listener keeps currentTab in step with later swipes.
     */
    public void showTabs() {
        tabScroll.setVisibility(View.VISIBLE);
        dotView.setVisibility(View.VISIBLE);
        tabScroll.setCurrentIndex(currentTab);
        refreshTab();
        tabScroll.setOnSelectChangeListener(new AutoCenterHorizontalScrollView.OnSelectChangeListener() {
            @Override
            public void onSelectChange(int item) {
                // Saving the index first matters because refreshTab reads currentTab rather than
                // taking the index as an argument.
                currentTab = item;
                refreshTab();
            }
        });
    }

    /**
     * Looks up the scene type of the tab at currentTab, stores it in AppConfig, then sets the
     * viewfinder mode, tip text and switch for that type. Types 1, 2 and 4 show the card-side
     * switch in frame mode; 3, 8, 9 and 10 use frame mode with no switch; 5, 6, 7, 11 and 12 use
     * full mode with no switch. Any other type is stored but leaves the views as they were.
     */
    private void refreshTab() {
        // For example, with currentTab 6 and a tab whose type is 5, AppConfig gets 5 and the type
        // 5 branch switches the viewfinder to full mode and hides the switch.
        final int sceneType = tabAdapter.getItem(currentTab).getType();
        AppConfig.getInstance().setSceneType(sceneType);
        if (1 == sceneType) {
            viewfinder.setFrameMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.VISIBLE);
            switchText.setText(getString(R.string.text_switch_back));
            // Each refresh into this type restarts at side 1 with the back label, whatever side
            // was active before, and setOnClickListener replaces any earlier listener, so one tap
            // toggles once.
            AppConfig.getInstance().setCardSide(1);
            switchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Side 1 shows the back label; a tap moves to side 2 with the front label, and
                    // another tap returns to side 1. Any other side value makes the tap do
                    // nothing.
                    if (1 == AppConfig.getInstance().getCardSide()) {
                        switchText.setText(getString(R.string.text_switch_front));
                        AppConfig.getInstance().setCardSide(2);
                    } else if (2 == AppConfig.getInstance().getCardSide()) {
                        switchText.setText(getString(R.string.text_switch_back));
                        AppConfig.getInstance().setCardSide(1);
                    }
                }
            });
        } else if (2 == sceneType) {
            // Type 2 follows type 1 exactly: frame mode, the same tip, the back and front labels
            // and the same side toggle.
            viewfinder.setFrameMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.VISIBLE);
            switchText.setText(getString(R.string.text_switch_back));
            AppConfig.getInstance().setCardSide(1);
            switchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (1 == AppConfig.getInstance().getCardSide()) {
                        switchText.setText(getString(R.string.text_switch_front));
                        AppConfig.getInstance().setCardSide(2);
                    } else if (2 == AppConfig.getInstance().getCardSide()) {
                        switchText.setText(getString(R.string.text_switch_back));
                        AppConfig.getInstance().setCardSide(1);
                    }
                }
            });
        } else if (3 == sceneType) {
            viewfinder.setFrameMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.INVISIBLE);
            // Clearing the listener detaches the card-side toggle an earlier type may have set on
            // this shared view.
            switchText.setOnClickListener(null);
        } else if (4 == sceneType) {
            viewfinder.setFrameMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.VISIBLE);
            switchText.setText(getString(R.string.text_switch_idcard_back));
            // Type 4 toggles the same side values 1 and 2, but with the idcard back and front
            // labels.
            AppConfig.getInstance().setCardSide(1);
            switchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (1 == AppConfig.getInstance().getCardSide()) {
                        switchText.setText(getString(R.string.text_switch_idcard_front));
                        AppConfig.getInstance().setCardSide(2);
                    } else if (2 == AppConfig.getInstance().getCardSide()) {
                        switchText.setText(getString(R.string.text_switch_idcard_back));
                        AppConfig.getInstance().setCardSide(1);
                    }
                }
            });
        } else if (5 == sceneType) {
            // Types 5, 6 and 7 show the full viewfinder; the switch is hidden and unhooked as for
            // type 3.
            viewfinder.setFullMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else if (6 == sceneType) {
            viewfinder.setFullMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else if (7 == sceneType) {
            viewfinder.setFullMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else if (8 == sceneType) {
            viewfinder.setFrameMode();
            // Types 8 and 9 use the single-object tip string instead of the general one.
            tipText.setText(getString(R.string.text_aim_single_object));
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else if (9 == sceneType) {
            viewfinder.setFrameMode();
            tipText.setText(getString(R.string.text_aim_single_object));
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else if (10 == sceneType) {
            viewfinder.setFrameMode();
            // Type 10 pairs frame mode with the invoice tip string.
            tipText.setText(getString(R.string.text_keep_invoice_horiz_clear));
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else if (11 == sceneType) {
            // Type 11 is also the scene for which openScanPage and the 10288 result ask for a
            // language before opening ScanActivity.
            viewfinder.setFullMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else if (12 == sceneType) {
            viewfinder.setFullMode();
            tipText.setText(R.string.text_keep_horiz_clear);
            switchText.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        }
    }

    /**
     * Stores scene type 10000, which refreshTab has no branch for, and resets the views to full
     * mode with the general tip and no switch. currentTab is left as is, so a later showTabs
     * returns to the same tab.
     */
    public void hideTabs() {
        tabScroll.setVisibility(View.INVISIBLE);
        dotView.setVisibility(View.INVISIBLE);
        switchText.setVisibility(View.INVISIBLE);
        AppConfig.getInstance().setSceneType(10000);
        viewfinder.setFullMode();
        tipText.setText(getString(R.string.text_keep_horiz_clear));
        switchText.setVisibility(View.INVISIBLE);
        switchText.setOnClickListener(null);
    }

    /**
     * Gives the tab strip one view per TabItem and recolours the selected one; bindTab reads
     * colours through the enclosing fragment's resources.
     */
    public class TabAdapter implements AutoCenterHorizontalScrollView.TabProvider {
        /**
         * The empty list is replaced in the constructor, so items holds the caller's list.
         */
        List<TabItem> items = new ArrayList<>();
        private Context context;

        public TabAdapter(Context context, List<TabItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public TabItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(int position) {
            // Inflating with a null parent means item_tab's root layout_ attributes are not turned
            // into layout params here.
            View view = LayoutInflater.from(context).inflate(R.layout.item_tab, null, false);
            // The name is set only when the holder is created; bindTab changes only the colour.
            TabItem item = items.get(position);
            TabViewHolder holder = new TabViewHolder(view);
            holder.tabName.setText(item.getName());
            return holder;
        }

        @Override
        public void bindTab(final RecyclerView.ViewHolder holder, final int position, boolean indexSelect) {
            // The selected tab gets the main_mints colour and every other tab gets white.
            if (indexSelect) {
                ((TabViewHolder) holder).tabName.setTextColor(getResources().getColor(R.color.main_mints));
            } else {
                ((TabViewHolder) holder).tabName.setTextColor(getResources().getColor(R.color.white));
            }
        }

        public class TabViewHolder extends RecyclerView.ViewHolder {
            public TextView tabName;

            public TabViewHolder(View itemView) {
                super(itemView);
                tabName = (TextView) itemView.findViewById(R.id.tv_tab_name);
            }
        }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Three request codes are handled here; super is called last for every code, including ones
     * not matched.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick starts a crop only when it is RESULT_OK and the data carries a URI.
        // Any other result for it is ignored.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                Uri uri = data.getData();
                if (null != uri) {
                    startCrop(uri);
                }
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Crop.REQUEST_CROP is passed on whatever the result code, so handleCropResult sorts
            // success, error and cancel.
            handleCropResult(resultCode, data);
        }else if (10288 == requestCode) {
            // Request 10288 skips cropping and scans the file behind the returned URI directly.
            if (null != data) {
                Uri uri = data.getData();
                if (null != uri) {
                    // A null path means resolveImagePath has already shown its error toast, so
                    // nothing more happens.
                    final String path= resolveImagePath(getContext(),uri);
                    if (null!=path){
                        final File file=new File(path);
                        if (file.exists()) {
                            // Scene 11 asks for a language before scanning. Cancelling leaves the
                            // file at the resolved path, which on this branch is the picked image
                            // itself.
                            if (11==AppConfig.getInstance().getSceneType()) {
                                UiUtil.showLanguageDialog(getContext(),new ConfirmCallback() {
                                    @Override
                                    public void onConfirm(String result,String msg) {
                                        Intent intent = new Intent(getContext(), ScanActivity.class);
                                        intent.putExtra("pic", path);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }else{
                                Intent intent = new Intent(getContext(), ScanActivity.class);
                                intent.putExtra("pic", path);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each crop writes to a new file in the app's external files directory, named with the current
     * time in milliseconds so earlier crops are not overwritten; Crop sends its result back here
     * under Crop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        File cropCache = new File(getContext().getExternalFilesDir(null), "_cropped_" + System.currentTimeMillis() + ".jpg");
        Crop.of(uri, Uri.fromFile(cropCache)).start(getContext(), FirstFragment.this);
    }

    private void handleCropResult(int resultCode, Intent data) {
        // RESULT_OK with data opens the scan page, RESULT_ERROR shows the cropper's error message as
        // a toast, and any other code is dropped without feedback.
        if (resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // Crop.getOutput gives the output URI that startCrop chose, which openScanPage
                // resolves to a path.
                openScanPage(Crop.getOutput(data));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            UiUtil.showToast(getContext(), Crop.getError(data).getMessage());
        }
    }

    /**
     * A null URI, an unresolved path or a file that no longer exists each stop here without
     * opening ScanActivity; only failures inside resolveImagePath show a toast.
     */
    private void openScanPage(Uri uri) {
        if (null != uri) {
            final String path= resolveImagePath(getContext(),uri);
            if (null!=path){
                final File file=new File(path);
                if (file.exists()) {
                    // Scene 11 asks first, as on the picked-image path. On cancel the cropped file,
                    // the app's own copy, is deleted, and on confirm its path is passed as "pic".
                    if (11==AppConfig.getInstance().getSceneType()) {
                        UiUtil.showLanguageDialog(getContext(),new ConfirmCallback() {
                            @Override
                            public void onConfirm(String result,String msg) {
                                // onConfirm ignores its result and msg arguments and passes only
                                // the path.
                                Intent intent = new Intent(getContext(), ScanActivity.class);
                                intent.putExtra("pic", path);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                                try {
                                    file.delete();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }else{
                        Intent intent = new Intent(getContext(), ScanActivity.class);
                        intent.putExtra("pic", path);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    private String resolveImagePath(Context context,Uri uri) {
        String path=null;
        String errorText=context.getString(R.string.text_pic_not_exists);
        Cursor cursor = null;
        // Exceptions from the query, such as a SecurityException for a URI without read
        // permission, are swallowed and treated like a missing cursor.
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
        }
        if (cursor != null) {
            // getColumnIndex returns -1 when the provider has no "_data" column, which the check
            // below turns into the error path.
            int column = cursor.getColumnIndex("_data");
            // moveToFirst is false for an empty cursor, so a result with no rows also leaves path
            // null.
            if (cursor.moveToFirst() && column > -1) {
                path = cursor.getString(column);
            }
            // The cursor is closed before the path is checked, on every route that produced one.
            cursor.close();
            // An empty or missing "_data" value is treated the same as a missing file.
            if (StringUtils.isEmpty(path)) {
                UiUtil.showToast(context, errorText);
                path=null;
            }
        } else {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                UiUtil.showToast(context, errorText);
                path=null;
            } else {
                // getAbsolutePath makes the returned path absolute even if the URI path was
                // relative.
                path=file.getAbsolutePath();
            }
        }
        return path;
    }
}
