package com.obremex.babysprout.api;

import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRecord extends HttpApiBase {
	public CreateRecord(){
		super();
	}
	
	public CreateRecord(boolean blocking) {
		super(blocking);
	}

	public CreateRecord createRecord(BabyDataInput input) {
		f params = new f();
		
		String url = "http://api.growth-log.example/baby/" + input.a + "/data";
		params.a("Authorization", buildAuthorization(url));
		
		params.b("record", input.b);
		params.b("type", input.d);
		params.b("xeight", input.e);
		params.b("status", input.f);
		params.b("comment", input.g);
		
		send(d.POST, url, params);
		
		setRequestCode(7);

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
		BabyDataInput record = new BabyDataInput();

		try {
			JSONObject json = new JSONObject(responseInfo);
    		
    		record.a = json.getString("babyId");
    		record.b = json.getString("recordTime");
    		record.d = json.getString("type");
    		record.e = json.getString("xeight");
    		record.c = json.getString("updateTime");
    		record.f = json.getString("status");
    		record.g = json.getString("comment");
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		BabyDataManager.createRecord(record);
	}
}
