// Stands in for the Easemob IM 2.x client's EMMessage; its JSON form (toJson/fromJson) is the wire format of StubServer's im/* paths.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
	/**
	 * The real client's Type also has LOCATION and FILE.
	 */
	public enum Type { TXT, IMAGE, VOICE, VIDEO, CMD }

	public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

	public enum Direct { SEND, RECEIVE }

	public enum ChatType { Chat }

	public boolean isAcked;
	public Status status = Status.CREATE;
	public Direct direct = Direct.SEND;
	final Type type;
	final Map<String, Object> attrs = new HashMap<String, Object>();
	String msgId, from, to;
	long msgTime;
	MessageBody body;
	boolean unread;

	EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type);
		m.msgId = UUID.randomUUID().toString();
		m.from = EMChatManager.getInstance().me;
		m.msgTime = System.currentTimeMillis();
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setAttribute(String key, String value) {
		attrs.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object v = attrs.get(key);
		if (v == null)
			throw new EaseMobException("attribute " + key + " not found");
		return v.toString();
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object v = attrs.get(key);
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return Integer.parseInt(String.valueOf(v));
		} catch (NumberFormatException e) {
			throw new EaseMobException("attribute " + key + " is not an int");
		}
	}

	public String getFrom() {
		return from;
	}

	public ChatType getChatType() {
		// Always Chat in this stub, while the real message also reports group chats.
		return ChatType.Chat;
	}

	public Type getType() {
		return type;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	String peer() {
		return direct == Direct.SEND ? to : from;
	}

	/** The wire form; local adds sender, direction, status and the local file path. */
	JSONObject toJson(boolean local) {
		Map<String, Object> o = new LinkedHashMap<String, Object>(), b = new LinkedHashMap<String, Object>();
		o.put("msg_id", msgId);
		o.put("to", to);
		o.put("type", type.name());
		o.put("time", msgTime);
		if (body instanceof TextMessageBody)
			b.put("text", ((TextMessageBody) body).getMessage());
		if (body instanceof FileMessageBody) {
			FileMessageBody f = (FileMessageBody) body;
			b.put("url", f.remoteUrl);
			if (f.localUrl != null)
				b.put("name", f.localUrl.substring(f.localUrl.lastIndexOf('/') + 1));
			if (local)
				b.put("local", f.localUrl);
		}
		if (body instanceof VoiceMessageBody)
			b.put("length", ((VoiceMessageBody) body).length);
		o.put("body", b);
		o.put("attrs", attrs);
		if (local) {
			o.put("from", from);
			o.put("direct", direct.name());
			o.put("status", status.name());
			o.put("acked", isAcked);
		}
		return new JSONObject(o);
	}

	static EMMessage fromJson(JSONObject o) {
		EMMessage m = new EMMessage(Type.valueOf(o.optString("type", "TXT")));
		m.msgId = str(o, "msg_id");
		m.from = str(o, "from");
		m.to = str(o, "to");
		m.msgTime = o.optLong("time");
		JSONObject b = o.optJSONObject("body"), a = o.optJSONObject("attrs");
		if (b == null)
			b = new JSONObject();
		if (m.type == Type.TXT && b.has("text"))
			m.body = new TextMessageBody(b.optString("text"));
		FileMessageBody f = m.type == Type.VOICE ? new VoiceMessageBody(null, b.optInt("length"))
				: m.type == Type.IMAGE ? new ImageMessageBody(null) : null;
		if (f != null) {
			f.remoteUrl = str(b, "url");
			f.localUrl = str(b, "local");
			m.body = f;
		}
		for (Iterator<String> i = a == null ? null : a.keys(); i != null && i.hasNext();) {
			String k = i.next();
			if (!a.isNull(k))
				m.attrs.put(k, a.opt(k));
		}
		if (o.has("direct")) {
			m.direct = Direct.valueOf(o.optString("direct"));
			m.status = Status.valueOf(o.optString("status"));
			m.isAcked = o.optBoolean("acked");
		}
		return m;
	}

	static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson(true).toString());
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			return fromJson(json(source.readString()));
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
