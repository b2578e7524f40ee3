/*
 * Builds the auto-login request from the stored user id and access token and turns the JSON reply
 * into a VerifyCodeModel. reqAction ends in a question mark so createReqUrl can append the query
 * directly, e.g. base_url + login/login_auto?user_id=7&access_token=abc.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.VerifyCodeModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class AutoLoginJsonHelper extends BaseNightJsonHelper {

    private Context mContext;

    public AutoLoginJsonHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "login/login_auto?";
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, VerifyCodeModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including malformed JSON, yields the error model from
            // ErrorCodeUtil instead of an exception.
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }

    @Override
    public String createReqUrl() {
        String url = super.createReqUrl();
        // Values are appended without URL encoding; the same id and token also travel as p9 and
        // p10 in the shared parameters.
        url = url + "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&access_token=" + LoginSharedpreferences.getUserToken(mContext);
        return url;
    }

}
