package com.valvaria.yese.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Shows resource id at once; it is replaced only by a non-null bitmap, so a failed load keeps
	 * that image.
	 */
	public void setUrl(String url, int id) {
		AsyncImageLoader imageLoader = new AsyncImageLoader();
		setImageResource(id);
		imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap mBitmap, String imageUrl) {
				if (mBitmap != null) {
					setImageBitmap(mBitmap);
				}
			}
		});
	}
}
