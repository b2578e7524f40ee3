/*
 * Image view that shows a placeholder resource at once, then swaps in a bitmap fetched from a URL
 * by the shared loader.
 */
package com.valvaria.yese.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import netlib.net.AsyncTaskLoaderImage;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setUrl(String url, int id) {
		AsyncTaskLoaderImage imageLoader = AsyncTaskLoaderImage.getInstance(getContext());
		// The placeholder stays until a bitmap arrives, and a null bitmap leaves it in place; post
		// runs setImageBitmap on the view's UI thread.
		setImageResource(id);
		imageLoader.loadAsync("AsyncImageView", url, new AsyncTaskLoaderImage.BitmapImageCallback() {
			public void onImageLoaded(final Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					// The loader calls back on its own thread.
					post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
}
