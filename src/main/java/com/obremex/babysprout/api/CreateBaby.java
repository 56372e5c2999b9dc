/*
 * Posts a new baby's nick name, gender, birth and initial height and weight. It then parses the
 * full baby record in the reply and stores it locally through BabyDataManager.createBaby. Request
 * code 2 identifies the reply to a Handler caller.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDraft;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBaby extends HttpApiBase {
	public CreateBaby(){
		super();
	}
	
	public CreateBaby(Handler handler) {
		super(handler);
	}

	/**
	 * Only fills in the request; nothing is sent until execute is called on the returned object.
	 */
	public CreateBaby createBaby(BabyDraft baby) {
		f params = new f();

		String url = "http://api.growth-log.example/baby";
		params.a("Authorization", buildAuthorization(url));
		
		params.b("nick", baby.nickName);
		params.b("gender", baby.gender);
		params.b("birth", baby.birth);
		params.b("height", baby.initHeight);
		params.b("weight", baby.initWeight);
				
		send(d.POST, url, params);
		
		setRequestCode(2);
		
		return this;
	}

	/**
	 * Every key below must be present: getString throws on a missing one, the exception is
	 * rethrown unchecked, and ApiCallback then reports failure without anything stored.
	 */
	@Override
	public void onResponse(String responseInfo) {
		BabyDraft baby = new BabyDraft();
		
		try {
			JSONObject json = new JSONObject(responseInfo);
    		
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
			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		BabyDataManager.createBaby(baby);
	}
}
