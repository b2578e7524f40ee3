/*
 * Moves like items one at a time from the store through the checks. storeData queues an item. A
 * DBChangeEvent with true makes startWork take the next item, run the local check, pass its result
 * to the jumper and start the network check. The network callback either confirms against the
 * cache and removes the item, or moves the item to the end of the store on failure.
 */
package com.valvaria.yese.ui.util.loveframework;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class LikeManager<T> {
	/**
	 * The lock is static, so every LikeManager shares it, and storeData and startWork never
	 * overlap.
	 */
	private static final Byte[] lock = new Byte[1];
	private DataStoreable<T> dataStore;
	private LocalCheckable<T> localCheck;
	private NetworkCheckable<T> networkCheck;

	private JumperTool<T> jumper;

	public LikeManager(Context context, JumperTool<T> jumper,
			DataStoreable<T> dataStore, LocalCheckable<T> localCheck,
			NetworkCheckable<T> networkCheck) {
		this.jumper = jumper;
		this.dataStore = dataStore;
		this.localCheck = localCheck;
		this.networkCheck = networkCheck;

		EventBus.getDefault().register(this);
	}

	public void storeData(T t) {
		synchronized (lock) {
			dataStore.storeData(t);
		}
	}

	/**
	 * 数据库有更多数据时开始处理
	 * 
	 * @param event
	 */
	public void onEventBackgroundThread(DBChangeEvent event) {
		L.l("Receive DBChangeEvent : more data ? " + event.t);
		if (event.t) {
			startWork();
		}
	}

	private void startWork() {
		synchronized (lock) {
			L.l("READYING...100 ms later start to work..., curThread : "
					+ Thread.currentThread().toString());
			// Each true event processes at most one item; a null from the store ends the call.
			final T data = dataStore.getNextData();
			if (data != null) {
				try {
					// The sleep holds the lock, so storeData calls wait for it.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 本地和网络检查
				ResultType localResult = localCheck.localCheck(data);
				L.l("local check result : " + localResult);
				jumper.checkAndJump(localResult, data);
				// The local result selects whether a like or an unlike request is sent.
				networkCheck.networkCheck(localResult, data,
						new OnNetworkCheckResultListener() {
							@Override
							public void onCheckResult(
									ResultType result) {
								switch (result) {
								case LIKE_EACHOTHER:
								case SIGLE_LIKE:
								case UNLIKE:
									// All three server outcomes re-check the cache with the
									// model's is_faved (a like's answer has set it), then drop
									// the item from the store.
									ResultType finalResult = localCheck
											.confirmAdmirerId(data);
									L.l("network check result : "
											+ finalResult);
									// 跳转判断
									jumper.checkAndJump(finalResult, data);
									dataStore.removeNextData(data);
									break;
								case NETWORK_CHECK_FAIL:
									// 网络操作错误，放到最后等待下次处理
									dataStore.putDataToLast(data);
									break;
								// Any other result leaves the item where it is.
								default:
									break;
								}
							}
						});
			}
		}
	}

	public void shutDownManager() {
		networkCheck.stopNetworkCheck();
		localCheck.stopLocalCheck();
		dataStore.shutDown();

		EventBus.getDefault().unregister(this);
	}
}
