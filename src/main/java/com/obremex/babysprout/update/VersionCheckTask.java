/*
 * Runs on the background thread started by UpdateManager.checkUpdate. It downloads the version
 * text and parses it into the manager's versionInfo. It posts message 1 to the manager's handler
 * only when that version is newer.
 */
package com.obremex.babysprout.update;

import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionCheckTask implements Runnable {

	final UpdateManager manager;

	public VersionCheckTask(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		String remoteVersionJson = getRemoteVersionJson();
		manager.versionInfo.parseJson(remoteVersionJson);
		
		if (manager.hasNewVersion()) {
			Message message = new Message();
			message.what = 1;
			manager.handler.sendMessage(message);
		}
	}
	
    private String getRemoteVersionJson() {
    	
    	StringBuffer remoteJsonString = new StringBuffer("");
    	
        try {
	        URL url = new URL("http://release.app-updates.example/version.json");
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        // Only connecting is limited, to 5 seconds; no read timeout is set here.
	        conn.setConnectTimeout(5000);
	        BufferedReader br = new BufferedReader(new InputStreamReader(
	                conn.getInputStream()));
	        String line;
			
			// readLine strips line endings, so the lines are joined with nothing between them.
			while ((line = br.readLine()) != null) {
				byte source[] = line.getBytes();
				String dest = new String(source,"utf-8");
				
				remoteJsonString.append(dest);
			}
			br.close();
			conn.disconnect();
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
        
        // On a network error this returns the text read so far, possibly empty, and parseJson then
        // fails on it.
        return remoteJsonString.toString();
    }
    
}
