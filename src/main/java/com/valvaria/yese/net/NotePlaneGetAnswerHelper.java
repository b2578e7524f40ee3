/*
 * Fetches the other user's answers for a given plane from plane/get_question_info and parses them
 * into AnswerTotalModel, the same type JsonHelper loads from a local file. setParam must run
 * first, because createReqUrl reads plane_id and other_user_id from fields.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

/**
 * Description:小纸飞机得到对方回答问题 答案
 */
public class NotePlaneGetAnswerHelper extends BaseNightJsonHelper {

    /**
     * Hides the context field inherited from the base helper; both refer to the Context given to
     * the constructor.
     */
    private Context context;
    private String plane_id;
    private String other_user_id;

    public NotePlaneGetAnswerHelper(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String reqAction() {
        return "plane/get_question_info?";
    }

    @Override
    public Object parseJson(String result) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(result, AnswerTotalModel.class);
        } catch (Exception e) {
            // No stack trace is printed here; failures simply return the ErrorCodeUtil error
            // model.
            return ErrorCodeUtil.getError(null);
        }
    }

    @Override
    public String createReqUrl() {
        return super.createReqUrl() + "user_id=" + LoginSharedpreferences.getUserId(context)
                + "&plane_id=" + plane_id + "&other_user_id=" + other_user_id;
    }

    /**
     * Takes plane_id first, then the other user's id; the URL orders them user_id, plane_id,
     * other_user_id.
     */
    public void setParam(String plane_id, String other_user_id) {
        this.other_user_id = other_user_id;
        this.plane_id = plane_id;
    }

}
