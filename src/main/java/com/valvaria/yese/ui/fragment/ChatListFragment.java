package com.valvaria.yese.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.FriendModel;
import com.valvaria.yese.net.MyFriendListHelper;
import com.valvaria.yese.net.SettingJsonHelper;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.adapter.ChatAllHistoryAdapter;
import com.valvaria.yese.ui.event.DeleteFriendEvent;
import com.valvaria.yese.ui.event.IEvent;
import com.valvaria.yese.ui.event.NewFriendEvent;
import com.valvaria.yese.ui.event.NotifyHomeCountEvent;
import com.valvaria.yese.ui.widget.XListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.net.DataMode;
import netlib.util.CommonUtils;
import netlib.util.ErrorCodeUtil;

import org.apache.commons.lang3.math.NumberUtils;

public class ChatListFragment extends BaseViewPagerFragment implements
		XListView.IXListViewListener {

	private ChatAllHistoryAdapter adapter;
	private XListView listView;
	private MyFriendListHelper friendHelper;
	private NewMessageBroadcastReceiver receiver;

	private List<FriendInfoModel> friendList = new ArrayList<FriendInfoModel>();
	private Map<String, String> friendMap = new HashMap<String, String>();
	private int CODE_FRIEND_NET = 10004;

	private boolean friendListLoaded = false;

	protected SettingJsonHelper jsonHelper;

	@Override
	protected void initData() {
		super.initData();
		jsonHelper = new SettingJsonHelper(context);
		friendHelper = new MyFriendListHelper(context);

		adapter = new ChatAllHistoryAdapter(context);
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		context.registerReceiver(receiver, intentFilter);
		EventBus.getDefault().register(this);
		refreshData();
		refresh();
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chatlist_fragment, container,
				false);
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		return view;
	}

	@Override
	protected void initWidgetActions() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FriendInfoModel model = (FriendInfoModel) adapter
						.getItem(position - 1);

				if (model.getIm_user().equals(
						IMSharedPreferences.getUserName(context))) {
					Toast.makeText(getActivity(), "不能和自己聊天",
							Toast.LENGTH_SHORT).show();
					return;
				}
				MobclickAgent.onEvent(getActivity(), "click_to_chatpage");
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("im_user", model.getIm_user());
				intent.putExtra("avatar", model.getAvatarSmall());
				intent.putExtra("distance", model.getDistance());
				intent.putExtra("distance_label", model.getDistance_label());
				intent.putExtra("nick", model.getNick());
				intent.putExtra("lastTime", model.getLast_time());
				intent.putExtra("lastTimeFormat", model.getFormat_last_time());
				intent.putExtra("id", model.getId());
				intent.putExtra("new_friend", model.getNew_friend());
				intent.putExtra("intentType", "chatList");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		isInit = true;
		listView.stopRefresh();
		if (object == null) {
			Toast.makeText(context, R.string.load_data_error,
					Toast.LENGTH_SHORT).show();
		} else if (object instanceof ErrorModel) {
			ErrorModel errorModel = (ErrorModel) object;
			Toast.makeText(context,
					ErrorCodeUtil.convertErrorCode(context, errorModel.getErrorCode()),
					Toast.LENGTH_SHORT).show();
		} else if (mode == CODE_FRIEND_NET) {
			FriendModel model = (FriendModel) object;
			if (model.getCode() == 0) {
				friendListLoaded = true;
				friendList = model.getRes().getList_data();
				friendMap = changeListToMap(friendList);
				refresh();
			} else {
				Toast.makeText(context, model.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void refreshData() {
		if (friendListLoaded) {
			refresh();
		} else {
			getFriendListNet();
		}
	}

	public void refresh() {
		adapter.refresh(loadConversationsWithRecentChat());

		changeListToMap(friendList);
	}

	/**
	 * 把会话挂到对应的好友上，通知未读数量，并按最后聊天时间排序
	 */
	private List<FriendInfoModel> loadConversationsWithRecentChat() {
		// 获取所有会话，包括最近聊天和陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				if (friendMap.containsKey(conversation.getUserName())) {
					count += conversation.getUnreadMsgCount();
					friendList.get(
							Integer.parseInt((friendMap.get(conversation
									.getUserName()))))
							.setImModel(conversation);
				}
			}
		}

		NotifyHomeCountEvent event = new NotifyHomeCountEvent();
		event.setCount(count);
		EventBus.getDefault().post(event);

		sortConversationByLastChatTime(friendList);
		return friendList;
	}

	private void sortConversationByLastChatTime(
			List<FriendInfoModel> friendList) {
		Collections.sort(friendList, new Comparator<FriendInfoModel>() {
			@Override
			public int compare(final FriendInfoModel con1,
					final FriendInfoModel con2) {

				long con1LastText = 0;
				if ((con1 != null && con1.getImModel() != null && con1
						.getImModel().getAllMessages() != null)
						&& (con1.getImModel().getAllMessages().size() > 0)) {
					con1LastText = con1.getImModel().getLastMessage()
							.getMsgTime();
				} else {
					if (CommonUtils.notEmpty(con1.getTime())) {
						con1LastText = Long.parseLong(con1.getTime()) * 1000;
					}
				}
				long con2LastText = 0;
				if ((con2 != null && con2.getImModel() != null && con2
						.getImModel().getAllMessages() != null)
						&& (con2.getImModel().getAllMessages().size() > 0)) {
					con2LastText = con2.getImModel().getLastMessage()
							.getMsgTime();
				} else {
					if (CommonUtils.notEmpty(con2.getTime())) {
						con2LastText = Long.parseLong(con2.getTime()) * 1000;
					}
				}

				if (con2LastText == con1LastText) {
					return 0;
				} else if (con2LastText > con1LastText) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	protected void getFriendListNet() {
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, friendHelper,
				DataMode.SERVER_LOCAL);
		dataPool.execute(asyncTask, CODE_FRIEND_NET);
	}

	private boolean hidden;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 将朋友转化成map，便于查找
	 */
	protected Map<String, String> changeListToMap(List<FriendInfoModel> friendList) {
		friendMap.clear();
		for (int i = 0; i < friendList.size(); i++) {
			if (friendList.get(i) != null) {
				friendMap.put(friendList.get(i).getIm_user(), i + "");
			}
		}
		return friendMap;
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	@Override
	public void onEvent(IEvent iEvent) {
		super.onEvent(iEvent);
		try {
			if (iEvent instanceof DeleteFriendEvent) {
				String key = friendMap.get(((DeleteFriendEvent) iEvent)
						.getUsername());
				int index = NumberUtils.toInt(key);
				if (key != null) {
					friendList.remove(NumberUtils.toInt(key));
					changeListToMap(friendList);
				} else {
					Log.e("DeleteFriendEvent", index + ";" + key);
				}
				getFriendListNet();

			} else if (iEvent instanceof NewFriendEvent) {
				getFriendListNet();
			}

		} catch (Exception e) {
			Log.e("DeleteFriendEvent", e.getMessage());
		}
	}

	@Override
	public void onRefresh() {
		getFriendListNet();
	}

	@Override
	public void onLoadMore() {
	}
}
