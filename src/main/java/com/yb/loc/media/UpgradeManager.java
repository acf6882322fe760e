/*
 * Asks the update service whether a newer build exists and offers it to the user. checkUpgrade
 * sends the package, version code, channel and OS. A reply with r of 0 and status of 1 shows a
 * dialog with the server's description, and accepting it calls downloadUpgrade. downloadUpgrade
 * fetches ".apk" links into the external files folder and passes them to the installer, and opens
 * any other link in WebActivity. The progress dialog is dismissed on every callback path.
 */
package com.yb.loc.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cz.box.R;
import com.yb.loc.net.ApiCallback;
import com.yb.loc.net.AppConfig;
import com.yb.loc.net.HttpApi;
import com.yb.loc.ui.WebActivity;
import com.yb.loc.view.CustomProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class UpgradeManager {
	public static int getVersionCode(Context context) {
		// Falls back to 0 when the package lookup fails, so the server sees the lowest version.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static void checkUpgrade(final Context context, final boolean silent) {
		// Only non-silent checks show the checking message and the toast for when no update is
		// available.
		if (!silent) {
			UiUtil.showMessage(context, context.getResources().getString(R.string.text_upgrade_checking));
		}

		int versionCode = getVersionCode(context);
		String channel = AppConfig.getInstance().getChannel();
		Map<String, String> params = new HashMap<>();
		// The package name sent is fixed and is not read from the context.
		params.put("pkg", "com.cz.box");
		params.put("v", String.valueOf(versionCode));
		params.put("channel", channel);
		params.put("os", "android");
		HttpApi.getInstance(context).checkUpdate(params, new ApiCallback() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				CustomProgressDialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				CustomProgressDialog.dismiss();
			}

			@Override
			public void onFinished() {
				CustomProgressDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				try {
					if (StringUtils.isNotEmpty(response)) {
						JSONObject json = new JSONObject(response);
						// An update needs r of 0 and status of 1. A missing "status", "path" or
						// "desc" throws, the catch below drops it, and no dialog is shown.
						if (json.has("r") && json.getInt("r") == 0) {
							if (1 == json.getInt("status")) {
								final String path = json.getString("path");
								String desc = json.getString("desc");
								final Dialog dialog = new Dialog(context);
								View view = View.inflate(context, R.layout.custom_upgrade_dlg, null);
								final TextView message = view.findViewById(R.id.upgrade_dlg_message);
								final TextView positive = view.findViewById(R.id.upgrade_dlg_positive);
								TextView negative = view.findViewById(R.id.upgrade_dlg_negative);
								message.setText(desc);
								positive.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (dialog != null) {
											try {
												dialog.dismiss();
											} catch (Exception e) {

											}
										}
										// The dialog is closed before the download starts, so the
										// download runs without it.
										downloadUpgrade(context, path);
									}
								});
								negative.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (dialog != null) {
											try {
												dialog.dismiss();
											} catch (Exception e) {
											}
										}
									}
								});
								// Swallow all key events so the dialog cannot be dismissed with the back key
								dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
										return true;
									}
								});
								dialog.setContentView(view);
								Window window = dialog.getWindow();
								if (window != null) {
									window.setBackgroundDrawableResource(android.R.color.transparent);
									Display d = window.getWindowManager().getDefaultDisplay();
									WindowManager.LayoutParams p = window.getAttributes();
									// The dialog is 80% of the display width, so a 1080 px wide
									// display gives 864 px.
									p.width = (int) (d.getWidth() * 0.8);
									p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									window.setAttributes(p);
									window.setGravity(Gravity.CENTER);
								}
								// Although the dialog is marked cancelable, the key listener
								// consumes every key and outside touches are disabled, so only the
								// two buttons close it.
								dialog.setCancelable(true);
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							} else {
								if (!silent) {
									String desc = "";
									if (json.has("desc")) {
										desc = json.getString("desc");
									}
									if (StringUtils.isNotEmpty(desc)) {
										UiUtil.showToast(context, desc);
									}
								}
							}
						}
					}
				} catch (Exception e) {

				} finally {
					// The dismiss call here repeats the one in onFinished, so the progress dialog
					// is closed even if parsing throws.
					CustomProgressDialog.dismiss();
				}
			}
		});
	}

	public static void downloadUpgrade(final Context context, String path) {
		if (StringUtils.isNotEmpty(path)) {
			String lcPath = path.toLowerCase();
			// The ".apk" test runs on a lowercased copy, so ".APK" links are downloaded too.
			if (lcPath.endsWith(".apk")) {
				RequestParams requestParams = new RequestParams(path);
				String targetPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
				String[] pathSegments = path.split("/");
				// The saved name is the last URL segment, so ".../app-release.apk" becomes
				// "app-release.apk" in the external files folder.
				String fullPath = targetPath + pathSegments[pathSegments.length - 1];
				File file = new File(fullPath);
				// deleteOnExit registers the file for deletion when the process exits normally.
				file.deleteOnExit();
				requestParams.setSaveFilePath(fullPath);
				requestParams.setAutoRename(true);
				UiUtil.showMessage(context, context.getResources().getString(R.string.text_upgrade_downloading));
				x.http().get(requestParams, new Callback.CommonCallback<File>() {
					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

					}

					@Override
					public void onFinished() {
						CustomProgressDialog.dismiss();
					}

					@Override
					public void onSuccess(File apkFile) {
						UiUtil.showToast(context, context.getResources().getString(R.string.text_upgrade_download_success));
						// Errors and cancellations are ignored, but onFinished still closes the
						// progress dialog in every case.
						DebugUtils.installApk(context, apkFile);
					}
				});
			} else {
				// Any non-APK link is opened in WebActivity with the upgrade title and the link
				// passed as the "url" extra.
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("title", context.getResources().getString(R.string.text_upgrade));
				intent.putExtra("url", path);
				context.startActivity(intent);
			}
		}
	}
}
