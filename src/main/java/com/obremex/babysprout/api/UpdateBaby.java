package com.obremex.babysprout.api;

import com.obremex.babysprout.db.BabyDraft;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBaby extends HttpApiBase {
	public UpdateBaby(){
		super();
	}
	
	public UpdateBaby(boolean blocking) {
		super(blocking);
	}

	public UpdateBaby updateBaby(BabyDraft baby) {
		f params = new f();

		String url = "http://api.growth-log.example/baby/" + baby.a;
		params.a("Authorization", buildAuthorization(url));
		
		params.b("nick", baby.c);
		params.b("gender", baby.e);
		params.b("birth", baby.d);
		params.b("height", baby.i);
		params.b("weight", baby.j);
				
		send(d.PUT, url, params);
		
		setRequestCode(5);

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
		BabyDraft baby = new BabyDraft();
		
		try {
			JSONObject json = new JSONObject(responseInfo);
    		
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
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
