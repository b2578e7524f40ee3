/*
 * Wrapper holding one FriendInfoModel in res, null until setRes is called.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

import netlib.model.BaseModel;

public class FriendInfoModelUtil extends BaseModel implements Serializable {
    private FriendInfoModel res;

    public FriendInfoModel getRes() {
        return res;
    }

    public void setRes(FriendInfoModel res) {
        this.res = res;
    }
}
