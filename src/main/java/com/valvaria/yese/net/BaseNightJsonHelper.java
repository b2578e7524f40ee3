/*
 * Common base for the app's request helpers: each subclass names an endpoint path through
 * reqAction, and createReqUrl prefixes it with the base_url string resource and logs the result
 * under Yese_Url. createReqParams assembles the device, app, location and login fields, and none
 * of the subclasses here override it.
 */
package com.valvaria.yese.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valvaria.yese.R;
import com.valvaria.yese.shared.LocationSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;

import java.util.HashMap;

import netlib.helper.BaseJsonHelper;
import netlib.util.AppUtil;
import netlib.util.PhoneUtil;

public abstract class BaseNightJsonHelper extends BaseJsonHelper {

    public BaseNightJsonHelper(Context context) {
        super(context);
    }

    /**
     * Returns the path appended to base_url; most end with a question mark so subclasses can add
     * key=value pairs right after it.
     */
    public abstract String reqAction();

    @Override
    public String createReqUrl() {
        String url = context.getString(R.string.base_url) + reqAction();
        Log.d("Yese_Url", url);
        return url;
    }

    @Override
    public HashMap<String, String> createReqParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("p1", Build.MODEL);// 手机型号
        params.put("p2", Build.VERSION.RELEASE);// 设备版本
        params.put("p3", "Android");// 系统类型
        // Appending an empty string turns the integer version code into a string.
        params.put("p4", AppUtil.getVersionCode(context) + "");// 应用版本
        params.put("p5", PhoneUtil.getNetworkCountryCode(context));// 运营商代码
        params.put("p6", context.getString(R.string.um_channel));// 渠道号
        // Latitude and longitude are passed as returned from LocationSharedPreferences with no
        // null check, unlike the user id and token, which become empty strings when null.
        params.put("p7", LocationSharedPreferences.getLat(context));// 经纬度
        params.put("p8", LocationSharedPreferences.getLon(context));// 经纬度
        
        // 用户ID
        params.put("p9", LoginSharedpreferences.getUserId(context)==null ? "" : LoginSharedpreferences.getUserId(context));
        // 用户TOKEN
        params.put("p10", LoginSharedpreferences.getUserToken(context)==null ? "" : LoginSharedpreferences.getUserToken(context));
        // Screen size is sent as height-width, e.g. 1920-1080.
        params.put("p11", PhoneUtil.getDisplayHeight(context) + "-" + PhoneUtil.getDisplayWidth(context));//界面高宽
        params.put("p12", LocationSharedPreferences.getCity(context));
        return params;
    }

}
