/*
 * Loads the asset font fonts/text.TTF into a static Typeface, and getInstance creates the shared
 * instance on its first call.
 */
package com.valvaria.yese.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 类描述：字体的设置
 */
public class TypefaceUtil {
	private static Typeface face = null;
	
	private static TypefaceUtil typefaceUtil;

	/**
	 * The constructor is public, so each direct construction reloads the font and replaces the
	 * shared static face.
	 */
	public TypefaceUtil(Context mContext) {
		face = Typeface.createFromAsset(mContext.getAssets(), "fonts/text.TTF");
	}
	public static TypefaceUtil getInstance(Context mContext){
		if(typefaceUtil == null){
			typefaceUtil = new TypefaceUtil(mContext);
		}
		return typefaceUtil;
	}

	public void setTypeFaceDetail(TextView detail) {
	}

	public void setTextTypeFace(TextView text){
	}

}
