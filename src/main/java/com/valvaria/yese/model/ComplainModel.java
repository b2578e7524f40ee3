/*
 * Carries three strings, user_id, complain_uid and complain_content, each with a plain getter and
 * setter and null until set.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class ComplainModel extends BaseModel{
    private static final long serialVersionUID = -1095020943317739052L;

    private String user_id;
    /**
     * Kept separate from user_id; both are plain strings with no format check here.
     */
    private String complain_uid;
    private String complain_content;



    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getComplain_uid() {
        return complain_uid;
    }

    public void setComplain_uid(String complain_uid) {
        this.complain_uid = complain_uid;
    }

    public String getComplain_content() {
        return complain_content;
    }

    public void setComplain_content(String complain_content) {
        this.complain_content = complain_content;
    }
}
