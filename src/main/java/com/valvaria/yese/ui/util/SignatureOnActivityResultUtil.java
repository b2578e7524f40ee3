/*
 * Routes activity results from PictureUtil's launches and from codes 100 and 200 to a registered
 * ActivityResultListener. Gallery and camera results go on to the crop screen first. Only the
 * crop, single-photo and photo-list results reach the listener.
 */
package com.valvaria.yese.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.photoalbum.PhotoInfoModel;
import android.photoalbum.PhotoSerializable;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 类描述：将图片数据传到这个界面 onActivityResult
 */
public class SignatureOnActivityResultUtil {

	// 图片结果回调
	public interface ActivityResultListener {
		public abstract void singlePhoto(String crop_image);

		public abstract void cropImage(String crop_image);

		public abstract void selectPhoto(PhotoSerializable photoInfoModel);
	}

	/**
	 * Must be set before crop, single-photo or photo-list results arrive, because those cases call
	 * it without a null check.
	 */
	private ActivityResultListener listener;

	public void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data, PictureUtil pictureUtil,
			String currentPath) {
		// Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			// 获取图片完成
			switch (requestCode) {

			case PictureUtil.REQUEST_CODE_GALLERY:
				try {

					// Try-with-resources closes both streams before cropping starts, so the crop
					// screen reads a complete file at currentPath.
					try (InputStream inputStream = context.getContentResolver()
							.openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(
									currentPath)) {
						copyStream(inputStream, fileOutputStream);
					}
					pictureUtil.startCropImage(currentPath);
				} catch (Exception e) {
					Log.e(context.toString(), "Error while creating temp file",
							e);
				}
				break;
			// The camera already wrote to currentPath through EXTRA_OUTPUT, so that path goes
			// straight to cropping.
			case PictureUtil.REQUEST_CODE_TAKE_PICTURE:
				// 处理图片
				pictureUtil.startCropImage(currentPath);
				break;
			case PictureUtil.REQUEST_CODE_CROP_IMAGE:

				String path = data.getStringExtra("image-path");
				if (path != null) {
					Log.e("tag", "currentPath =" + currentPath);
					listener.cropImage(path);
				}
				break;
			// Codes 100 and 200 are not PictureUtil constants; their payloads come from the
			// photopath and photolist extras.
			case 100:
				// 单张图片回调
				String photopath = data.getStringExtra("photopath");
				if (photopath != null) {
					listener.singlePhoto(photopath);
				}
				break;
			case 200:
				// 选多张图片
				PhotoSerializable photolist = (PhotoSerializable) data
						.getSerializableExtra("photolist");
				if (photolist != null) {
					listener.selectPhoto(photolist);

					Log.e("tag", "photolist = " + photolist.getList().size());
					List<PhotoInfoModel> select = photolist.getList();
					if (select.size() != 0) {
					}

				}
				break;
			}
		}

	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1 and writes only the bytes read,
	 * so 2500 bytes go out as 1024, 1024 and 452 when each read fills the buffer. Neither stream
	 * is flushed or closed here.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	public void setActivityResultListener(ActivityResultListener listener) {
		this.listener = listener;
	}
}
