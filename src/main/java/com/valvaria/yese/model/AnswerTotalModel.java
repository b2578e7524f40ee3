/*
 * Wrapper holding a single PlaneAnswerModel in its res field, with plain get and set access.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class AnswerTotalModel extends BaseModel {
    private static final long serialVersionUID = -9203834142418569022L;
    private PlaneAnswerModel res;

    public PlaneAnswerModel getRes() {
        return res;
    }

    public void setRes(PlaneAnswerModel res) {
        this.res = res;
    }
}
