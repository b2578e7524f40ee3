/*
 * Backs a ViewPager of full-screen photos. Each page is a new PhotoView loading its map's
 * "image_url", and it is removed from the container when the pager drops it.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvaria.yese.ui.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One zoomable full-screen photo per page; pages are rebuilt on every refreshList.
 */
public class PhotoZoomAdapter extends PagerAdapter {
	private final Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public PhotoZoomAdapter(Context context) {
		this.context = context;
	}

	public void refreshList(List<Map<String, Object>> list) {
		// Copies the list, so later changes by the caller do not alter the count until the next
		// refreshList.
		this.list = new ArrayList<Map<String, Object>>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported gone on notifyDataSetChanged, so after a removal no page keeps
		// showing a photo whose position has shifted.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photo = new PhotoView(context, null);
		ImageLoader.getInstance().displayImage((String) list.get(position).get("image_url"), photo);
		container.addView(photo);
		return photo;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
