/*
 * Binds a single IM conversation to a list. Count and items are read from the conversation on
 * every call, so refresh only has to notify. Each row uses one of two layouts by direction, then
 * shows text, image or voice content, and outgoing rows also show a sending spinner and a failure
 * marker. Text bubbles with plane attributes become links to the plane screens, and a tap on a
 * failure marker asks ChatActivity to resend by position.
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
import com.valvaria.yese.ui.BigImageActivity;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.NotePlaneShowActivity;
import com.valvaria.yese.ui.NotePlaneShow_AnswerActivity;
import com.valvaria.yese.ui.util.TimeUtil;
import com.valvaria.yese.ui.view.VoiceProgressLeft;
import com.valvaria.yese.ui.view.VoiceProgressRight;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The rows of one conversation (read live from the IM client). Messages still in status CREATE,
 * as ChatActivity adds them, are sent from here.
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Given to each voice bubble's VoicePlayClickListener at bind time, so setListener must run
	 * before rows bind; rows bound earlier keep the old value.
	 */
	public interface voiceListener {
		void finishPro();
	}

	private Context context;
	private EMConversation conversation;
	private LayoutInflater inflater;
	private voiceListener listener;
	/**
	 * Shared by all image rows: loaded images are cached in memory and on disk, and EXIF
	 * orientation is applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).build();

	public MessageAdapter(Context context, String username) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Fetched once; its messages are read live from it, so count and rows follow new messages
		// without a copy.
		this.conversation = EMChatManager.getInstance().getConversation(username);
	}

	public void setListener(voiceListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is sent and type 1 is received, so the list only hands getView a convertView
		// inflated from the layout for the same direction.
		return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		final boolean send = message.direct == EMMessage.Direct.SEND;
		// Reuse is safe because getItemViewType guarantees the recycled view has this row's
		// layout.
		View view = convertView != null ? convertView
				: inflater.inflate(send ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
		TextView time = (TextView) view.findViewById(R.id.timestamp);
		TextView text = (TextView) view.findViewById(R.id.tv_chatcontent);
		ImageView picture = (ImageView) view.findViewById(R.id.iv_picture);
		View voice = view.findViewById(R.id.voice);
		// A time line above the first message and after a pause of five minutes.
		boolean showTime = position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 5 * 60 * 1000;
		// E.g. messages at 10:00:00 and 10:05:01 differ by 301000 ms, which is above 300000, so
		// the second gets a time line; exactly five minutes apart shows none.
		time.setVisibility(showTime ? View.VISIBLE : View.GONE);
		if (showTime)
			time.setText(TimeUtil.getShowTime(context, message.getMsgTime()));
		// All three content views are set on every bind, because a recycled row may have shown
		// another message type.
		text.setVisibility(message.getType() == EMMessage.Type.TXT ? View.VISIBLE : View.GONE);
		picture.setVisibility(message.getType() == EMMessage.Type.IMAGE ? View.VISIBLE : View.GONE);
		voice.setVisibility(message.getType() == EMMessage.Type.VOICE ? View.VISIBLE : View.GONE);
		switch (message.getType()) {
		case TXT:
			text.setText(((TextMessageBody) message.getBody()).getMessage());
			// planeClick returns null when the plane attributes are missing, which also clears a
			// listener left over from a recycled row.
			text.setOnClickListener(planeClick(message, send));
			break;
		case IMAGE:
			final String url = fileOf((ImageMessageBody) message.getBody());
			ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "file://" + url, picture, options);
			picture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, BigImageActivity.class).putExtra("url", url));
				}
			});
			break;
		case VOICE:
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			// Sent and received rows hold different voice view classes, so the cast follows the
			// row's direction.
			if (send)
				((VoiceProgressRight) voice).setText(body.getLength());
			else
				((VoiceProgressLeft) voice).setText(body.getLength());
			voice.setOnClickListener(new VoicePlayClickListener(fileOf(body), body.getLength(), voice, listener));
			break;
		default:
			break;
		}
		if (send) {
			// A message still in status CREATE is handed to the IM client here; the send callbacks
			// notify so the row redraws with its new status.
			if (message.status == EMMessage.Status.CREATE)
				sendMsg(message);
			// The spinner shows only while INPROGRESS and the marker only on FAIL; both are set on
			// every bind for recycled rows.
			view.findViewById(R.id.pb_sending).setVisibility(
					message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
			View status = view.findViewById(R.id.msg_status);
			status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			// Resend goes by list position, and the cast requires context to be a ChatActivity.
			status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ChatActivity) context).resendMessage(position);
				}
			});
		}
		return view;
	}

	/**
	 * Prefers the local path when one exists and falls back to the server url otherwise.
	 */
	private static String fileOf(FileMessageBody body) {
		return body.getLocalUrl() != null ? body.getLocalUrl() : body.getRemoteUrl();
	}

	/**
	 * Both outcomes only redraw, since getView reads the updated status from the message itself.
	 */
	private void sendMsg(EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String error) {
				notifyDataSetChanged();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * A plane bubble opens the plane: my own (sent plane or reply) shows my answer, a received
	 * plane opens the reply screen, a received reply shows the friend's answer.
	 */
	private View.OnClickListener planeClick(final EMMessage message, final boolean send) {
		// All three attributes are read up front; if any is missing the IM client throws, and the
		// bubble gets no plane link.
		final String actType, planeId, otherId;
		try {
			actType = message.getStringAttribute("act_type");
			planeId = message.getStringAttribute("plane_id");
			otherId = message.getStringAttribute("id");
		} catch (EaseMobException e) {
			return null;
		}
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				if (send) {
					intent = new Intent(context, NotePlaneShowActivity.class).putExtra("type", "plane_my");
				} else if ("plane".equals(actType)) {
					intent = new Intent(context, NotePlaneShow_AnswerActivity.class).putExtra("act_type", "re_plane");
				} else {
					intent = new Intent(context, NotePlaneShowActivity.class).putExtra("type", "plane_other_yes");
				}
				// other_user_id is empty for sent bubbles, and toChatUsername is always the
				// message's sender.
				intent.putExtra("plane_id", planeId).putExtra("other_user_id", send ? "" : otherId).putExtra("toChatUsername", message.getFrom());
				context.startActivity(intent);
			}
		};
	}
}
