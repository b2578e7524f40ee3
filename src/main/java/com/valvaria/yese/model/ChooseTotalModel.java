/*
 * Wrapper that holds one ChooseProblemModel in res; the getter returns null until the setter is
 * called.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

import netlib.model.BaseModel;

public class ChooseTotalModel extends BaseModel implements Serializable{
    private static final long serialVersionUID = 4946114564800717119L;
    private ChooseProblemModel res;

    public ChooseProblemModel getRes() {
        return res;
    }

    public void setRes(ChooseProblemModel res) {
        this.res = res;
    }
}
