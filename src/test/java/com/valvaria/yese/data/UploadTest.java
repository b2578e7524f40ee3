/*
 * Uploads a small file through UploadUtil to the avatar endpoint for a freshly logged-in user. It
 * then checks the JSON reply passed to the listener and the avatar that StubServer recorded. Both
 * listener callbacks fill the same box, so `await` returns on success and on failure alike.
 */
package com.valvaria.yese.data;

import static org.junit.Assert.assertTrue;

import com.valvaria.yese.R;
import com.valvaria.yese.shared.LoginSharedpreferences;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import netlib.net.UploadUtil;

public class UploadTest extends ServerTestBase {

	@Test
	public void avatarPostedAsMultipart() throws Exception {
		String uid = login("13800000021").getRes().getUser_id();
		File file = new File(ctx.getCacheDir(), "head.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// The content only has to be a non-empty file; nothing decodes it on this path.
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		out.close();
		final Object[] box = new Object[1];
		new UploadUtil(ctx).excute(ctx.getString(R.string.base_url) + "user/avatar_image?user_id="
				+ LoginSharedpreferences.getUserId(ctx), file.getPath(), uid, new UploadUtil.UploadListener() {
					public void Success(String jsonStr) {
						box[0] = jsonStr;
					}

					public void Fail(String failInfo) {
						// A failure stores a "fail "-prefixed string, which is non-null so `await`
						// ends, and which then fails the check below with its reason visible.
						box[0] = "fail " + failInfo;
					}
				});
		String json = (String) await(box);
		// The reply itself is the assertion message, so a failure shows what the server answered.
		assertTrue(json, json.contains("\"code\":0") && json.contains("image_url"));
		// The server side must hold a non-empty avatar value for this user after the upload.
		assertTrue(server.userData(uid).get("avatar").toString().length() > 0);
	}
}
