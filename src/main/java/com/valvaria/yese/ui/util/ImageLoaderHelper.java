/*
 * Shows images with a fading alpha mask, kept in the image loader's caches under the url plus
 * "_dev". displayImage first tries the memory cache. On a miss it decodes the disk-cache file at
 * reduced size on the app executor and posts the result as DISK_FINISH. If that decode yields
 * nothing, downloadImage loads the original url, masks it, saves it to disk and posts
 * DOWNLOAD_FINISH, which runs displayImage again to read the saved copy. Each Handler is created
 * inside displayImage, so displayImage must be called on a thread with a Looper.
 */
package com.valvaria.yese.ui.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.valvaria.yese.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

public class ImageLoaderHelper {
	
	private static ImageLoaderHelper imageLoaderHelper;
	public static final int DOWNLOAD_FINISH = 1;
	public static final int DISK_FINISH = 2;
	private ImageLoaderHelper() {
		super();
	}
	/**
	 * Creates the one shared instance on first call.
	 */
	public static ImageLoaderHelper getInstance() {
		if(imageLoaderHelper == null){
			imageLoaderHelper = new ImageLoaderHelper();
		}
		return imageLoaderHelper;
	}
	/**
	 * After a load, it saves the faded copy and posts DOWNLOAD_FINISH. A failed or cancelled load,
	 * or a failed save, posts nothing.
	 */
	public synchronized void downloadImage(final Handler handler, final ImageLoader imageLoader, final String url){
		imageLoader.loadImage(url, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			// Runs once the original image has loaded.
			@Override
			public synchronized void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// An empty url completes with no image: nothing to mask
				if (loadedImage == null) {
					return;
				}
				// 用渐变遮罩处理图片后存入磁盘缓存
				GradientDrawable shap = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x76000000,0x60000000,0x50000000,0x40000000,0x30000000,0x20000000,
						0x10000000,0x09000000,0x08000000,0x07000000,0x06000000,0x05000000,0x04000000,0x03000000,0x02000000,0x01000000,0x00ffffff});
				shap.setGradientType(GradientDrawable.RECTANGLE);
				// The gradient is rendered at the loaded image's own size, so the mask covers it
				// pixel for pixel.
				Bitmap bitmap = drawableToBitmap(loadedImage.getWidth(), loadedImage.getHeight(), shap);
				// getMaskedBitmap recycles the mask bitmap, so from here bitmap holds the masked
				// photo.
				bitmap = getMaskedBitmap(BaseApplication.self.getResources(), loadedImage, bitmap);
				boolean saved = false;
				try {
					saved = imageLoader.getDiskCache().save(url+"_dev", bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed save posts nothing: the disk read would fail and download again without end.
				if (!saved) {
					return;
				}
				Message message = new Message();
				message.what = DOWNLOAD_FINISH;
				// DOWNLOAD_FINISH makes displayImage run again and read the disk cache.
				handler.sendMessage(message);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	/**
	 * Decodes with sample size 6 to keep memory low. It returns null for a missing or undecodable
	 * file, which displayImage treats as not yet cached.
	 */
	public static Bitmap getImage(String imgPath) {        
	    
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 6;// 图片宽度和高度变成原来的1/6
	        Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(imgPath,options);
			} catch (Exception e) {
				e.printStackTrace();
			} 
	        return bitmap;        
		}
	
	/**
	 * The memory cache is checked under the masked copy's key, url plus "_dev".
	 */
	@SuppressLint("HandlerLeak")
	public synchronized void displayImage(final ImageLoader imageLoader, final ImageView imageView, final String url){
		Bitmap bitmap = imageLoader.getMemoryCache().get(url+"_dev");
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		}else{
			// Belongs to this one request: DISK_FINISH sets the decoded bitmap on the view, and
			// DOWNLOAD_FINISH restarts the lookup.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == DOWNLOAD_FINISH) {
						displayImage(imageLoader, imageView, url);
					}
					if (msg.what == DISK_FINISH) {
						Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null && !bitmap.isRecycled()) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			};
			if (bitmap == null || bitmap.isRecycled()) {
				BaseApplication.executor.execute(new Runnable() {
					@Override
					public void run() {
						// Runs on the executor, so the file decode stays off the calling thread.
						Bitmap bitmap = getImage(imageLoader.getDiskCache().get(url+"_dev").getAbsolutePath());
						if (url != null && bitmap != null) {
							Message message = new Message();
							message.what = DISK_FINISH;
							message.obj = bitmap;
							handler.sendMessage(message);
						}else{
							// downloadImage gets this same handler, so its result comes back to
							// this request.
							downloadImage(handler, imageLoader,url);
						}
					}
				});
			}
		}
	}
	/**
	 * DST_IN keeps the photo's colors and scales each pixel's alpha by the mask's alpha at that
	 * spot. An immutable source is copied to a mutable ARGB_8888 bitmap and then recycled, so
	 * callers must not reuse sourceBitmap. The mask is recycled in every case.
	 */
	@SuppressLint("NewApi")
	private static synchronized Bitmap getMaskedBitmap(Resources res, Bitmap sourceBitmap, Bitmap maskBitmap) {
		Bitmap targetBitmap;
		if (sourceBitmap.isMutable()) {
			targetBitmap = sourceBitmap;
		}else{
			targetBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			sourceBitmap.recycle();
		}
		
		targetBitmap.setHasAlpha(true);
		
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		if (!maskBitmap.isRecycled()) {
			canvas.drawBitmap(maskBitmap, 0, 0, paint);
		}
		maskBitmap.recycle();
		return targetBitmap;
	}

	/**
	 * A BitmapDrawable returns its own bitmap. Any other drawable, such as the GradientDrawable
	 * used above, is drawn into a new w by h ARGB_8888 bitmap.
	 */
	private static synchronized Bitmap drawableToBitmap(int w , int h, Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		}else{
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return bitmap;
	}
	
}
