/*
 * Wrapper holding one LikePhotoInfoModel in res, so the flag is read via getRes().getIs_faved().
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class LikePhotoModel extends BaseModel{
    private static final long serialVersionUID = 6550613737150201331L;
    private LikePhotoInfoModel res;

    public LikePhotoInfoModel getRes() {
        return res;
    }

    public void setRes(LikePhotoInfoModel res) {
        this.res = res;
    }
}
