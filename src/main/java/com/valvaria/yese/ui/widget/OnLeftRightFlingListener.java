package com.valvaria.yese.ui.widget;

/**
 * Horizontal variant; exit callbacks receive the exiting card's data object.
 */
public interface OnLeftRightFlingListener extends OnBaseFlingListener{

    void onLeftCardExit(Object dataObject);

    void onRightCardExit(Object dataObject);

}
