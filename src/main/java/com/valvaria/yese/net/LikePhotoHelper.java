/*
 * Marks another user as liked through friend/like: setParams stores that user's id, createReqUrl
 * appends it after the logged-in user id, and the reply is parsed into LikePhotoModel or, on
 * failure, into the ErrorCodeUtil error model.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.LikePhotoModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class LikePhotoHelper extends BaseNightJsonHelper {

    private Context mContext;
    
    private String like_uid;
    
    public LikePhotoHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "friend/like?";
    }

    @Override
    public String createReqUrl() {
        String url = super.createReqUrl();
        // Example: base_url + friend/like?user_id=7&like_uid=9; an unset like_uid appears as null.
        url = url + "user_id=" + LoginSharedpreferences.getUserId(mContext) 
                    + "&like_uid=" + like_uid;
        return url;
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, LikePhotoModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }
    
    /**
     * Must come before the request, because the URL is built from this field.
     */
    public void setParams(String like_uid){
        this.like_uid = like_uid;
    }
    
}
