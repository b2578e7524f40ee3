/*
 * Files a complaint about another user: setUnlikeId stores the target id, then createReqUrl
 * appends the logged-in user id, that target and an empty complain_content to friend/complain?,
 * and parseJson maps the reply to ComplainModel.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.model.BaseModel;
import netlib.util.ErrorCodeUtil;

public class ComplainHelper extends BaseNightJsonHelper {

    private Context mContext;
    private String unlike_uid;
    
    public ComplainHelper(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * Must be called before the URL is built; otherwise complain_uid carries the text null from
     * string concatenation.
     */
    public void setUnlikeId(String unlike_uid){
        this.unlike_uid = unlike_uid;
    }

    @Override
    public String reqAction() {
        return "friend/complain?";
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(result, ComplainModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed replies become the ErrorCodeUtil error model rather than throwing.
            model = ErrorCodeUtil.getError(null);
        }
        return model;
    }

    @Override
    public String createReqUrl() {
        String url = super.createReqUrl();
        url = url + "user_id=" + LoginSharedpreferences.getUserId(mContext)
                     + "&complain_uid=" + unlike_uid
                     + "&complain_content=";
        return url;
        
    }

}
