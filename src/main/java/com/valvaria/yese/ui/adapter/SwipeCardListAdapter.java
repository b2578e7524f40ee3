/*
 * Binds each stranger in the caller's list to a card view. The card's child views are kept in a
 * ViewHolder stored as the view's tag, so a recycled card skips the lookups. The holder's
 * indicator frames and progress rings are public, which lets code outside the adapter drive them
 * while a card is dragged. getView resets both frames on every bind.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.ui.widget.CircleProgress;

import java.util.List;

/**
 * The stranger cards: large avatar, label and distance, and two hidden indicators (tag 0, alpha
 * 0) with progress rings: the top one for a like (drag down), the bottom one for a pass (drag
 * up). The list is used as given, so removals by the caller show after notifyDataSetChanged.
 */
public class SwipeCardListAdapter extends BaseAdapter {
	private final Context context;
	private final List<FriendInfoModel> friends;
	/**
	 * Avatars are cached in memory and on disk, drawn with corners rounded by 20 px, and fall back
	 * to set_head when loading fails.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).showImageOnFail(R.drawable.set_head).displayer(new RoundedBitmapDisplayer(20)).build();

	public SwipeCardListAdapter(Context context, List<FriendInfoModel> friends) {
		this.context = context;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after the caller removes a card, the ids of the cards behind
		// it shift down by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.swipe_card_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_card_avatar);
			holder.label = (TextView) convertView.findViewById(R.id.tv_card_name_age);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_card_distance);
			holder.topIndiFrame = (FrameLayout) convertView.findViewById(R.id.fl_top_indicator);
			holder.bottomIndiFrame = (FrameLayout) convertView.findViewById(R.id.fl_bottom_indicator);
			holder.topProgress = (CircleProgress) convertView.findViewById(R.id.cp_top);
			holder.bottomProgress = (CircleProgress) convertView.findViewById(R.id.cp_bottom);
			convertView.setTag(holder);
		} else {
			// A recycled view always carries the holder set when it was inflated, so this cast
			// holds.
			holder = (ViewHolder) convertView.getTag();
		}
		FriendInfoModel friend = friends.get(position);
		ImageLoader.getInstance().displayImage(friend.getAvatar(), holder.avatar, options);
		holder.label.setText(friend.getUser_label());
		holder.distance.setText(friend.getDistance_label());
		// A recycled card can keep a half-shown indicator from the last drag; tag 0 and alpha 0
		// return both frames to their hidden start before the new friend shows.
		for (FrameLayout frame : new FrameLayout[] { holder.topIndiFrame, holder.bottomIndiFrame }) {
			frame.setTag(0);
			frame.setAlpha(0f);
		}
		return convertView;
	}

	public static class ViewHolder {
		public CircleProgress topProgress, bottomProgress;
		public FrameLayout topIndiFrame, bottomIndiFrame;
		ImageView avatar;
		TextView label, distance;
	}
}
