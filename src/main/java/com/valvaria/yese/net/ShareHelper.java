/*
 * Fetches the invite message and parses the JSON reply into a ShareModelUnit, returning
 * ErrorCodeUtil.getError(null) if Gson throws. No parameters are set, so the request URL is
 * whatever the base class builds.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.ShareModelUnit;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class ShareHelper extends BaseNightJsonHelper {

    private Context mContext;

    public ShareHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "comm/config/get_invite_msg";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, ShareModelUnit.class);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }

    @Override
    public String createReqUrl() {

        // Adds nothing of its own to the base URL.
        return super.createReqUrl();
    }
}
