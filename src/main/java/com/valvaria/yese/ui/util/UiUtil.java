/*
 * Static helpers for downsampling images and hiding the soft keyboard. getSimpleSize reads only an
 * image's bounds to pick an inSampleSize from width and height limits. The int[] overload of
 * resivePicToLimits feeds that factor into a full decode and writes the bitmap as a JPEG to
 * another path. The boolean overload takes the factor from the caller and skips the bounds pass.
 */
package com.valvaria.yese.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 该类包括了部分项目中能用到的UI关联的操作方法放置类
 * 供业务层可以直接调用，方便做些UI的处理逻辑
 */
public class UiUtil {
	/**
	 * 对目标图片进行指定尺寸参考进行压缩的方法
	 * 
	 * @param srcFilePath
	 *            目标图片的路径
	 * @param resivePicPath
	 *            目标图片被修改后的路径
	 * @param limitWidth
	 *            参考的宽度
	 * @param limitHeight
	 *            参考的高度
	 * @return 此方法的参考值，包括下标0的处理结果（值为0时正常，值为-1时异常）和 下标1的Bitmap对应宽和高的关系值（值为1时Image的宽>高，值为0时宽<=高）
	 */
	public static int[] resivePicToLimits(String srcFilePath,
			String resivePicPath, int limitWidth, int limitHeight) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		int[] rev = new int[2];
		// Index 0 becomes the decode sample size, and index 1, the orientation flag, is copied
		// into every return below.
		int[] sampleSize = getSimpleSize(srcFilePath, limitWidth, limitHeight);
		option.inSampleSize = sampleSize[0];
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			// A failed decode may return null instead of throwing, and both cases end with rev[0]
			// = -1.
			bitmap = BitmapFactory.decodeFile(srcFilePath, option);
		} catch (Exception e) {
			rev[0] = -1;
			rev[1] = sampleSize[1];
			return rev;
		}
		if (bitmap != null) {
			File outFile = null;
			try {
				outFile = new File(resivePicPath);
				fos = new FileOutputStream(outFile);
				// Quality 100 leaves all the shrinking to the sample size. A false return is
				// turned into an exception so that the catch deletes the partly written file.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
					throw new IOException("compress failed");
				rev[0] = 0;
				rev[1] = sampleSize[1];
			} catch (Exception e) {
				if (outFile != null && outFile.exists()) {
					outFile.delete();
				}
				rev[0] = -1;
				rev[1] = sampleSize[1];
			} finally {
				closeOutputStream(fos);
			}
		} else {
			rev[0] = -1;
			rev[1] = sampleSize[1];
		}
		return rev;
	}

	/**
	 * 关闭流
	 * 
	 * @param out
	 */
	public static void closeOutputStream(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 根据确定的压缩参考值（SimpleSize）对目标图片进行压缩的方法
	 * 
	 * @param srcFilePath
	 *            目标图片的路径
	 * @param resivePicPath
	 *            目标图片被修改后的路径
	 * @param simpleSize
	 *            压缩关系值，作为inSampleSize使用
	 * @return true表示压缩并保存成功
	 */
	public static boolean resivePicToLimits(String srcFilePath,
			String resivePicPath, int simpleSize) {
		// Null or empty paths return false before any file is touched.
		if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(resivePicPath))
			return false;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = simpleSize;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		File outFile = null;
		try {
			bitmap = BitmapFactory.decodeFile(srcFilePath, option);
			if (bitmap != null) {
				outFile = new File(resivePicPath);
				fos = new FileOutputStream(outFile);
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
					throw new IOException("compress failed");
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// outFile is set only after a bitmap was decoded, so an exception while decoding never
			// deletes a file already at the target path.
			if (outFile != null && outFile.exists()) {
				outFile.delete();
			}
			return false;
		} finally {
			closeOutputStream(fos);
		}
	}

	/**
	 * 通过针对filePath的当前宽高与限定阈值的对比，得出应该选取的压缩比例系数（最小为1）
	 * 
	 * @param filePath
	 *            目标图片的路径
	 * @param simpleSizeThresholdWidth
	 *            压缩阈值宽度
	 * @param simpleSizeThresholdHeight
	 *            压缩阈值高度
	 * @return 两个int值的数组，下标0为具体的系数值，下标1为宽高关系值（值为1时宽>高，值为0时宽<=高）
	 */
	public static int[] getSimpleSize(String filePath,
			int simpleSizeThresholdWidth, int simpleSizeThresholdHeight) {
		int[] rev = new int[2];
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);

		int outHeight = option.outHeight;
		int outWidth = option.outWidth;

		// Integer division runs before Math.round, so each ratio is truncated: 3000x2000 against
		// 800x600 gives 3 and 3, and 1500 against 800 gives 1. A zero limit throws
		// ArithmeticException.
		int widthRadio = Math.round(outWidth / simpleSizeThresholdWidth);
		int heightRadio = Math.round(outHeight / simpleSizeThresholdHeight);

		// An image smaller than the limits gets ratio 1 and is decoded at full size.
		if (widthRadio < 1) {
			widthRadio = 1;
		}
		if (heightRadio < 1) {
			heightRadio = 1;
		}

		// The side that most exceeds its limit sets the factor: 3000x1000 against 800x600 gives
		// max(3, 1) = 3.
		int finalRadio = Math.max(widthRadio, heightRadio);

		if (outWidth > outHeight) {
			rev[0] = finalRadio;
			rev[1] = 1;
		} else {
			rev[0] = finalRadio;
			rev[1] = 0;
		}
		return rev;
	}

	/**
	 * 对某个View 判断其在IMM中是否处于激活状态，如果是，执行hide操作
	 * 
	 * @param imm
	 *            传递的InputMethodManager对象，在方法执行中做空判断
	 * @param edit
	 *            可能需要执行被closeIm的VIew，在方法在做空判断
	 */
	public static void hideIMByView(InputMethodManager imm, EditText... edit) {
		// Null entries and a null imm are skipped, and only views that the IMM reports as active
		// are hidden.
		if (edit == null || edit.length <= 0) {
			return;
		}

		for (EditText editText : edit) {
			if (editText != null && imm != null && imm.isActive(editText)) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}
}
