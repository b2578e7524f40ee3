/*
 * Requests the question list for one category and parses the JSON reply into a ChooseTotalModel,
 * returning ErrorCodeUtil.getError(null) if parsing throws. The category id from setParam is
 * appended together with the signed-in user's id when the URL is built.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.ChooseTotalModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class NotePlaneQuestionListHelper extends BaseNightJsonHelper {

    private Context mContext;

    public NotePlaneQuestionListHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "plane/question_list?";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, ChooseTotalModel.class);
        } catch (Exception e) {
            return ErrorCodeUtil.getError(null);
        }
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&categoryId=" + categoryId;

        return responString;
    }

    /**
     * Has no default, so if setParam is never called the URL carries categoryId=null.
     */
    private String categoryId;

    public void setParam(String category_id) {
        categoryId = category_id;
    }
}
