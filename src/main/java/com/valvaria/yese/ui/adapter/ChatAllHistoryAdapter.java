/*
 * Binds a list of FriendInfoModel entries to conversation rows. refresh replaces the list and
 * redraws. getView inflates or reuses a row and hands the row's entry to Holder.update. update
 * fills in the nickname, an unread badge, and a last-message line with its time from the entry's
 * EMConversation; with no messages it shows the friend record's time instead. It then loads a
 * round avatar and a background image, and wires the avatar tap to open a card activity. A draft
 * saved in preferences replaces the message digest, and getMessageDigest turns the last message's
 * type into short text.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.ui.ChatCardDialogActivity;
import com.valvaria.yese.ui.event.UserMapEvent;
import com.valvaria.yese.ui.util.ImageLoaderHelper;
import com.valvaria.yese.ui.util.TimeUtil;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录
 */
public class ChatAllHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The adapter owns this list; refresh copies the entries in, so later changes to the caller's
	 * list do not reach the rows until the next refresh.
	 */
	private List<FriendInfoModel> objects = new ArrayList<FriendInfoModel>();
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;

	public ChatAllHistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// One options object is shared by every row. It uses the same fallback drawable while
		// loading, for a null URL and on failure, caches in memory and on disk, and uses a corner
		// radius of 1000 so the avatar is drawn round.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_avatar_back_fail)
				.showImageForEmptyUri(R.drawable.img_avatar_back_fail)
				.showImageOnFail(R.drawable.img_avatar_back_fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(1000))
				.build();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id names a slot, not a friend, and can point
		// at a different friend after refresh.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled. A new row gets a Holder stored as its tag, and a reused row gets its
		// Holder back from that tag, so update must reset every view it changes.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_all_history_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.update(objects.get(position), position);
		return convertView;
	}

	/**
	 * Replaces all entries and redraws; an empty list empties the screen. A null list throws at
	 * addAll after the old entries are already cleared.
	 */
	public void refresh(List<FriendInfoModel> list) {
		this.objects.clear();
		this.objects.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 获取消息的摘要文字
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		// Any message type not listed below leaves this empty string as the digest.
		String digest = "";
		switch (message.getType()) {
		case IMAGE:
			digest = context.getString(R.string.picture);
			break;
		case VOICE:
			digest = context.getString(R.string.voice);
			break;
		case VIDEO:
			digest = context.getString(R.string.video);
			break;
		case TXT:
			// The cast relies on TXT messages carrying a TextMessageBody.
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		}
		return digest;
	}

	/**
	 * Caches the row's child views once so update can rebind them without lookups; the constructor
	 * also applies the app typeface to the name, message and time views.
	 */
	public class Holder {
		private TextView nickName;
		private TextView unreadLabel;
		private TextView message;
		private TextView time;
		private ImageView avatar;
		private ImageView avatarBg;
		private View msgState;
		private ImageView unreadImg;

		public Holder(View convertView) {
			nickName = (TextView) convertView.findViewById(R.id.name);
			unreadLabel = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			message = (TextView) convertView.findViewById(R.id.message);
			time = (TextView) convertView.findViewById(R.id.time);
			avatar = (ImageView) convertView.findViewById(R.id.avatar);
			avatarBg = (ImageView) convertView.findViewById(R.id.avatar_bg);
			msgState = convertView.findViewById(R.id.msg_state);
			unreadImg = (ImageView) convertView.findViewById(R.id.img_reminder);
			TypefaceUtil.getInstance(context).setTextTypeFace(nickName);
			TypefaceUtil.getInstance(context).setTextTypeFace(message);
			TypefaceUtil.getInstance(context).setTextTypeFace(time);
		}

		public void update(final FriendInfoModel model, int position) {
			// Message and time are blanked first because the no-message branch never sets the
			// message text, and a recycled row would otherwise show the previous friend's words.
			message.setText("");
			time.setText("");
			EMConversation conversation = model.getImModel();
			String username = model.getIm_user();
			nickName.setText(username);
			nickName.setText(model.getNick());
			// 是否有unread message
			if (conversation != null && conversation.getUnreadMsgCount() > 0) {
				// For example, 3 unread messages show "3" and make the reminder image visible.
				unreadLabel.setText(String.valueOf(conversation
						.getUnreadMsgCount()));
				unreadImg.setVisibility(View.VISIBLE);
			} else {
				unreadImg.setVisibility(View.INVISIBLE);
			}
			// A conversation with no messages falls to the else branch. There, model.getTime() is
			// read as seconds and multiplied by 1000; for example, "1500000000" becomes
			// 1500000000000 ms. A null or non-numeric time throws.
			if (conversation != null
					&& conversation.getMsgCount() != 0) {
				// 把最后一条消息的内容作为item的message内容
				EMMessage lastMessage = conversation.getLastMessage();
				// A draft saved under "lastcontent" plus the conversation user name takes
				// precedence over the last message. For user name u1 the key is "lastcontent" +
				// "u1", and the row shows the draft prefix followed by the saved text.
				if (PreferenceManger.getInstance().containsDefaultValue(
						"lastcontent" + conversation.getUserName())) {
					message.setText("草稿: "
							+ PreferenceManger.getInstance()
									.getDefaultStringData(
											"lastcontent"
													+ conversation
															.getUserName(), ""));
				} else {
					lastMessage.getType();
					message.setText(getMessageDigest(lastMessage, context));
				}
				// Both texts are dimmed to 70% opacity.
				message.setAlpha(0.7f);
				time.setText(TimeUtil.getShowTime(context, lastMessage.getMsgTime()));
				time.setAlpha(0.7f);
				// The failure marker shows only for an outgoing message whose send failed;
				// received messages and sends that did not fail hide it.
				if (lastMessage.direct == EMMessage.Direct.SEND
						&& lastMessage.status == EMMessage.Status.FAIL) {
					msgState.setVisibility(View.VISIBLE);
				} else {
					msgState.setVisibility(View.GONE);
				}

			} else {
				// 没有消息时显示好友记录的时间（秒）
				time.setText(TimeUtil.getShowTime(context, Long.parseLong(model.getTime()) * 1000));
				msgState.setVisibility(View.GONE);
			}

			if (model.getAvatarSmall() != null) {
				// The avatar tag holds the URL last loaded into this recycled row. The avatar and
				// background are reloaded only when that URL changes, which avoids restarting the
				// same load on every getView. The old background is cleared first: a friend without
				// an avatar gets none.
				if (avatar.getTag() == null
						|| !(avatar.getTag().toString().equals(model
								.getAvatarSmall()))) {
					avatar.setTag(model.getAvatarSmall());
					imageLoader
							.displayImage(
									model.getAvatarSmall(),
									avatar,
									avatarOptions);
					/**
					 * 显示好友的背景
					 */
						avatarBg.setImageDrawable(null);
						// The background is loaded from getAvatar, a different URL field from the
						// small avatar above, through ImageLoaderHelper and its own settings
						// rather than avatarOptions.
						ImageLoaderHelper.getInstance().displayImage(
								ImageLoader.getInstance(), avatarBg,
								model.getAvatar());
					
				}
			} else {
				// A recycled row drops the previous friend's pictures.
				avatar.setTag(null);
				// A null URI makes the loader show the empty-URI drawable from avatarOptions.
				imageLoader.displayImage(null, avatar, avatarOptions);
				avatarBg.setImageDrawable(null);
			}
			/**
			 * 跳转友盟统计，点击头像查看名片
			 */
			avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each update installs a new listener, so a tap always uses the model last
					// bound to this row. The intent carries an empty UserMapEvent plus that
					// friend's id and IM user name.
					MobclickAgent.onEvent(context, "head_click_card");
					Intent intent = new Intent(context, ChatCardDialogActivity.class);
					UserMapEvent tmpmap =  new UserMapEvent();
					intent.putExtra("data", tmpmap);
					intent.putExtra("friendId", model.getId());
					intent.putExtra("toChatUsername", model.getIm_user());
					context.startActivity(intent);
				}
			});
		}

	}
}
