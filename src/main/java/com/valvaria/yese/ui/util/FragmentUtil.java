/*
 * Makes a new fragment for a tab index: 0 gives LoveFragment, 1 gives ChatListFragment and 2 gives
 * SettingFragment, matching the three type constants. Each call returns a fresh instance, and any
 * other index returns null, so callers must pass only these values or check the result.
 */
package com.valvaria.yese.ui.util;

import android.content.Context;

import com.valvaria.yese.ui.fragment.BaseNightFragment;
import com.valvaria.yese.ui.fragment.ChatListFragment;
import com.valvaria.yese.ui.fragment.LoveFragment;
import com.valvaria.yese.ui.fragment.SettingFragment;

public class FragmentUtil {

    public static final int LOVE_FRAGMENT_TYPE = 0;
    public static final int CHAT_LIST_FRAGMENT_TYPE = 1;
    public static final int SETTING_FRAGMENT_TYPE = 2;

    public static BaseNightFragment fragmentByIndex(int index,Context con) {
    	
        BaseNightFragment fragment = null;
        
        switch (index) {
            case LOVE_FRAGMENT_TYPE:
                fragment = new LoveFragment();
                break;
            case CHAT_LIST_FRAGMENT_TYPE:
            	fragment = new ChatListFragment();
                break;
            case SETTING_FRAGMENT_TYPE:
                fragment = new SettingFragment();
                break;
        }
        return fragment;
    }
}
