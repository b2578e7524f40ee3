/*
 * Declares no fields of its own; it only extends BaseModel with a fixed serialVersionUID.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

//聊天环信list空壳
public class ImListModel extends BaseModel{
    private static final long serialVersionUID = -3072376346593894691L;
}
