/*
 * Groups a list of FriendInfoModel with a PageModel for its paging data and a ListAct, each read
 * and written through plain accessors.
 */
package com.valvaria.yese.model;

import java.util.List;

import netlib.model.BaseModel;

public class FriendListModel extends BaseModel {
    private static final long serialVersionUID = -1403596162477554322L;
    private ListAct list_act;
    private PageModel list_page;
    /**
     * Stays null, not empty, until setList_data is called.
     */
    private List<FriendInfoModel> list_data;


    public ListAct getList_act() {
        return list_act;
    }

    public void setList_act(ListAct list_act) {
        this.list_act = list_act;
    }

    public PageModel getList_page() {
        return list_page;
    }

    public void setList_page(PageModel list_page) {
        this.list_page = list_page;
    }

    public List<FriendInfoModel> getList_data() {
        return list_data;
    }

    public void setList_data(List<FriendInfoModel> list_data) {
        this.list_data = list_data;
    }
}
