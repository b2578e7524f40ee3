/*
 * Saves the signed-in user's nickname, gender and birthday and parses the JSON reply into a
 * ComplainModel. The caller fills the three fields through setParam, and createReqUrl reads them,
 * with the user id from the login preferences, when the URL is built. setParam must therefore be
 * called first.
 */
package com.valvaria.yese.net;

import android.content.Context;
import android.net.Uri;

import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class SaveBaseInfoNetHelper extends BaseNightJsonHelper {

    private Context mContext;

    public SaveBaseInfoNetHelper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String reqAction() {
        return "login/save_base_info?";
    }

    @Override
    public Object parseJson(String reponseString) {
        try {
            Gson gson = new Gson();
            // Gson returns null rather than throwing for an empty reply; only a thrown exception
            // leads to ErrorCodeUtil.getError(null).
            return gson.fromJson(reponseString, ComplainModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCodeUtil.getError(null);
        }
    }

    @Override
    public String createReqUrl() {

        String responString = super.createReqUrl();

        // nick is URL-encoded but for the blanks the caller sent as %20 (ReplaceBlankUtil), the other
        // values are appended as given; a field never set through setParam appears as "null".
        responString += "user_id=" + LoginSharedpreferences.getUserId(mContext) + "&nick=" + Uri.encode(nick, " %") + "&gender=" + gender + "&birthday=" + birthday;

        return responString;
    }

    private String nick;
    private String gender;
    private String birthday;

    /**
     * Stores the raw strings; nick is encoded later, in createReqUrl.
     */
    public void setParam(String nick, String gender, String birthday) {
        this.nick = nick;
        this.gender = gender;
        this.birthday = birthday;
    }
}
