/*
 * Holds one plane_id string with a plain getter and setter; the value is null until set.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class PlaneIdModel extends BaseModel{
    private static final long serialVersionUID = 5565735626912375137L;
    private String plane_id;//飞行答案批id

    public String getPlane_id() {
        return plane_id;
    }

    public void setPlane_id(String plane_id) {
        this.plane_id = plane_id;
    }
}
