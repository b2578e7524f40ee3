/*
 * Generic helper where the caller supplies the full URL, the parameter map and the model class
 * name through updateParams; createReqUrl, createReqParams and parseJson hand those back or use
 * them. It extends BaseJsonHelper directly, so none of the shared BaseNightJsonHelper parameters
 * are added.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.R;
import com.google.gson.Gson;

import java.util.HashMap;

import netlib.helper.BaseJsonHelper;
import netlib.model.BaseModel;
import netlib.util.PhoneUtil;

/**
 * @Description: 只封装请求url，请求参数，返回的 BaseModel
 */
public class ModelHelper extends BaseJsonHelper {

    private String url;
    private HashMap<String, String> reqMap;
    private String className;

    public ModelHelper(Context context) {
        super(context);
    }

    public void updateParams(String url, HashMap<String, String> reqMap, String className) {
        this.url = url;
        this.reqMap = reqMap;
        // Adds the device type and id to the caller's own map object, so that map changes too; a
        // null map throws here.
        this.reqMap.put(DEVICE_TYPE, ANDROID_TYPE);
        this.reqMap.put(DEVICE_ID, PhoneUtil.getDeviceID(context));
        // 在解析的时候需要
        this.className = className;
    }

    @Override
    public String createReqUrl() {
        if (url == null)
            context.getString(R.string.base_url);
        return url;
    }

    @Override
    public HashMap<String, String> createReqParams() {
        return reqMap;
    }

    @Override
    public Object parseJson(String result) {
        BaseModel model = null;
        try {
            Gson gson = new Gson();
            // className must be the fully qualified name of a BaseModel subtype; an unknown name
            // or a wrong type is caught and yields null.
            model = (BaseModel)gson.fromJson(result, Class.forName(className));
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }
}
