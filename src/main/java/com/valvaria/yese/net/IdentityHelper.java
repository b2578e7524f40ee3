/*
 * Calls user/set_info with only the shared parameters from BaseNightJsonHelper, since createReqUrl
 * adds nothing to the base URL, and parses the reply into IdenModel or the ErrorCodeUtil error
 * model.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.IdenModel;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class IdentityHelper extends BaseNightJsonHelper {

    public IdentityHelper(Context context) {
        super(context);
    }

    @Override
    public String reqAction() {
        // No trailing question mark, because no query string is appended.
        return "user/set_info";
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, IdenModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }

    @Override
    public String createReqUrl() {
        return super.createReqUrl();
    }

}
