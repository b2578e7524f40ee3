/*
 * Response wrapper that carries one ShareModel in res alongside whatever fields it inherits from
 * BaseModel.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class ShareModelUnit extends BaseModel {

    private static final long serialVersionUID = 2657937814166236774L;
    
    private ShareModel res;

    public ShareModel getRes() {
        return res;
    }

    public void setRes(ShareModel res) {
        this.res = res;
    }
    
    

}
