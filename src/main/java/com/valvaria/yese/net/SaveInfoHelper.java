/*
 * Saves up to seven profile fields for the signed-in user and parses the JSON reply into a
 * SendCodeModel. The caller passes the values in a map through setParams. createReqUrl later reads
 * the stored fields and appends them after the user id from the login preferences.
 */
package com.valvaria.yese.net;

import android.content.Context;
import android.net.Uri;

import com.valvaria.yese.model.SendCodeModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import java.util.Map;

import netlib.util.ErrorCodeUtil;

/**
 * 
 * 保存用户信息
 *
 */
public class SaveInfoHelper extends BaseNightJsonHelper {

    private Context mContext;

    public SaveInfoHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "user/save?";
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        // nick and sign are URL-encoded but for blanks and %XX (see ReplaceBlankUtil). All seven
        // fields are always sent, including ones the caller did not change, which go out
        // as empty values while they keep their "" defaults.
        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&nick=" + Uri.encode(nick, " %") + "&gender=" + gender + "&income=" + income + "&birthday=" + birthday + "&sign=" + Uri.encode(sign, " %") + "&position=" + position + "&edu=" + edu;

        return responString;
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, SendCodeModel.class);
        } catch (Exception e) {
            // Any Gson exception is printed and replaced by ErrorCodeUtil.getError(null).
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }

    private String nick = "";
    private String gender = "";
    private String income = "";
    private String birthday = "";
    private String sign = "";
    private String position = "";
    private String edu = "";

    /**
     * Every field is overwritten from the map, so a key absent from the map sets its field to null
     * instead of keeping the "" default. A field that is not encoded then goes out in the URL as
     * the text null.
     */
    public void setParams(Map<String, String> map) {
        this.nick = map.get("nick");
        this.gender = map.get("gender");
        this.income = map.get("income");
        this.birthday = map.get("birthday");
        this.sign = map.get("sign");
        this.position = map.get("position");
        this.edu = map.get("edu");
    }
}
