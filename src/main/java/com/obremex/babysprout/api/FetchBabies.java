/*
 * Fetches all of the user's babies with a signed GET and writes each element of the returned JSON
 * array to local storage through BabyDataManager.createBaby. Only the no-argument constructor
 * exists, so execute blocks until the reply is handled. SyncHandler relies on this to finish the
 * download before it uploads changes.
 */
package com.obremex.babysprout.api;

import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDraft;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchBabies extends HttpApiBase {

	public FetchBabies fetchBabies() {
		f params = new f();

		params.a("Authorization",	buildAuthorization("http://api.growth-log.example/baby"));
		send(d.GET, "http://api.growth-log.example/baby", params);
		setRequestCode(4);

		return this;
	}

	/**
	 * An empty array stores nothing and still succeeds. A bad element stops the loop, leaving
	 * earlier babies stored, and the request fails.
	 */
	@Override
	public void onResponse(String responseInfo) {
		BabyDraft baby = new BabyDraft();
		
		try {
	    	JSONArray jsonRecords = new JSONArray(responseInfo);
	    	
	        // Create baby objects
	    	for (int i = 0; i < jsonRecords.length(); i++) {
	    		JSONObject json = jsonRecords.getJSONObject(i);

	    		baby.id = json.getString("babyId");
	    		baby.userId = json.getString("userId");
	    		baby.nickName = json.getString("nickName");
	    		baby.birth = json.getString("birth");
	    		baby.gender = json.getString("gender");
	    		baby.portrait = json.getString("avatar");
	    		baby.status = json.getString("status");
	    		baby.updateTime = json.getString("updateTime");
	    		baby.initHeight = json.getString("initHeight");
	    		baby.initWeight = json.getString("initWeight");
	    		BabyDataManager.createBaby(baby);
	    	}
	        
    	}catch(JSONException e){
    		throw new RuntimeException(e);
    	}
	}
}
