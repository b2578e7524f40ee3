/*
 * Requests comm/config/init with only the shared device and login parameters and maps the reply
 * onto InitModel. parseJson logs the raw reply under the tag "tag" before parsing and falls back
 * to the ErrorCodeUtil error model on failure.
 */
package com.valvaria.yese.net;

import android.content.Context;
import android.util.Log;

import com.valvaria.yese.model.InitModel;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class InitJsonHelper extends BaseNightJsonHelper {

    public InitJsonHelper(Context context) {
        super(context);
    }

    @Override
    public String reqAction() {
        // Ends without a question mark, as nothing is appended to the URL.
        return "comm/config/init";
    }

    @Override
    public Object parseJson(String result) {
        Log.d("tag", "result = " + result);
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, InitModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }

    public void update() {
    }

    @Override
    public String createReqUrl() {
        return super.createReqUrl();
    }

}
