// Stands in for the Easemob IM 2.x client's EMConversation: one peer's messages in memory, older ones paged from
// the local store. Every field is transient, since Gson reflects into it through FriendInfoModel.
package com.easemob.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EMConversation implements Serializable {
	private final transient String user;
	final transient List<EMMessage> msgs = new ArrayList<EMMessage>();
	transient int unread;

	EMConversation(String user) {
		this.user = user;
	}

	public String getUserName() {
		return user;
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnsetMsgCount() {
		unread = 0;
		for (EMMessage m : msgs)
			m.unread = false;
		EMChatManager.getInstance().markRead(user);
	}

	public int getMsgCount() {
		return msgs.size();
	}

	public List<EMMessage> getAllMessages() {
		return msgs;
	}

	public EMMessage getLastMessage() {
		return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
	}

	public EMMessage getMessage(int position) {
		return msgs.get(position);
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage m : msgs)
			if (m.msgId.equals(msgId))
				return m;
		return null;
	}

	/** Keeps the message (once) and writes it to the local store. */
	public void addMessage(EMMessage message) {
		if (getMessage(message.msgId) == null)
			msgs.add(message);
		EMChatManager.getInstance().save(message);
	}

	/** Prepends up to pageSize stored messages older than startMsgId and returns them. */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		List<EMMessage> older = EMChatManager.getInstance().page(this, getMessage(startMsgId).msgTime, pageSize);
		msgs.addAll(0, older);
		return older;
	}
}
