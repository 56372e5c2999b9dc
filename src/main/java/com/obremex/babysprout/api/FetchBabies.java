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

	@Override
	public void onResponse(String responseInfo) {
		BabyDraft baby = new BabyDraft();
		
		try {
	    	JSONArray jsonRecords = new JSONArray(responseInfo);
	    	
	        // Create baby objects
	    	for (int i = 0; i < jsonRecords.length(); i++) {
	    		JSONObject json = jsonRecords.getJSONObject(i);

	    		baby.a = json.getString("babyId");
	    		baby.b = json.getString("userId");
	    		baby.c = json.getString("nickName");
	    		baby.d = json.getString("birth");
	    		baby.e = json.getString("gender");
	    		baby.f = json.getString("avatar");
	    		baby.g = json.getString("status");
	    		baby.h = json.getString("updateTime");
	    		baby.i = json.getString("initHeight");
	    		baby.j = json.getString("initWeight");
	    		BabyDataManager.createBaby(baby);
	    	}
	        
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
	}
}
