/*
 * Wrapper holding one InitInfoModel in res, null until setRes is called.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class InitModel extends BaseModel {
    private static final long serialVersionUID = 6643624767872579236L;
    private InitInfoModel res;

    public InitInfoModel getRes() {
        return res;
    }

    public void setRes(InitInfoModel res) {
        this.res = res;
    }
}
