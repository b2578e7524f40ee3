/*
 * Requests detail info for the user id given to updateParams and returns the JSON reply as a
 * generic Map, or null if Gson throws. In both branches the URL ends with other_user_id= and no
 * value after it.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class SettingJsonHelper extends BaseNightJsonHelper {

	private Context mContext;
	

	public SettingJsonHelper(Context context) {
		super(context);
		mContext = context;
	}
	
	public void updateParams(String uid) {
		this.uid = uid;
	}

	@Override
	public String reqAction() {
		return "user/detail_info?";
	}

	@Override
	public String createReqUrl() {
		String responString = null;
        if (mContext.getResources().getString(R.string.debug).equals("true")) {
        	// A debug resource of "true" adds test=y between user_id and other_user_id.
        	responString = super.createReqUrl() + "user_id=" + uid
            		+ "&test=y&other_user_id=";
 		} else {
 			responString = super.createReqUrl() + "user_id=" + uid
            		+ "&other_user_id=";
 		}
		return responString;
	}

	@Override
	public Object parseJson(String reponseString) {
		Map<?, ?> map;
		try {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<Map<?, ?>>() {
			}.getType();
			map = gson.fromJson(reponseString, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return map;
	}

	/**
	 * Stays null until updateParams is called; until then it is sent as the text null.
	 */
	private String uid;
}
