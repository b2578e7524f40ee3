/*
 * Keeps like and unlike operations on FriendInfoModel items, in order, in a database opened with
 * the logged-in user's id, so a consumer can process them one at a time. The consumer reads the
 * head with getNextData, then calls removeNextData when it succeeds or putDataToLast when it
 * fails. The pullEnabled flag limits EventBus DBChangeEvent posts to one until the head entry is
 * removed or requeued. A single shared instance is built by getInstance, and shutDown clears it so
 * the next call builds a new one.
 */
package com.valvaria.yese.ui.util.loveframework;

import android.content.Context;

import com.valvaria.yese.db.LikeDBUtil;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.shared.LoginSharedpreferences;

import de.greenrobot.event.EventBus;

/**
 * 将喜欢/取消喜欢的操作按顺序保存在数据库中，依次取出交给网络处理；
 * 处理成功后删除第一条，失败则放回末尾，并通过EventBus通知外部重新拉取。
 */
public class LikePersistentService implements DataStoreable<FriendInfoModel> {

	private static final String TAG = LikePersistentService.class.getSimpleName();
	
	private LikeDBUtil dbUtil;
	private Context context;
	
	/** 发出通知后暂时禁用发送，等到数据被删除或放回末尾时再重新开启 */
	private boolean pullEnabled = true;
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile LikePersistentService instance;
	
	private LikePersistentService(Context context) {
		this.context = context;
		// The user id is read only here, so another user's queue is used only after shutDown and a
		// new getInstance.
		dbUtil = LikeDBUtil.newInstance(context, LoginSharedpreferences.getUserId(context));
	}
	
	/**
	 * Once the instance exists, the context passed to later calls is ignored.
	 */
	public static LikePersistentService getInstance(Context context) {
		if (instance == null) {
			synchronized (LikePersistentService.class) {
				if (instance == null) {
					instance = new LikePersistentService(context);
				}
			}
		}
		return instance;
	}
	
	private void sendNotify(FriendInfoModel t) {
		// data has changed
		L.l(context, "send notify : " + t + ", id = " + t.getId());
		// The second argument is true when getI_faved() equals "0".
		EventBus.getDefault().post(new DBChangeEvent(true, "0".equals(t.getI_faved())));
		pullEnabled = false;
	}
	
	@Override
	public void storeData(FriendInfoModel t) {
		dbUtil.saveModel(t.getId(), t.getIs_faved(), t.getI_faved());
		L.l(context, "store data : " + t + ", id = " + t.getId() + ", total count : " + dbUtil.getCount());
		// Only the first store after the flag was re-enabled posts an event; three stores in a row
		// yield one event.
		if (pullEnabled) {
			sendNotify(t);
		}
	}
	
	@Override
	public void removeNextData(FriendInfoModel t) {
		dbUtil.removeModel(t.getId());
		L.l(context, "remove data : " + t + ", id = " + t.getId());
		// The flag is reset before the count check, so if the queue is now empty the next
		// storeData can notify again.
		pullEnabled = true;
		
		// 如果还有数据，则立刻通知拉取一次
		if (dbUtil.getCount() > 0) {
			sendNotify(t);
		}
	}

	@Override
	public FriendInfoModel getNextData() {
		// Returns null when the queue is empty, so callers must check.
		FriendInfoModel t = dbUtil.getFirstModel();
		if (t == null) {
			L.l(context, "BAD ERROR : t == null");
			
		} 
		else {
			L.l(context, "getNextData : " + t + ", id = " + t.getId());
		}
		return t;
	}

	@Override
	public void putDataToLast(FriendInfoModel t) {
		dbUtil.revertDataToLast(t.getId(), t.getIs_faved(), t.getI_faved());
		L.l(context, "NETWORK FAILED ----> putDataToLast : " + t + ", id = " + t.getId());
		pullEnabled = true;
		// Notifies every time, because the failed entry is still pending at the tail.
		sendNotify(t);
	}
	
	@Override
	public void shutDown() {
		dbUtil.shutDown();
		instance = null;
	}
}
