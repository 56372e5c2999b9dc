/*
 * Holds the remote version number and builds the package file name and download URL from the
 * version name.
 */
package com.obremex.babysprout.update;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
	
	private int versionCode;
	private String versionName;	
	
	private String apkFileName;
	private String apkUrl;
	
	public int getVersionCode() {
		return versionCode;
	}

	public void parseJson(String jsonString) {			
		
		try {
			JSONObject json = new JSONObject(jsonString);		
			
			versionCode = Integer.valueOf(json.getString("versioncode"));
			versionName = json.getString("versionname");
			// Checked only for being present as an array; the list itself isn't kept.
			json.getJSONArray("changelist");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Built even after a parse error. A versionname of "2.1" gives a file name ending in
		// "_v2.1.apk" and a URL ending in that same name.
		apkFileName = "babytree_v" + this.versionName + ".apk";
		apkUrl = "http://release.app-updates.example/apk/" + this.apkFileName;
		// The file is saved under its last path part only, inside the download folder.
		apkFileName = new File(apkFileName).getName();
	}

	public String getApkFileName() {
		return apkFileName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	

}
