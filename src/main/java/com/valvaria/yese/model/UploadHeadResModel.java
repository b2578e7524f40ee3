/*
 * Response wrapper holding one UploadHeadModel in res on top of the inherited BaseModel fields;
 * res stays null until set or filled by deserialization.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class UploadHeadResModel extends BaseModel {

    private static final long serialVersionUID = 4943768138062536881L;
    
    private UploadHeadModel res;

    public UploadHeadModel getRes() {
        return res;
    }

    public void setRes(UploadHeadModel res) {
        this.res = res;
    }

}
