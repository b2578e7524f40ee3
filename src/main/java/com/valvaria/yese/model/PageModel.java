/*
 * Holds paging data as five strings, is_next, pag_size, pag_index, row_size and pag_count, with
 * plain accessors; numeric values must be parsed by the caller.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

public class PageModel extends BaseModel{
    private static final long serialVersionUID = -2441897920502361613L;
    /**
     * A string flag, not a boolean; its values are not checked here.
     */
    private String is_next;
    private String pag_size;
    private String pag_index;
    private String row_size;
    /**
     * Stored as given; not computed from row_size and pag_size in this class.
     */
    private String pag_count;

    public String getIs_next() {
        return is_next;
    }

    public void setIs_next(String is_next) {
        this.is_next = is_next;
    }

    public String getPag_size() {
        return pag_size;
    }

    public void setPag_size(String pag_size) {
        this.pag_size = pag_size;
    }

    public String getPag_index() {
        return pag_index;
    }

    public void setPag_index(String pag_index) {
        this.pag_index = pag_index;
    }

    public String getRow_size() {
        return row_size;
    }

    public void setRow_size(String row_size) {
        this.row_size = row_size;
    }

    public String getPag_count() {
        return pag_count;
    }

    public void setPag_count(String pag_count) {
        this.pag_count = pag_count;
    }
}
