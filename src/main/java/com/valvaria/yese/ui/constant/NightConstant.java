package com.valvaria.yese.ui.constant;

public interface NightConstant {
	int LOAD_MODE = 0;
	int REFRESH_MODE = 1;
	int MORE_MODE = 2;
}
