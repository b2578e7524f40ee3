/*
 * Pages a flat photo list into a ViewPager, four photos per page, with each page a GridView backed
 * by PhotoGridAdapter. instantiateItem slices the list for its page, records each entry's index in
 * the full list, and wires the grid callbacks. A photo tap opens the zoom activity with the whole
 * list; an add tap starts the photo picker. getItemPosition returning POSITION_NONE works together
 * with refreshList.
 */
package com.valvaria.yese.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.photoalbum.PhotoAlblumUtil;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.PhotoMapListModel;
import com.valvaria.yese.ui.PhotoZoomActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersionPhotoPagerAdapter extends PagerAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Guards the add callback against repeated taps. It is set on a tap and reset by
	 * clickResetHandler three seconds later.
	 */
	private boolean clicked;

	public PersionPhotoPagerAdapter(Context context) {
		
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		
	}
	@Override
	public int getCount() {
		
		// This is the ceiling of size divided by 4: 9 photos give 9/4 = 2 plus 1, so 3 pages; 8
		// give exactly 2; none give 0.
		return list.size() % 4 == 0 ? list.size() / 4 : list.size() / 4 + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		GridView view = (GridView) mInflater.inflate(R.layout.viewpager_item_grid, null);
		List<Map<String, Object>> gridList = new ArrayList<Map<String, Object>>();
		// Page 2 takes indexes 8 to 11, cut short at list.size(); with 9 photos, page 2 holds only
		// index 8.
		for(int i = position * 4;i<Math.min(list.size(),(position+1)*4);i++){
			// For example, on page 1 the first cell's entry gets position 4.
			list.get(i).put("position", i);
			gridList.add(list.get(i));
		}
		PhotoGridAdapter adapter = new PhotoGridAdapter(context,gridList);
		adapter.setGridViewListener(new PhotoGridAdapter.GridViewItemClickListener() {

			@Override
			public void onClickCallBack(int index) {
				MobclickAgent.onEvent(context, "card_friend_showpicture");
				Intent intent = new Intent(context, PhotoZoomActivity.class);
				PhotoMapListModel model = new PhotoMapListModel();
				model.setList(list);
				// The intent carries the whole list, not just this page's entries, together with
				// the index the grid reported.
				intent.putExtra("listModel", model);
				intent.putExtra("position", index);
				intent.putExtra("delete", "delete_gone");
				intent.putExtra("fromType", "is_other");
				context.startActivity(intent);
			}

			@Override
			public void onAddCallBack() {

				if (clicked) {
					return;
				}
				clicked = true;

				// Asks for at most 17 minus the current count; for example, 5 photos allow 12
				// more.
				PhotoAlblumUtil.startPhoto(context, 17 - list.size());
				
				// The handler only runs this posted reset; its handleMessage does nothing.
				clickResetHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						clicked = false;

					}
				}, 3000);
			}

		});
		view.setAdapter(adapter);
		container.addView(view);
		return view;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler clickResetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		};
	};
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not pooled, so a removed grid and its adapter are dropped.
		container.removeView((View) object);		
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	/**
	 * The entries are copied into the adapter's own list. The maps themselves are shared, and
	 * instantiateItem writes their position into them. Pages already built are built again.
	 */
	public void refreshList(List<Map<String, Object>> photos) {

		list.clear();
		list.addAll(photos);
		notifyDataSetChanged();

	}

}
