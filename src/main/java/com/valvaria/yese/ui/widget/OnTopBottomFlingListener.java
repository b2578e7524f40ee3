package com.valvaria.yese.ui.widget;

/**
 * Vertical variant; exit callbacks receive the exiting card's data object.
 */
public interface OnTopBottomFlingListener extends OnBaseFlingListener {
    void onTopCardExit(Object dataObject);

    void onBottomCardExit(Object dataObject);
}
