/*
 * Loads images by URL, keyed by a caller TAG plus an MD5 hash of the URL, looking first in an
 * in-memory LruCache, then in a disk file named by the hash, then downloading. loadAsync registers
 * callbacks under the key; the first caller for a key submits a LoaderImageThread to a
 * MyThreadPool built with 11, and later callers only join the pending list. The loader runs
 * loadSync, then takes the callback list and invokes it on its own thread. recycleBitmap drops the
 * cached bitmap, flags a registered loader so its result is discarded, and forgets pending
 * callbacks. _lock guards the callback map and cache reads shared by callers and loaders.
 */
package netlib.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import netlib.util.ImageUtil;
import netlib.util.LibIOUtil;
import netlib.util.PhoneUtil;

/**
 * 
 *	异步加载显示图片
 */
public class AsyncTaskLoaderImage {
	private final String MY_TAG = "AsyncTaskLoaderImage";
	public static final int DEFAULT_MAX_WIDTH = 320;
	public static final int DEFAULT_MAX_HEIGHT = 480;
	/**
	 * Guards _callbacks, a plain HashMap read and changed by both callers and loader threads,
	 * together with the threads map updates that must stay in step with it.
	 */
	private final Object _lock = new Object();
	/**
	 * 图片内存缓存
	 */
	public LruCache<String, Bitmap> _cache;
	/**
	 * Pending callbacks per TAG + hash; a key being present means a load is in flight, so new
	 * callers are appended instead of starting another load.
	 */
	private HashMap<String, List<BitmapImageCallback>> _callbacks;
	/**
	 * Loader per TAG + hash, kept so recycleBitmap can flag it as cancelled; a loader removes its own
	 * entry when it finishes.
	 */
	private ConcurrentHashMap<String, LoaderImageThread> threads;
	private Context context;
	/**
	 * The value is the downloaded length as a decimal string; loadSync compares it with the file's
	 * current length to decide whether the disk copy can be used.
	 */
	private ConcurrentHashMap<String, String> urlMap; // Used to store loaded url and its length of the file
	/**
	 * 图片加载线程池
	 */
	private MyThreadPool originalThreadPool;
	
	/**
	 * 图片缓存(本地文件缓存)的文件路径
	 * <br>访问文件为 
	 * <br>newFile = new File(imagePath + hash);//存在时直接读取,不存在时到网络下载
	 */
	private String imagePath = null;
	/**
	 * 本类实例
	 */
	private static AsyncTaskLoaderImage asyncTaskLoadImage = null;

	/**
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized AsyncTaskLoaderImage getInstance(Context context) {
		// Created once on first use; clearCache sets it back to null so the next call builds a
		// fresh loader with an empty memory cache.
		if (asyncTaskLoadImage == null)
			asyncTaskLoadImage = new AsyncTaskLoaderImage(context);
		return asyncTaskLoadImage;
	}
	
	/**
	 * 
	 * LoaderImageThread 描述：异步显示图片加载进程
	 */
	private class LoaderImageThread extends Thread {
		/**
		 * Used when no view size is given.
		 */
		private int width = DEFAULT_MAX_WIDTH;
		private int height = DEFAULT_MAX_HEIGHT;
		private String url;
		private String hash;
		private String TAG;
		/**
		 * Cancellation flag set by recycleBitmap; the isInterrupted override below returns it
		 * instead of the thread's interrupt status.
		 */
		private boolean isInterrupted;
		public LoaderImageThread(String TAG,String url, String hash) {
			this.url = url;
			this.hash = hash;
			this.TAG = TAG;
		}

		public LoaderImageThread(String TAG,String url, String hash, int width, int height) {
			this.url = url;
			this.hash = hash;
			this.TAG = TAG;
			this.width = width;
			this.height = height;
		}
		
		public void setInterrupted(boolean isInterrupted) {
			this.isInterrupted = isInterrupted;
		}
		
		@Override
		public boolean isInterrupted() {
			return isInterrupted;
		}
		
