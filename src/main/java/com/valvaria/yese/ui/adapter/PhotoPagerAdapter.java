/*
 * Splits the album into GridView pages of four, each backed by a fresh PhotoGridAdapter over that
 * page's slice. Before a page is built, each of its photo maps gets its album index stamped under
 * "position", so the grid can report it. refreshList replaces the list, and getItemPosition
 * returning POSITION_NONE makes the pager rebuild every page.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.PhotoMapListModel;
import com.valvaria.yese.ui.PhotoZoomActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * My album on my card: four cells a page, the photos and then an add cell (up to 16 photos). A
 * photo opens PhotoZoomActivity, where it can be deleted.
 */
public class PhotoPagerAdapter extends PagerAdapter {

	public interface AdapterListioner {
		void addListener();
	}

	private static final int MAX = 16;
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private AdapterListioner listener;

	public PhotoPagerAdapter(Context context) {
		this.context = context;
	}

	public void setAdapterListener(AdapterListioner listener) {
		this.listener = listener;
	}

	public void refreshList(List<Map<String, Object>> photos) {
		list.clear();
		list.addAll(photos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell holds the add button while the album is under MAX, and pages round up.
		// E.g. 5 photos give 6 cells and (6+3)/4 = 2 pages; 16 photos give 4 pages; an empty album
		// gives 1 page with only the add cell.
		int cells = list.size() + (list.size() < MAX ? 1 : 0);
		return (cells + 3) / 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView view = (GridView) LayoutInflater.from(context).inflate(R.layout.viewpager_item_grid, container, false);
		List<Map<String, Object>> gridList = new ArrayList<Map<String, Object>>();
		for (int i = position * 4; i < Math.min(list.size(), (position + 1) * 4); i++) {
			// Writes into the shared map itself, so the list handed to PhotoZoomActivity carries
			// the same indices.
			list.get(i).put("position", i);
			gridList.add(list.get(i));
		}
		PhotoGridAdapter adapter = new PhotoGridAdapter(context, gridList);
		// The add cell goes on the page holding the slot after the last photo. With 5 photos, 5 <
		// 4 fails on page 0, and 5 < 8 holds on page 1.
		adapter.setAddCell(list.size() < MAX && list.size() < (position + 1) * 4);
		adapter.setGridViewListener(new PhotoGridAdapter.GridViewItemClickListener() {

			@Override
			public void onClickCallBack(int index) {
				PhotoMapListModel model = new PhotoMapListModel();
				// The whole album is sent, not this page's slice, so the album-wide index points
				// at the tapped photo.
				model.setList(list);
				context.startActivity(new Intent(context, PhotoZoomActivity.class).putExtra("listModel", model)
						.putExtra("position", index));
			}

			@Override
			public void onAddCallBack() {
				if (listener != null)
					listener.addListener();
			}
		});
		view.setAdapter(adapter);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
