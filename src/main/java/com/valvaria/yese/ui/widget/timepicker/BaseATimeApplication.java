package com.valvaria.yese.ui.widget.timepicker;

import android.app.Application;

/**
 * The application base class.
 */
public class BaseATimeApplication extends Application {
}
