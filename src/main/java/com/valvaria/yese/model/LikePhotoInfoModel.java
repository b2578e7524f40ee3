/*
 * Holds a single is_faved string with a getter and setter; the value is stored as given, not
 * parsed.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class LikePhotoInfoModel extends BaseModel{
    private static final long serialVersionUID = 2355294224676674938L;
    private String is_faved;

    public String getIs_faved() {
        return is_faved;
    }

    public void setIs_faved(String is_faved) {
        this.is_faved = is_faved;
    }
}
