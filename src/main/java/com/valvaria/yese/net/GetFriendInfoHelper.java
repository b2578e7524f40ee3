/*
 * Fetches another user's details from user/detail_info: updateParams sets that user's id,
 * createReqUrl pairs it with the logged-in user id from LoginSharedpreferences, and parseJson
 * hands back the raw JSON as a map. The debug string resource decides whether the extra test flag
 * is sent.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.R;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * @Description: 根据用户id得到用户信息
 */
public class GetFriendInfoHelper extends BaseNightJsonHelper {

    private Context mContext;

    private String otherId;

    public GetFriendInfoHelper(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Needs to run before createReqUrl; the id is appended without encoding.
     */
    public void updateParams(String otherId) {
        this.otherId = otherId;
    }

    @Override
    public String createReqUrl() {
        String url = null;
        // The debug branch adds test=y.
        if (mContext.getResources().getString(R.string.debug).equals("true")) {
            // Example with debug on: base_url + user/detail_info?user_id=7&test=y&other_user_id=9.
            url = super.createReqUrl() + "user_id=" + LoginSharedpreferences.getUserId(mContext)
                    + "&test=y" + "&other_user_id=" + otherId;
        } else {
            url = super.createReqUrl() + "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&other_user_id=" + otherId;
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
            // A malformed reply gives null, so callers must check before reading the map.
            map = null;
        }
        return map;
    }

    @Override
    public String reqAction() {
        return "user/detail_info?";
    }
}
