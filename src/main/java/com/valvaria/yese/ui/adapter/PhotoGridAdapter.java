/*
 * Shows one page of photo maps from PhotoPagerAdapter, each loading its "image_url", plus an
 * optional add cell placed last. Taps go to one listener: a photo reports its album-wide
 * "position", and the add cell calls onAddCallBack.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvaria.yese.R;

import java.util.List;
import java.util.Map;

/**
 * The thumbnails of one album page. A tap reports the photo's "position" in the whole album.
 */
public class PhotoGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<Map<String, Object>> list;
	private GridViewItemClickListener listener;
	private boolean addCell;

	public PhotoGridAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setGridViewListener(GridViewItemClickListener listener) {
		this.listener = listener;
	}

	/** My own album shows an add cell after the photos. */
	public void setAddCell(boolean addCell) {
		this.addCell = addCell;
	}

	@Override
	public int getCount() {
		// With addCell, the last index, list.size(), is the add cell; e.g. one photo gives a count
		// of 2, and position 1 is the add cell.
		return list.size() + (addCell ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.photo);
		// The add icon's visibility is set on every bind, because rows are recycled.
		convertView.findViewById(R.id.add).setVisibility(position == list.size() ? View.VISIBLE : View.GONE);
		if (position == list.size()) {
			// Cancels any load still running for this recycled ImageView, which would otherwise
			// replace the add picture when it finishes.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.ui_picture_button);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener has no null check, so setGridViewListener must run before the grid
					// can be tapped.
					listener.onAddCallBack();
				}
			});
			return convertView;
		}
		final Map<String, Object> photo = list.get(position);
		ImageLoader.getInstance().displayImage((String) photo.get("image_url"), image);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each map must hold an Integer under "position", which PhotoPagerAdapter writes;
				// the index within this page is not what gets reported.
				listener.onClickCallBack((Integer) photo.get("position"));
			}
		});
		return convertView;
	}

	public interface GridViewItemClickListener {
		void onClickCallBack(int index);

		void onAddCallBack();
	}
}
