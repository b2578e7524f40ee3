/*
 * Holds two strings, a lock duration in seconds and a code, with plain accessors and no parsing.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class SendCodeInfoModel extends BaseModel {
    private static final long serialVersionUID = -4554907754259526747L;
    /**
     * Text, so a caller needs to parse it before counting down, e.g. "60" to 60.
     */
    private String lock_seconds;//锁定时间,秒为单位
    private String reg_code;//验证码

    public String getReg_code() {
        return reg_code;
    }

    public void setReg_code(String reg_code) {
        this.reg_code = reg_code;
    }

    public String getLock_seconds() {
        return lock_seconds;
    }

    public void setLock_seconds(String lock_seconds) {
        this.lock_seconds = lock_seconds;
    }
}
