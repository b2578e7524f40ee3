/*
 * Wrapper holding one IdenListModel in res, with a static getter that returns its
 * serialVersionUID.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class IdenModel extends BaseModel {
    private static final long serialVersionUID = 3814795038234508209L;
    private IdenListModel res;

    public IdenListModel getRes() {
        return res;
    }

    public void setRes(IdenListModel res) {
        this.res = res;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
