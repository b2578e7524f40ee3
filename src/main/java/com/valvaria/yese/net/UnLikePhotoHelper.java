/*
 * Sends a friend/dislike request naming the unlike_uid stored by setParams, together with the
 * signed-in user's id, and parses the JSON reply into a SendCodeModel.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.SendCodeModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

/**
 * 不喜欢相片
 *
 */
public class UnLikePhotoHelper extends BaseNightJsonHelper {

    private Context mContext;

    public UnLikePhotoHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "friend/dislike?";
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        // The user id is read from the login preferences when the URL is built, so the request
        // carries whoever is signed in at that moment, not when setParams ran.
        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&unlike_uid="
                + unlike_uid ;

        return responString;
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, SendCodeModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }

    private String unlike_uid;

    public void setParams(String unlike_uid) {
        this.unlike_uid = unlike_uid;
    }
}
