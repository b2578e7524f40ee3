/*
 * Shows a stack of recommended-friend cards that the user flings up to pass or down to like, plus
 * a box of liked friends that can pop out into a ViewPager and be pulled back in. getStrangNet
 * queues a network task, and updateView receives its result and installs a new
 * SwipeCardListAdapter. Liked cards are put at the front of collectFriends and drawn by BoxLayout
 * as up to three avatars. Each fling posts a LikeEvent on EventBus, and LikeFlowService is started
 * in initWidgetActions and stopped in onDestroy. initWidgetActions and the fling callbacks use
 * views and lists built in initViews and initWidgetActions, so those must run before any card can
 * exit.
 */
package com.valvaria.yese.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.FriendListModel;
import com.valvaria.yese.model.FriendModel;
import com.valvaria.yese.model.PageModel;
import com.valvaria.yese.net.LikeFriendListJsonHelper;
import com.valvaria.yese.net.RecommendFriendJsonHelper;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.adapter.CollectPagerAdapter;
import com.valvaria.yese.ui.adapter.SwipeCardListAdapter;
import com.valvaria.yese.ui.constant.BroadcastConstant;
import com.valvaria.yese.ui.event.NotifyHomeEvent;
import com.valvaria.yese.ui.util.LocationManager;
import com.valvaria.yese.ui.util.loveframework.L;
import com.valvaria.yese.ui.util.loveframework.LikeEvent;
import com.valvaria.yese.ui.util.loveframework.LikeFlowService;
import com.valvaria.yese.ui.view.AvatarEffectLayout;
import com.valvaria.yese.ui.widget.BoxLayout;
import com.valvaria.yese.ui.widget.CircleProgress;
import com.valvaria.yese.ui.widget.FlingCardListener;
import com.valvaria.yese.ui.widget.OnTopBottomFlingWithProportionListener;
import com.valvaria.yese.ui.widget.SwipeFlingAdapterView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

public class LoveFragment extends BaseViewPagerFragment implements OnTopBottomFlingWithProportionListener {
	
	private final int duration = 500;
	private final int OutInduration = 500;		
	
	/**
	 * Card stack set to up/down swiping with two cards visible; a top exit is a pass and a bottom
	 * exit is a like.
	 */
	private SwipeFlingAdapterView swipeView;	
	private ViewPager pager;		
	private SwipeCardListAdapter adapter;
	private CollectPagerAdapter pagerAdapter;		
	/**
	 * Backs the current card adapter; removeFirstObjectInAdapter drops index 0 as each card
	 * leaves.
	 */
	private ArrayList<FriendInfoModel> friends;
	private AvatarEffectLayout avatarELayout;
		
	//LikeList
	private BoxLayout boxLayout;
	private View box, shadow;
	private RelativeLayout content;
	/**
	 * Liked friends, newest first. onBottomCardExit keeps at most 10, and a first page of
	 * CODE_LIKE_PASS replaces the whole list.
	 */
	private ArrayList<FriendInfoModel> collectFriends;	
	/**
	 * True while a recommendation request is queued and has not reported back, so getStrangNet
	 * queues no second one.
	 */
	private boolean isRequestStrange;
	/**
	 * Set from the page's is_next value; only "1" counts as more pages.
	 */
	private boolean moreCollectList;	
	private int pag_count = 0;
	/**
	 * Page number of the liked list; refreshData starts it at 1 and the CODE_LIKE_PASS branch
	 * overwrites it with the server's page index.
	 */
	private int curCollectListIndex = 0;
	
	private static final long INDICATOR_SHOW_HIDE_DURATION = 200;
	/**
	 * Request codes are passed to dataPool and come back as the mode argument of updateView.
	 */
	private static final int CODE_STRANGE_NET = 10001;
	private static final int CODE_LIKE_PASS = 10005;
	private ChangeAvatar changeBroadcast;	
	private RecommendFriendJsonHelper strangeHelper;
	private LikeFriendListJsonHelper passHelper;
	/**
	 * Set when the box pops out and read again by shadowClickListener, so a pull-in reuses the
	 * pop-out offsets.
	 */
	private float transByY, transByX;
	
	@SuppressLint("HandlerLeak")
	private Handler retryHandler = new Handler(){
		public void handleMessage(Message msg) {
			
		}
	};
	
