/*
 * Sends an image/delete_image request for one photo and returns the reply as an untyped map.
 * updateParams supplies both ids before createReqUrl runs; unlike most helpers, the user id comes
 * from the caller, not from LoginSharedpreferences.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * @Description: 删除照片
 */
public class DeletePhotoJsonHelper extends BaseNightJsonHelper {

    private Context mContext;

    private String user_id;
    private String img_id;

    public DeletePhotoJsonHelper(Context context) {
        super(context);
        mContext = context;
    }

    public void updateParams(String user_id, String img_id) {
        this.user_id = user_id;
        this.img_id = img_id;
    }

    @Override
    public String createReqUrl() {
        String url = null;
        // When the debug string resource equals true, test=y sits between the two ids: base_url +
        // image/delete_image?user_id=7&test=y&id=42.
        if (mContext.getResources().getString(R.string.debug).equals("true")) {
            url = super.createReqUrl() + "user_id=" + user_id + "&test=y" + "&id=" + img_id;
        } else {
            url = super.createReqUrl() + "user_id=" + user_id + "&id=" + img_id;
        }
        return url;
    }

    @Override
    public Object parseJson(String result) {
        Map<?, ?> map;
        try {
            Gson gson = new Gson();
            // Untyped parsing yields Gson's default map, in which JSON numbers come back as
            // Double.
            map = gson.fromJson(result, new TypeToken<Map<?, ?>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Callers receive null on a parse error, not an error model.
            map = null;
        }
        return map;
    }

    @Override
    public String reqAction() {
        return "image/delete_image?";
    }
}
