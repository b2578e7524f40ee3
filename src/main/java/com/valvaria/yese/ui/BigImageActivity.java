/*
 * Shows one image full screen. BaseNightActivity.onCreate runs initData, initViews and
 * initWidgetActions in order: the first reads the "url" extra, the second inflates the PhotoView
 * layout, and the third loads the image and makes btn_next close the screen.
 */
package com.valvaria.yese.ui;

import android.view.View;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigImageActivity extends BaseNightActivity {
	private PhotoView photoView;
	private String url;
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;

	@Override
	protected void initData() {
		super.initData();
		// The launching intent must carry extras; without them getExtras returns null and this
		// throws.
		url = getIntent().getExtras().getString("url");
		imageLoader = ImageLoader.getInstance();
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_show_big_image);
		photoView = (PhotoView) findViewById(R.id.image);

	}

	@Override
	protected void initWidgetActions() {
		if (url != null && !url.equals("")) {
			if (url.contains("http")) {
				
				imageLoader.displayImage(url, photoView, avatarOptions);

			} else {
				imageLoader
						.displayImage("file://" + url, photoView, avatarOptions);

			}
		}

		View v = findViewById(R.id.btn_next);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}
}
