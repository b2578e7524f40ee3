/*
 * Asks the server to send a verification code to a phone number and parses the JSON reply into a
 * SendCodeModel. setParams stores the phone number that createReqUrl appends.
 */
package com.valvaria.yese.net;

import android.content.Context;
import android.util.Log;

import com.valvaria.yese.R;
import com.valvaria.yese.model.SendCodeModel;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

/**
 * 
 * 发送验证码
 *
 */
public class SendCodeJsonHelper extends BaseNightJsonHelper {

    private Context mContext;

    public SendCodeJsonHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "login/send_code?";
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();
        // The debug string resource is compared with "true" on every URL build, and test=y is
        // added after the phone number only when it matches.
        if (mContext.getResources().getString(R.string.debug).equals("true")) {
        	responString += "phone=" + phone + "&test=y";
		} else {
			responString += "phone=" + phone;
		}
        return responString;
    }

    @Override
    public Object parseJson(String reponseString) {
		// The raw reply is logged at error level before parsing.
		Log.e("tag", "返回数据-------------" + reponseString);
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, SendCodeModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }

    private String phone;

    public void setParams(String phone) {
        this.phone = phone;
    }
}
