/*
 * Sends a reply to another user's plane and returns the server's JSON reply as a generic Map, or
 * ErrorCodeUtil.getError(null) if Gson throws. The caller first stores the other user, plane,
 * question, question type and answer through setParam. createReqUrl then adds the signed-in user's
 * id and writes them all as query parameters.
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

public class NotePlaneReplyMsgHelper extends BaseNightJsonHelper {

    private Context mContext;

    public NotePlaneReplyMsgHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "plane/re_plane?";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            Log.v("tag", reponseString);
            // The anonymous TypeToken subclass keeps the Map<?, ?> type at runtime, so Gson builds
            // nested maps and lists, with JSON numbers read as Double.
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

        // Parameters go out in this fixed order, and any field left unset by setParam is sent as
        // the text "null". answer is URL-encoded but for blanks and %XX, as a choice answer comes
        // URL-encoded already.
        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&other_user_id=" + other_user_id + "&plane_id=" + plane_id + "&question_id=" + question_id + "&answer=" + Uri.encode(answer, " %") + "&question_type=" + question_type;

        return responString;
    }

    private String other_user_id;
    private String plane_id;
    private String question_id;
    private String question_type;
    private String answer;

    /**
     * Only stores the values; nothing is checked or encoded until createReqUrl runs, and a later
     * call replaces all five fields.
     */
    public void setParam(String other_user_id, String plane_id, String question_id, String question_type, String answer) {
        this.other_user_id = other_user_id;
        this.plane_id = plane_id;
        this.question_id = question_id;
        this.question_type = question_type;
        this.answer = answer;
    }
}
