/*
 * Offers two lookups that return null instead of throwing: a string from the application's
 * manifest meta-data, and the value under one top-level key of a JSON file in assets.
 */
package com.yb.loc.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.InputStream;

import org.json.JSONObject;

public class ManifestReader {

	public static String getMetaDataString(Context ctx, String keyName) {
		String retVal = null;
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			retVal = bundle.getString(keyName);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return retVal;
	}
	
	public static String readAssetJsonString(Context ctx, String fileName, String key) {
		String retVal = null;
		try {
			InputStream ins = ctx.getAssets().open(fileName);
			// The buffer is sized from available() and filled with a single read before the text
			// is decoded as UTF-8.
			int size = ins.available();
			byte[] buffer = new byte[size];
			ins.read(buffer);
			ins.close();
			
			String json = new String(buffer, "UTF-8");
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.has(key)) {
				// getString also turns non-string values into text, so 5 comes back as "5". A
				// missing asset or invalid JSON is caught and gives null.
				retVal = jsonObject.getString(key);
			}
		} catch (Throwable e) {
		}
		return retVal;
	}
}
