/*
 * Looks up a single user by IM account name through user/get_user_by_im, sending the logged-in
 * user id alongside, and parses the reply into FriendInfoModelUtil.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.FriendInfoModelUtil;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

/**
 * @Description: 根据环信id得到单个用户信息
 */
public class GetUserInfoByImIdHelper extends BaseNightJsonHelper {

    private Context mContext;

    private String im_user;

    public GetUserInfoByImIdHelper(Context context) {
        super(context);
        mContext = context;
    }

    public void updateParams(String im_user) {
        this.im_user = im_user;
    }

    @Override
    public String createReqUrl() {
        // im_user comes first here, e.g. base_url + user/get_user_by_im?im_user=abc&user_id=7;
        // neither value is encoded.
        return super.createReqUrl() + "im_user=" + im_user + "&user_id=" + LoginSharedpreferences.getUserId(mContext);
    }

    @Override
    public Object parseJson(String result) {
        FriendInfoModelUtil model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, FriendInfoModelUtil.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null, not an error model, when parsing fails.
            model = null;
        }
        return model;
    }

    @Override
    public String reqAction() {
        return "user/get_user_by_im?";
    }
}
