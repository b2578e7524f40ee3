package com.valvaria.yese.net;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import netlib.util.ErrorCodeUtil;

/**
 * Sends a chat message; setParam supplies the four query values.
 */
public class MsgSendTeanHelper extends BaseNightJsonHelper {

    private Context mContext;
    /**
     * 发送方视别ID
     */
    private String from;
    /**
     * 接收方视别ID
     */
    private String to;
    /**
     * 消息内容
     */
    private String msg;
    /**
     * 推送模式
     */
    private String type;

    public MsgSendTeanHelper(Context context) {
        super(context);
        mContext = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvaria.yese.net.BaseNightJsonHelper#reqAction()
     */
    @Override
    public String reqAction() {
        return "comm/chat/send_team?";
    }

    @Override
    public Object parseJson(String result) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(result, new TypeToken<Map<?, ?>>() {
            }.getType());
        } catch (Exception e) {
            return ErrorCodeUtil.getError(null);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvaria.yese.net.BaseNightJsonHelper#createReqUrl()
     */
    @Override
    public String createReqUrl() {
        // msg is URL-encoded but for blanks and %XX (see ReplaceBlankUtil), the other values are
        // concatenated as given. A field that was never set appears as "null".
        return super.createReqUrl() + "from=" + from + "&to=" + to + "&msg=" + Uri.encode(msg, " %")
                + "&type=" + type;
    }

    /**
     * Call this before createReqUrl; the argument order is from, to, msg, type.
     */
    public void setParam(String from, String to, String msg, String type) {
        this.from = from;
        this.to = to;
        this.msg = msg;
        this.type = type;
    }
}
