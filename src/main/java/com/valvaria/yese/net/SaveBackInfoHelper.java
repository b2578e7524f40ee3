/*
 * Saves the signed-in user's position, education and income and parses the JSON reply into a
 * ComplainModel, or ErrorCodeUtil.getError(null) if parsing throws. setParam stores the three
 * values, which createReqUrl then appends after the user id.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class SaveBackInfoHelper extends BaseNightJsonHelper {

    private Context mContext;

    public SaveBackInfoHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "login/save_back?";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, ComplainModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        // None of the three values is URL-encoded, so a value containing spaces, & or = is written
        // into the query as is, and a value never set appears as null.
        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&position=" + position + "&edu=" + edu + "&income=" + income;

        return responString;
    }

    private String position;
    private String edu;
    private String income;

    public void setParam(String position, String edu, String income) {
        this.position = position;
        this.edu = edu;
        this.income = income;
    }
}
