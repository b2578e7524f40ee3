/*
 * Callbacks a card-fling helper reports: an exit toward each of four sides, a reset to origin, and
 * fling progress with a side flag.
 */
package com.valvaria.yese.ui.widget;

import android.view.View;

public interface HelperFlingWithProportionListener {
    void onCardExited();

    void leftExit(Object dataObject);

    void rightExit(Object dataObject);

    void topExit(Object dataObject);

    void bottomExit(Object dataObject);

    void flingResetOrigin(View selectedView);

    void flingOccurPercent(View selectedView, int proportion, boolean isLeft);
}
