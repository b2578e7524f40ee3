/*
 * Builds the request for one question by id and turns the JSON reply into an AnswerTotalModel.
 * setParam stores the id that createReqUrl appends after the signed-in user's id, so setParam must
 * be called before the URL is built.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class NotePlaneGetQuestionInfoHelper extends BaseNightJsonHelper {

    private Context mContext;

    public NotePlaneGetQuestionInfoHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "plane/get_question_info_by_id?";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, AnswerTotalModel.class);
        } catch (Exception e) {
            // On any parse failure, the raw response text is handed to ErrorCodeUtil.getError, and
            // its result is returned in place of a model.
            return ErrorCodeUtil.getError(reponseString);
        }
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&question_id=" + quesitionId;

        return responString;
    }

    private String quesitionId  = "";

    public void setParam(String id) {
        quesitionId = id;
    }
}
