/*
 * Activity whose behavior comes entirely from WXCallbackActivity; it adds nothing.
 */
package com.valvaria.yese.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