	@Override
	protected void initData() {
		super.initData();		
		strangeHelper = new RecommendFriendJsonHelper(context);
		passHelper = new LikeFriendListJsonHelper(context);
		changeBroadcast = new ChangeAvatar();
		IntentFilter intentFilter = new IntentFilter(BroadcastConstant.HOME_CHANGE_AVATAR_FILTER);  
		context.registerReceiver(changeBroadcast, intentFilter);
	}
	
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.love_fragment, container, false);
		avatarELayout = new AvatarEffectLayout(context, view);	
		swipeView = (SwipeFlingAdapterView) view.findViewById(R.id.swipe_list_view);
		swipeView.setSwipeMode(FlingCardListener.SWIPEMODE.UP_DOWN);
		swipeView.setMaxVisible(2);	
		avatarELayout.init();	
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		shadow = view.findViewById(R.id.shadow);
		boxLayout = (BoxLayout) view.findViewById(R.id.boxlayout);		
		box = view.findViewById(R.id.collect_box);	
		content = (RelativeLayout) view.findViewById(R.id.rl_content);	
		return view;
	}
	
	@Override
	protected void initWidgetActions() {	
		swipeView.setTopBottomFlingListener(this);	
		Intent i = new Intent(context, LikeFlowService.class);
		context.startService(i);		
		collectFriends = new ArrayList<FriendInfoModel>();
		// The pager stays hidden until the box is clicked.
		pager.setVisibility(View.GONE);
		box.setOnClickListener(boxClickListener);		
		shadow.setOnClickListener(shadowClickListener);		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "CollectList onPageSelected ---> curCollectListIndex : " + curCollectListIndex);
				Log.d(TAG, "CollectList onPageSelected ---> arg0 : " + position);
				Log.d(TAG, "CollectList onPageSelected ---> moreCollectList : " + moreCollectList);				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {				
				// ViewPager calls this many times during one scroll, so the index rises once per
				// call while moreCollectList is true; getPassListNet only redraws the box images.
				if (moreCollectList) {
					curCollectListIndex++;
					getPassListNet(curCollectListIndex);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {				
				Log.d(TAG, "CollectList onPageScrollStateChanged ---> arg0:" + state);				
			}
		});
	}		
	
	/**
	 * The flag is cleared in updateView on success or error, which lets the next call through.
	 */
	private void getStrangNet() {
		if (!isRequestStrange) {
			asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, strangeHelper);
			dataPool.execute(asyncTask, CODE_STRANGE_NET);
			isRequestStrange = true;
		}
	}
	
	/**
	 * pageIndex is not read; the call only redraws the box from collectFriends.
	 */
	private void getPassListNet(int pageIndex) {
		initBoxLooklike();
	}	
		
	@Override
    protected void updateView(Object object, int mode) {
    	super.updateView(object, mode);    	
    	if (object != null) {
    		 if (object instanceof ErrorModel) {
    			 ErrorModel errorModel = (ErrorModel) object;
                 Toast.makeText(context, ErrorCodeUtil.convertErrorCode(context, errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
                 if (mode == CODE_STRANGE_NET)
                	 isRequestStrange = false;
    		 } else {
    			 switch (mode) {
					case CODE_STRANGE_NET:
						FriendModel model = (FriendModel) object;
						if (model.getCode() == 0) {
							// "show" replaces the cards with a fresh adapter, "nodata" does
							// nothing, and "retry" asks again after the given delay in seconds.
							// For example, a delay of 3 gives 3000 ms.
							if (model.getRes().getList_act().getOperate().equals("show")) {
								friends = (ArrayList<FriendInfoModel>) model.getRes().getList_data();																								
								adapter = new SwipeCardListAdapter(context, friends);		
								swipeView.setAdapter(adapter);
								adapter.notifyDataSetChanged();								
								// The avatar placeholder is hidden only when at least one card
								// arrived.
								if (friends.size() > 0) {									
									avatarELayout.hideAvatarLayout();
								}								
							} else if (model.getRes().getList_act().getOperate().equals("nodata")) {								
							} else if (model.getRes().getList_act().getOperate().equals("retry")) {
								retryHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										getStrangNet();
									}
								}, model.getRes().getList_act().getDelay() * 1000);								
							}
						} else {
							Toast.makeText(context, model.getMsg(), Toast.LENGTH_SHORT).show();
						}											
						// Cleared before the delayed retry runs, so that retry passes the guard in
						// getStrangNet.
						isRequestStrange = false;
					break;
					
					case CODE_LIKE_PASS:	
						Log.d(TAG, "CollectList load...");
						FriendModel fModel = (FriendModel) object;		
						if (fModel.getCode() == 0) {									
							FriendListModel listWithPage = fModel.getRes();
							List<FriendInfoModel> list = listWithPage.getList_data();
							Log.d(TAG, "list size : " + list.size());							
							// Page 1 replaces the list and redraws the box; later pages are
							// appended and the pager is refreshed.
							if (curCollectListIndex == 1) {												
								collectFriends = (ArrayList<FriendInfoModel>) list;
								pag_count = Integer.parseInt(listWithPage.getList_page().getPag_count());
								Log.d(TAG, "First page , total list size : " + collectFriends.size() + ".");
								initBoxLooklike();	
							} else {								
								ArrayList<FriendInfoModel> tempList = (ArrayList<FriendInfoModel>) list;
								Log.d(TAG, curCollectListIndex + "page, this page num is" + tempList + ".");									
								collectFriends.addAll(tempList);
								pagerAdapter.notifyDataSetChanged();										
							}									
							PageModel pageInfo = listWithPage.getList_page();
							curCollectListIndex = Integer.valueOf(pageInfo.getPag_index());
							moreCollectList = "1".equals(pageInfo.getIs_next());
							Log.d(TAG, "moreCollectList=" + moreCollectList);
							Log.d(TAG, "curCollectListIndex=" + curCollectListIndex);										
						} else {
							Toast.makeText(context, fModel.getMsg(), Toast.LENGTH_SHORT).show();
						}
					break;
    			 }    			 
    		 }
    	}    		
    }
	
	/**
	 * Draws up to three layers from collectFriends. One item goes on the back. Two items put item
	 * 1 on the back and item 0 in the centre. With three or more, the last item goes on the back,
	 * item 1 in the centre and item 0 in front; for size 5 that is 4, 1, 0.
	 */
	private void initBoxLooklike() {
		int size = collectFriends.size();
		if (size == 0)
			return;
		
		String av0 = collectFriends.get(0).getAvatar();
		switch (size) {		
			case 1:				
				boxLayout.setBackImage(av0);						
				break;
	
			case 2:				
				boxLayout.setBackImage(collectFriends.get(1).getAvatar());
				boxLayout.setCenterImage(av0);			
				break;
	
			default:	
				String av1 = collectFriends.get(1).getAvatar();
				if (collectFriends.get(collectFriends.size() - 1) != null) {
					String avLast = collectFriends.get(collectFriends.size() - 1).getAvatar();			
					boxLayout.setBackImage(avLast);
					boxLayout.setCenterImage(av1);
					boxLayout.setForeImage(av0);
				}
				break;
		}
	}
				
	private View.OnClickListener boxClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks are ignored while a card is moving.
			if (!swipeView.inAction()) {
				MobclickAgent.onEvent(getActivity(), "home_boxclick");
				updateCollectCardAction();	
			}			
		}
	};	
	
	@SuppressWarnings("deprecation")
	private void updateCollectCardAction() {
		if (collectFriends.size() == 0) {
			return;
		}
		NotifyHomeEvent event = new NotifyHomeEvent();
		event.setShow(true);
		EventBus.getDefault().post(event);
		box.setOnClickListener(null);		
		pager.setAlpha(0f);
		shadow.setAlpha(0f);
		shadow.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);		
		pagerAdapter = new CollectPagerAdapter(context, collectFriends);
		// The negative margin makes neighbouring pages overlap.
		pager.setPageMargin(-120);
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(pagerAdapter);
		boxLayout.bringToFront();
		box.bringToFront();		
		// Runs after layout so getTop and the pager children hold real positions.
		pager.post(new Runnable() {
			
			@Override
			public void run() {
				// Vertical distance from the box's inner child to the pager, used to move the
				// avatars onto the pages.
				transByY = pager.getTop() - boxLayout.getTop() - boxLayout.getChildTop();
				final int size = collectFriends.size();				
				int animType = 0;
				
				// Animation 3 is for one card, 4 for two and 5 for more. transByX is the gap
				// between the left edges of the first two pager pages, so it is only measured when
				// a second page exists.
				switch (size) {
					case 1:
						animType = 3;
						break;
						
					case 2:
						animType = 4;
						transByX = pager.getChildAt(1).getLeft() - pager.getChildAt(0).getLeft();
						break;
			
					default:
						animType = 5;
						transByX = pager.getChildAt(1).getLeft() - pager.getChildAt(0).getLeft();
						break;
				}				
				
				// When the pop-out ends, views are put back in order and every tap target,
				// including the HomeActivity radio buttons, is pointed at shadowClickListener, so
				// any tap closes the pager.
				boxLayout.popOut(animType, transByY, transByX, new Runnable() {
					
					@Override
					public void run() {						
						swipeView.bringToFront();
						shadow.bringToFront();
						pager.setAlpha(1f);
						pager.bringToFront();
						box.bringToFront();
						content.requestLayout();
						shadow.setOnClickListener(shadowClickListener);
						pager.setOnClickListener(shadowClickListener);
						box.setOnClickListener(shadowClickListener);
						HomeActivity homeAct = (HomeActivity) getActivity();
						homeAct.setRadioEnabled(shadowClickListener);
						avatarELayout.stopInitAnim();						
					}
				});
				shadow.animate().alpha(1f).setDuration(1000);
			}
		});
	}	

	/**
	 * Reverses the pop-out. Listeners are cleared first so taps during the animation do nothing,
	 * and the box becomes clickable again only when the pull-in ends.
	 */
	private View.OnClickListener shadowClickListener = new View.OnClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {	
			final HomeActivity homeAct = (HomeActivity) getActivity();
			homeAct.setRadioEnabled(null);
			shadow.setOnClickListener(null);		
			NotifyHomeEvent event = new NotifyHomeEvent();
			event.setShow(false);
			EventBus.getDefault().post(event);
			box.setOnClickListener(null);
			shadow.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
				
				@Override
				public void run() {
					
					shadow.setVisibility(View.GONE);	
				}
			});			
			
			int pagerCurrentItem = pager.getCurrentItem();			
			pager.setVisibility(View.GONE);			
			shadow.bringToFront();
			boxLayout.bringToFront();			
			box.bringToFront();
			
			final int pagerSize = pagerAdapter.getCount();
		
			// The centre avatar is swapped only when there are more than two pages and the current
			// page is neither the first two nor the last. For 5 pages on page 3, item 3 is shown
			// in the centre, and item 1 is put back after the pull-in.
			boolean leftCenter = pagerCurrentItem == 0;
			boolean rightCenter = pagerCurrentItem == pagerSize - 1;			
			boolean needChangeCenter = pagerSize > 2 && !leftCenter && !rightCenter && pagerCurrentItem > 1;
			final boolean changeCenter = needChangeCenter;
			if (needChangeCenter)
				boxLayout.setCenterImage(collectFriends.get(pagerCurrentItem).getAvatar());						
			
			int animType = 0;
			
			// Animation 6 is for one page; 7 or 8 for two, by whether the first page is current;
			// 9, 10 or 11 for more, by first, last or middle page.
			switch (pagerSize) {
				case 1:
					animType = 6;
					break;
					
				case 2:
					animType = leftCenter ? 7 : 8;
					break;
		
				default:	
					animType = leftCenter ? 9 : rightCenter ? 10 : 11;						
					break;
			}	
			
			boxLayout.setReadyPullIn(animType, transByY, transByX, new Runnable() {
				
				@Override
				public void run() {					
					boxLayout.bringToFront();
					swipeView.bringToFront();
					shadow.bringToFront();
					box.bringToFront();
					content.requestLayout();
					box.setOnClickListener(boxClickListener);
					if (changeCenter)
						boxLayout.setCenterImage(collectFriends.get(1).getAvatar(), false);					
					avatarELayout.startInitAnim();
					
				}
			});					
		}
	};	
			
	@Override
	protected void refreshData() {		
		avatarELayout.startInitAnim();			
		avatarELayout.setAvatarClickListener(loadCardClickListener);
		getStrangNet();
		curCollectListIndex = 1;
		getPassListNet(curCollectListIndex);
		
	}
	
	private AvatarEffectLayout.AvatarClickListener loadCardClickListener = new AvatarEffectLayout.AvatarClickListener() {
		
		@Override
		public void onAvatarClicked() {
			// Tapping the avatar placeholder asks for cards only when no request is in flight.
			if (!isRequestStrange)
				getStrangNet();
		}
	};
	
	@Override
	public void onTopCardExit(Object dataObject) {				
		FriendInfoModel m = (FriendInfoModel) dataObject;		
		EventBus.getDefault().post(new LikeEvent(m, false));

		MobclickAgent.onEvent(getActivity(), "home_dislike");
		if (adapter.getCount() == 7) {
			LocationManager.getInstance(getActivity()).startLocate();
		}
		if (adapter.getCount() == 4) {
			getStrangNet();
		}		
	}

	@Override
	public void onBottomCardExit(Object dataObject) {		
		MobclickAgent.onEvent(getActivity(), "home_like");
		FriendInfoModel m = (FriendInfoModel) dataObject;
		if (adapter.getCount() == 4) {
			getStrangNet();
		}
		String av = m.getAvatar();
		if (collectFriends.size() == 0) {
			boxLayout.setBackImage(av);			
		} else if (collectFriends.size() == 1) {
			boxLayout.setCenterImage(av);			
		} else if (collectFriends.size() == 2) {
			boxLayout.setForeImage(av);			
		} else {
			boxLayout.setCenterImage(collectFriends.get(0).getAvatar());
			boxLayout.setForeImage(av);			
		}
		collectFriends.add(0, m);
		// Adding to a list of 10 makes 11, and removing index 10 keeps the 10 newest.
		if (collectFriends.size() == 11) {
			collectFriends.remove(10);
		}
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}		
		EventBus.getDefault().post(new LikeEvent(m, true));
		L.l("start workflow... curThread : " + Thread.currentThread().toString());
	}
		
	@Override
	public void removeFirstObjectInAdapter() {
		friends.remove(0);		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAdapterAboutToEmpty(int itemsInAdapter) {
		// The avatar placeholder comes back only when no cards remain.
		if (itemsInAdapter == 0) {			
			avatarELayout.showAvatarLayout();
		}
	}
	
	@Override
	public void onFlingSuccessPercent(View selfView, int percent, boolean flingTop) {	
		SwipeCardListAdapter.ViewHolder holder = (SwipeCardListAdapter.ViewHolder) selfView.getTag();
		CircleProgress top = holder.topProgress;
		CircleProgress bottom = holder.bottomProgress;
		FrameLayout topIndiFrame = holder.topIndiFrame;
		FrameLayout bottomIndiFrame = holder.bottomIndiFrame;
		// Cards without progress views get no indicator.
		if (top == null || bottom == null)
			return;				
			
		if (flingTop) {
			if ((Integer) topIndiFrame.getTag() == 1) {
				topIndiFrame.setTag(0);
				top.setCurProgress(0);
				topIndiFrame.animate().alpha(0).setDuration(INDICATOR_SHOW_HIDE_DURATION);
			}			
			if ((Integer) bottomIndiFrame.getTag() == 0) {
				bottomIndiFrame.setTag(1);
				bottomIndiFrame.animate().alpha(1).setDuration(INDICATOR_SHOW_HIDE_DURATION);				
			}
			bottom.setCurProgress(percent);			
		} else {
			if ((Integer) topIndiFrame.getTag() == 0) {
				topIndiFrame.setTag(1);
				topIndiFrame.animate().alpha(1).setDuration(INDICATOR_SHOW_HIDE_DURATION);
			}		
			if ((Integer) bottomIndiFrame.getTag() == 1) {
				bottomIndiFrame.setTag(0);				
				bottom.setCurProgress(0);				
				bottomIndiFrame.animate().alpha(0).setDuration(INDICATOR_SHOW_HIDE_DURATION);					
			}
			top.setCurProgress(percent);
		}
	}

	@Override
	public void onFlingResetOrigin(View selfView) {
		SwipeCardListAdapter.ViewHolder holder = (SwipeCardListAdapter.ViewHolder) selfView.getTag();
		FrameLayout topIndiFrame = holder.topIndiFrame;
		FrameLayout bottomIndiFrame = holder.bottomIndiFrame;
		
		if ((Integer) topIndiFrame.getTag() == 1) {
			topIndiFrame.setTag(0);			
			topIndiFrame.animate().alpha(0).setDuration(INDICATOR_SHOW_HIDE_DURATION);
		}
		if ((Integer) bottomIndiFrame.getTag() == 1) {
			bottomIndiFrame.setTag(0);
			bottomIndiFrame.animate().alpha(0).setDuration(INDICATOR_SHOW_HIDE_DURATION);	
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent i = new Intent(context, LikeFlowService.class);
		context.stopService(i);
		if (pagerAdapter != null) {
			pagerAdapter.clearCache();	
		}				
		context.unregisterReceiver(changeBroadcast);
	}

	/**
	 * Asks the avatar layout to change its avatar each time the HOME_CHANGE_AVATAR_FILTER
	 * broadcast arrives.
	 */
	protected class ChangeAvatar extends BroadcastReceiver {  
		
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	avatarELayout.changeAvatar();                               
        }
	  
	}
}
