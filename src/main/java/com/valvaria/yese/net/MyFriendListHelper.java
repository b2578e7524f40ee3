/*
 * Requests friend/my_list for the logged-in user, whose id is read from LoginSharedpreferences
 * each time the URL is built, and parses the reply into the same FriendModel used by
 * LikeFriendListJsonHelper.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.FriendModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class MyFriendListHelper extends BaseNightJsonHelper {

    private Context mContext;
    
    public MyFriendListHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "friend/my_list?";
    }

    @Override
    public String createReqUrl() {
        return super.createReqUrl() + "user_id=" + LoginSharedpreferences.getUserId(mContext);
        
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, FriendModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            // A bad reply gives the ErrorCodeUtil error model instead of throwing.
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }

}
