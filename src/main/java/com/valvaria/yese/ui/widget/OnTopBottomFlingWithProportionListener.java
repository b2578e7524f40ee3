package com.valvaria.yese.ui.widget;

import android.view.View;

/**
 * Adds callbacks for a card returning to origin and for drag progress.
 */
public interface OnTopBottomFlingWithProportionListener extends OnTopBottomFlingListener {

    void onFlingResetOrigin(View selectedView);

    void onFlingSuccessPercent(View selectedView, int proportion, boolean isLeft);
}
