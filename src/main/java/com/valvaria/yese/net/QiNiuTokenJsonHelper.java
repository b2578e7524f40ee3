/*
 * Asks the server for an upload token for a given path and parses the JSON reply into a
 * QiNiuTokenModel. createReqUrl adds callback=y, the stored access token and user id, and the path
 * set through setPath.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.QiNiuTokenModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class QiNiuTokenJsonHelper extends BaseNightJsonHelper {
    
	private Context mContext;

	public QiNiuTokenJsonHelper(Context context) {
		super(context);
		mContext = context;
	}

    @Override
    public String reqAction() {
        return "comm/config/qiniu_token?";
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        // A null token or user id from the login preferences goes out as an empty value instead of
        // the text null.
        responString += "callback=y&access_token="+(LoginSharedpreferences.getUserToken(mContext) == null? "":LoginSharedpreferences.getUserToken(mContext))+"&user_id="+(LoginSharedpreferences.getUserId(mContext) == null? "":LoginSharedpreferences.getUserId(mContext))+"&path="+path;

        return responString;
    }

    /**
     * Starts empty, so without setPath the request ends in path=.
     */
    private String path = "";
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(reponseString, QiNiuTokenModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }
}
