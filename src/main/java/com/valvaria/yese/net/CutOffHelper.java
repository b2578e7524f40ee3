/*
 * Requests friend/cutoff for one friend: setCutOff records the friend id and createReqUrl joins it
 * with the stored user id, giving e.g. base_url + friend/cutoff?user_id=7&friend_id=9; the reply
 * is parsed into CutoffModel.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.CutoffModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class CutOffHelper extends BaseNightJsonHelper {

    private Context mContext;
    private String friend_id;
    
    public CutOffHelper(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * Call before the request URL is created; an unset id is appended as the literal text null.
     */
    public void setCutOff(String friend_id) {
        this.friend_id = friend_id;
    }

    @Override
    public String reqAction() {
        return "friend/cutoff?";
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, CutoffModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors fall back to the ErrorCodeUtil error model.
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }

    @Override
    public String createReqUrl() {
        String url = super.createReqUrl();
        url = url + "user_id=" + LoginSharedpreferences.getUserId(mContext)
                 + "&friend_id=" + friend_id;
        return url;
    }

}
