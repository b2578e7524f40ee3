package com.valvaria.yese.ui.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Class with API 16+ specific methods
 */
@TargetApi(16)
public class SDK16 {


    /**
     * View.postOnAnimation() is available only since JellyBean
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        // Call only on API 16 or later; TargetApi adds no runtime check.
        view.postOnAnimation(runnable);
    }
}