		/**
		 * Callbacks are removed under the lock before delivery, so a later loadAsync for this key
		 * starts a fresh load. A loader flagged by recycleBitmap leaves the callbacks of that later
		 * load alone. Callbacks run on this loader thread, not the UI thread.
		 */
		public void run() {
			try {
				// Passes itself so loadSync can stop before decoding and caching once
				// recycleBitmap has flagged it.
				Bitmap bitmap = loadSync(TAG,url, hash, width, height, this);
				List<BitmapImageCallback> callbacks;
				synchronized (_lock) {
					callbacks = isInterrupted() ? new ArrayList<BitmapImageCallback>() : _callbacks.remove(TAG + hash);
					// The two-argument remove drops the entry only while it still maps to this
					// loader, so a newer loader registered for the same key keeps its entry.
					threads.remove(TAG + hash, this);
				}
				for (BitmapImageCallback imageCallback : callbacks) {
					// Rechecked for each callback, so a recycle during delivery stops the
					// remaining callbacks and recycles the bitmap this load produced.
					if (isInterrupted()) {
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						return;
					}
					imageCallback.onImageLoaded(bitmap, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * BitmapImageCallback 描述：异步图片显示
	 */
	public interface BitmapImageCallback {
		public void onImageLoaded(Bitmap b, String url);
	}

	/**
	 * 构造函数, 初始化缓存
	 * @param context
	 */
	private AsyncTaskLoaderImage(Context context) {
		// Cache capacity comes from PhoneUtil.getCacheSize and each entry is measured by
		// ImageUtil.getBitmapByteCount, so capacity and entry sizes share one unit.
		originalThreadPool = new MyThreadPool(11);
		int cacheSize = PhoneUtil.getCacheSize(context);
		_cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return ImageUtil.getBitmapByteCount(bitmap);
			}
		};
		this.context = context;
		_callbacks = new HashMap<String, List<BitmapImageCallback>>();
		threads = new ConcurrentHashMap<String, LoaderImageThread>();
		urlMap = new ConcurrentHashMap<String, String>();
		// A null image path makes loadSync and clearImg fall back to the app cache directory.
		imagePath = LibIOUtil.getImagePath(context);
	}

	/*
	 * 加载图片校验码,使用MD5
	 */
	public static String getHash(String url) {
		try {
			java.security.MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(url.getBytes());
			// BigInteger reads the digest as a signed number, so the hex key can begin with '-'
			// and has no leading zeros; it is still the same for the same URL, which is all the
			// keys need. If MD5 is unavailable the URL itself is returned.
			url = new BigInteger(digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			// ignore
		}
		return url;
	}

	/**
	 * 将新的图片放入缓存中
	 * @param key　缓存键
	 * @param bitmap 　Bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Null or recycled bitmaps are skipped, so loadSync can pass a failed decode straight in.
		if (bitmap != null && !bitmap.isRecycled()) {
			_cache.put(key, bitmap);
		}
	}

	/**
	 * 从缓存中获取图片
	 * @param key
	 * @return
	 */
	private Bitmap getbitmapFromCache(String key) {
		Bitmap b = null;
		synchronized (_lock) {
			b = _cache.get(key);
			// A recycled entry is removed on read and null is returned, so callers never receive a
			// bitmap whose pixels are gone.
			if (b != null && b.isRecycled()) {
				_cache.remove(key);
				b = null;
			}
		}
		return b;
	}

	/**
	 * Public form of getbitmapFromCache with the same removal of recycled entries.
	 */
	public Bitmap getbitmap(String key) {
		Bitmap b = null;
		synchronized (_lock) {
			b = _cache.get(key);
			if (b != null && b.isRecycled()) {
				_cache.remove(key);
				b = null;
			}
		}
		return b;
	}
	
	/*
	 * 在同步线程中加载图片
	 */
	private Bitmap loadSync(String TAG,String url, String hash, int width,
			int height, LoaderImageThread thread) {
		Bitmap b = null;
		try {
			File f;
			Log.i("AsyncTaskLoaderImage", "url="+url);
			b = getbitmapFromCache(TAG + hash);//先从缓存取
			if (imagePath == null) {
				f = new File(context.getCacheDir(), hash);
			} else {
				f = new File(imagePath + hash);//此处为，用户本地文件夹中存储的图片的路径，图片的命名均转为MD5的hash值
			}

			if (b != null) {
				return b;//先从缓存取
			}

			// A disk file is decoded here only if urlMap recorded a length for the URL and it
			// matches the file; a failed decode deletes the file so the next step downloads it
			// again.
			if (f.exists() && urlMap.containsKey(url)) {
				if (urlMap.get(url).equals(f.length() + "")) {
					b = getBitmap(f.getAbsolutePath(), width, height);
					if (b == null) {
						f.delete();
					}
				}
			}

			// 文件不存在,或记录的长度与本地文件不符时重新下载
			if (!f.exists() || (urlMap.containsKey(url)
					&& !urlMap.get(url).equals(f.length() + ""))) {
				long l = HttpClientUtil.downloadFile(url, f,
						context);
				urlMap.put(url, l + "");
			}

			/*
			 * 中断此线程
			 */
			if (thread == null || thread.isInterrupted()) {
				return null;
			}

			// b is non-null here only from the decode at the urlMap check; otherwise the
			// downloaded or previously unseen file is decoded now.
			if (f.exists() && b == null) {
				b = getBitmap(f.getAbsolutePath(), width, height);
				if (b == null) {
					f.delete();
				}
			}

			synchronized (_lock) {
				// The key includes TAG, so the same URL loaded under two TAGs is decoded and
				// cached twice.
				addBitmapToMemoryCache(TAG + hash, b);
			}
			return b;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/**
	 * 只加载图片，返回Bitmap到BitmapImageCallback方法中
	 * @param urlImage
	 * @param callback
	 */
	public void loadAsync(String TAG,String urlImage, final BitmapImageCallback callback) {
		String url = urlImage;
		Log.v("tag", "url" + url);
		// A null or empty URL returns without calling the callback.
		if (url == null || url.equals("")) {
			return;
		}
		
		final String hash = getHash(url);//MD5的校验码
		Bitmap b = getbitmapFromCache(TAG + hash);
		// A cache hit calls back at once on the caller's thread, unlike the loader path.
		if (b != null && !b.isRecycled()) {
			if (callback != null)
				callback.onImageLoaded(b, url);
			return;
		}

		synchronized (_lock) {
			if (threads.containsKey(TAG + hash) && !_callbacks.containsKey(TAG + hash)) {
				// No load is pending, so the entry left is from a finished load; a running load
				// keeps its entry, so recycleBitmap can still flag it.
				threads.remove(TAG + hash);
			}
		}

		synchronized (_lock) {
			List<BitmapImageCallback> callbacks = _callbacks.get(TAG + hash);
			// An existing list means a load for this key is pending, so the callback joins it and
			// no new loader starts; a null callback still creates the list, so later callers wait
			// on this load.
			if (callbacks != null) {
				if (callback != null)
					callbacks.add(callback);
				return;
			}

			callbacks = new ArrayList<AsyncTaskLoaderImage.BitmapImageCallback>();
			if (callback != null)
				callbacks.add(callback);
			_callbacks.put(TAG + hash, callbacks);
		}
		
		final LoaderImageThread loaderImageThread = new LoaderImageThread(TAG,url, hash);
		// Registered in threads before submission so recycleBitmap can flag the loader even while
		// it is still queued.
		threads.put(TAG + hash, loaderImageThread);
		originalThreadPool.submit(threads.get(TAG + hash));
		Log.d("IMAGEURL", "URL:" + TAG + hash);
	}

	/**
	 * 按ImageView的尺寸加载图片,尺寸未知时等待布局完成
	 * @param urlImage
	 * @param imageView
	 * @param callback
	 */
	public void loadAsync(final String TAG,final String urlImage, final ImageView imageView,
			final BitmapImageCallback callback) {
		String url = urlImage;
		if (url == null || url.equals("")) {
			return;
		}
		final String hash = getHash(url);
		Bitmap b = getbitmapFromCache(TAG + hash);
		if (b != null && !b.isRecycled()) {
			if (callback != null)
				callback.onImageLoaded(b, url);
			return;
		}


		synchronized (_lock) {
			List<BitmapImageCallback> callbacks = _callbacks.get(TAG + hash);
			if (callbacks != null) {
				if (callback != null)
					callbacks.add(callback);
				return;
			}

			callbacks = new ArrayList<AsyncTaskLoaderImage.BitmapImageCallback>();
			if (callback != null)
				callbacks.add(callback);
			_callbacks.put(TAG + hash, callbacks);
		}
		
		// A laid-out view gives the decode size; a loader is submitted only when none is
		// registered for the key, and unlike the other overload, no leftover threads entry is
		// cleared first.
		if (imageView.getWidth() > 0) {
			final LoaderImageThread loaderImageThread = new LoaderImageThread(TAG,url, hash,
					imageView.getWidth(), imageView.getHeight());
			if (!threads.containsKey(TAG + hash)) {
				threads.put(TAG + hash, loaderImageThread);
				originalThreadPool.submit(threads.get(TAG + hash));
				Log.d("IMAGEURL", "URL:" + TAG + hash);
			}
		} else {
			// Width 0 means the view is not laid out yet, so the load waits for the next global
			// layout, and the listener then removes itself so it fires once.
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Width and height are read when layout completes, so the decode uses
							// the view's measured size.
							final LoaderImageThread loaderImageThread = new LoaderImageThread(TAG,
									urlImage, hash, imageView.getWidth(),
									imageView.getHeight());
							if (!threads.containsKey(TAG + hash)) {
								threads.put(TAG + hash, loaderImageThread);
								originalThreadPool.submit(loaderImageThread);
								Log.d("IMAGEURL", "URL:" + TAG + hash);
							}
							imageView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});
		}
	}

	/**
	 * 从本地磁盘中获取图片
	 * @param fileName
	 * @param width
	 * @param height
	 * @return
	 */
	private Bitmap getBitmap(String fileName, int width, int height) {
		// Decoding and sizing are left to ImageUtil.getBitmapFromMedia; loadSync treats a null
		// result as a bad file and deletes it.
		return ImageUtil.getBitmapFromMedia(context,fileName, width, height);
	}

	/**
	 * 将普通图片转为圆角图
	 * @param bitmap
	 * @param rx 圆角弧度x值
	 * @param ry 圆角弧度y值
	 * @return
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, int rx, int ry) {
		Bitmap output = null;
		if (bitmap != null) {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			Log.e("tag", "bitmap.getWidth() = " + bitmap.getWidth());
			Log.e("tag", "bitmap.getHeight() = " + bitmap.getHeight());
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// Radii default to the full width and height when -1 is passed. Example: a 100x60
			// bitmap with rx and ry both -1 is drawn with radii 100 and 60.
			float roundX = bitmap.getWidth();
			float roundY = bitmap.getHeight();
			if (rx != -1)
				roundX = rx;// 圆角弧度x值

			if (ry != -1)
				roundY = ry;// 圆角弧度y值

			paint.setAntiAlias(true);
			// Clears the new ARGB_8888 bitmap to transparent so pixels outside the rounded shape
			// stay clear.
			canvas.drawARGB(0, 0, 0, 0);

			//圆角长方形
			canvas.drawRoundRect(rectF, roundX, roundY, paint);

			// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, cutting
			// it to that shape.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			//圆角长方形
			canvas.drawBitmap(bitmap, rect, rect, paint);

		}
		// Null input returns null; the input bitmap is only read, not recycled.
		return output;
	}

	/**
	 * 在内存中删除至缓存当中删除图片
	 * @param urlStr
	 */
	public void recycleBitmap(String TAG,String urlStr) {
		if (!TextUtils.isEmpty(urlStr)) {
			String hash = getHash(urlStr);
			// The entry is removed from the cache before the bitmap is recycled, so no later cache
			// read can return it.
			Bitmap bitmap = _cache.remove(TAG + hash);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				Log.i("AsyncTaskLoaderImage", "recycleBitmap urlStr = " + urlStr + ", hitCount="+_cache.hitCount()+",evictionCount="+_cache.evictionCount()+",size="+_cache.size());
			}
			List<BitmapImageCallback> list;
			// The loader is removed and flagged and its callbacks are dropped in one locked step,
			// so a loader finishing at the same time either sees the flag or has already taken its
			// callbacks and delivers them.
			synchronized (_lock) {
				LoaderImageThread loaderImageThread = threads.remove(TAG + hash);
				if (loaderImageThread != null) {
					loaderImageThread.setInterrupted(true);
				}
				list = _callbacks.remove(TAG + hash);
			}
			if(list!=null){
				list.clear();
			}
		}
	}
	
	/**
	 * 
	 * @param urlStrs
	 */
	public void recycleBitmaps(String TAG,Map<String,String> urlStrs) {
		// Only the map's keys are used as URLs; its values are ignored.
		if(urlStrs!=null){
			Set<Map.Entry<String, String>> set = urlStrs.entrySet();
			Iterator<Map.Entry<String, String>> iter = set.iterator();
			Map.Entry<String, String> en ;
	        while (iter.hasNext()) {
	        	en = iter.next();
	        	recycleBitmap(TAG,en.getKey());
	        }
		}
	}
	
	/**
	 * 
	 * @param urlStrs
	 */
	public void recycleBitmaps(String TAG,Collection<String> urlStrs) {
		if(urlStrs!=null&&!urlStrs.isEmpty()){
	        for(String imageUrl:urlStrs){
	        	recycleBitmap(TAG,imageUrl);
	        }
		}
	}
	
	/**
	 * 释放图片占用的内存
	 */
	public void releaseMemory() {
		// Fields are set to null afterward, so load and recycle calls on this instance then fail
		// with NullPointerException, and getInstance keeps returning it unless clearCache resets
		// the singleton.
		threads.clear();
		threads = null;
		_callbacks.clear();
		_callbacks = null;
		_cache.evictAll();
		_cache = null;
	}


	/**
	 * 清除所有缓存 包括图片
	 */
	public static boolean clearCache(Context context) {
		// Deletes the disk images, then drops the singleton; the old instance's memory cache is
		// not evicted here.
		boolean isSucc = clearImg(context);
		asyncTaskLoadImage = null;
		return isSucc;
	}
	
	/**
	 * 清除缓存的图片
	 * @param context
	 */
	public static boolean clearImg(Context context){
		String imagePath = LibIOUtil.getImagePath(context);
		// Uses the same fallback as the constructor; a missing directory counts as success.
		if (imagePath == null) {
			imagePath = context.getCacheDir().getAbsolutePath();
		}
		return LibIOUtil.isDirExist(imagePath) ? LibIOUtil
				.deleteFolder(new File(imagePath)) : true;
	}
}
