/*
 * Shows a picked photo under a scanning animation, recognizes it according to the scene type held
 * by AppConfig, and opens a result screen through ResultNavigator. onCreate calls startRecognition
 * once. It either calls recognize at once or, when AppConfig reports the app as locked, shows an
 * unlock dialog after a delay. recognize compresses the photo, then calls an OCR or image client
 * on a new thread for each type, or HttpApi for translation. It turns the JSON into a rows array
 * or plain text and reports it through submitResult. Result screens get the original path;
 * recognition calls and reports get the compressed copy.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.cz.box.R;
import com.yb.loc.net.ApiCallback;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.media.AipClientHolder;
import com.yb.loc.media.ImageCompressor;
import com.yb.loc.media.ResultNavigator;
import com.yb.loc.media.StringUtils;
import com.yb.loc.view.ScanView;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows handed to showRowsResult are a JSON array string of objects with key, value and name, for
 * example [{"key":"vl0","value":"...","name":"..."}]. What key and name hold differs between the
 * recognition cases, as noted where each array is built.
 */
public class ScanActivity extends Activity{

	/**
	 * Shows the original photo. After layout, its image matrix sets how tall the scan overlay is
	 * made.
	 */
	private ImageView previewView;
	private ImageView backView;
	/**
	 * Animated overlay started in startRecognition. Within this class it is stopped only by the
	 * two unlock dialog buttons, so on every other path it keeps running until a result screen
	 * covers it.
	 */
	private ScanView scanView;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread. In the shown code it carries only the delayed unlock dialog, and onDestroy clears
	 * it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan);
		startRecognition();
	} 
	
	/**
	 * Reads the "pic" extra as a file path. Every later step needs an intent, a non-empty path and
	 * an existing file. If any of the three is missing, the screen keeps its bare layout: no
	 * preview, no scan and no recognition.
	 */
	private void startRecognition(){
		previewView = (ImageView)findViewById(R.id.pre_iv);
		scanView = (ScanView)findViewById(R.id.sv);
		backView = (ImageView)findViewById(R.id.iv_back);
		Intent intent = getIntent();
		if(intent != null){
			String imgFile = intent.getStringExtra("pic");
			if(StringUtils.isNotEmpty(imgFile)){
				File file = new File(imgFile);
				if(file.exists()){
					// The preview loads straight from the original file. The compressed copy that
					// the recognition calls use is made later, inside recognize.
					previewView.setImageURI(Uri.fromFile(file));
					// post defers the sizing until the view has been laid out. Only then does
					// getImageMatrix hold the scale used to fit the drawable into the view; read
					// before layout, the matrix has not been fitted yet.
					previewView.post(new Runnable() {
						@Override
						public void run() {
							// Drawable bounds give the drawable's own size in pixels. The image
							// matrix below maps that size to how large it is actually drawn on
							// screen.
							int width  = previewView.getDrawable().getBounds().width();
							int height = previewView.getDrawable().getBounds().height();
							Matrix imgMatrix = previewView.getImageMatrix();
							// Matrix.getValues needs an array of at least nine floats. MSCALE_X
							// and MSCALE_Y index the horizontal and vertical scale factors within
							// it.
							float[] values = new float[10]; 
							imgMatrix.getValues(values);
							float sx = values[Matrix.MSCALE_X];
							float sy = values[Matrix.MSCALE_Y];
							int imageWidth  = (int) (width * sx);
							ViewGroup.LayoutParams params = scanView.getLayoutParams();
							// Example: a drawable 2000 px tall shown at sy 0.4 gives imageHeight
							// 800. The scan overlay is then set to exactly the drawn image height
							// rather than the full view height.
							int imageHeight = (int) (height * sy);
							params.height = imageHeight;
							// setLayoutParams requests a new layout at the new height.
							// postInvalidate also queues a redraw so the overlay repaints at that
							// size.
							scanView.setLayoutParams(params);
							scanView.postInvalidate();
						}
					});
					// Gives the overlay a constant-rate interpolator before startScan begins the
					// animation.
					scanView.setInterpolator(new LinearInterpolator());
					scanView.startScan();
					// The scene type is read once here and passed to recognize, which handles
					// types 1 to 12 and 10000.
					int scanType = AppConfig.getInstance().getSceneType();
					try{
						// When unlocked, recognize runs right here on the UI thread. That includes
						// its image compression; only the recognition calls themselves move to
						// worker threads or HttpApi callbacks.
						if(AppConfig.getInstance().isUnlocked()){
							recognize(scanType, imgFile);
						}else{
							// Locked path: the unlock dialog appears after 3000 ms while the scan
							// keeps animating, and recognize is never called from this screen.
							// Posting through handler lets onDestroy cancel the dialog if the
							// screen is destroyed before the delay ends.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
					        		// Inflating with a null root drops the layout params of the
					        		// XML root. The window attributes set further down make the
					        		// dialog fill the screen instead.
					        		View viewUnlockPop = LayoutInflater.from(ScanActivity.this).inflate(R.layout.yb_unlock_pop, null);
					        		final Dialog dialog = new Dialog(ScanActivity.this);
					        		//解锁
					        		Button button = (Button)viewUnlockPop.findViewById(R.id.qb_unlock_pop_button_unlock);
					        		// Unlock stops the animation, dismisses the dialog and starts
					        		// BuyActivity. It then finishes this screen, so going back
					        		// from the purchase screen does not return to a locked scan.
					        		button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											scanView.stopScan();
											dialog.dismiss();
											startActivity(new Intent(ScanActivity.this, BuyActivity.class));
											finish();
										}
									});
					        		//取消
					        		button = (Button)viewUnlockPop.findViewById(R.id.qb_unlock_pop_button_cancel);
					        		// Cancel does the same teardown without opening BuyActivity,
					        		// so the user leaves the scan screen entirely.
					        		button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											scanView.stopScan();
											dialog.dismiss();
											finish();
										}
									});
					        		// 拦截所有按键
					        		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					        			@Override
							    	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					        				return true;
					        			}
					        		});
					        		dialog.setContentView(viewUnlockPop);
					        		//修改默认样式
					        		Window dialogWindow = dialog.getWindow();
					        		// getWindow can return null. In that case the dialog shows
					        		// with its default background and size.
					        		if(null != dialogWindow){
					        			// A transparent window background lets the inflated layout
					        			// draw its own background and shape.
					        			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
					        			//获取对话框当前的参数值
					        			WindowManager.LayoutParams params = dialogWindow.getAttributes();
					        			// MATCH_PARENT in both directions, together with the
					        			// centered gravity below, makes the dialog window cover
					        			// the screen.
					        			params.width  = WindowManager.LayoutParams.MATCH_PARENT;
					        			params.height = WindowManager.LayoutParams.MATCH_PARENT;
					        			dialogWindow.setAttributes(params);
					        			dialogWindow.setGravity(Gravity.CENTER);
					        		}
					        		dialog.setCancelable(true);
					        		// Touches outside the content do not cancel the dialog.
					        		dialog.setCanceledOnTouchOutside(false);
					        		// Runs on the UI thread, since handler posts to the main
					        		// looper.
					        		dialog.show();
								}
							}, 3000);
						}
					}catch (Exception e) {}
				}
			}
		}
	}
	
	/**
	 * type is the scene type from AppConfig, and imgFile is the original photo path that every
	 * result screen receives. The switch has no default branch. For any other type no work starts,
	 * no result screen opens, and the scan keeps animating.
	 */
	private void recognize(int type, final String imgFile){
		File file = new File(imgFile);
		// Everything up to starting a worker is inside this try. Exceptions here, whether from
		// compression or from a short language array, show the not-found result.
		try{
			// Compression runs on the calling thread, which is the UI thread when reached from
			// startRecognition. The 960 and 1600 limits are passed to ImageCompressor as given.
			File compFile = ImageCompressor.compressImage(this, file, 960, 1600);
			// If compression fails, the not-found result is shown.
			if(null == compFile || !compFile.exists()){
				showNotFound(imgFile);
				return;
			}
			// From here on, imageFile (the compressed copy) goes to every recognition call and to
			// submitResult as "image". imgFile stays the path that the result screens receive.
			final String imageFile = compFile.getAbsolutePath();
			switch (type) {
            // Calls vehicleLicense on a new thread with direction detection on. The side comes
            // from getCardSide: 1 sends "front", and any other value sends "back".
            case 1:// 行驶证
            	 new Thread(new Runnable() {
					@Override
					public void run() {
						// Each worker builds its own options map, so no map is shared between
						// threads.
						HashMap<String, String> map = new HashMap<>();
				        map.put("detect_direction", "true");
		                map.put("vehicle_license_side", 1 == AppConfig.getInstance().getCardSide() ? "front" : "back");
		                // res may be null. The checks below treat null, a missing words_result, or
		                // an object with no fields as no licence found.
		                JSONObject res = AipClientHolder.getInstance().getAipSecondClient().vehicleLicense(imageFile, map);
		                try {
		                    if (null != res && res.has("words_result")){
		                    	JSONObject json = res.getJSONObject("words_result");
		                    	if(null != json){
		                    		// Each field of words_result becomes one row. key is a
		                    		// generated index (vl0, vl1, ...), name is the raw field name,
		                    		// and value is its words text. Example:
		                    		// {"A":{"words":"x"},"B":{"words":"y"}} gives
		                    		// [{"key":"vl0","value":"x","name":"A"},{"key":"vl1","value":"y","name":"B"}],
		                    		// in the order the JSONObject iterator yields the keys.
		                    		Iterator<String> names = json.keys();
		                    		JSONArray jar = new JSONArray();
		                    		String key = "";
		                    		int count = 0;
		                    		while(names.hasNext()){
		                    			String name = names.next();
		                    			key = "vl"+count;
		                    			// A field that is not an object with a words string throws
		                    			// here. The catch below then shows the busy message
		                    			// instead of partial rows.
		                    			JSONObject jo = json.getJSONObject(name);
		                    			String value = jo.getString("words");
		                    			JSONObject row = new JSONObject();
		                    			row.put("key", key);
		                    			row.put("value", value);
		                    			row.put("name", name);
		                    			jar.put(row);
		                    			count++;
		                    		}
		                    		// The result screen opens before the report is sent. A slow or
		                    		// failed report therefore never delays or changes what the
		                    		// user sees.
		                    		if(jar.length() > 0){
		                    			String valueResult = jar.toString();
		                    			showRowsResult(imgFile, valueResult);
		                    			// Reports use show_type 3 for row results. Elsewhere in
		                    			// this class, 1 marks a result page URL, 2 a description,
		                    			// 4 plain text, and 5 a URL opened through showCodeResult.
		                    			Map<String, String> params = new HashMap<>();
		                    			params.put("type", String.valueOf(type));
		            					// side comes from AppConfig.getSide, a separate accessor
		            					// from the getCardSide value that chose the request side
		            					// above.
		            					params.put("side", AppConfig.getInstance().getSide());
		            					params.put("image", imageFile);
		            					params.put("show_type", "3");
		            					params.put("result", valueResult);
		            					submitResult(params);
		                    		}else{
		                    			showPlainTextResult(imgFile, getString(R.string.text_not_contains_vehicle_license));
		                    		}
		                    	}else{
		                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_vehicle_license));
		                    	}
		                    }else{
	                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_vehicle_license));
	                    	}
		                } catch (Exception e) {
		                	showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
		                }
					}
				}).start();
                break;
            // Same flow as case 1 but through drivingLicense. It sends no side parameter,
            // generates keys dl0, dl1, ..., and uses the driver licence not-found text.
            case 2:// 驾驶证
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
				        map.put("detect_direction", "true");
				        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().drivingLicense(imageFile, map);
		                try {
		                    if (null != res && res.has("words_result")){
		                    	JSONObject json = res.getJSONObject("words_result");
		                    	if(null != json){
		                    		Iterator<String> names = json.keys();
		                    		JSONArray jar = new JSONArray();
		                    		String key = "";
		                    		int count = 0;
		                    		while(names.hasNext()){
		                    			String name = names.next();
		                    			key = "dl"+count;
		                    			JSONObject jo = json.getJSONObject(name);
		                    			String value = jo.getString("words");
		                    			JSONObject row = new JSONObject();
		                    			row.put("key", key);
		                    			row.put("value", value);
		                    			row.put("name", name);
		                    			jar.put(row);
		                    			count++;
		                    		}
		                    		if(jar.length() > 0){
		                    			String valueResult = jar.toString();
		                    			showRowsResult(imgFile, valueResult);
		                    			Map<String, String> params = new HashMap<>();
		                    			params.put("type", String.valueOf(type));
		            					params.put("side", AppConfig.getInstance().getSide());
		            					params.put("image", imageFile);
		            					params.put("show_type", "3");
		            					params.put("result", valueResult);
		            					submitResult(params);
		                    		}else{
		                    			showPlainTextResult(imgFile, getString(R.string.text_not_contains_driver_license));
		                    		}
		                    	}else{
		                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_driver_license));
		                    	}
		                    }else{
	                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_driver_license));
	                    	}
		                } catch (Exception e) {
		                	showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
		                }
					}
				}).start();
                break;
            // bankcard reads a flat "result" object instead of words_result and is sent an empty
            // options map. Only four known fields become rows.
            case 3://银行卡
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
				        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().bankcard(imageFile, map);
		                try {
		                    if (null != res && res.has("result")){
		                    	JSONObject json = res.getJSONObject("result");
		                    	if(null != json){
		                    		Iterator<String> names = json.keys();
		                    		JSONArray jar = new JSONArray();
		                    		// Here key holds the raw field name and name holds the label
		                    		// from string resources. In cases 1, 2 and 4 it is the other
		                    		// way round: name is the raw field name and key a generated
		                    		// index.
		                    		while(names.hasNext()){
		                    			String name = names.next();
		                    			// getString returns any value as text. bank_card_type is
		                    			// therefore read a second time below with getInt so its
		                    			// number can be mapped.
		                    			String value = json.getString(name);
		                    			String key = "";
		                    			if("valid_date".equals(name)){
		                    				key = getString(R.string.text_bankcard_valid_date);
		                    			}else if ("bank_card_number".equals(name)){
		                    				key = getString(R.string.text_bankcard_no);
		                    			}else if ("bank_name".equals(name)){
		                    				key = getString(R.string.text_bankcard_name);
		                    			}else if ("bank_card_type".equals(name)){
		                    				key = getString(R.string.text_bankcard_type);
		                    				// 0, 1 and 2 map to the text_bankcard_type_unknown,
		                    				// _debit and _credit strings. Any other number keeps
		                    				// the raw text from getString. Example: 2 gives the
		                    				// credit string, while 7 stays "7".
		                    				int cardType = json.getInt(name);
		                    				if(0 == cardType){
		                    					value = getString(R.string.text_bankcard_type_unknown);
		                    				}else if(1 == cardType){
		                    					value = getString(R.string.text_bankcard_type_debit);
		                    				}else if(2 == cardType){
		                    					value = getString(R.string.text_bankcard_type_credit );
		                    				}
		                    			}
		                    			// Fields with no label are skipped. A result holding only
		                    			// unlisted fields yields an empty array and the not-found
		                    			// message.
		                    			if(!StringUtils.isNotEmpty(key)){
		                    				continue;
		                    			}
		                    			JSONObject jo = new JSONObject();
		                    			jo.put("key", name);
		                    			jo.put("value", value);
		                    			jo.put("name", key);
		                    			jar.put(jo);
		                    		}
		                    		if(jar.length() > 0){
		                    			String valueResult = jar.toString();
		                    			showRowsResult(imgFile, valueResult);
		                    			Map<String, String> params = new HashMap<>();
		                    			params.put("type", String.valueOf(type));
		            					// Unlike the licence and ID card cases, no side is
		            					// reported for bank cards.
		            					params.put("image", imageFile);
		            					params.put("show_type", "3");
		            					params.put("result", valueResult);
		            					submitResult(params);
		                    		}else{
		                    			showPlainTextResult(imgFile, getString(R.string.text_not_contains_bank_card));
		                    		}
		                    	}else{
		                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_bank_card));
		                    	}
		                    }else{
	                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_bank_card));
	                    	}
		                } catch (Exception e) {
		                	showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
		                }
					}
				}).start();
                break;
            // idcard takes the side as its own argument, chosen from getCardSide as in case 1,
            // plus flags for direction and risk detection.
            case 4://身份证
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
				        map.put("detect_direction", "true");
				        map.put("detect_risk", "true");
				        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().idcard(imageFile, 1 == AppConfig.getInstance().getCardSide() ? "front" : "back", map);
						try {
		                    if (null != res && res.has("words_result")){
		                    	JSONObject json = res.getJSONObject("words_result");
		                    	if(null != json){
		                    		// Field rows get generated keys (idc0, idc1, ...). The status
		                    		// rows appended after them use fixed keys: risk_type,
		                    		// idcard_number_type, image_status and edit_tool. Those are
		                    		// read from the top level of res, not from words_result.
		                    		Iterator<String> names = json.keys();
		                    		JSONArray jar = new JSONArray();
		                    		String key = "";
		                    		int count = 0;
		                    		while(names.hasNext()){
		                    			String name = names.next();
		                    			key = "idc"+count;
		                    			JSONObject jo = json.getJSONObject(name);
		                    			String value = jo.getString("words");
		                    			JSONObject row = new JSONObject();
		                    			row.put("key", key);
		                    			row.put("value", value);
		                    			row.put("name", name);
		                    			jar.put(row);
		                    			count++;
		                    		}
		                    		// Each known risk_type value gets its own label. Any unlisted
		                    		// string gets the same text_idcard_risk_type_unknow label as
		                    		// "unknow" itself.
		                    		if(res.has("risk_type")){
		                    			String riskType = res.getString("risk_type");
		                    			String riskTypeText = "";
		                    			if("normal".equals(riskType)){
		                    				riskTypeText = getString(R.string.text_idcard_risk_type_normal);
		                    			}else if("copy".equals(riskType)){
		                    				riskTypeText = getString(R.string.text_idcard_risk_type_copy);
		                    			}else if("temporary".equals(riskType)){
		                    				riskTypeText = getString(R.string.text_idcard_risk_type_temporary);
		                    			}else if("screen".equals(riskType)){
		                    				riskTypeText = getString(R.string.text_idcard_risk_type_screen);
		                    			}else if("unknow".equals(riskType)){
		                    				riskTypeText = getString(R.string.text_idcard_risk_type_unknow);
		                    			}else{
		                    				riskTypeText = getString(R.string.text_idcard_risk_type_unknow);
		                    			}
		                    			if(StringUtils.isNotEmpty(riskTypeText)){
		                    				JSONObject jr = new JSONObject();
			                    			jr.put("key", "risk_type");
			                    			jr.put("value", riskTypeText);
			                    			jr.put("name", getString(R.string.text_idcard_risk_type));
			                    			jar.put(jr);
		                    			}
		                    		}
		                    		// Only -1 through 4 have labels. Any other number leaves the
		                    		// text empty, and no row is added. Example: 3 adds a row with
		                    		// text_idcard_number_type_birth_not_equal, while 9 adds
		                    		// nothing. A value that is not a number makes getInt throw,
		                    		// which ends in the busy message.
		                    		if(res.has("idcard_number_type")){
		                    			int idcardType = res.getInt("idcard_number_type");
		                    			String idcardTypeText = "";
		                    			if(-1 == idcardType){
		                    				idcardTypeText = getString(R.string.text_idcard_number_type_empty);
		                    			}else if(0 == idcardType){
		                    				idcardTypeText = getString(R.string.text_idcard_number_type_error);
		                    			}else if(1 == idcardType){
		                    				idcardTypeText = getString(R.string.text_idcard_number_type_equal);
		                    			}else if(2 == idcardType){
		                    				idcardTypeText = getString(R.string.text_idcard_number_type_not_equal);
		                    			}else if(3 == idcardType){
		                    				idcardTypeText = getString(R.string.text_idcard_number_type_birth_not_equal);
		                    			}else if(4 == idcardType){
		                    				idcardTypeText = getString(R.string.text_idcard_number_type_sex_not_equal);
		                    			}
		                    			if(StringUtils.isNotEmpty(idcardTypeText)){
		                    				JSONObject jo = new JSONObject();
			                    			jo.put("key", "idcard_number_type");
			                    			jo.put("value", idcardTypeText);
			                    			jo.put("name", getString(R.string.text_idcard_number_type));
			                    			jar.put(jo);
		                    			}
		                    		}
		                    		// image_status works like risk_type: every unlisted value
		                    		// shares the unknown label, so a row is added whenever the
		                    		// field exists.
		                    		if(res.has("image_status")){
		                    			String imageStatus = res.getString("image_status");
		                    			String imageStatusText = "";
		                    			if("normal".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_normal);
		                    			}else if("reversed_side".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_reversed_side);
		                    			}else if("non_idcard".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_non_idcard);
		                    			}else if("blurred".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_blurred);
		                    			}else if("other_type_card".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_other_type_card);
		                    			}else if("over_exposure".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_over_exposure);
		                    			}else if("over_dark".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_over_dark);
		                    			}else if("unknown".equals(imageStatus)){
		                    				imageStatusText = getString(R.string.text_idcard_image_status_unknown);
		                    			}else{
		                    				imageStatusText = getString(R.string.text_idcard_image_status_unknown);
		                    			}
		                    			if(StringUtils.isNotEmpty(imageStatusText)){
		                    				JSONObject jo = new JSONObject();
			                    			jo.put("key", "image_status");
			                    			jo.put("value", imageStatusText);
			                    			jo.put("name", getString(R.string.text_idcard_image_status));
			                    			jar.put(jo);
		                    			}
		                    		}
		                    		// edit_tool is copied as given, with no mapping, and only when
		                    		// it is non-empty.
		                    		if(res.has("edit_tool")){
		                    			String editTool = res.getString("edit_tool");
		                    			if(StringUtils.isNotEmpty(editTool)){
		                    				JSONObject jo = new JSONObject();
			                    			jo.put("key", "edit_tool");
			                    			jo.put("value", editTool);
			                    			jo.put("name", getString(R.string.text_idcard_edit_tool));
			                    			jar.put(jo);
		                    			}
		                    		}
		                    		// The status rows count toward jar. A response with an empty
		                    		// words_result but a risk_type therefore still opens the rows
		                    		// screen rather than the not-found message.
		                    		if(jar.length() > 0){
		                    			String valueResult = jar.toString();
		                    			showRowsResult(imgFile, valueResult);
		                    			Map<String, String> params = new HashMap<>();
		                    			params.put("type", String.valueOf(type));
		            					params.put("side", AppConfig.getInstance().getSide());
		            					params.put("image", imageFile);
		            					params.put("show_type", "3");
		            					params.put("result", valueResult);
		            					submitResult(params);
		                    		}else{
		                    			showPlainTextResult(imgFile, getString(R.string.text_not_contains_id_card));
		                    		}
		                    	}else{
		                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_id_card));
		                    	}
		                    }else{
	                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_id_card));
	                    	}
		                } catch (Exception e) {
		                	showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
		                }
					}
				}).start();
                break;
            // basicGeneral, with direction and language detection, returns an array of lines. They
            // are joined with newlines, shown as plain text, and reported with show_type 4.
            case 5://通用文字识别
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
				        map.put("detect_direction", "true");
				        map.put("detect_language", "true");
				        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().basicGeneral(imageFile, map);
		                try {
		                    if (null != res && res.has("words_result")){
		                    	JSONArray jar = res.getJSONArray("words_result");
		                    	if(null != jar){
		                    		int count = jar.length();
		                    		String words = "";
		                    		if(count > 0){
		                    			for(int i = 0;i < count;i ++){
		                    				JSONObject jo = jar.getJSONObject(i);
		                    				String value = jo.getString("words");
		                    				// The first non-empty line starts the string without a
		                    				// leading newline. Example: lines "a", "b", "c" give
		                    				// "a\nb\nc". Lines "", "b" give just "b", because
		                    				// words is still empty when "b" arrives.
		                    				if(StringUtils.isEmpty(words)){
		                    					words += value;
		                    				}else{
		                    					words += "\n"+value;
		                    				}
		                    			}
		                    			// If every returned line is empty, words stays empty and
		                    			// the no-words message shows even though lines came back.
		                    			if(StringUtils.isNotEmpty(words)){
		                    				showPlainTextResult(imgFile, words);
		                    				Map<String, String> params = new HashMap<>();
			                    			params.put("type", String.valueOf(type));
			            					params.put("image", imageFile);
			            					params.put("show_type", "4");
			            					params.put("result", words);
			            					submitResult(params);
		                    			}else{
		                    				showPlainTextResult(imgFile, getString(R.string.text_not_contains_words));
		                    			}
		                    		}else{
			                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_words));
			                    	}
		                    	}else{
		                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_words));
		                    	}
		                    }else{
	                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_words));
	                    	}
		                } catch (Exception e) {
		                	showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
		                }
					}
				}).start();
                break;
            // Same joining as case 5 but through handwriting, sent with no options. The missing
            // and empty cases show the handwriting not-found text.
            case 6://手写体识别
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
				        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().handwriting(imageFile, map);
		                try {
		                    if (null != res && res.has("words_result")){
		                    	JSONArray jar = res.getJSONArray("words_result");
		                    	if(null != jar){
		                    		int count = jar.length();
		                    		String words = "";
		                    		if(count > 0){
		                    			for(int i = 0;i < count;i ++){
		                    				JSONObject jo = jar.getJSONObject(i);
		                    				String value = jo.getString("words");
		                    				if(StringUtils.isEmpty(words)){
		                    					words += value;
		                    				}else{
		                    					words += "\n"+value;
		                    				}
		                    			}
		                    			if(StringUtils.isNotEmpty(words)){
		                    				showPlainTextResult(imgFile, words);
		                    				Map<String, String> params = new HashMap<>();
			                    			params.put("type", String.valueOf(type));
			            					params.put("image", imageFile);
			            					params.put("show_type", "4");
			            					params.put("result", words);
			            					submitResult(params);
		                    			}else{
		                    				showPlainTextResult(imgFile, getString(R.string.text_not_contains_handwriting));
		                    			}
		                    		}else{
			                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_handwriting));
			                    	}
		                    	}else{
		                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_handwriting));
		                    	}
		                    }else{
	                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_handwriting));
	                    	}
		                } catch (Exception e) {
		                	showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
		                }
					}
				}).start();
                break;
            // qrcode reports codes in codes_result. Only the first code is used; any further codes
            // are ignored.
            case 7://二维码识别
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
				        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().qrcode(imageFile, map);
		                try {
		                    if (null != res && res.has("codes_result")){
		                    	JSONArray jar = res.getJSONArray("codes_result");
		                    	if(null != jar && jar.length() > 0){
		                    		JSONObject jo = jar.getJSONObject(0);
		                    		jo.getString("type");
		                    		// The pieces of the text array are joined with no separator.
		                    		// Example: ["ab","cd"] gives "abcd".
		                    		JSONArray jt = jo.getJSONArray("text");
		                    		String value = "";
		                    		int count = jt.length();
		                    		if(count > 0){
		                    			for(int i = 0;i < count;i ++){
		                    				value += jt.getString(i);
		                    			}
		                    		}
		                    		// StringUtils.isUrl decides which screen opens. A URL goes to
		                    		// showCodeResult with show_type 5; any other text goes to the
		                    		// plain-text screen with show_type 4.
		                    		if(StringUtils.isUrl(value)){
		                    			showCodeResult(value);
				                    	Map<String, String> params = new HashMap<>();
				                    	params.put("type", String.valueOf(type));
				    					params.put("image", imageFile);
				    					params.put("show_type", "5");
				    					params.put("result", value);
				    					submitResult(params);
		                    		}else{
		                    			showPlainTextResult(imgFile, value);
		                    			Map<String, String> params = new HashMap<>();
				                    	params.put("type", String.valueOf(type));
				    					params.put("image", imageFile);
				    					params.put("show_type", "4");
				    					params.put("result", value);
				    					submitResult(params);
		                    		}
		                    	}else{
		                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_qrcode));
		                    	}
		                    }else{
	                    		showPlainTextResult(imgFile, getString(R.string.text_not_contains_qrcode));
	                    	}
		                } catch (Exception e) {
		                	showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
		                }
					}
				}).start();
                break;
            // Calls plantDetect through getAipClient with baike_num set to 5. The text cases use
            // getAipSecondClient instead. Candidates are sorted before use, so the highest score
            // decides the result, not the first entry returned.
            case 8:
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
						map.put("baike_num", "5");
				        JSONObject res = AipClientHolder.getInstance().getAipClient().plantDetect(imageFile, map);
		                try {
		                    if (null != res && res.has("result")){
		                    	JSONArray result = res.getJSONArray("result");
		                    	if(null != result && result.length() > 0){
		                    		int count = result.length();
		                    		List<JSONObject> list = new ArrayList<>();
		                    		for(int i = 0;i < count;i++){
		                    			JSONObject jo = result.getJSONObject(i);
		                    			list.add(jo);
		                    		}
		                    		// ScoreComparator puts higher scores first. Example: scores
		                    		// 0.2, 0.9 and 0.5 sort to 0.9, 0.5, 0.2, and the name of the
		                    		// 0.9 entry is used.
		                    		Collections.sort(list, new ScoreComparator());
		                    		JSONObject jo = list.get(0);
		                    		String name = jo.getString("name");
		                    		// There are three outcomes. A baike_url opens the result page
		                    		// with show_type 1. A description alone finishes this screen
		                    		// and opens the content page with show_type 2. Neither of
		                    		// them, or no baike_info at all, hands the name to
		                    		// searchBaike.
		                    		if(jo.has("baike_info")){
		                    			JSONObject info= jo.getJSONObject("baike_info");
		                    			if(!info.has("baike_url") && !info.has("description")){
		                    				searchBaike(type, imgFile, name);
		                    			}else{
		                    				// baike_url wins when both baike_url and description
		                    				// are present.
		                    				if(info.has("baike_url")){
				                    			String baike_url = info.getString("baike_url");
				                    			openResultPage(imgFile, name, baike_url);
						                    	Map<String, String> params = new HashMap<>();
						                    	params.put("type", String.valueOf(type));
						                    	params.put("name", name);
						    					params.put("image", imageFile);
						    					params.put("show_type", "1");
						    					params.put("result", baike_url);
						    					submitResult(params);
				                			}else{
				                				String description = info.getString("description");
				                				// The description path finishes this activity before
				                				// opening the content page; the URL path above does
				                				// not call finish.
				                				openResultPageAndFinish(imgFile, name, description);
				                				Map<String, String> params = new HashMap<>();
						                    	params.put("type", String.valueOf(type));
						                    	params.put("name", name);
						    					params.put("image", imageFile);
						    					params.put("show_type", "2");
						    					params.put("result", description);
						    					submitResult(params);
				                			}
		                    			}
		                    		}else{
		                    			searchBaike(type, imgFile, name);
		                    		}
		                    	}else{
		                    		// An empty result array or a missing result shows the
		                    		// not-found page, and so does any exception in the catch
		                    		// below. The OCR cases show the busy message on exceptions
		                    		// instead.
		                    		showNotFound(imgFile);
		                    	}
		                    }else{
		                    	showNotFound(imgFile);
	                    	}
		                } catch (Exception e) {
		                	showNotFound(imgFile);
		                }
					}
				}).start();
                break;
            // Same flow as case 8 but through animalDetect, with top_num 3 added to the request.
            case 9:
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
						map.put("top_num", "3");
						map.put("baike_num", "5");
				        JSONObject res = AipClientHolder.getInstance().getAipClient().animalDetect(imageFile, map);
		                try {
		                    if (null != res && res.has("result")){
		                    	JSONArray result = res.getJSONArray("result");
		                    	if(null != result && result.length() > 0){
		                    		int count = result.length();
		                    		List<JSONObject> list = new ArrayList<>();
		                    		for(int i = 0;i < count;i++){
		                    			JSONObject jo = result.getJSONObject(i);
		                    			list.add(jo);
		                    		}
		                    		Collections.sort(list, new ScoreComparator());
		                    		JSONObject jo = list.get(0);
		                    		String name = jo.getString("name");
		                    		if(jo.has("baike_info")){
		                    			JSONObject info= jo.getJSONObject("baike_info");
		                    			if(!info.has("baike_url") && !info.has("description")){
		                    				searchBaike(type, imgFile, name);
		                    			}else{
		                    				if(info.has("baike_url")){
				                    			String baike_url = info.getString("baike_url");
				                    			openResultPage(imgFile, name, baike_url);
						                    	Map<String, String> params = new HashMap<>();
						                    	params.put("type", String.valueOf(type));
						                    	params.put("name", name);
						    					params.put("image", imageFile);
						    					params.put("show_type", "1");
						    					params.put("result", baike_url);
						    					submitResult(params);
				                			}else{
				                				String description = info.getString("description");
				                				openResultPageAndFinish(imgFile, name, description);
				                				Map<String, String> params = new HashMap<>();
						                    	params.put("type", String.valueOf(type));
						                    	params.put("name", name);
						    					params.put("image", imageFile);
						    					params.put("show_type", "2");
						    					params.put("result", description);
						    					submitResult(params);
				                			}
		                    			}
		                    		}else{
		                    			searchBaike(type, imgFile, name);
		                    		}
		                    	}else{
		                    		showNotFound(imgFile);
		                    	}
		                    }else{
		                    	showNotFound(imgFile);
	                    	}
		                } catch (Exception e) {
		                	showNotFound(imgFile);
		                }
					}
				}).start();
                break;
            // Invoice recognition runs in three stages. A general OCR pass supplies the text.
            // Keyword tests on that text pick one specific invoice call. If that call yields no
            // rows, a fixed chain of validated calls runs until one shows a result, ending with
            // the raw OCR text.
            case 10://发票识别
            	new Thread(new Runnable() {
					@Override
					public void run() {
						// The whole chain sits inside this try. A JSON error at any stage skips
						// the remaining fallbacks and shows the busy message.
						try{
							HashMap<String, String> map = new HashMap<>();
					        map.put("detect_direction", "true");
					        map.put("detect_language", "true");
					        // This first pass only feeds the keyword tests and the final raw-text
					        // fallback. Its text is never shown when a specific invoice call
					        // produces rows.
					        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().basicGeneral(imageFile, map);
							// words keeps the lines joined with newlines, for display in the last
							// fallback. word joins them with no separator and is used only by the
							// keyword tests.
							String words = "";
							String word  = "";
							// resultShown turns true in whichever block first shows a result. Every
							// later fallback block checks it, so at most one of them reaches the
							// screen.
							boolean resultShown = false;
							if (null != res && res.has("words_result")){
			                	JSONArray jar = res.getJSONArray("words_result");
			                	if(null != jar){
			                		int count = jar.length();
			                		if(count > 0){
			                			for(int i = 0;i < count;i ++){
			                				JSONObject jo = jar.getJSONObject(i);
			                				String value = jo.getString("words");
			                				// Example: lines "A" and "B" give word "AB" and words
			                				// "A\nB".
			                				word  += value;
			                				if(StringUtils.isEmpty(words)){
			                					words += value;
			                				}else{
			                					words += "\n"+value;
			                				}
			                			}
			                		}
			                	}
							}
			                // The keyword tests run in a fixed order and only the first match is
			                // tried. isVatRollInvoiceText must come before isVatInvoiceText. It
			                // needs the same patterns plus text_vat_roll, so with the order
			                // swapped every roll invoice would take the plain VAT branch.
			                if(StringUtils.isNotEmpty(word)){
			                	if(isQuotaInvoiceText(word)){
			                		HashMap<String, String> quotaMap = new HashMap<>();
			                		// quotaInvoice is sent with no options. Only invoice_code,
			                		// invoice_number and invoice_rate get labels; every other key
			                		// is dropped.
			                		JSONObject jquo = AipClientHolder.getInstance().getAipSecondClient().quotaInvoice(imageFile, quotaMap);
			                		if(null != jquo){
			                			if(jquo.has("words_result")){
			                				JSONObject result = jquo.getJSONObject("words_result");
			                				// getJSONObject throws rather than returning null. A
			                				// words_result that is not an object therefore ends in
			                				// the busy message.
			                				if(null != result){
			                					JSONArray ja = new JSONArray();
			                					// A key produces a row only when it has a label
			                					// below. The label, not the raw key, becomes the
			                					// row's name.
			                					Iterator<String> names = result.keys();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String value = result.getString(key);
			                						String name = "";
			                						if("invoice_code".equals(key)){
			                							name = getString(R.string.text_invoice_code);
			                						}else if("invoice_number".equals(key)){
			                							name = getString(R.string.text_invoice_number);
			                						}else if("invoice_rate".equals(key)){
			                							name = getString(R.string.text_invoice_rate);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					// Unlike the fallback blocks below, this branch runs
			                					// no isValid* check: one mapped field is enough to
			                					// show the result. If no field maps, resultShown stays
			                					// false and the fallback chain runs. That chain may
			                					// call this same endpoint again.
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
			                			}
			                		}
			                	}else if(isVehicleInvoiceText(word)){
			                		HashMap<String, String> vehicleMap = new HashMap<>();
			                		// vehicleInvoice is sent an empty options map. The keys listed
			                		// below are the only ones that become rows.
			                		JSONObject jvehicle = AipClientHolder.getInstance().getAipSecondClient().vehicleInvoice(imageFile, vehicleMap);
			                		if(null != jvehicle){
			                			if(jvehicle.has("words_result")){
			                				JSONObject result = jvehicle.getJSONObject("words_result");
			                				if(null != result){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						// getString runs for every key before the label
			                						// check, so unlisted keys are read and then dropped.
			                						String value = result.getString(key);
			                						String name = "";
			                						if("InvoiceCode".equals(key)){
			                							name = getString(R.string.text_invoice_code);
			                						}else if("InvoiceNum".equals(key)){
			                							name = getString(R.string.text_invoice_number);
			                						}else if("InvoiceDate".equals(key)){
			                							name = getString(R.string.text_invoice_date);
			                						}else if("MachineCode".equals(key)){
			                							name = getString(R.string.text_invoice_machine_code);
			                						}else if ("Purchaser".equals(key)){
			                							name = getString(R.string.text_invoice_purchaser);
			                						}else if("PurchaserCode".equals(key)){
			                							name = getString(R.string.text_invoice_purchaser_code);
			                						}else if("VehicleType".equals(key)){
			                							name = getString(R.string.text_vehicle_type);
			                						}else if("ManuModel".equals(key)){
			                							name = getString(R.string.text_invoice_manu_model);
			                						}else if("Origin".equals(key)){
			                							name = getString(R.string.text_invoice_origin);
			                						}else if("CertificateNum".equals(key)){
			                							name = getString(R.string.text_invoice_certificate_num);
			                						}else if("EngineNum".equals(key)){
			                							name = getString(R.string.text_engine_num);
			                						}else if("VinNum".equals(key)){
			                							name = getString(R.string.text_vin_num);
			                						}else if("PriceTax".equals(key)){
			                							name = getString(R.string.text_invoice_price_tax);
			                						}else if("PriceTaxLow".equals(key)){
			                							name = getString(R.string.text_invoice_price_tax_low);
			                						}else if ("Saler".equals(key)){
			                							name = getString(R.string.text_invoice_saler);
			                						}else if ("SalerPhone".equals(key)){
			                							name = getString(R.string.text_invoice_saler_phone);
			                						}else if ("SalerCode".equals(key)){
			                							name = getString(R.string.text_invoice_saler_code);
			                						}else if ("SalerAccountNum".equals(key)){
			                							name = getString(R.string.text_invoice_saler_account_num);
			                						}else if ("SalerAddress".equals(key)){
			                							name = getString(R.string.text_invoice_saler_address);
			                						}else if ("SalerBank".equals(key)){
			                							name = getString(R.string.text_invoice_saler_bank);
			                						}else if ("TaxRate".equals(key)){
			                							name = getString(R.string.text_invoice_tax_rate);
			                						}else if ("Tax".equals(key)){
			                							name = getString(R.string.text_invoice_tax);
			                						}else if ("TaxAuthor".equals(key)){
			                							name = getString(R.string.text_invoice_tax_author);
			                						}else if ("TaxAuthorCode".equals(key)){
			                							name = getString(R.string.text_invoice_tax_author_code);
			                						}else if ("Price".equals(key)){
			                							name = getString(R.string.text_invoice_price);
			                						}else if ("LimitPassenger".equals(key)){
			                							name = getString(R.string.text_invoice_limit_passenger);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
			                			}
			                		}
			                	}else if(isTaxiInvoiceText(word)){
			                		HashMap<String, String> taxiMap = new HashMap<>();
			                		JSONObject jtaxi = AipClientHolder.getInstance().getAipSecondClient().taxiReceipt(imageFile, taxiMap);
			                		if(null != jtaxi){
			                			if(jtaxi.has("words_result")){
			                				JSONObject result = jtaxi.getJSONObject("words_result");
			                				if(null != result){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String value = result.getString(key);
			                						String name = "";
			                						if("InvoiceCode".equals(key)){
			                							name = getString(R.string.text_invoice_code_no);
			                						}else if("InvoiceNum".equals(key)){
			                							name = getString(R.string.text_invoice_number);
			                						}else if("TaxiNum".equals(key)){
			                							name = getString(R.string.text_taxi_num);
			                						}else if("Date".equals(key)){
			                							name = getString(R.string.text_date);
			                						}else if ("Time".equals(key)){
			                							name = getString(R.string.text_taxi_time);
			                						}else if("Fare".equals(key)){
			                							name = getString(R.string.text_taxi_fare);
			                						}else if("FuelOilSurcharge".equals(key)){
			                							name = getString(R.string.text_taxi_fuel_oil_surcharge);
			                						}else if ("CallServiceSurcharge".equals(key)){
			                							name = getString(R.string.text_taxi_call_service_surcharge);
			                						}else if("Province".equals(key)){
			                							name = getString(R.string.text_province);
			                						}else if("City".equals(key)){
			                							name = getString(R.string.text_city);
			                						}else if ("PricePerkm".equals(key)){
			                							name = getString(R.string.text_taxi_price_per_km);
			                						}else if ("Distance".equals(key)){
			                							name = getString(R.string.text_taxi_distance);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
			                			}
			                		}
			                	}else if(isVatRollInvoiceText(word)){
			                		HashMap<String, String> rollMap = new HashMap<>();
			                		// The "type" option set to "roll" is what separates this
			                		// vatInvoice request from the plain VAT request further down.
			                		rollMap.put("type", "roll");
			                		JSONObject jroll = AipClientHolder.getInstance().getAipSecondClient().vatInvoice(imageFile, rollMap);
			                		if(null != jroll){
			                			if(jroll.has("words_result")){
			                				JSONObject result = jroll.getJSONObject("words_result");
			                				if(null != result){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					// Commodity columns arrive as separate arrays, one
			                					// per column. They start as empty arrays, so a
			                					// response without them simply adds no goods rows.
			                					JSONArray CommodityName = new JSONArray();
			                					JSONArray CommodityNum = new JSONArray();
			                					JSONArray CommodityPrice = new JSONArray();
			                					JSONArray CommodityAmount = new JSONArray();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String name = "";
			                						String value = "";
			                						if("InvoiceType".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_type);
			                						}else if("InvoiceCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_code);
			                						}else if("InvoiceNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_number);
			                						}else if("MachineNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_machine_num);
			                						}else if ("MachineCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_machine_code);
			                						}else if("CheckCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_check_code);
			                						}else if("InvoiceDate".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_date);
			                						}else if ("PurchaserName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_name);
			                						}else if("PurchaserRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_register_num);
			                						}else if("Province".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_province);
			                						}else if ("City".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_city);
			                						}else if ("CommodityName".equals(key)){
			                							CommodityName = result.getJSONArray("CommodityName");
			                						}else if("CommodityNum".equals(key)){
			                							CommodityNum = result.getJSONArray("CommodityNum");
			                						}else if("CommodityPrice".equals(key)){
			                							CommodityPrice = result.getJSONArray("CommodityPrice");
			                						}else if("CommodityAmount".equals(key)){
			                							CommodityAmount = result.getJSONArray("CommodityAmount");
			                						}else if("SellerName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_name);
			                						}else if("SellerRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_register_num);
			                						}else if("TotalTax".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_total_tax);
			                						}else if("AmountInWords".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_words);
			                						}else if("AmountInFiguers".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_figuers);
			                						}else if ("Payee".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_payee);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					
			                					// One goods row is added per CommodityName entry.
			                					// Number, price and amount are looked up by the
			                					// entry's row value, not by its index. Example: name
			                					// {row 1, word "Pen"} with CommodityNum [{row 1,
			                					// word "2"}] gives value text_invoice_commodity_name
			                					// + "Pen" + text_invoice_commodity_num + "2".
			                					if(null != CommodityName && CommodityName.length() > 0){
		                							int count = CommodityName.length();
		                							for(int i = 0;i < count;i++){
		                								JSONObject jo = CommodityName.getJSONObject(i);
		                								JSONObject jp = new JSONObject();
		                								// Goods row keys count the entry's position in
		                								// CommodityName (Commodity0, Commodity1, ...),
		                								// independent of its row value.
		                								String key = "Commodity"+i;
		                								String value = getString(R.string.text_invoice_commodity_name)+jo.getString("word");
		                								// A missing or non-numeric row throws here and ends
		                								// the whole case in the busy message.
		                								int row = jo.getInt("row");
		                								// The find methods return "" when no entry shares
		                								// the row, and the matching column is then left out
		                								// of the text.
		                								if(null != CommodityNum && CommodityNum.length() > 0){
		                									String num = findCommodityNum(row, CommodityNum);
		                									if(StringUtils.isNotEmpty(num)){
		                										value += ((getString(R.string.text_invoice_commodity_num)+num));
		                									}
		                								}
		                								if(null != CommodityPrice && CommodityPrice.length() > 0){
		                									String price = findCommodityPrice(row, CommodityPrice);
		                									if(StringUtils.isNotEmpty(price)){
		                										value += ((getString(R.string.text_invoice_commodity_price)+price));
		                									}
		                								}
		                								if(null != CommodityAmount && CommodityAmount.length() > 0){
		                									String amount = findCommodityAmount(row, CommodityAmount);
		                									if(StringUtils.isNotEmpty(amount)){
		                										value += ((getString(R.string.text_invoice_commodity_amount)+amount));
		                									}
		                								}
		                								jp.put("key", key);
		                								jp.put("value", value);
		                								// Every goods row shares the text_invoice_goods
		                								// label. The commodity details all sit in value.
		                								jp.put("name", getString(R.string.text_invoice_goods));
		                								ja.put(jp);
		                							}
		                						}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
			                			}
			                		}
			                	}else if(isVatInvoiceText(word)){
			                		HashMap<String, String> vatMap = new HashMap<>();
			                		JSONObject jvat = AipClientHolder.getInstance().getAipSecondClient().vatInvoice(imageFile, vatMap);
			                		if(null != jvat){
			                			if(jvat.has("words_result")){
			                				JSONObject result = jvat.getJSONObject("words_result");
			                				if(null != result){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					JSONArray CommodityName = new JSONArray();
			                					JSONArray CommodityType = new JSONArray();
			                					JSONArray CommodityUnit = new JSONArray();
			                					JSONArray CommodityNum = new JSONArray();
			                					JSONArray CommodityPrice = new JSONArray();
			                					JSONArray CommodityAmount = new JSONArray();
			                					JSONArray CommodityTaxRate = new JSONArray();
			                					JSONArray CommodityTax  = new JSONArray();
			                					while (names.hasNext()) {
			                						String key = names.next();
			                						String name = "";
			                						String value = "";
			                						if("InvoiceType".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_type);
			                						}
			                						if("InvoiceTypeOrg".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_type_org);
			                						}else if("InvoiceCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_code);
			                						}else if("InvoiceNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_number);
			                						}else if("CheckCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_check_code);
			                						}else if ("InvoiceDate".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_date);
			                						}else if ("PurchaserName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_name);
			                						}else if("PurchaserRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_register_num);
			                						}else if ("PurchaserAddress".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_address);
			                						}else if("PurchaserBank".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_bank);
			                						}else if("Password".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_password);
			                						}else if("Province".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_province);
			                						}else if("City".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_city);
			                						}else if("SheetNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_sheet_num);
			                						}else if("Agent".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_agent);
			                						}else if("CommodityName".equals(key)){
			                							CommodityName = result.getJSONArray("CommodityName");
			                						}else if ("CommodityType".equals(key)){
			                							CommodityType = result.getJSONArray("CommodityType");
			                						}else if("CommodityUnit".equals(key)){
			                							CommodityUnit = result.getJSONArray("CommodityUnit");
			                						}else if("CommodityNum".equals(key)){
			                							CommodityNum = result.getJSONArray("CommodityNum");
			                						}else if("CommodityPrice".equals(key)){
			                							CommodityPrice = result.getJSONArray("CommodityPrice");
			                						}else if("CommodityAmount".equals(key)){
			                							CommodityAmount = result.getJSONArray("CommodityAmount");
			                						}else if("CommodityTaxRate".equals(key)){
			                							CommodityTaxRate = result.getJSONArray("CommodityTaxRate");
			                						}else if("CommodityTax".equals(key)){
			                							CommodityTax = result.getJSONArray("CommodityTax");
			                						}else if("SellerName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_name);
			                						}else if("SellerRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_register_num);
			                						}else if("SellerAddress".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_address);
			                						}else if("SellerBank".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_bank);
			                						}else if("TotalAmount".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_total_amount);
			                						}else if ("TotalTax".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_total_tax);
			                						}else if("AmountInWords".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_words);
			                						}else if("AmountInFiguers".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_figuers);
			                						}else if ("Payee".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_payee);
			                						}else if ("Checker".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_checker);
			                						}else if ("NoteDrawer".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_note_drawer);
			                						}else if ("Remarks".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_remarks);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					// Goods rows here append up to seven columns in a
			                					// fixed order: type, unit, number, price, amount,
			                					// tax rate, tax. Each column appears only if an
			                					// entry with the same row exists.
			                					if(null != CommodityName && CommodityName.length() > 0){
		                							int count = CommodityName.length();
		                							for(int i = 0;i < count;i++){
		                								JSONObject jo = CommodityName.getJSONObject(i);
		                								JSONObject jp = new JSONObject();
		                								String key = "Commodity"+i;
		                								String value = getString(R.string.text_invoice_commodity_name)+jo.getString("word");
		                								int row = jo.getInt("row");
		                								if(null != CommodityType && CommodityType.length() > 0){
		                									String commodityType = findCommodityType(row, CommodityType);
		                									if(StringUtils.isNotEmpty(commodityType)){
		                										value += ((getString(R.string.text_invoice_commodity_type)+commodityType));
		                									}
		                								}
		                								if(null != CommodityUnit && CommodityUnit.length() > 0){
		                									String unit = findCommodityUnit(row, CommodityUnit);
		                									if(StringUtils.isNotEmpty(unit)){
		                										value += ((getString(R.string.text_invoice_commodity_unit)+unit));
		                									}
		                								}
		                								if(null != CommodityNum && CommodityNum.length() > 0){
		                									String num = findCommodityNum(row, CommodityNum);
		                									if(StringUtils.isNotEmpty(num)){
		                										value += ((getString(R.string.text_invoice_commodity_num)+num));
		                									}
		                								}
		                								if(null != CommodityPrice && CommodityPrice.length() > 0){
		                									String price = findCommodityPrice(row, CommodityPrice);
		                									if(StringUtils.isNotEmpty(price)){
		                										value += ((getString(R.string.text_invoice_commodity_price)+price));
		                									}
		                								}
		                								if(null != CommodityAmount && CommodityAmount.length() > 0){
		                									String amount = findCommodityAmount(row, CommodityAmount);
		                									if(StringUtils.isNotEmpty(amount)){
		                										value += ((getString(R.string.text_invoice_commodity_amount)+amount));
		                									}
		                								}
		                								if(null != CommodityTaxRate && CommodityTaxRate.length() > 0){
		                									String taxRate = findCommodityTaxRate(row, CommodityTaxRate);
		                									if(StringUtils.isNotEmpty(taxRate)){
		                										value += ((getString(R.string.text_invoice_commodity_tax_rate)+taxRate));
		                									}
		                								}
		                								if(null != CommodityTax && CommodityTax.length() > 0){
		                									String tax = findCommodityTax(row, CommodityTax);
		                									if(StringUtils.isNotEmpty(tax)){
		                										value += ((getString(R.string.text_invoice_commodity_tax)+tax));
		                									}
		                								}
		                								jp.put("key", key);
		                								jp.put("value", value);
		                								jp.put("name", getString(R.string.text_invoice_goods));
		                								ja.put(jp);
		                							}
		                						}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
				                			}
			                			}
			                		}
			                	}else if(isGeneralInvoiceText(word) || isTollFeeText(word)){
			                		HashMap<String, String> generalMap = new HashMap<>();
			                		// invoice is sent an empty options map, as every other
			                		// specific call here except the roll variant.
			                		JSONObject jgeneral = AipClientHolder.getInstance().getAipSecondClient().invoice(imageFile, generalMap);
			                		if(null != jgeneral){
			                			if(jgeneral.has("words_result")){
			                				JSONObject result = jgeneral.getJSONObject("words_result");
			                				if(null != result){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					JSONArray CommodityName = new JSONArray();
			                					JSONArray CommodityUnit = new JSONArray();
			                					JSONArray CommodityNum = new JSONArray();
			                					JSONArray CommodityPrice = new JSONArray();
			                					JSONArray CommodityAmount = new JSONArray();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String value = "";
			                						String name = "";
			                						if("InvoiceType".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_type);
			                						}else if("InvoiceCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_code);
			                						}else if("InvoiceNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_number);
			                						}else if("InvoiceDate".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_date);
			                						}else if("AmountInWords".equals(key)){
			                							value = result.getString(key);
			                							// The amount fields use the no_bracket label
			                							// variants here, unlike the VAT branches.
			                							name = getString(R.string.text_invoice_amount_in_words_no_bracket);
			                						}else if ("AmountInFiguers".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_figuers_no_bracket);
			                						}else if("CommodityName".equals(key)){
			                							CommodityName = result.getJSONArray("CommodityName");
			                						}else if("CommodityUnit".equals(key)){
			                							CommodityUnit = result.getJSONArray("CommodityUnit");
			                						}else if("CommodityNum".equals(key)){
			                							CommodityNum = result.getJSONArray("CommodityNum");
			                						}else if("CommodityPrice".equals(key)){
			                							CommodityPrice = result.getJSONArray("CommodityPrice");
			                						}else if("CommodityAmount".equals(key)){
			                							CommodityAmount = result.getJSONArray("CommodityAmount");
			                						}else if("MachineNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_machine_num);
			                						}else if("MachineCode".equals(key)){
			                							value = result.getString(key);
			                							// MachineCode gets text_invoice_machine_code_2 here,
			                							// while the vehicle and VAT roll branches use
			                							// text_invoice_machine_code.
			                							name = getString(R.string.text_invoice_machine_code_2);
			                						}else if("CheckCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_check_code);
			                						}else if ("SellerName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_name);
			                						}else if("SellerRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_register_num);
			                						}else if("PurchaserName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_name);
			                						}else if("PurchaserRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_register_num);
			                						}else if("TotalTax".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_total_tax);
			                						}else if("Province".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_province);
			                						}else if("City".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_city);
			                						}else if("Time".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_time);
			                						}else if("SheetNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_sheet_num);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					
			                					// Goods rows here carry only unit, number, price and
			                					// amount.
			                					if(null != CommodityName && CommodityName.length() > 0){
		                							int count = CommodityName.length();
		                							for(int i = 0;i < count;i++){
		                								JSONObject jo = CommodityName.getJSONObject(i);
		                								JSONObject jp = new JSONObject();
		                								String key = "Commodity"+i;
		                								String value = getString(R.string.text_invoice_commodity_name)+jo.getString("word");
		                								int row = jo.getInt("row");
		                								if(null != CommodityUnit && CommodityUnit.length() > 0){
		                									String unit = findCommodityUnit(row, CommodityUnit);
		                									if(StringUtils.isNotEmpty(unit)){
		                										value += ((getString(R.string.text_invoice_commodity_unit)+unit));
		                									}
		                								}
		                								if(null != CommodityNum && CommodityNum.length() > 0){
		                									String num = findCommodityNum(row, CommodityNum);
		                									if(StringUtils.isNotEmpty(num)){
		                										value += ((getString(R.string.text_invoice_commodity_num)+num));
		                									}
		                								}
		                								if(null != CommodityPrice && CommodityPrice.length() > 0){
		                									String price = findCommodityPrice(row, CommodityPrice);
		                									if(StringUtils.isNotEmpty(price)){
		                										value += ((getString(R.string.text_invoice_commodity_price)+price));
		                									}
		                								}
		                								if(null != CommodityAmount && CommodityAmount.length() > 0){
		                									String amount = findCommodityAmount(row, CommodityAmount);
		                									if(StringUtils.isNotEmpty(amount)){
		                										value += ((getString(R.string.text_invoice_commodity_amount)+amount));
		                									}
		                								}
		                								jp.put("key", key);
		                								jp.put("value", value);
		                								jp.put("name", getString(R.string.text_invoice_goods));
		                								ja.put(jp);
		                							}
		                						}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
			                			}
			                		}
			                	}
			                }
				            // First fallback: vehicleInvoice, whose rows are shown only when
				            // isValidVehicleInvoice accepts the response.
				            if(!resultShown){
				            	HashMap<String, String> vehicleMap = new HashMap<>();
		                		JSONObject jvehicle = AipClientHolder.getInstance().getAipSecondClient().vehicleInvoice(imageFile, vehicleMap);
		                		if(null != jvehicle){
		                			if(jvehicle.has("words_result")){
		                				JSONObject result = jvehicle.getJSONObject("words_result");
		                				if(null != result){
		                					// Validation gates the whole block. An invalid
		                					// response adds nothing and leaves resultShown false
		                					// for the next call.
		                					boolean valid = isValidVehicleInvoice(result);
			                				if(valid){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String value = result.getString(key);
			                						String name = "";
			                						if("InvoiceCode".equals(key)){
			                							name = getString(R.string.text_invoice_code);
			                						}else if("InvoiceNum".equals(key)){
			                							name = getString(R.string.text_invoice_number);
			                						}else if("InvoiceDate".equals(key)){
			                							name = getString(R.string.text_invoice_date);
			                						}else if("MachineCode".equals(key)){
			                							name = getString(R.string.text_invoice_machine_code);
			                						}else if ("Purchaser".equals(key)){
			                							name = getString(R.string.text_invoice_purchaser);
			                						}else if("PurchaserCode".equals(key)){
			                							name = getString(R.string.text_invoice_purchaser_code);
			                						}else if("VehicleType".equals(key)){
			                							name = getString(R.string.text_vehicle_type);
			                						}else if("ManuModel".equals(key)){
			                							name = getString(R.string.text_invoice_manu_model);
			                						}else if("Origin".equals(key)){
			                							name = getString(R.string.text_invoice_origin);
			                						}else if("CertificateNum".equals(key)){
			                							name = getString(R.string.text_invoice_certificate_num);
			                						}else if("EngineNum".equals(key)){
			                							name = getString(R.string.text_engine_num);
			                						}else if("VinNum".equals(key)){
			                							name = getString(R.string.text_vin_num);
			                						}else if("PriceTax".equals(key)){
			                							name = getString(R.string.text_invoice_price_tax);
			                						}else if("PriceTaxLow".equals(key)){
			                							name = getString(R.string.text_invoice_price_tax_low);
			                						}else if ("Saler".equals(key)){
			                							name = getString(R.string.text_invoice_saler);
			                						}else if ("SalerPhone".equals(key)){
			                							name = getString(R.string.text_invoice_saler_phone);
			                						}else if ("SalerCode".equals(key)){
			                							name = getString(R.string.text_invoice_saler_code);
			                						}else if ("SalerAccountNum".equals(key)){
			                							name = getString(R.string.text_invoice_saler_account_num);
			                						}else if ("SalerAddress".equals(key)){
			                							name = getString(R.string.text_invoice_saler_address);
			                						}else if ("SalerBank".equals(key)){
			                							name = getString(R.string.text_invoice_saler_bank);
			                						}else if ("TaxRate".equals(key)){
			                							name = getString(R.string.text_invoice_tax_rate);
			                						}else if ("Tax".equals(key)){
			                							name = getString(R.string.text_invoice_tax);
			                						}else if ("TaxAuthor".equals(key)){
			                							name = getString(R.string.text_invoice_tax_author);
			                						}else if ("TaxAuthorCode".equals(key)){
			                							name = getString(R.string.text_invoice_tax_author_code);
			                						}else if ("Price".equals(key)){
			                							name = getString(R.string.text_invoice_price);
			                						}else if ("LimitPassenger".equals(key)){
			                							name = getString(R.string.text_invoice_limit_passenger);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
		                				}
		                			}
		                		}
				            }
				            // Second fallback: taxiReceipt, accepted only when InvoiceCode,
				            // InvoiceNum, TaxiNum and Time are all present.
				            if(!resultShown){
				            	HashMap<String, String> taxiMap = new HashMap<>();
		                		JSONObject jtaxi = AipClientHolder.getInstance().getAipSecondClient().taxiReceipt(imageFile, taxiMap);
		                		if(null != jtaxi){
		                			if(jtaxi.has("words_result")){
		                				JSONObject result = jtaxi.getJSONObject("words_result");
		                				if(null != result){
		                					boolean valid = isValidTaxiInvoice(result);
			                				if(valid){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String value = result.getString(key);
			                						String name = "";
			                						if("InvoiceCode".equals(key)){
			                							name = getString(R.string.text_invoice_code_no);
			                						}else if("InvoiceNum".equals(key)){
			                							name = getString(R.string.text_invoice_number);
			                						}else if("TaxiNum".equals(key)){
			                							name = getString(R.string.text_taxi_num);
			                						}else if("Date".equals(key)){
			                							name = getString(R.string.text_date);
			                						}else if ("Time".equals(key)){
			                							name = getString(R.string.text_taxi_time);
			                						}else if("Fare".equals(key)){
			                							name = getString(R.string.text_taxi_fare);
			                						}else if("FuelOilSurcharge".equals(key)){
			                							name = getString(R.string.text_taxi_fuel_oil_surcharge);
			                						}else if ("CallServiceSurcharge".equals(key)){
			                							name = getString(R.string.text_taxi_call_service_surcharge);
			                						}else if("Province".equals(key)){
			                							name = getString(R.string.text_province);
			                						}else if("City".equals(key)){
			                							name = getString(R.string.text_city);
			                						}else if ("PricePerkm".equals(key)){
			                							name = getString(R.string.text_taxi_price_per_km);
			                						}else if ("Distance".equals(key)){
			                							name = getString(R.string.text_taxi_distance);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
		                				}
		                			}
		                		}
				            }
				            // Third fallback: vatInvoice without a type option, gated by
				            // isValidSpecialInvoice.
				            if(!resultShown){
				            	HashMap<String, String> vatMap = new HashMap<>();
		                		JSONObject jspecial = AipClientHolder.getInstance().getAipSecondClient().vatInvoice(imageFile, vatMap);
		                		if(null != jspecial){
		                			if(jspecial.has("words_result")){
		                				JSONObject result = jspecial.getJSONObject("words_result");
		                				if(null != result){
		                					// Validation reads the raw words_result before any
		                					// labels are applied, so it checks the response's own
		                					// keys.
		                					boolean valid = isValidSpecialInvoice(result);
			                				if(valid){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					JSONArray CommodityName = new JSONArray();
			                					JSONArray CommodityType = new JSONArray();
			                					JSONArray CommodityUnit = new JSONArray();
			                					JSONArray CommodityNum = new JSONArray();
			                					JSONArray CommodityPrice = new JSONArray();
			                					JSONArray CommodityAmount = new JSONArray();
			                					JSONArray CommodityTaxRate = new JSONArray();
			                					JSONArray CommodityTax  = new JSONArray();
			                					while (names.hasNext()) {
			                						String key = names.next();
			                						String name = "";
			                						String value = "";
			                						if("InvoiceType".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_type);
			                						}
			                						if("InvoiceTypeOrg".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_type_org);
			                						}else if("InvoiceCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_code);
			                						}else if("InvoiceNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_number);
			                						}else if("CheckCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_check_code);
			                						}else if ("InvoiceDate".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_date);
			                						}else if ("PurchaserName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_name);
			                						}else if("PurchaserRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_register_num);
			                						}else if ("PurchaserAddress".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_address);
			                						}else if("PurchaserBank".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_bank);
			                						}else if("Password".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_password);
			                						}else if("Province".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_province);
			                						}else if("City".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_city);
			                						}else if("SheetNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_sheet_num);
			                						}else if("Agent".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_agent);
			                						}else if("CommodityName".equals(key)){
			                							CommodityName = result.getJSONArray("CommodityName");
			                						}else if ("CommodityType".equals(key)){
			                							CommodityType = result.getJSONArray("CommodityType");
			                						}else if("CommodityUnit".equals(key)){
			                							CommodityUnit = result.getJSONArray("CommodityUnit");
			                						}else if("CommodityNum".equals(key)){
			                							CommodityNum = result.getJSONArray("CommodityNum");
			                						}else if("CommodityPrice".equals(key)){
			                							CommodityPrice = result.getJSONArray("CommodityPrice");
			                						}else if("CommodityAmount".equals(key)){
			                							CommodityAmount = result.getJSONArray("CommodityAmount");
			                						}else if("CommodityTaxRate".equals(key)){
			                							CommodityTaxRate = result.getJSONArray("CommodityTaxRate");
			                						}else if("CommodityTax".equals(key)){
			                							CommodityTax = result.getJSONArray("CommodityTax");
			                						}else if("SellerName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_name);
			                						}else if("SellerRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_register_num);
			                						}else if("SellerAddress".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_address);
			                						}else if("SellerBank".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_bank);
			                						}else if("TotalAmount".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_total_amount);
			                						}else if ("TotalTax".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_total_tax);
			                						}else if("AmountInWords".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_words);
			                						}else if("AmountInFiguers".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_figuers);
			                						}else if ("Payee".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_payee);
			                						}else if ("Checker".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_checker);
			                						}else if ("NoteDrawer".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_note_drawer);
			                						}else if ("Remarks".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_remarks);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					// Goods rows here use all seven columns, the same as
			                					// the keyword-stage VAT branch.
			                					if(null != CommodityName && CommodityName.length() > 0){
		                							int count = CommodityName.length();
		                							for(int i = 0;i < count;i++){
		                								JSONObject jo = CommodityName.getJSONObject(i);
		                								JSONObject jp = new JSONObject();
		                								String key = "Commodity"+i;
		                								String value = getString(R.string.text_invoice_commodity_name)+jo.getString("word");
		                								int row = jo.getInt("row");
		                								if(null != CommodityType && CommodityType.length() > 0){
		                									String commodityType = findCommodityType(row, CommodityType);
		                									if(StringUtils.isNotEmpty(commodityType)){
		                										value += ((getString(R.string.text_invoice_commodity_type)+commodityType));
		                									}
		                								}
		                								if(null != CommodityUnit && CommodityUnit.length() > 0){
		                									String unit = findCommodityUnit(row, CommodityUnit);
		                									if(StringUtils.isNotEmpty(unit)){
		                										value += ((getString(R.string.text_invoice_commodity_unit)+unit));
		                									}
		                								}
		                								if(null != CommodityNum && CommodityNum.length() > 0){
		                									String num = findCommodityNum(row, CommodityNum);
		                									if(StringUtils.isNotEmpty(num)){
		                										value += ((getString(R.string.text_invoice_commodity_num)+num));
		                									}
		                								}
		                								if(null != CommodityPrice && CommodityPrice.length() > 0){
		                									String price = findCommodityPrice(row, CommodityPrice);
		                									if(StringUtils.isNotEmpty(price)){
		                										value += ((getString(R.string.text_invoice_commodity_price)+price));
		                									}
		                								}
		                								if(null != CommodityAmount && CommodityAmount.length() > 0){
		                									String amount = findCommodityAmount(row, CommodityAmount);
		                									if(StringUtils.isNotEmpty(amount)){
		                										value += ((getString(R.string.text_invoice_commodity_amount)+amount));
		                									}
		                								}
		                								if(null != CommodityTaxRate && CommodityTaxRate.length() > 0){
		                									String taxRate = findCommodityTaxRate(row, CommodityTaxRate);
		                									if(StringUtils.isNotEmpty(taxRate)){
		                										value += ((getString(R.string.text_invoice_commodity_tax_rate)+taxRate));
		                									}
		                								}
		                								if(null != CommodityTax && CommodityTax.length() > 0){
		                									String tax = findCommodityTax(row, CommodityTax);
		                									if(StringUtils.isNotEmpty(tax)){
		                										value += ((getString(R.string.text_invoice_commodity_tax)+tax));
		                									}
		                								}
		                								jp.put("key", key);
		                								jp.put("value", value);
		                								jp.put("name", getString(R.string.text_invoice_goods));
		                								ja.put(jp);
		                							}
		                						}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
				                			}
			                			}
		                			}
		                		}
				            }
				            // Fourth fallback: the roll variant of vatInvoice, which also needs a
				            // CheckCode to pass isValidRollInvoice.
				            if(!resultShown){
				            	HashMap<String, String> rollMap = new HashMap<>();
				            	rollMap.put("type", "roll");
		                		JSONObject jroll = AipClientHolder.getInstance().getAipSecondClient().vatInvoice(imageFile, rollMap);
		                		if(null != jroll){
		                			if(jroll.has("words_result")){
		                				JSONObject result = jroll.getJSONObject("words_result");
		                				if(null != result){
		                					boolean valid = isValidRollInvoice(result);
			                				if(valid){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					JSONArray CommodityName = new JSONArray();
			                					JSONArray CommodityNum = new JSONArray();
			                					JSONArray CommodityPrice = new JSONArray();
			                					JSONArray CommodityAmount = new JSONArray();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String name = "";
			                						String value = "";
			                						if("InvoiceType".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_type);
			                						}else if("InvoiceCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_code);
			                						}else if("InvoiceNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_number);
			                						}else if("MachineNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_machine_num);
			                						}else if ("MachineCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_machine_code);
			                						}else if("CheckCode".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_check_code);
			                						}else if("InvoiceDate".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_date);
			                						}else if ("PurchaserName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_name);
			                						}else if("PurchaserRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_purchaser_register_num);
			                						}else if("Province".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_province);
			                						}else if ("City".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_city);
			                						}else if ("CommodityName".equals(key)){
			                							CommodityName = result.getJSONArray("CommodityName");
			                						}else if("CommodityNum".equals(key)){
			                							CommodityNum = result.getJSONArray("CommodityNum");
			                						}else if("CommodityPrice".equals(key)){
			                							CommodityPrice = result.getJSONArray("CommodityPrice");
			                						}else if("CommodityAmount".equals(key)){
			                							CommodityAmount = result.getJSONArray("CommodityAmount");
			                						}else if("SellerName".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_name);
			                						}else if("SellerRegisterNum".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_seller_register_num);
			                						}else if("TotalTax".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_total_tax);
			                						}else if("AmountInWords".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_words);
			                						}else if("AmountInFiguers".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_amount_in_figuers);
			                						}else if ("Payee".equals(key)){
			                							value = result.getString(key);
			                							name = getString(R.string.text_invoice_payee);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					// Goods rows carry number, price and amount,
			                					// matching the roll branch of the keyword stage.
			                					if(null != CommodityName && CommodityName.length() > 0){
		                							int count = CommodityName.length();
		                							for(int i = 0;i < count;i++){
		                								JSONObject jo = CommodityName.getJSONObject(i);
		                								JSONObject jp = new JSONObject();
		                								String key = "Commodity"+i;
		                								String value = getString(R.string.text_invoice_commodity_name)+jo.getString("word");
		                								int row = jo.getInt("row");
		                								if(null != CommodityNum && CommodityNum.length() > 0){
		                									String num = findCommodityNum(row, CommodityNum);
		                									if(StringUtils.isNotEmpty(num)){
		                										value += ((getString(R.string.text_invoice_commodity_num)+num));
		                									}
		                								}
		                								if(null != CommodityPrice && CommodityPrice.length() > 0){
		                									String price = findCommodityPrice(row, CommodityPrice);
		                									if(StringUtils.isNotEmpty(price)){
		                										value += ((getString(R.string.text_invoice_commodity_price)+price));
		                									}
		                								}
		                								if(null != CommodityAmount && CommodityAmount.length() > 0){
		                									String amount = findCommodityAmount(row, CommodityAmount);
		                									if(StringUtils.isNotEmpty(amount)){
		                										value += ((getString(R.string.text_invoice_commodity_amount)+amount));
		                									}
		                								}
		                								jp.put("key", key);
		                								jp.put("value", value);
		                								jp.put("name", getString(R.string.text_invoice_goods));
		                								ja.put(jp);
		                							}
		                						}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
		                				}
		                			}
		                		}
				            }
				            // Fifth fallback: the general invoice call, gated by
				            // isValidGeneralInvoice. Unlike the VAT checks, that check needs no
				            // seller data.
				            if(!resultShown){
				            	HashMap<String, String> generalMap = new HashMap<>();
		                		JSONObject jgeneral = AipClientHolder.getInstance().getAipSecondClient().invoice(imageFile, generalMap);
		                		if(null != jgeneral){
		                			if(jgeneral.has("words_result")){
		                				JSONObject result = jgeneral.getJSONObject("words_result");
		                				if(null != result){
		                					boolean valid = isValidGeneralInvoice(result);
					                		if(valid){
					                			JSONArray ja = new JSONArray();
					                			Iterator<String> names = result.keys();
					                			JSONArray CommodityName = new JSONArray();
					                			JSONArray CommodityUnit = new JSONArray();
					                			JSONArray CommodityNum = new JSONArray();
					                			JSONArray CommodityPrice = new JSONArray();
					                			JSONArray CommodityAmount = new JSONArray();
					                			while(names.hasNext()){
					                				String key = names.next();
					                				String value = "";
					                				String name = "";
					                				if("InvoiceType".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_type);
					                				}else if("InvoiceCode".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_code);
					                				}else if("InvoiceNum".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_number);
					                				}else if("InvoiceDate".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_date);
					                				}else if("AmountInWords".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_amount_in_words_no_bracket);
					                				}else if ("AmountInFiguers".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_amount_in_figuers_no_bracket);
					                				}else if("CommodityName".equals(key)){
					                					CommodityName = result.getJSONArray("CommodityName");
					                				}else if("CommodityUnit".equals(key)){
					                					CommodityUnit = result.getJSONArray("CommodityUnit");
					                				}else if("CommodityNum".equals(key)){
					                					CommodityNum = result.getJSONArray("CommodityNum");
					                				}else if("CommodityPrice".equals(key)){
					                					CommodityPrice = result.getJSONArray("CommodityPrice");
					                				}else if("CommodityAmount".equals(key)){
					                					CommodityAmount = result.getJSONArray("CommodityAmount");
					                				}else if("MachineNum".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_machine_num);
					                				}else if("MachineCode".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_machine_code_2);
					                				}else if("CheckCode".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_check_code);
					                				}else if ("SellerName".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_seller_name);
					                				}else if("SellerRegisterNum".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_seller_register_num);
					                				}else if("PurchaserName".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_purchaser_name);
					                				}else if("PurchaserRegisterNum".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_purchaser_register_num);
					                				}else if("TotalTax".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_total_tax);
					                				}else if("Province".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_province);
					                				}else if("City".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_city);
					                				}else if("Time".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_time);
					                				}else if("SheetNum".equals(key)){
					                					value = result.getString(key);
					                					name = getString(R.string.text_invoice_sheet_num);
					                				}
					                				if(StringUtils.isNotEmpty(name)){
					                					JSONObject jo = new JSONObject();
						                				jo.put("key", key);
						                				jo.put("value", value);
						                				jo.put("name", name);
						                				ja.put(jo);
					                				}
					                			}
					                			if(null != CommodityName && CommodityName.length() > 0){
		                							int count = CommodityName.length();
		                							for(int i = 0;i < count;i++){
		                								JSONObject jo = CommodityName.getJSONObject(i);
		                								JSONObject jp = new JSONObject();
		                								String key = "Commodity"+i;
		                								String value = getString(R.string.text_invoice_commodity_name)+jo.getString("word");
		                								int row = jo.getInt("row");
		                								if(null != CommodityUnit && CommodityUnit.length() > 0){
		                									String unit = findCommodityUnit(row, CommodityUnit);
		                									if(StringUtils.isNotEmpty(unit)){
		                										value += ((getString(R.string.text_invoice_commodity_unit)+unit));
		                									}
		                								}
		                								if(null != CommodityNum && CommodityNum.length() > 0){
		                									String num = findCommodityNum(row, CommodityNum);
		                									if(StringUtils.isNotEmpty(num)){
		                										value += ((getString(R.string.text_invoice_commodity_num)+num));
		                									}
		                								}
		                								if(null != CommodityPrice && CommodityPrice.length() > 0){
		                									String price = findCommodityPrice(row, CommodityPrice);
		                									if(StringUtils.isNotEmpty(price)){
		                										value += ((getString(R.string.text_invoice_commodity_price)+price));
		                									}
		                								}
		                								if(null != CommodityAmount && CommodityAmount.length() > 0){
		                									String amount = findCommodityAmount(row, CommodityAmount);
		                									if(StringUtils.isNotEmpty(amount)){
		                										value += ((getString(R.string.text_invoice_commodity_amount)+amount));
		                									}
		                								}
		                								jp.put("key", key);
		                								jp.put("value", value);
		                								jp.put("name", getString(R.string.text_invoice_goods));
		                								ja.put(jp);
		                							}
		                						}
					                			if(ja.length() > 0){
					                				resultShown = true;
					                				String valueResult = ja.toString();
					                				showRowsResult(imgFile, valueResult);
					                				Map<String, String> params = new HashMap<>();
									                params.put("type", String.valueOf(type));
									    			params.put("image", imageFile);
									    			params.put("show_type", "3");
									    			params.put("result", valueResult);
									    			submitResult(params);
					                			}
					                		}
		                				}
		                			}
		                		}
				            }
				            // Sixth fallback: quotaInvoice. It is accepted only when code and
				            // number pass StringUtils.isNumeric and are non-zero, and a rate is
				            // present.
				            if(!resultShown){
				            	HashMap<String, String> quotaMap = new HashMap<>();
		                		JSONObject jquo = AipClientHolder.getInstance().getAipSecondClient().quotaInvoice(imageFile, quotaMap);
		                		if(null != jquo){
		                			if(jquo.has("words_result")){
		                				JSONObject result = jquo.getJSONObject("words_result");
		                				if(null != result){
		                					boolean valid = isValidQuotaInvoice(result);
			                				if(valid){
			                					JSONArray ja = new JSONArray();
			                					Iterator<String> names = result.keys();
			                					while(names.hasNext()){
			                						String key = names.next();
			                						String value = result.getString(key);
			                						String name = "";
			                						if("invoice_code".equals(key)){
			                							name = getString(R.string.text_invoice_code);
			                						}else if("invoice_number".equals(key)){
			                							name = getString(R.string.text_invoice_number);
			                						}else if("invoice_rate".equals(key)){
			                							name = getString(R.string.text_invoice_rate);
			                						}
			                						if(StringUtils.isNotEmpty(name)){
			                							JSONObject jo = new JSONObject();
				                						jo.put("key", key);
				                						jo.put("value", value);
				                						jo.put("name", name);
				                						ja.put(jo);
			                						}
			                					}
			                					if(ja.length() > 0){
			                						resultShown = true;
			                						String valueResult = ja.toString();
			                						showRowsResult(imgFile, valueResult);
			                						Map<String, String> params = new HashMap<>();
							                    	params.put("type", String.valueOf(type));
							    					params.put("image", imageFile);
							    					params.put("show_type", "3");
							    					params.put("result", valueResult);
							    					submitResult(params);
			                					}
			                				}
		                				}
		                			}
		                		}
				            }
				            // Seventh fallback: receipt, whose words_result is an array of lines
				            // shown as plain text with show_type 4. Any non-empty joined text is
				            // accepted without a validation step.
				            if(!resultShown){
				            	HashMap<String, String> receiptMap = new HashMap<>();
		                		JSONObject jreceipt = AipClientHolder.getInstance().getAipSecondClient().receipt(imageFile, receiptMap);
		                		if(null != jreceipt){
		                			if(jreceipt.has("words_result")){
		                				// If words_result is not an array here, getJSONArray
		                				// throws. The case then ends in the busy message and the
		                				// raw-text fallback below does not run.
		                				JSONArray jar = jreceipt.getJSONArray("words_result");
		                				int count = jar.length();
		                				String text = "";
		                				if(count > 0){
		                					for(int i = 0;i < count;i++){
		                						JSONObject jo = jar.getJSONObject(i);
		                						String value = jo.getString("words");
		                						if(StringUtils.isEmpty(text)){
		                							text += value;
		                						}else{
		                							text += "\n"+value;
		                						}
		                					}
		                					// resultShown is set here so the last block knows a
		                					// result was already shown.
		                					if(StringUtils.isNotEmpty(text)){
		                						resultShown = true;
		                						showPlainTextResult(imgFile, text);
		                						
		                						Map<String, String> params = new HashMap<>();
								                params.put("type", String.valueOf(type));
								    			params.put("image", imageFile);
								    			params.put("show_type", "4");
								    			params.put("result", text);
								    			submitResult(params);
		                					}
		                				}
		                			}
		                		}
				            }
				            // Last resort: show the text from the first OCR pass. If that pass
				            // found nothing, show the no-invoice message instead.
				            if(!resultShown){
				            	if(StringUtils.isNotEmpty(words)){
				            		showPlainTextResult(imgFile, words);
				            		Map<String, String> params = new HashMap<>();
					                params.put("type", String.valueOf(type));
					    			params.put("image", imageFile);
					    			params.put("show_type", "4");
					    			params.put("result", words);
					    			submitResult(params);
				            	}else{
				            		showPlainTextResult(imgFile, getString(R.string.text_not_contains_invoice));
				            	}
				            }
						}catch (Exception e) {
							showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
						}
					}
				}).start();
            	break;
            // Translation goes through HttpApi rather than a worker thread. The callbacks below
            // deliver every outcome.
            case 11://拍照翻译
            	Map<String, String> p_trans_params = new HashMap<>();
            	p_trans_params.put("image", imageFile);
		        String[] langs = AppConfig.getInstance().getTranslateLangs();
            	p_trans_params.put("from", langs[0]);
            	p_trans_params.put("to", langs[1]);
            	HttpApi.getInstance(this).translateOcr(p_trans_params, new ApiCallback() {
					@Override
					public void onSuccess(String result) {
						try{
							if(StringUtils.isNotEmpty(result)){
								// The reply must carry r. Without it getInt throws and the catch
								// shows the busy message.
								JSONObject jo = new JSONObject(result);
								int r = jo.getInt("r");
								// r == 0 with a "result" shows the text and submits it, and r == -1
								// shows the not-found message. Any other r changes nothing on screen.
								if(0 == r){
									if(jo.has("result")){
										String r_value = jo.getString("result");
										// Each __N__ in the returned text becomes a newline.
										// Example: "a__N__b" becomes "a\nb".
										r_value = r_value.replaceAll("__N__", "\n");
										showPlainTextResult(imgFile, r_value);
										Map<String, String> params = new HashMap<>();
										params.put("type", String.valueOf(type));
										params.put("image", imageFile);
										params.put("show_type", "4");
										params.put("result", r_value);
										submitResult(params);
									}else{
										showPlainTextResult(imgFile, getString(R.string.text_not_contains_photo_trans));
									}
								}else if(-1 == r){
									showPlainTextResult(imgFile, getString(R.string.text_not_contains_photo_trans));
								}
							}else{
								showPlainTextResult(imgFile, getString(R.string.text_not_contains_photo_trans));
							}
						}catch (Exception e) {
							showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
						}
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Network errors and cancellation both show the busy message.
						showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
					}
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
						showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
					}
					@Override
					public void onFinished() {
						
					}
				});
            	break;
            // Calls tableRecognitionAsync with is_sync "true" and request_type "excel". Fields of
            // the returned result object become up to three rows.
            case 12://表格识别
            	new Thread(new Runnable() {
					@Override
					public void run() {
						try{
							HashMap<String, String> map = new HashMap<>();
					        map.put("is_sync", "true");
					        map.put("request_type", "excel");
					        JSONObject res = AipClientHolder.getInstance().getAipSecondClient().tableRecognitionAsync(imageFile, map);
			                if(null != res && res.has("result")){
			                	JSONArray result = new JSONArray();
			                	// getJSONObject throws if result is not an object, which ends in
			                	// the busy message.
			                	JSONObject jo = res.getJSONObject("result");
			                	// result_data becomes the row labelled text_excel_download_url and
			                	// is passed through unchanged.
			                	if(jo.has("result_data")){
			                		String data = jo.getString("result_data");
			                		JSONObject jp = new JSONObject();
			                		jp.put("key", "download_url");
			                		jp.put("value", data);
			                		jp.put("name", getString(R.string.text_excel_download_url));
			                		result.put(jp);
			                	}
			                	if(jo.has("percent")){
			                		String data = jo.getString("percent");
			                		JSONObject jp = new JSONObject();
			                		jp.put("key", "percent");
			                		// percent gets a "%" suffix. Example: "100" is shown as
			                		// "100%".
			                		jp.put("value", data+"%");
			                		jp.put("name", getString(R.string.text_excel_percent));
			                		result.put(jp);
			                	}
			                	// For the status row, ret_msg is preferred, and ret_code is used
			                	// only when ret_msg is absent. Codes 1, 2 and 3 get labels; any
			                	// other code still adds a status row, with an empty value.
			                	if(jo.has("ret_code") || jo.has("ret_msg")){
			                		if(jo.has("ret_msg")){
			                			String data = jo.getString("ret_msg");
				                		JSONObject jp = new JSONObject();
				                		jp.put("key", "ret_msg");
				                		jp.put("value", data);
				                		jp.put("name", getString(R.string.text_excel_status));
				                		result.put(jp);
			                		}else if (jo.has("ret_code")){
			                			JSONObject jp = new JSONObject();
			                			int data = jo.getInt("ret_code");
			                			String data_text = "";
			                			if(1 == data){
			                				data_text = getString(R.string.text_excel_not_started);
			                			}else if(2 == data){
			                				data_text = getString(R.string.text_excel_doing);
			                			}else if (3 == data){
			                				data_text = getString(R.string.text_excel_complete);
			                			}
				                		jp.put("key", "ret_code");
				                		jp.put("value", data_text);
				                		jp.put("name", getString(R.string.text_excel_status));
				                		result.put(jp);
			                		}
			                	}
			                	// At least one of the three rows must exist; otherwise the table
			                	// not-found message shows.
			                	if(result.length() > 0){
			                		String valueResult = result.toString();
			                		showRowsResult(imgFile, valueResult);
			                		Map<String, String> params = new HashMap<>();
			                		params.put("type", String.valueOf(type));
									params.put("image", imageFile);
									params.put("show_type", "3");
									params.put("result", valueResult);
									submitResult(params);
			                	}else{
			                		showPlainTextResult(imgFile, getString(R.string.text_not_contains_table));
			                	}
			                }else{
			                	showPlainTextResult(imgFile, getString(R.string.text_not_contains_table));
			                }
						}catch (Exception e) {
							showPlainTextResult(imgFile, getString(R.string.text_busy_to_retry));
						}
					}
				}).start();
                break;
            // General object recognition through advancedGeneral on getAipClient, with baike_num
            // 5. It follows the flow of cases 8 and 9, except the label comes from keyword instead
            // of name.
            case 10000:
            	new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<>();
						map.put("baike_num", "5");
						JSONObject res = AipClientHolder.getInstance().getAipClient().advancedGeneral(imageFile, map);
		                try {
		                    if (null != res && res.has("result")){
		                    	JSONArray result = res.getJSONArray("result");
		                    	if(null != result && result.length() > 0){
		                    		int count = result.length();
		                    		List<JSONObject> list = new ArrayList<>();
		                    		for(int i = 0;i < count;i++){
		                    			JSONObject jo = result.getJSONObject(i);
		                    			list.add(jo);
		                    		}
		                    		Collections.sort(list, new ScoreComparator());
		                    		JSONObject jo = list.get(0);
		                    		String name = jo.getString("keyword");
		                    		if(jo.has("baike_info")){
		                    			JSONObject info= jo.getJSONObject("baike_info");
		                    			if(!info.has("baike_url") && !info.has("description")){
		                    				searchBaike(type, imgFile, name);
		                    			}else{
		                    				if(info.has("baike_url")){
				                    			String baike_url = info.getString("baike_url");
				                    			openResultPage(imgFile, name, baike_url);
						                    	Map<String, String> params = new HashMap<>();
						                    	params.put("type", String.valueOf(type));
						                    	params.put("name", name);
						    					params.put("image", imageFile);
						    					params.put("show_type", "1");
						    					params.put("result", baike_url);
						    					submitResult(params);
				                			}else{
				                				String description = info.getString("description");
				                				openResultPageAndFinish(imgFile, name, description);
				                				Map<String, String> params = new HashMap<>();
						                    	params.put("type", String.valueOf(type));
						                    	params.put("name", name);
						    					params.put("image", imageFile);
						    					params.put("show_type", "2");
						    					params.put("result", description);
						    					submitResult(params);
				                			}
		                    			}
		                    		}else{
		                    			searchBaike(type, imgFile, name);
		                    		}
		                    	}else{
		                    		showNotFound(imgFile);
		                    	}
		                    }else{
		                    	showNotFound(imgFile);
	                    	}
		                } catch (Exception e) {
		                	showNotFound(imgFile);
		                }
					}
				}).start();
            	break;
			}
		}catch (Exception e) {
			showNotFound(imgFile);
		}
	}
	
	/**
	 * Returns the word of the first entry in jar whose row equals row, or "" when none matches.
	 * Example: row 2 over [{row 1, word "a"}, {row 2, word "b"}] returns "b". A JSON error, such
	 * as an entry without row, stops the search and also returns "".
	 */
	private String findCommodityType(int row,JSONArray jar){
		try{
			int count = jar.length();
			for(int i = 0;i < count;i ++){
				JSONObject jo = jar.getJSONObject(i);
				if(row == jo.getInt("row")){
					return jo.getString("word");
				}
			}
		}catch (Exception e) {}
		return "";
	}
	
	/**
	 * Row lookup for the unit column. When several entries share a row, the first one in the array
	 * wins.
	 */
	private String findCommodityUnit(int row,JSONArray jar){
		try{
			int count = jar.length();
			for(int i = 0;i < count;i ++){
				JSONObject jo = jar.getJSONObject(i);
				if(row == jo.getInt("row")){
					return jo.getString("word");
				}
			}
		}catch (Exception e) {}
		return "";
	}
	
	/**
	 * Row lookup for the quantity column, used by every goods-row builder. A missing match gives
	 * "", which leaves the number out of the goods text.
	 */
	private String findCommodityNum(int row,JSONArray jar){
		try{
			int count = jar.length();
			for(int i = 0;i < count;i ++){
				JSONObject jo = jar.getJSONObject(i);
				if(row == jo.getInt("row")){
					return jo.getString("word");
				}
			}
		}catch (Exception e) {}
		return "";
	}
	
	/**
	 * Row lookup for the price column. An entry whose word is missing makes getString throw, so ""
	 * is returned even if a later entry matches.
	 */
	private String findCommodityPrice(int row,JSONArray jar){
		try{
			int count = jar.length();
			for(int i = 0;i < count;i ++){
				JSONObject jo = jar.getJSONObject(i);
				if(row == jo.getInt("row")){
					return jo.getString("word");
				}
			}
		}catch (Exception e) {}
		return "";
	}
	
	/**
	 * Row lookup for the amount column, with the same first-match rule and "" on no match or on a
	 * JSON error.
	 */
	private String findCommodityAmount(int row,JSONArray jar){
		try{
			int count = jar.length();
			for(int i = 0;i < count;i ++){
				JSONObject jo = jar.getJSONObject(i);
				if(row == jo.getInt("row")){
					return jo.getString("word");
				}
			}
		}catch (Exception e) {}
		return "";
	}
	
	/**
	 * Row lookup for the per-item tax rate. Only the VAT builders call it, since only they collect
	 * CommodityTaxRate.
	 */
	private String findCommodityTaxRate(int row,JSONArray jar){
		try{
			int count = jar.length();
			for(int i = 0;i < count;i ++){
				JSONObject jo = jar.getJSONObject(i);
				if(row == jo.getInt("row")){
					return jo.getString("word");
				}
			}
		}catch (Exception e) {}
		return "";
	}
	
	/**
	 * Row lookup for the per-item tax amount. Like the tax rate, it is used only by the VAT
	 * builders.
	 */
	private String findCommodityTax(int row,JSONArray jar){
		try{
			int count = jar.length();
			for(int i = 0;i < count;i ++){
				JSONObject jo = jar.getJSONObject(i);
				if(row == jo.getInt("row")){
					return jo.getString("word");
				}
			}
		}catch (Exception e) {}
		return "";
	}
	
	/**
	 * 是否通行费发票
	 */
	private boolean isTollFeeText(String words){
		// Any text containing text_toll_fee returns true, and so does text containing
		// text_toll_bridge_fee. Otherwise the two regex resources are compiled on each call and
		// tried with find, which matches anywhere in the text. The caller passes the
		// separator-free OCR text.
		if((words.contains(getString(R.string.text_toll_fee)) && words.contains(getString(R.string.text_invoice)))
				|| (words.contains(getString(R.string.text_toll_fee)) && words.contains(getString(R.string.text_invoice_note)))
				|| (words.contains(getString(R.string.text_toll_fee)))
				|| (words.contains(getString(R.string.text_toll_bridge_fee)))){
			return true;
		}else {
			Pattern p1 = Pattern.compile(getString(R.string.text_toll_invoice_regex1));
			Matcher m1 = p1.matcher(words);
			if(m1.find()){
				return true;
			}
			Pattern p2 = Pattern.compile(getString(R.string.text_toll_invoice_regex2));
			Matcher m2 = p2.matcher(words);
			if(m2.find()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否定额发票
	 */
	private boolean isQuotaInvoiceText(String words){
		// A plain substring test on text_quota_invoice. Null or empty text is rejected before the
		// lookup.
		if(StringUtils.isEmpty(words)){
			return false;
		}
		if(words.contains(getString(R.string.text_quota_invoice))){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否机动车发票
	 */
	private boolean isVehicleInvoiceText(String words){
		// There are three alternative tests. The first uses plain keywords. The second uses
		// regex1, text_engine_num_minus, and either regex2 or text_vin_num_minus. The third uses
		// regex3 with text_vehicle_vin_num_minus. Any one passing marks the text as a vehicle
		// invoice; the patterns are compiled only when the earlier test fails.
		boolean isVehicle = false;
		if(StringUtils.isEmpty(words)){
			return isVehicle;
		}
		if(words.contains(getString(R.string.text_vehicle_invoice))
				&& words.contains(getString(R.string.text_vehicle_type))
				&& words.contains(getString(R.string.text_engine_num))
				&& (words.contains(getString(R.string.text_vehicle_vin_num))||words.contains(getString(R.string.text_vin_num)))){
			isVehicle = true;
		}else{
			String expr1 = getString(R.string.text_vehicle_invoice_regex1);
			String expr2 = getString(R.string.text_vehicle_invoice_regex2);
			Pattern p1 = Pattern.compile(expr1);
			Pattern p2 = Pattern.compile(expr2);
			Matcher m1 = p1.matcher(words);
			Matcher m2 = p2.matcher(words);
			if(m1.find()
					&& words.contains(getString(R.string.text_vehicle_type))
					&& words.contains(getString(R.string.text_engine_num_minus))
					&& (m2.find() || words.contains(getString(R.string.text_vin_num_minus)))){
				isVehicle = true;
			}else{
				String expr3 = getString(R.string.text_vehicle_invoice_regex3);
				Pattern p3 = Pattern.compile(expr3);
				Matcher m3 = p3.matcher(words);
				if(words.contains(getString(R.string.text_vehicle_invoice))
					&& m3.find()
					&& words.contains(getString(R.string.text_engine_num))
					&& words.contains(getString(R.string.text_vehicle_vin_num_minus))){
					isVehicle = true;
				}
			}
		}
		return isVehicle;
	}
	
	/**
	 * 是否出租车发票
	 */
	private boolean isTaxiInvoiceText(String words){
		// isTaxi starts true, so after the empty check the result stays true unless the fallback
		// test at the end fails. Any one of the four keyword sets is accepted directly. Otherwise
		// all six fallback conditions, including the pattern, must hold.
		boolean isTaxi = true;
		if(StringUtils.isEmpty(words)){
			return false;
		}
		// Only the fourth keyword set lowercases the text before its first test, so text_taxi_en
		// matches the scan in any letter case, as long as the resource is itself lowercase.
		if((words.contains(getString(R.string.text_taxt_machine_invoice)) && words.contains(getString(R.string.text_taxi)) && words.contains(getString(R.string.text_taxi_no)) && words.contains(getString(R.string.text_get_on_taxi)) && words.contains(getString(R.string.text_get_off_taxi)) && words.contains(getString(R.string.text_taxi_price_unit)) && words.contains(getString(R.string.text_taxi_distance)))
				|| (words.contains(getString(R.string.text_taxt_machine_invoice)) && words.contains(getString(R.string.text_taxi_no)) && words.contains(getString(R.string.text_get_on_taxi)) && words.contains(getString(R.string.text_get_off_taxi)) && words.contains(getString(R.string.text_taxi_price_unit)) && words.contains(getString(R.string.text_taxi_distance)))
				|| (words.contains(getString(R.string.text_taxt_machine_invoice)) && words.contains(getString(R.string.text_taxi_plus)) && words.contains(getString(R.string.text_taxi_no)) && words.contains(getString(R.string.text_get_on_taxi)) && words.contains(getString(R.string.text_get_off_taxi)) && words.contains(getString(R.string.text_taxi_price_unit)))
				|| (words.toLowerCase().contains(getString(R.string.text_taxi_en)) && words.contains(getString(R.string.text_taxi_no)) && words.contains(getString(R.string.text_get_on_taxi)) && words.contains(getString(R.string.text_get_off_taxi)) && words.contains(getString(R.string.text_taxi_price_unit)) && words.contains(getString(R.string.text_taxi_distance)))){
			return true;
		}else{
			// The fallback pattern comes from text_taxi_op_dist and is compiled only when none of
			// the four keyword sets matched.
			String expr = getString(R.string.text_taxi_op_dist);
			Pattern p = Pattern.compile(expr);
			Matcher m = p.matcher(words);
			if(!(words.contains(getString(R.string.text_taxi)) && words.contains(getString(R.string.text_taxi_no)) && words.contains(getString(R.string.text_taxi_on_off_time)) && m.find() && words.contains(getString(R.string.text_taxi_price)) && words.contains(getString(R.string.text_issue_invoice)))){
				isTaxi = false;
			}
		}
		return isTaxi;
	}
	
	/**
	 * 是否增值税卷式发票
	 */
	private boolean isVatRollInvoiceText(String words){
		// Uses the same two patterns as isVatInvoiceText. A match on either then also needs
		// text_vat_roll, so every text accepted here is also accepted as a VAT invoice.
		boolean isRoll = false;
		if(StringUtils.isEmpty(words)){
			return false;
		}
		Pattern p1 = Pattern.compile(getString(R.string.text_vat_invoice_regex1));
		Pattern p2 = Pattern.compile(getString(R.string.text_vat_invoice_regex2));
		Matcher m1 = p1.matcher(words);
		Matcher m2 = p2.matcher(words);
		if(m1.find()){
			isRoll = words.contains(getString(R.string.text_vat_roll));
		}else if(m2.find()){
			isRoll = words.contains(getString(R.string.text_vat_roll));
		}
		return isRoll;
	}
	
	/**
	 * 是否增值税发票
	 */
	private boolean isVatInvoiceText(String words){
		// Returns true when either VAT pattern is found anywhere in the text. The second pattern
		// is tried only when the first finds nothing.
		boolean isVat = false;
		if(StringUtils.isEmpty(words)){
			return false;
		}
		Pattern p1 = Pattern.compile(getString(R.string.text_vat_invoice_regex1));
		Pattern p2 = Pattern.compile(getString(R.string.text_vat_invoice_regex2));
		Matcher m1 = p1.matcher(words);
		Matcher m2 = p2.matcher(words);
		if(m1.find()){
			isVat = true;
		}else if(m2.find()){
			isVat = true;
		}
		return isVat;
	}
	
	/**
	 * 是否通用发票
	 */
	private boolean isGeneralInvoiceText(String words){
		// Two substring tests, on text_general_invoice or text_general_invoice_suffix. Either one
		// is enough.
		boolean isGeneral = false;
		if(StringUtils.isEmpty(words)){
			return isGeneral;
		}
		if(words.contains(getString(R.string.text_general_invoice))){
			isGeneral = true;
		}else if(words.contains(getString(R.string.text_general_invoice_suffix))){
			isGeneral = true;
		}
		return isGeneral;
	}
	
	/**
	 * 机动车发票信息是否有效
	 */
	private boolean isValidVehicleInvoice(JSONObject res){
		// optString yields "" for missing keys, so absent fields count as empty. Four groups must
		// all hold: code, number, date and machine code; model, origin, engine and VIN; all six
		// seller fields; and the price data below.
		String InvoiceCode = res.optString("InvoiceCode");
		String InvoiceNum  = res.optString("InvoiceNum");
		String InvoiceDate = res.optString("InvoiceDate");
		String MachineCode = res.optString("MachineCode");
		boolean hasInvoiceInfo = false;
		if(StringUtils.isNotEmpty(InvoiceCode) && StringUtils.isNotEmpty(InvoiceNum) && StringUtils.isNotEmpty(InvoiceDate) && StringUtils.isNotEmpty(MachineCode)){
			hasInvoiceInfo = true;
		}
		String ManuModel = res.optString("ManuModel");
		String Origin    = res.optString("Origin");
		String EngineNum = res.optString("EngineNum");
		String VinNum  = res.optString("VinNum");
		boolean hasVehicleInfo = false;
		if(StringUtils.isNotEmpty(ManuModel) && StringUtils.isNotEmpty(Origin) && StringUtils.isNotEmpty(EngineNum) && StringUtils.isNotEmpty(VinNum)){
			hasVehicleInfo = true;
		}
		String Saler = res.optString("Saler");
		String SalerPhone = res.optString("SalerPhone");
		String SalerCode  = res.optString("SalerCode");
		String SalerAccountNum = res.optString("SalerAccountNum");
		String SalerAddress = res.optString("SalerAddress");
		String SalerBank = res.optString("SalerBank");
		boolean hasSellerInfo = false;
		if(StringUtils.isNotEmpty(Saler) && StringUtils.isNotEmpty(SalerPhone) && StringUtils.isNotEmpty(SalerCode) && StringUtils.isNotEmpty(SalerAccountNum) && StringUtils.isNotEmpty(SalerAddress) && StringUtils.isNotEmpty(SalerBank)){
			hasSellerInfo = true;
		}
		String PriceTax = res.optString("PriceTax");
		String PriceTaxLow = res.optString("PriceTaxLow");
		String TaxRate  = res.optString("TaxRate");
		String Tax = res.optString("Tax");
		String TaxAuthor = res.optString("TaxAuthor");
		String TaxAuthorCode = res.optString("TaxAuthorCode");
		String Price = res.optString("Price");
		boolean hasPriceInfo = false;
		// Price data needs one of PriceTax or PriceTaxLow, one of TaxRate or Tax, one of TaxAuthor
		// or TaxAuthorCode, and Price itself.
		if((StringUtils.isNotEmpty(PriceTax) || StringUtils.isNotEmpty(PriceTaxLow)) && (StringUtils.isNotEmpty(TaxRate) || StringUtils.isNotEmpty(Tax)) && (StringUtils.isNotEmpty(TaxAuthor) || StringUtils.isNotEmpty(TaxAuthorCode)) && StringUtils.isNotEmpty(Price)){
			hasPriceInfo = true;
		}
		if(hasInvoiceInfo == false || hasVehicleInfo == false || hasSellerInfo == false || hasPriceInfo == false){
			return false;
		}
		return true;
	}
	
	/**
	 * 定额发票信息是否有效
	 */
	private boolean isValidQuotaInvoice(JSONObject result){
		// Code and number must be non-empty, pass StringUtils.isNumeric and not parse to zero; the
		// rate only needs to be present. Example: code "0000" parses to 0 and fails, even with a
		// valid number and rate.
		String code = result.optString("invoice_code");
		String rate = result.optString("invoice_rate");
		String num  = result.optString("invoice_number");
		if(StringUtils.isNotEmpty(code) && StringUtils.isNumeric(code) && StringUtils.isNotEmpty(rate) && StringUtils.isNotEmpty(num) && StringUtils.isNumeric(num)){
			BigDecimal c = new BigDecimal(code);
			BigDecimal n = new BigDecimal(num);
			if(c.longValue() != 0 && n.longValue() != 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 出租车发票信息是否有效
	 */
	private boolean isValidTaxiInvoice(JSONObject result){
		// All four of InvoiceCode, InvoiceNum, TaxiNum and Time must be non-empty. Fare, distance
		// and the other taxi fields are not checked.
		String InvoiceCode = result.optString("InvoiceCode");
		String InvoiceNum  = result.optString("InvoiceNum");
		String TaxiNum = result.optString("TaxiNum");
		String Time = result.optString("Time");
		if(StringUtils.isNotEmpty(InvoiceCode) && StringUtils.isNotEmpty(InvoiceNum) && StringUtils.isNotEmpty(TaxiNum) && StringUtils.isNotEmpty(Time)){
			return true;
		}
		return false;
	}
	
	/**
	 * 专用发票信息是否有效
	 */
	private boolean isValidSpecialInvoice(JSONObject result){
		// Five checks must all pass. Type, original type, code, number and date must all be
		// present. There must be any one purchaser field, any non-empty commodity array, any one
		// seller field, and an amount.
		String InvoiceType = result.optString("InvoiceType");
		String InvoiceTypeOrg = result.optString("InvoiceTypeOrg");
		String invoiceCode = result.optString("InvoiceCode");
		String invoiceNum  = result.optString("InvoiceNum");
		String invoiceDate = result.optString("InvoiceDate");
		String NoteDrawer = result.optString("NoteDrawer");
		boolean hasInvoiceInfo = false;
		if(StringUtils.isNotEmpty(InvoiceType) && StringUtils.isNotEmpty(InvoiceTypeOrg)
				&& StringUtils.isNotEmpty(invoiceCode) && StringUtils.isNotEmpty(invoiceNum) && StringUtils.isNotEmpty(invoiceDate)){
			hasInvoiceInfo = true;
		}
		String PurchaserName = result.optString("PurchaserName");
		String PurchaserRegisterNum = result.optString("PurchaserRegisterNum");
		String PurchaserAddress = result.optString("PurchaserAddress");
		String PurchaserBank    = result.optString("PurchaserBank");
		boolean hasPurchaserInfo = false;
		if(StringUtils.isNotEmpty(PurchaserName) || StringUtils.isNotEmpty(PurchaserRegisterNum) || StringUtils.isNotEmpty(PurchaserAddress) || StringUtils.isNotEmpty(PurchaserBank)){
			hasPurchaserInfo = true;
		}
		JSONArray CommodityName = result.optJSONArray("CommodityName");
		JSONArray CommodityType = result.optJSONArray("CommodityType");
		JSONArray CommodityUnit = result.optJSONArray("CommodityUnit");	
		JSONArray CommodityNum = result.optJSONArray("CommodityNum");
		JSONArray CommodityPrice = result.optJSONArray("CommodityPrice");
		JSONArray CommodityAmount = result.optJSONArray("CommodityAmount");
		JSONArray CommodityTaxRate = result.optJSONArray("CommodityTaxRate");
		JSONArray CommodityTax = result.optJSONArray("CommodityTax");
		boolean hasCommodities = false;
		if(((null != CommodityName && CommodityName.length() > 0) || (null != CommodityType && CommodityType.length() > 0) || (null != CommodityUnit && CommodityUnit.length() > 0)) || (null != CommodityNum && CommodityNum.length() > 0) || (null != CommodityPrice && CommodityPrice.length() > 0) || (null != CommodityAmount && CommodityAmount.length() > 0) || (null != CommodityTaxRate && CommodityTaxRate.length() > 0) || (null != CommodityTax && CommodityTax.length() > 0)){
			hasCommodities = true;
		}
		String SellerName = result.optString("SellerName");
		String SellerRegisterNum = result.optString("SellerRegisterNum");
		String SellerAddress = result.optString("SellerAddress");
		String SellerBank = result.optString("SellerBank");
		boolean hasSellerInfo = false;
		if(StringUtils.isNotEmpty(SellerName) || StringUtils.isNotEmpty(SellerRegisterNum) || StringUtils.isNotEmpty(SellerAddress) || StringUtils.isNotEmpty(SellerBank)){
			hasSellerInfo = true;
		}
		// optDouble returns NaN for a missing or non-numeric value, and NaN > 0 is false, so such
		// a field never satisfies the amount test. Example: TotalAmount missing, AmountInWords
		// empty and AmountInFiguers "12.5" still passes.
		double TotalAmount = result.optDouble("TotalAmount");
		double TotalTax = result.optDouble("TotalTax");
		String AmountInWords = result.optString("AmountInWords");
		double AmountInFiguers = result.optDouble("AmountInFiguers");
		boolean hasAmount = false;
		if(TotalAmount > 0 || StringUtils.isNotEmpty(AmountInWords) || AmountInFiguers > 0){
			hasAmount = true;
		}
		String Payee = result.optString("Payee");
		String Checker = result.optString("Checker");
		if(hasInvoiceInfo == false || hasPurchaserInfo == false || hasCommodities == false || hasSellerInfo == false || hasAmount == false){
			return false;
		}
		return true;
	}
	
	/**
	 * 卷票信息是否有效
	 */
	private boolean isValidRollInvoice(JSONObject result){
		// Requires four invoice fields, a purchaser name or register number, any of the four
		// commodity arrays, a seller name or register number, an amount in words or a positive
		// figure, and a non-empty CheckCode.
		String InvoiceType = result.optString("InvoiceType");
		String InvoiceCode = result.optString("InvoiceCode");
		String InvoiceNum = result.optString("InvoiceNum");
		String InvoiceDate = result.optString("InvoiceDate");
		boolean hasInvoiceInfo = false;
		if(StringUtils.isNotEmpty(InvoiceType) && StringUtils.isNotEmpty(InvoiceCode) && StringUtils.isNotEmpty(InvoiceNum) && StringUtils.isNotEmpty(InvoiceDate)){
			hasInvoiceInfo = true;
		}
		String PurchaserName = result.optString("PurchaserName");
		String PurchaserRegisterNum = result.optString("PurchaserRegisterNum");
		boolean hasPurchaserInfo = false;
		if(StringUtils.isNotEmpty(PurchaserName) || StringUtils.isNotEmpty(PurchaserRegisterNum)){
			hasPurchaserInfo = true;
		}
		JSONArray CommodityName = result.optJSONArray("CommodityName");
		JSONArray CommodityNum = result.optJSONArray("CommodityNum");
		JSONArray CommodityPrice = result.optJSONArray("CommodityPrice");
		JSONArray CommodityAmount = result.optJSONArray("CommodityAmount");
		boolean hasCommodities = false;
		if((null != CommodityName && CommodityName.length() > 0) || (null != CommodityNum && CommodityNum.length() > 0) || (null != CommodityPrice && CommodityPrice.length() > 0) || (null != CommodityAmount && CommodityAmount.length() > 0)){
			hasCommodities = true;
		}
		String SellerName = result.optString("SellerName");
		String SellerRegisterNum = result.optString("SellerRegisterNum");
		boolean hasSellerInfo = false;
		if(StringUtils.isNotEmpty(SellerName) || StringUtils.isNotEmpty(SellerRegisterNum)){
			hasSellerInfo = true;
		}
		double TotalTax = result.optDouble("TotalTax");
		String AmountInWords = result.optString("AmountInWords");
		double AmountInFiguers = result.optDouble("AmountInFiguers");
		boolean hasAmount = false;
		if(StringUtils.isNotEmpty(AmountInWords) || AmountInFiguers > 0){
			hasAmount = true;
		}
		String CheckCode = result.optString("CheckCode");
		boolean hasCheckCode = false;
		if(StringUtils.isNotEmpty(CheckCode)){
			hasCheckCode = true;
		}
		String Payee = result.optString("Payee");
		if(hasInvoiceInfo == false || hasPurchaserInfo == false || hasCommodities == false || hasSellerInfo == false || hasAmount == false 
				|| hasCheckCode == false){
			return false;
		}
		return true;
	}
	
	/**
	 * 通用发票信息是否有效
	 */
	private boolean isValidGeneralInvoice(JSONObject result){
		// Requires four invoice fields, one purchaser field, any commodity array and an amount.
		// Seller data is not required here.
		String InvoiceType = result.optString("InvoiceType");
		String InvoiceCode = result.optString("InvoiceCode");
		String InvoiceNum = result.optString("InvoiceNum");
		String InvoiceDate = result.optString("InvoiceDate");
		boolean hasInvoiceInfo = false;
		if(StringUtils.isNotEmpty(InvoiceType) && StringUtils.isNotEmpty(InvoiceCode) && StringUtils.isNotEmpty(InvoiceNum) && StringUtils.isNotEmpty(InvoiceDate)){
			hasInvoiceInfo = true;
		}
		String PurchaserName = result.optString("PurchaserName");
		String PurchaserRegisterNum = result.optString("PurchaserRegisterNum");
		boolean hasPurchaserInfo = false;
		if(StringUtils.isNotEmpty(PurchaserName) || StringUtils.isNotEmpty(PurchaserRegisterNum)){
			hasPurchaserInfo = true;
		}
		JSONArray CommodityName = result.optJSONArray("CommodityName");
		JSONArray CommodityUnit = result.optJSONArray("CommodityUnit");	
		JSONArray CommodityNum = result.optJSONArray("CommodityNum");
		JSONArray CommodityPrice = result.optJSONArray("CommodityPrice");
		JSONArray CommodityAmount = result.optJSONArray("CommodityAmount");
		boolean hasCommodities = false;
		if((null != CommodityName && CommodityName.length() > 0) || (null != CommodityUnit && CommodityUnit.length() > 0) || (null != CommodityNum && CommodityNum.length() > 0) || (null != CommodityPrice && CommodityPrice.length() > 0) || (null != CommodityAmount && CommodityAmount.length() > 0)){
			hasCommodities = true;
		}
		double TotalTax = result.optDouble("TotalTax");
		String AmountInWords = result.optString("AmountInWords");
		double AmountInFiguers = result.optDouble("AmountInFiguers");
		boolean hasAmount = false;
		if(StringUtils.isNotEmpty(AmountInWords) || AmountInFiguers > 0){
			hasAmount = true;
		}
		if(hasInvoiceInfo == false || hasPurchaserInfo == false || hasCommodities == false || hasAmount == false){
			return false;
		}
		return true;
	}
	
	/**
	 * 识别的结果为空时，给用户如下提示
	 */
	private void showNotFound(String imgFile) {
		// The not-found case goes through the same result page as a real match, with the not-found
		// label as the name and a fixed error page as the URL. No report is sent from here.
		openResultPage(imgFile, getString(R.string.text_object_not_found), "https://wapbaike.baidu.com/error.html?status=404");
	}

	/**
	 * Looks the name up through HttpApi.searchWord, opens whichever page URL results, and reports
	 * it with show_type 1. The fallback URL is the item page built from the encoded name. It is
	 * used when the reply lacks a usable url, fails to parse, errors or is cancelled.
	 */
	private void searchBaike(final int type, final String imgFile, final String name){
		try {
			// UTF-8 encoding makes non-ASCII names safe in the URL path. If encoding fails,
			// control jumps to the catch at the end, which shows and reports the error page.
			final String encodedName = URLEncoder.encode(name, "UTF-8");
			final String url = "https://wapbaike.baidu.com/item/" + encodedName;
			HttpApi.getInstance(ScanActivity.this).searchWord(encodedName, new ApiCallback() {
				@Override
				public void onSuccess(final String result) {
					try{
						if(StringUtils.isNotEmpty(result)){
							JSONObject jo = new JSONObject(result);
							if(jo.has("url")){
								final String resultUrl = jo.getString("url");
								if(StringUtils.isNotEmpty(resultUrl)){
									String search_url = resultUrl;
									if(!resultUrl.startsWith("http") && resultUrl.startsWith("//")){
										search_url = "https:"+resultUrl;
									}
									openResultPage(imgFile, name, search_url);
									Map<String, String> params = new HashMap<>();
			                    	params.put("type", String.valueOf(type));
			                    	params.put("name", name);
			    					// The report carries imgFile, the original path, because
			    					// searchBaike receives only that path. The direct recognition
			    					// cases report the compressed copy instead.
			    					params.put("image", imgFile);
			    					params.put("show_type", "1");
			    					params.put("result", search_url);
			    					submitResult(params);
								}else{
									openResultPage(imgFile, name, url);
									Map<String, String> params = new HashMap<>();
			                    	params.put("type", String.valueOf(type));
			                    	params.put("name", name);
			    					params.put("image", imgFile);
			    					params.put("show_type", "1");
			    					params.put("result", url);
			    					submitResult(params);
								}
							}else{
								openResultPage(imgFile, name, url);
								Map<String, String> params = new HashMap<>();
		                    	params.put("type", String.valueOf(type));
		                    	params.put("name", name);
		    					params.put("image", imgFile);
		    					params.put("show_type", "1");
		    					params.put("result", url);
		    					submitResult(params);
							}
						}
					}catch(Exception e){ 
						openResultPage(imgFile, name, url);
						Map<String, String> params = new HashMap<>();
                    	params.put("type", String.valueOf(type));
                    	params.put("name", name);
    					params.put("image", imgFile);
    					params.put("show_type", "1");
    					params.put("result", url);
    					submitResult(params);
					}
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					openResultPage(imgFile, name, url);
					Map<String, String> params = new HashMap<>();
                	params.put("type", String.valueOf(type));
                	params.put("name", name);
					params.put("image", imgFile);
					params.put("show_type", "1");
					params.put("result", url);
					submitResult(params);
				}
				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
					openResultPage(imgFile, name, url);
					Map<String, String> params = new HashMap<>();
                	params.put("type", String.valueOf(type));
                	params.put("name", name);
					params.put("image", imgFile);
					params.put("show_type", "1");
					params.put("result", url);
					submitResult(params);
				}
				@Override
				public void onFinished() {
					
				}
			});
		} catch (Exception e) {
			// Only failures raised before the request is handed to HttpApi reach here. They show
			// and report the fixed error page instead of the item URL.
			openResultPage(imgFile, name, "https://wapbaike.baidu.com/error.html?status=404");
			Map<String, String> params = new HashMap<>();
        	params.put("type", String.valueOf(type));
        	params.put("name", name);
			params.put("image", imgFile);
			params.put("show_type", "1");
			params.put("result", "https://wapbaike.baidu.com/error.html?status=404");
			submitResult(params);
		}
	}
	
	/**
	 * Every screen here opens through ResultNavigator. openResultPage and the show methods below
	 * do not call finish themselves.
	 */
	private void openResultPage(String imgFile, String name, String url){
		ResultNavigator.openAiResult(ScanActivity.this, imgFile, name, url, true);
	}
	
	/**
	 * finish runs before the content page opens. Starting it afterwards still works, because
	 * finish only schedules the teardown and the activity context stays usable for the call.
	 */
	private void openResultPageAndFinish(String imgFile, String name, String description){
		finish();
		ResultNavigator.openAiContent(ScanActivity.this, imgFile, name, description, true);
	}
	
	/**
	 * rows is the JSON array string built in recognize, and imgFile is the original photo path.
	 */
	private void showRowsResult(String imgFile, String rows){
		ResultNavigator.openCardRv(ScanActivity.this, imgFile, rows, true);
	}
	
	/**
	 * words is either recognized text or a message string from resources, such as the busy or
	 * not-found texts.
	 */
	private void showPlainTextResult(String imgFile, String words){
		ResultNavigator.openCardEt(ScanActivity.this, imgFile, words, true);
	}
	
	/**
	 * codeValue is the QR text that passed StringUtils.isUrl in case 7.
	 */
	private void showCodeResult(String codeValue){
		ResultNavigator.openWeb(ScanActivity.this, codeValue, true);
	}
	
	/**
	 * Sends params to submitImageCheck and shows nothing for any outcome, so reporting never
	 * changes what the user sees. The keys in use are type, image, show_type and result. Object
	 * cases add name, and the licence and ID card cases add side.
	 */
	private void submitResult(Map<String, String> params){
		HttpApi.getInstance(ScanActivity.this).submitImageCheck(params, new ApiCallback() {
			@Override
			public void onSuccess(String result) {
				try{
					if(StringUtils.isNotEmpty(result)){
						JSONObject jo = new JSONObject(result);
						if(jo.has("r")){
							int r = jo.getInt("r");
						}
					}
				}catch (Exception e) {}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}
			
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
		});
	}
	
	/**
	 * Orders JSONObjects by descending score. Example: compare with scores 0.3 and 0.8 returns 1,
	 * which places the 0.8 object ahead of the 0.3 one.
	 */
	class ScoreComparator implements Comparator<Object>{
		
		private String scoreKey = "score";
		
		@Override
		public int compare(Object arg0, Object arg1) {
			// The casts assume the sorted list holds only JSONObjects, which is what the
			// recognition cases build.
			return comp((JSONObject)arg0, (JSONObject)arg1);
		}
		
		public int comp(JSONObject arg0, JSONObject arg1){
			double score0 = arg0.optDouble(scoreKey);
			double score1 = arg1.optDouble(scoreKey);
			if(score0 < score1){
				return 1;
			}else {
				return -1;
			}
		}
	}
	
	private void refreshIntent(){
		getIntent();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent. Recognition does not
		// restart here, because startRecognition runs only from onCreate.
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
		// Removes the pending unlock-dialog runnable, so a screen destroyed during the 3000 ms
		// delay never tries to show the dialog.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshIntent();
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
