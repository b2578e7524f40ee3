/*
 * Fetches one page of friend/like_list for the logged-in user and parses it into FriendModel.
 * setParams stores the page index string, which createReqUrl appends as pag_index, e.g. base_url +
 * friend/like_list?user_id=7&pag_index=2.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.FriendModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class LikeFriendListJsonHelper extends BaseNightJsonHelper {

    private Context mContext;
    
    private String pag_index;
    
    public LikeFriendListJsonHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "friend/like_list?";
    }

    @Override
    public String createReqUrl() {
        String url = super.createReqUrl();
        url = url + "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&pag_index=" + pag_index;
        return url;
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, FriendModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors give the ErrorCodeUtil error model.
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }
    
    /**
     * Call before each page request; the index is kept as a string and, if never set, is sent as
     * null.
     */
    public void setParams(String pag_index){
        this.pag_index = pag_index;
    }
    
}
