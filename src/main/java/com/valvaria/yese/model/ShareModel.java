/*
 * Holds four invitation strings, a title, a url, a logo and a message, each with a plain getter
 * and setter and null until set.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class ShareModel extends BaseModel{
    private static final long serialVersionUID = -6595392558094565543L;

    private String invite_title;
    /**
     * Stored as given; nothing here checks or builds the url.
     */
    private String invite_url;
    /**
     * Kept as a plain string; the class does not load or check it.
     */
    private String invite_logo;
    private String invite_msg;

    public String getInvite_title() {
        return invite_title;
    }

    public void setInvite_title(String invite_title) {
        this.invite_title = invite_title;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public String getInvite_logo() {
        return invite_logo;
    }

    public void setInvite_logo(String invite_logo) {
        this.invite_logo = invite_logo;
    }

    public String getInvite_msg() {
        return invite_msg;
    }

    public void setInvite_msg(String invite_msg) {
        this.invite_msg = invite_msg;
    }
}
