/*
 * Response wrapper holding a VerifyCodeInfoModel in res; AutoLoginJsonHelper also parses
 * auto-login replies into this type.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class VerifyCodeModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Filled from the reply's res key when Gson parses the response, as the helpers in this
     * package do.
     */
    private VerifyCodeInfoModel res;

    public VerifyCodeInfoModel getRes() {
        return res;
    }

    public void setRes(VerifyCodeInfoModel res) {
        this.res = res;
    }

    /**
     * @return 一直为1
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
