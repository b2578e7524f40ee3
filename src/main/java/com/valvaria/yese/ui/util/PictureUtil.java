/*
 * Launches the gallery picker, the camera and the crop screen for a caller activity, each under
 * its own request code so the result handler can route the reply. The usual flow is to pick or
 * capture into currentPath, then call startCropImage on that same path. Every launch except the
 * dialog casts the constructor's context to Activity, so that context must be an Activity.
 */
package com.valvaria.yese.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.simplecropimage.CropImage;
import android.util.Log;

import java.io.File;

import netlib.net.AsyncTaskLoaderImage;

/**
 * 图片选择操作
 */
public class PictureUtil {
	/**
	 * The result handler switches on these constants, so they must stay distinct from each other
	 * and from the codes 100 and 200 it also handles.
	 */
	public static final int REQUEST_CODE_GALLERY = 1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	private Context context;
	private AsyncTaskLoaderImage imageLoader;

	/** 具体的上下文对象 */
	public PictureUtil(Context context) {
		this.context = context;
		imageLoader = AsyncTaskLoaderImage.getInstance(context);
	}

	/** 裁剪图片的宽高比 */
	private int ASPECT_X = 1;
	private int ASPECT_Y = 1;

	/**
	 * 类描述：展示选取图片的对话框
	 */
	public void showImageClickDailog(final String currentPath) {
		// The positive button opens the gallery and the negative button opens the camera, which
		// writes to currentPath for the later crop step.
		new AlertDialog.Builder(context)
				.setTitle("选取图片")
				.setPositiveButton("本地", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 打开本地
						openGallery();

					}
				})
				.setNegativeButton("拍照", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 打开拍照

						takePicture(currentPath);

					}
				}).create().show();

	}

	/**
	 * 类描述：拍照
	 */
	public void takePicture(String currentPath) {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri;
			String state = Environment.getExternalStorageState();
			// When external storage is mounted, the capture goes straight to the file at
			// currentPath; otherwise a fixed content URI is set as the output.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(new File(currentPath));
			} else {
				mImageCaptureUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");
			}

			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					mImageCaptureUri);
			intent.putExtra("return-data", true);
			((Activity) context).startActivityForResult(intent,
					REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			// If no camera activity is available, the failure is only logged and no result
			// callback follows.
			Log.d("tag", "cannot take picture", e);
		}
	}

	/**
	 * 类描述：拍照
	 */
	public void takePicture(String currentPath, boolean isFrontCamera) {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(new File(currentPath));
			} else {
				mImageCaptureUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");
			}

			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					mImageCaptureUri);
			intent.putExtra("return-data", true);
			// Both extras are added only for the front camera, and the result still returns under
			// REQUEST_CODE_TAKE_PICTURE.
			if (isFrontCamera) {
				intent.putExtra("camerasensortype", 2); // 调用前置摄像头
				intent.putExtra("android.intent.extras.CAMERA_FACING", 1);

			}
			((Activity) context).startActivityForResult(intent,
					REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d("tag", "cannot take picture", e);
		}
	}

	/**
	 * 类描述：打开本地
	 */
	public void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		// This is an image-only pick, and the chosen item's URI comes back as the result Intent's
		// data under REQUEST_CODE_GALLERY.
		photoPickerIntent.setType("image/*");
		((Activity) context).startActivityForResult(photoPickerIntent,
				REQUEST_CODE_GALLERY);

	}

	/**
	 * 类描述：编辑图片
	 */
	public void startCropImage(String currentPath) {
		Intent intent = new Intent(context, CropImage.class);
		intent.putExtra("image-path", currentPath);
		intent.putExtra("scale", true);
		// The ratio comes from the fields, which stay at 1:1 unless the setters run before this
		// call.
		intent.putExtra("aspectX", ASPECT_X);
		intent.putExtra("aspectY", ASPECT_Y);

		// 固定输出宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		((Activity) context)
				.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	public int getASPECT_X() {
		return ASPECT_X;
	}

	public void setASPECT_X(int aSPECT_X) {
		ASPECT_X = aSPECT_X;
	}

	public int getASPECT_Y() {
		return ASPECT_Y;
	}

	public void setASPECT_Y(int aSPECT_Y) {
		ASPECT_Y = aSPECT_Y;
	}

	public Bitmap getRoundBitmap(Bitmap bitmap) {
		// Delegates to the shared image loader, passing -1 for both extra arguments.
		return imageLoader.toRoundCorner(bitmap, -1, -1);
	}

}
