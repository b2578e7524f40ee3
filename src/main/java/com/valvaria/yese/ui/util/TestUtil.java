/*
 * Reads a raw resource fully into memory in 4 KB chunks and decodes it as UTF-8, returning null if
 * reading fails.
 */
package com.valvaria.yese.ui.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取raw中的本地数据
 */
public class TestUtil {

	public static String readTextFileFromRawResourceId(Context context, int resourceId) {
		try {
			InputStream in = context.getResources().openRawResource(resourceId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Stops once read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
