/*
 * Sends a new plane question to another user and returns the server's JSON reply as a generic Map,
 * falling back to ErrorCodeUtil.getError(null) when parsing throws. setParam must run first,
 * because createReqUrl reads its four fields and puts them after the signed-in user's id, with
 * only the answer URL-encoded.
 */
package com.valvaria.yese.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import netlib.util.ErrorCodeUtil;

public class NotePlaneSendMsgHelper extends BaseNightJsonHelper {

    private Context mContext;

    public NotePlaneSendMsgHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "plane/send_plane?";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            // The raw reply is logged at verbose level under the tag "tag" before parsing, so it
            // appears even when Gson then fails.
            Log.v("tag", reponseString);
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<Map<?, ?>>() {
            }.getType();
            return gson.fromJson(reponseString, type);
        } catch (Exception e) {
            return ErrorCodeUtil.getError(null);
        }
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        // answer is URL-encoded but for blanks and %XX, as a choice answer comes URL-encoded already.
        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&other_user_id=" + other_user_id + "&question_id=" + question_id + "&question_type=" + question_type + "&answer=" + Uri.encode(answer, " %");

        return responString;
    }

    private String other_user_id;
    private String question_id;
    private String question_type;
    private String answer;

    /**
     * The fields have no defaults, so any one left unset is written into the URL as the text null.
     */
    public void setParam(String other_user_id, String question_id, String question_type, String answer) {
        this.other_user_id = other_user_id;
        this.question_id = question_id;
        this.question_type = question_type;
        this.answer = answer;
    }
}
