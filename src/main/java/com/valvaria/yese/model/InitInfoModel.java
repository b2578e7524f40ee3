/*
 * Holds five setup values as strings, with plain getters and setters and no parsing or checks.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class InitInfoModel extends BaseModel {
    private static final long serialVersionUID = -2476091441170742818L;
    private String img_qn_tmpl;//七牛的图片域名
    /**
     * Kept as text; any numeric use needs parsing by the caller.
     */
    private String default_token_expire;//token过期
    private String user_ctrl;//控制参数
    /**
     * A string as delivered; nothing here parses it or compares it with the device clock.
     */
    private String now_time;//服务器当前时间
    /**
     * Both template fields are stored unchanged; nothing here fills in or joins them.
     */
    private String img_url_tmpl;//支持图片缩略域名

    public String getImg_qn_tmpl() {
        return img_qn_tmpl;
    }

    public void setImg_qn_tmpl(String img_qn_tmpl) {
        this.img_qn_tmpl = img_qn_tmpl;
    }

    public String getDefault_token_expire() {
        return default_token_expire;
    }

    public void setDefault_token_expire(String default_token_expire) {
        this.default_token_expire = default_token_expire;
    }

    public String getUser_ctrl() {
        return user_ctrl;
    }

    public void setUser_ctrl(String user_ctrl) {
        this.user_ctrl = user_ctrl;
    }

    public String getNow_time() {
        return now_time;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

    public String getImg_url_tmpl() {
        return img_url_tmpl;
    }

    public void setImg_url_tmpl(String img_url_tmpl) {
        this.img_url_tmpl = img_url_tmpl;
    }

}
