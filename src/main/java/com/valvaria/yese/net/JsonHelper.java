/*
 * Loads bundled JSON rather than calling the server: each method reads a raw resource through
 * TestUtil and maps it with Gson, category_list onto ChooseTotalModel and plane_answer onto
 * AnswerTotalModel.
 */
package com.valvaria.yese.net;

import android.content.Context;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.model.ChooseTotalModel;
import com.valvaria.yese.ui.util.TestUtil;
import com.google.gson.Gson;

/**
 * Description: 从 raw 资源读取本地 JSON 并解析
 */
public class JsonHelper {

    private Context mContext;
    
    public JsonHelper(Context mContext){
        this.mContext = mContext;
    }
    
    public ChooseTotalModel getProblemService() {
        // Runs on the calling thread with no exception handling, so a Gson syntax error propagates
        // to the caller.
        String json = TestUtil.readTextFileFromRawResourceId(mContext, R.raw.category_list);
        Gson gson = new Gson();
        return gson.fromJson(json, ChooseTotalModel.class);
    }
    
    public AnswerTotalModel getAnswerService(){
        String json = TestUtil.readTextFileFromRawResourceId(mContext, R.raw.plane_answer);
        Gson gson=new Gson();
        return gson.fromJson(json, AnswerTotalModel.class);
    }
}
