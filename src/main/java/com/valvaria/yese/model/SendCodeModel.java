/*
 * Wrapper holding one SendCodeInfoModel in res, null until setRes is called, with plain accessors.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

import netlib.model.BaseModel;

public class SendCodeModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = -4702813501179608659L;
    private SendCodeInfoModel res;

    public SendCodeInfoModel getRes() {
        return res;
    }

    public void setRes(SendCodeInfoModel res) {
        this.res = res;
    }

}
