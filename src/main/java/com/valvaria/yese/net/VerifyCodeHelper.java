/*
 * Logs in or registers with a phone number and the captcha sent to it. The JSON reply is parsed
 * into a VerifyCodeModel, or ErrorCodeUtil.getError(null) is returned on failure. setParams must
 * run before the URL is built.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.VerifyCodeModel;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

/**
 * 验证码登录或注册
 *
 */
public class VerifyCodeHelper extends BaseNightJsonHelper {

    public VerifyCodeHelper(Context context) {
        super(context);
    }

    @Override
    public String reqAction() {
        return "login/login_or_reg?";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, VerifyCodeModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();
        // Both values are appended without URL-encoding, and no user id is added to this request.
        responString += "phone=" + phone + "&captcha=" + captcha;
        return responString;
    }

    private String phone;
    private String captcha;

    public void setParams(String phone, String captcha, String area_code) {
        this.phone = phone;
        this.captcha = captcha;
    }
}
