/*
 * Turns a distance string into display text. A "k" means kilometres, and any "m" characters are
 * removed. Under 1000 metres it gives truncated whole metres; otherwise whole kilometres. Example:
 * "0.4k" is 400 and gives "400m", and "2.3km" is 2300 and gives "2km". Null or unparsable input
 * gives "".
 */
package com.valvaria.yese.ui.util;

import android.util.Log;

import java.text.DecimalFormat;

public class DistanceUtil {

	/*
	 *Distance 转化 String
	 */
	public static String getDistanceSting(String distance) {
		try{
			if(distance.contains("m")){
				distance = distance.replaceAll("m", "");
			}
			double unit = 1;
			if(distance.contains("k")){
				distance = distance.replaceAll("k", "");
				unit = 1000;
			}
			double dis = Double.parseDouble(distance) * unit;
			String str;
			if( dis < 1000){
				str =  (int)(dis)/1+"m";
				Log.e("tag", "--------------------" +dis/1.0);
			}else{
				DecimalFormat df = new DecimalFormat("#0");
				str = df.format(dis/1000.0) + "km";
			}
			return str;
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
}
