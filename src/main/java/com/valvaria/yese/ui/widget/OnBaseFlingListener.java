package com.valvaria.yese.ui.widget;

/**
 * Callbacks shared by the left/right and top/bottom fling listeners.
 */
public interface OnBaseFlingListener {
    /**
     * Called when the card has exited screen and is removed.
     */
    void removeFirstObjectInAdapter();

    /**
     * Called when the last card is about to exit, so new cards can be loaded.
     */
    void onAdapterAboutToEmpty(int itemsInAdapter);
}
