/*
 * Sends the server request that matches a local like result and turns the reply into a ResultType
 * for LikeManager. networkCheck stores the listener and the current friend. excuteTask then sends
 * a like request for LIKE_EACHOTHER or SIGLE_LIKE, and an unlike request for UNLIKE. Replies
 * arrive in the DataServiceHelper's postExecute, which routes them by request code to updateView.
 * The friend, listener and task each sit in a single field, so each new check replaces the
 * previous one.
 */
package com.valvaria.yese.ui.util.loveframework;

import android.content.Context;
import android.util.Log;

import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.LikePhotoModel;
import com.valvaria.yese.model.SendCodeModel;
import com.valvaria.yese.net.LikePhotoHelper;
import com.valvaria.yese.net.UnLikePhotoHelper;

import netlib.helper.DataServiceHelper;
import netlib.model.ErrorModel;
import netlib.net.DataAsyncTaskPool;
import netlib.net.DataJsonAsyncTask;

/**
 * 发起喜欢/不喜欢的网络请求，并处理结果回调和异常
 * 
 */
public class LikeNetworkHandler implements
		NetworkCheckable<FriendInfoModel> {
	public static final String TAG = LikeNetworkHandler.class.getSimpleName();
	/** 请求喜欢接口标示 */
	private static final int CODE_LICK_NET = 10002;
	/** 请求不喜欢接口标示 */
	private static final int CODE_UNLIKE_NET = 10003;

	// 当前网络操作对应的数据
	private FriendInfoModel curExcuteModel;
	private OnNetworkCheckResultListener networkResultListener;

	private LikePhotoHelper likeHepler;
	private UnLikePhotoHelper unLikeHelper;

	private DataAsyncTaskPool dataPool;
	private DataJsonAsyncTask asyncTask;

	private DataServiceHelper dataServiceHelper;

	public LikeNetworkHandler(Context context) {
		likeHepler = new LikePhotoHelper(context);
		unLikeHelper = new UnLikePhotoHelper(context);

		dataPool = new DataAsyncTaskPool();

		dataServiceHelper = new DataServiceHelper() {

			@Override
			public void preExecute() {

			}

			@Override
			public void postExecute(String tag, Object result, Object... data) {
				// data[0] is read as the request code, CODE_LICK_NET or CODE_UNLIKE_NET, that was
				// given to dataPool.execute.
				int code = (Integer) data[0];
				updateView(result, code);
			}

			@Override
			public Object doInBackground(Object... arg0) {
				return null;
			}
		};
	}

	/**
	 * 根据检查结果执行对应的网络任务
	 * 
	 * @param result
	 *            表示需要对应做什么样的操作
	 * @param friendData
	 *            对应操作friendData对象
	 */
	public void excuteTask(ResultType result, FriendInfoModel friendData) {
		this.curExcuteModel = friendData;
		switch (result) {
		case LIKE_EACHOTHER:
		case SIGLE_LIKE:
			getLikeNet(curExcuteModel.getId());
			break;
		case UNLIKE:
			getUnLickNet(curExcuteModel.getId());
			break;
		// Any other local result sends nothing, so the listener is never called for that item.
		default:
			break;
		}
	}

	private void getLikeNet(String uid) {
		likeHepler.setParams(uid);
		// Each new task replaces asyncTask, so stopNetwork can cancel only the latest request.
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, likeHepler);
		dataPool.execute(asyncTask, CODE_LICK_NET);
	}

	private void getUnLickNet(String uid) {
		unLikeHelper.setParams(uid);
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, unLikeHelper);
		dataPool.execute(asyncTask, CODE_UNLIKE_NET);
	}

	/**
	 * 服务器返回一些当前操作不成功的信息
	 * 
	 * @param msg
	 */
	private void errorLog(String msg) {
		Log.e(TAG, "--------------------------------");
		Log.e(TAG, "ERROR : nickname = " + curExcuteModel.getNick() + ",id = "
				+ curExcuteModel.getId());
		Log.e(TAG, "ERROR : " + msg);
		Log.e(TAG, "--------------------------------");
	}

	/**
	 * 处理网络返回结果并回调检查结果
	 * 
	 * @param object
	 *            网络返回的结果对象
	 * @param mode
	 *            用于识别类型标签
	 */
	protected void updateView(Object object, int mode) {
		// A null reply or an ErrorModel reports NETWORK_CHECK_FAIL, which makes LikeManager move
		// the item to the end of the store.
		if (object == null || object instanceof ErrorModel) {
			errorLog(object == null ? null : ((ErrorModel) object).getMsg());
			if (networkResultListener != null) {
				networkResultListener.onCheckResult(ResultType.NETWORK_CHECK_FAIL);
			}
		} else {
			// A mode that matches neither code falls through without calling the listener.
			switch (mode) {
			case CODE_LICK_NET:
				LikePhotoModel lpModel = (LikePhotoModel) object;
				// 开始关注人
				if (lpModel.getCode() == 0) {
					Log.d(TAG, "成功喜欢。");
					// A reply with code 0 is a success: is_faved "0" gives LIKE_EACHOTHER, and any
					// other value gives SIGLE_LIKE. confirmAdmirerId then reads the same value, so
					// a cached record with beFaved false also becomes LIKE_EACHOTHER there.
					boolean beFaved = "0".equals(lpModel
							.getRes().getIs_faved());
					// The model takes the server's is_faved, which the confirming cache check reads.
					curExcuteModel.setIs_faved(lpModel.getRes().getIs_faved());
					if (networkResultListener != null) {
						networkResultListener.onCheckResult(beFaved ? ResultType.LIKE_EACHOTHER
								: ResultType.SIGLE_LIKE);
					}
				} else {
					// A non-zero code is logged with the server's message and reported as
					// NETWORK_CHECK_FAIL.
					errorLog(lpModel.getMsg());
					if (networkResultListener != null) {
						networkResultListener.onCheckResult(ResultType.NETWORK_CHECK_FAIL);
					}
				}
				break;
			case CODE_UNLIKE_NET:
				// 拆除关注。
				SendCodeModel scModel = (SendCodeModel) object;
				if (scModel.getCode() == 0) {
					Log.d(TAG, "成功不喜欢。");
					if (networkResultListener != null) {
						networkResultListener.onCheckResult(ResultType.UNLIKE);
					}
				} else {
					errorLog(scModel.getMsg());
					if (networkResultListener != null) {
						networkResultListener.onCheckResult(ResultType.NETWORK_CHECK_FAIL);
					}
				}
				break;
			}
		}
	}

	/**
	 * 取消最近一次的网络任务
	 */
	public void stopNetwork() {
		// A null asyncTask means no request was started, and the call does nothing.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
	}

	@Override
	public void networkCheck(ResultType localResult, FriendInfoModel t,
			OnNetworkCheckResultListener networkResultListener) {
		this.networkResultListener = networkResultListener;
		excuteTask(localResult, t);
	}

	@Override
	public void stopNetworkCheck() {
		stopNetwork();
	}
}
