package com.obremex.babysprout.api;

import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.RecordStatus;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecord extends HttpApiBase {
	public UpdateRecord(){
		super();
	}
	
	public UpdateRecord(boolean blocking) {
		super(blocking);
	}

	public UpdateRecord updateRecord(BabyDataInput input) {
		f params = new f();
		
		String url = "http://api.growth-log.example/baby/" + input.a + "/" + input.d + "/" + input.b;
		
		params.a("Authorization", buildAuthorization(url));
		
		d requestMethod = d.PUT;
		if (input.f.equals(RecordStatus.DELETED.toString())) {
			requestMethod = d.DELETE;
		}
		else {
			params.b("xeight", input.e);
			params.b("status", input.f);
			params.b("comment", input.g);
		}
		
		send(requestMethod, url, params);
		setRequestCode(8);

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
		// if it is deleting record
		if (method == d.DELETE) {
			return;
		}
		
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
	}
}
