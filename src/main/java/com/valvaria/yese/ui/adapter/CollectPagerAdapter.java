/*
 * Pages collected friends as cards in a ViewPager and recycles page views through a pool of soft
 * references. destroyItem detaches a page and adds it to the pool. instantiateItem takes a pooled
 * view or inflates a new one, fills in the image, the name-and-age text and the distance text from
 * the friend at that position, and attaches it. Pooled views that the garbage collector has
 * already reclaimed are skipped.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 发现主页之收藏卡片pager
 *
 */
public class CollectPagerAdapter extends PagerAdapter {

	
	private Context context;
	/**
	 * Held by reference, and getCount reads its size on each call.
	 */
	private ArrayList<FriendInfoModel> collectFriends;
	/**
	 * Soft references let the runtime reclaim pooled pages under memory pressure. Views are added
	 * on every destroyItem, and the pool has no size limit.
	 */
	private ArrayList<SoftReference<View>> cachedViews;
	private ImageLoader imageLoader;
	private DisplayImageOptions cardOptions;


	public CollectPagerAdapter(Context context, ArrayList<FriendInfoModel> collectFriends) {
		this.context = context;
		this.collectFriends = collectFriends;
		this.imageLoader = ImageLoader.getInstance();
		this.cachedViews = new ArrayList<SoftReference<View>>();
		// Card images get rounded corners with radius 20 and are cached in memory and on disk; no
		// placeholder drawables are set.
		this.cardOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();

	}

	@Override
	public int getCount() {
		return collectFriends.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page acts as its own key, since instantiateItem returns the very view it added.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View cacheView = (View) object;
		container.removeView(cacheView);
		this.addCached(cacheView);
	}

	private void addCached(View cacheView) {
		this.cachedViews.add(new SoftReference<View>(cacheView));
	}

	/**
	 * Takes the oldest pooled view first. A reclaimed reference yields null, and the method then
	 * calls itself to try the next one, ending by inflating when the pool is empty. For example, a
	 * pool holding two reclaimed references recurses twice and then inflates.
	 */
	private View getCachedView() {
		View v;
		if (cachedViews.isEmpty()) {
			v = LayoutInflater.from(context).inflate(R.layout.card_collect_item, null);
			ViewHolder holder = new ViewHolder();
			holder.cardImg = (ImageView) v.findViewById(R.id.iv_card_img);
			holder.nameAndAge = (TextView) v.findViewById(R.id.tv_card_name_age);
			holder.distance = (TextView) v.findViewById(R.id.tv_card_distance);
			TypefaceUtil.getInstance(context).setTextTypeFace(holder.nameAndAge);
			TypefaceUtil.getInstance(context).setTextTypeFace(holder.distance);
			// Sets a fixed pixel size from dimension resources, since the view is inflated with no
			// parent to supply layout params.
			v.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(
					R.dimen.collect_card_width), context.getResources().getDimensionPixelSize(
					R.dimen.collect_card_height)));
			v.setTag(holder);
		} else {
			v = cachedViews.get(0).get();
			cachedViews.remove(0);
			if (v == null) {
				v = getCachedView();
			}
		}
		return v;
	}
	/**
	 * Drops the pool for good by setting cachedViews to null, so this must be the last call made
	 * on the adapter.
	 */
	public void clearCache(){
		cachedViews.clear();
		cachedViews = null;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = getCachedView();
		// The tag always holds a ViewHolder, because only getCachedView creates views and it sets
		// the tag when it inflates.
		ViewHolder holder = (ViewHolder) v.getTag();
		ImageView cardImg = holder.cardImg;
		TextView nameAndAge = holder.nameAndAge;
		TextView distance = holder.distance;
		FriendInfoModel friend = collectFriends.get(position);
		imageLoader.displayImage(friend.getAvatarSmall(), cardImg, cardOptions);
		nameAndAge.setText(friend.getUser_label());
		distance.setText(friend.getDistance_label());
		container.addView(v);
		return v;
	}
	static class ViewHolder {
		ImageView cardImg;
		TextView nameAndAge;
		TextView distance;
	}
}
