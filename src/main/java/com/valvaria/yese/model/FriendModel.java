/*
 * Wrapper holding one FriendListModel in res, which in turn carries the list and its paging data.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class FriendModel extends BaseModel{
    private static final long serialVersionUID = 1L;
    //列表
    private FriendListModel res;

    public FriendListModel getRes() {
        return res;
    }

    public void setRes(FriendListModel res) {
        this.res = res;
    }
}
