/*
 * Builds a friend/sended_im request for the signed-in user with the id set through setParam. It
 * parses the JSON reply into an IdenModel, or returns ErrorCodeUtil.getError(null) when parsing
 * throws.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.model.IdenModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.google.gson.Gson;

import netlib.util.ErrorCodeUtil;

public class SendServiceImHelper extends BaseNightJsonHelper {

	public SendServiceImHelper(Context context) {
		super(context);
	}

	@Override
	public String reqAction() {
		return "friend/sended_im?";
	}

	private String id;
	public void setParam(String id) {
		this.id = id;
	}

	@Override
	public Object parseJson(String reponseString) {
		try {
			Gson gson = new Gson();
			return gson.fromJson(reponseString, IdenModel.class);
		} catch (Exception e) {
			e.printStackTrace();
			return ErrorCodeUtil.getError(null);
		}
	}

	@Override
	public String createReqUrl() {

		String responString = super.createReqUrl();
		// The user id is read through the inherited context field, since this class keeps no
		// context of its own.
		responString += "user_id=" + LoginSharedpreferences.getUserId(context) + "&id=" + id;

		return responString;
	}
}
