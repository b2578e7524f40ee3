/*
 * Sends search preferences (distance, age, income) for a user id and returns the JSON reply as a
 * generic Map. The user id is passed in through updateParams along with the other values rather
 * than read from the login preferences. updateParams must therefore run before the URL is built.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class SetPreferencesJsonHelper extends BaseNightJsonHelper {

	private Context mContext;
	

	public SetPreferencesJsonHelper(Context context) {
		super(context);
		mContext = context;
	}
	
	public void updateParams(String uid, String distance, String age, String income) {
		this.uid = uid;
		this.distance = distance;
		this.age     = age;
		this.income  = income;
	}

	@Override
	public String reqAction() {
		return "friend/set_search_cnf?";
	}

	@Override
	public String createReqUrl() {
		String responString = null;
        if (mContext.getResources().getString(R.string.debug).equals("true")) {
        	// Both branches send the same values unencoded; a debug resource of "true" only adds
        	// test=y after user_id.
        	responString = super.createReqUrl() + "user_id=" + uid
            		+ "&test=y&distance="  + distance + "&age=" + age + "&income=" + income;
 		} else {
 			responString = super.createReqUrl() + "user_id=" + uid
            		+ "&distance="  + distance + "&age=" + age + "&income=" + income;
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
			// A parse failure returns null rather than an error object, so callers must check for
			// null.
			return null;
		}
		return map;
	}

	private String uid;
	private String distance;
	private String age;
	private String income;
}
