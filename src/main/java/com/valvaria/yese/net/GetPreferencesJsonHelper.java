/*
 * Loads a user's search configuration from friend/get_search_cnf and returns it as an untyped map.
 * The uid passed to updateParams becomes user_id in the URL, so it can differ from the logged-in
 * user.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * @Description: 获取用户择偶标准
 */
public class GetPreferencesJsonHelper extends BaseNightJsonHelper {

    private Context mContext;

    private String uid;

    public GetPreferencesJsonHelper(Context context) {
        super(context);
        mContext = context;
    }

    public void updateParams(String uid) {
        this.uid = uid;
    }

    @Override
    public String reqAction() {
        return "friend/get_search_cnf?";
    }

    @Override
    public String createReqUrl() {
        String url = null;
        // Builds marked as debug by the debug string resource get &test=y: base_url +
        // friend/get_search_cnf?user_id=7&test=y.
        if (mContext.getResources().getString(R.string.debug).equals("true")) {
            url = super.createReqUrl() + "user_id=" + uid + "&test=y";
        } else {
            url = super.createReqUrl() + "user_id=" + uid;
        }
        return url;
    }

    @Override
    public Object parseJson(String result) {
        Map<?, ?> map;
        try {
            Gson gson = new Gson();
            map = gson.fromJson(result, new TypeToken<Map<?, ?>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures produce null rather than an error model.
            map = null;
        }
        return map;
    }

}
