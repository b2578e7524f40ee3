/*
 * Requests the recommended-friends list for the signed-in user and parses the JSON reply into a
 * FriendModel. No setter is needed: createReqUrl only adds the user id read from the login
 * preferences at the moment the URL is built.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.FriendModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class RecommendFriendJsonHelper extends BaseNightJsonHelper {

    private Context mContext;

	public RecommendFriendJsonHelper(Context context) {
		super(context);
		mContext = context;
	}

    @Override
    public String reqAction() {
        return "recommend/search_list?";
    }

    @Override
    public Object parseJson(String reponseString) {
		try {
			Gson gson = new Gson();
			return gson.fromJson(reponseString, FriendModel.class);
		} catch (Exception e) {
			// The stack trace is printed, and ErrorCodeUtil.getError(null) is returned instead of
			// a model.
			e.printStackTrace();
			return ErrorCodeUtil.getError(null);
		}
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext);

        return responString;
    }
}
