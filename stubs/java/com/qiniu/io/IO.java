// Stands in for the Qiniu Android SDK 6.x IO: POSTs the file to the backend stand-in's qiniu/upload path.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class IO {
	/** Uploads on a background thread and calls back on the main thread. */
	public static void putFile(Context context, Authorizer auth, String key, Uri file, PutExtra extra, CallBack callback) {
		String base = context.getString(context.getResources().getIdentifier("base_url", "string", context.getPackageName()));
		Thread t = new Thread(() -> {
			boolean ok = false;
			try {
				byte[] bytes = Files.readAllBytes(Paths.get(file.getPath()));
				HttpURLConnection c = (HttpURLConnection) new URL(base + "qiniu/upload?token=" + URLEncoder.encode(String.valueOf(auth.getUploadToken()), "UTF-8")
						+ "&key=" + URLEncoder.encode(String.valueOf(key), "UTF-8")).openConnection();
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(bytes);
				}
				try (InputStream in = c.getInputStream()) {
					ok = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optInt("code", -1) == 0;
				}
			} catch (Exception e) {
			}
			boolean done = ok;
			new Handler(Looper.getMainLooper()).post(() -> {
				// Both results are built empty here, not from the server's reply as in the real
				// SDK, and the PutExtra is never read.
				if (done)
					callback.onSuccess(new UploadCallRet());
				else
					callback.onFailure(new CallRet());
			});
		}, "qiniu-upload");
		t.setDaemon(true);
		t.start();
	}
}
