/*
 * Background Android service that runs the like pipeline. onCreate registers on EventBus and
 * builds a LikeManager from the persistent store, the admirer cache, the network handler and a
 * JumperTool. Each LikeEvent is then stamped with the user's choice and stored through the
 * manager. onDestroy unregisters and shuts the manager down.
 */
package com.valvaria.yese.ui.util.loveframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvaria.yese.model.FriendInfoModel;

import de.greenrobot.event.EventBus;

public class LikeFlowService extends Service {

	public static final String TAG = LikeFlowService.class.getSimpleName();
	private LikeManager<FriendInfoModel> manager;

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);

		manager = new LikeManager<FriendInfoModel>(this,
				new JumperTool<FriendInfoModel>(this),
				LikePersistentService.getInstance(this),
				AdmirerManager.getInstance(this),
				new LikeNetworkHandler(this));
		L.l(this, "LikeFlowService start running...");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 接收喜欢/不喜欢事件并存储
	 * 
	 * @param event
	 */
	public void onEventBackgroundThread(LikeEvent event) {
		FriendInfoModel friend = event.t;
		L.l(this, "service receive friend data: " + friend + ", id = "
				+ friend.getId() + ", isLike = " + event.isLike
				+ ", curThread : " + Thread.currentThread().toString());
		// "0" marks a like and "1" a dislike. AdmirerManager.addAdmirer reads this field, so it
		// must be set before the friend is stored.
		friend.setI_faved(event.isLike ? "0" : "1");
		// 存储数据
		manager.storeData(friend);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		manager.shutDownManager();
		L.l(this, "LikeFlowService stop running...");
	}
}
