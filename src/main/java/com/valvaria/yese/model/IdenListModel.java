/*
 * Holds three lists of IdenInfoModel, for identity, education and revenue, each with plain
 * accessors and null until set, plus a static getter for the serialVersionUID.
 */
package com.valvaria.yese.model;

import java.util.List;

import netlib.model.BaseModel;

/*id类*/

public class IdenListModel extends BaseModel {
    /**
     * Fixed stream id for serialized instances; getSerialversionuid returns this same constant.
     */
    private static final long serialVersionUID = 8345939823887165840L;

    /**
     * All three lists share the IdenInfoModel element type.
     */
    private List<IdenInfoModel> identity_list;

    private List<IdenInfoModel> education_list;

    private List<IdenInfoModel> revenue_list;

    public List<IdenInfoModel> getIdentity_list() {
        return identity_list;
    }

    public void setIdentity_list(List<IdenInfoModel> identity_list) {
        this.identity_list = identity_list;
    }

    public List<IdenInfoModel> getEducation_list() {
        return education_list;
    }

    public void setEducation_list(List<IdenInfoModel> education_list) {
        this.education_list = education_list;
    }

    public List<IdenInfoModel> getRevenue_list() {
        return revenue_list;
    }

    public void setRevenue_list(List<IdenInfoModel> revenue_list) {
        this.revenue_list = revenue_list;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
