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

	public PhotoGridAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setGridViewListener(GridViewItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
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
		final Map<String, Object> photo = list.get(position);
		ImageLoader.getInstance().displayImage((String) photo.get("image_url"), (ImageView) convertView);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
