package com.valvaria.yese.net;

import android.content.Context;
import android.net.Uri;

import com.valvaria.yese.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Updates nick and sign through user/save, the same action SaveInfoHelper uses. It sends only
 * these two fields and returns a map.
 */
public class UserSignatrueChangeJsonHelper extends BaseNightJsonHelper {
	
	private Context mContext;
	

	public UserSignatrueChangeJsonHelper(Context context) {
		super(context);
		mContext = context;
	}
	
	public void updateParams(String uid, String nick, String signatrue) {
		this.uid = uid;
		this.nick = nick;
		this.signatrue = signatrue;
	}

	@Override
	public String reqAction() {
		return "user/save?";
	}

	@Override
	public String createReqUrl() {
		String responString = null;
        // When the debug resource is "true", test=y is inserted after user_id. The parameter
        // values are the same in both branches: nick and sign URL-encoded but for the blanks the
        // caller may have sent as %20 (ReplaceBlankUtil).
        if (mContext.getResources().getString(R.string.debug).equals("true")) {
        	responString = super.createReqUrl() + "user_id=" + uid
            		+ "&test=y&nick=" + Uri.encode(nick, " %") + "&sign=" + Uri.encode(signatrue, " %");
 		} else {
 			responString = super.createReqUrl() + "user_id=" + uid
            		+ "&nick=" + Uri.encode(nick, " %") + "&sign=" + Uri.encode(signatrue, " %");
 		}
		return responString;
	}

	@Override
	public Object parseJson(String reponseString) {
		Map<?, ?> map;
		try {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<Map<?, ?>>() {
			}.getType();
			map = gson.fromJson(reponseString, type);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure returns null, so callers must check for it.
			return null;
		}
		return map;
	}

	private String uid;
	private String nick;
	private String signatrue;
}
