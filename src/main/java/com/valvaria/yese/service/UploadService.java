/*
 * Uploads images queued by path in PreferenceManger, one at a time. Each path is resized into a
 * cache file, an upload token and file key are fetched through the network task pool, and the file
 * is put to storage under that key. After a success the path leaves the queue, head-image types
 * update the saved avatar and post events, and checkUpload runs again for the next path. A failed
 * token request or upload reruns checkUpload after RETRY_DELAY. The uploadtype field is set on
 * each start and decides the token path and which events follow, for whatever upload is running.
 */
package com.valvaria.yese.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.valvaria.yese.model.QiNiuTokenModel;
import com.valvaria.yese.net.QiNiuTokenJsonHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.ui.SettingSignatrueDialogActivity;
import com.valvaria.yese.ui.constant.BroadcastConstant;
import com.valvaria.yese.ui.event.IEvent;
import com.valvaria.yese.ui.event.MeUploadFinishEvent;
import com.valvaria.yese.ui.event.UploadFinishEvent;
import com.valvaria.yese.ui.util.UiUtil;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

import netlib.helper.DataServiceHelper;
import netlib.model.ErrorModel;
import netlib.net.DataAsyncTaskPool;
import netlib.net.DataJsonAsyncTask;
import netlib.util.CommonUtils;

public class UploadService extends Service {

	protected DataJsonAsyncTask asyncTask;
	protected DataAsyncTaskPool dataPool;
	protected DataServiceHelper dataServiceHelper;
	private String upload;
	/**
	 * Shared authorizer: uploadPreFinish sets the token on it and startUpload passes it to
	 * putFile, so the token must be set before each upload.
	 */
	private Authorizer auth = new Authorizer();
	private QiNiuTokenJsonHelper qiniuToken;
	/**
	 * URI of the resized copy, not of the queued path; startUpload sends this file.
	 */
	private Uri selectedImage;
	private String uploadtype;
	private static final long RETRY_DELAY = 10 * 1000;
	private Handler handler = new Handler();
	/**
	 * Retries by starting again from the queue, so the same head path gets a fresh resized copy
	 * and a fresh token.
	 */
	private Runnable retry = new Runnable() {
		@Override
		public void run() {
			checkUpload();
		}
	};

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A later start overwrites this while an upload is in flight, so that upload's success
		// handling follows the newer type. The extra must be present, because checkUpload calls
		// equals on it in both branches.
		uploadtype = intent.getStringExtra("uploadtype");
		checkUpload();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void checkUpload() {
		// Null when the queue is empty, which notEmpty treats as empty.
		this.upload = PreferenceManger.getInstance().getUploadPath();
		if (CommonUtils.notEmpty(upload)) {
			// Named by the current time in milliseconds, so each attempt writes a new cache file.
			String newfilename = getExternalCacheDir().getAbsolutePath() 
					+ "/"
					+ System.currentTimeMillis();

			// Writes the resized copy to newfilename within the 720 by 1280 bounds passed here;
			// the queued file is only read.
			UiUtil.resivePicToLimits(upload, newfilename, 720, 1280);
			selectedImage = Uri.fromFile(new File(newfilename));

			qiniuToken = new QiNiuTokenJsonHelper(this);
			if (uploadtype.equals("ablum"))
				qiniuToken.setPath("ab");
			else
				qiniuToken.setPath("at");

			asyncTask = new DataJsonAsyncTask("uploadservice",
					dataServiceHelper, qiniuToken);
			// The result comes back through dataServiceHelper.postExecute, which hands it to
			// uploadPreFinish.
			dataPool.execute(asyncTask, 1);
		} else if(uploadtype.equals("ablum")){
			EventBus.getDefault().post(new UploadFinishEvent());
		}

	}

	private void startUpload(final String uploadName) {
		Context context = getApplicationContext();
		IO.putFile(context, auth, uploadName, selectedImage, null,
				new CallBack() {
					@Override
					public void onProcess(long current, long total) {
					}

					@Override
					public void onSuccess(UploadCallRet ret) {
						Log.d("upload", upload + " succ~");
						// Removed only on success, so after a failure the path stays last in the
						// queue and the retry picks it up again.
						PreferenceManger.getInstance().removeUploadPath(upload);
						
						if(uploadtype.equals("head")||uploadtype.equals("headme")){
							// The avatar is saved as the template prefix followed by the upload
							// key, e.g. prefix "p/" and key "k1" give "p/k1".
							LoginSharedpreferences.saveAvatar(UploadService.this, LoginSharedpreferences
									.getQiNiuTmplUrl(UploadService.this) + uploadName);
							EventBus.getDefault().post(new MeUploadFinishEvent());
						}
						
						if(uploadtype.equals("headme")){
							if(SettingSignatrueDialogActivity.hasAvatar)
								MobclickAgent.onEvent(UploadService.this, "setting_upload_avatar_succ_modify");
							else
								MobclickAgent.onEvent(UploadService.this, "setting_upload_avatar_succ_new");
							
							Intent avatarIntent = new Intent(BroadcastConstant.HOME_CHANGE_AVATAR_FILTER);
					        sendBroadcast(avatarIntent);
						}
						// Goes on with the next queued path; once the queue is empty the chain
						// ends.
						checkUpload();
					}

					@Override
					public void onFailure(CallRet ret) {
						// The path is still queued, so this tries it again RETRY_DELAY later.
						handler.postDelayed(retry, RETRY_DELAY);
					}
				});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		dataPool = new DataAsyncTaskPool();
		dataServiceHelper = new DataServiceHelper() {

			@Override
			public void preExecute() {
			}

			@Override
			public void postExecute(String TAG, Object result, Object... params) {
				// params[0] must be an Integer; the unboxing cast throws otherwise.
				int mode = (Integer) params[0];
				uploadPreFinish(result, mode);
			}

			@Override
			public Object doInBackground(Object... params) {
				return null;
			}
		};
	}

	protected void uploadPreFinish(Object result, int mode) {
		if (result == null || result instanceof ErrorModel) {
			// The path is still queued, so this requests a new token for the same path,
			// RETRY_DELAY later.
			handler.postDelayed(retry, RETRY_DELAY);
		} else {
			QiNiuTokenModel response = (QiNiuTokenModel) result;
			// The server chooses the key the file is stored under; for head uploads it also
			// becomes the avatar name.
			final String uploadName = response.getRes().getFile_key();
			String uptoken = response.getRes().getUptoken();
			auth.setUploadToken(uptoken);
			Log.d("upload", "got uploadName and uptoken... , start uploading");
			startUpload(uploadName);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(retry);
		// The token request and a pending retry are cancelled here; an upload already sent runs on.
		if (asyncTask != null) {
			asyncTask.cancel(true);}
	}

	/**
	 * Receives nothing itself; it gives the EventBus registration a subscriber method.
	 */
	public void onEvent(IEvent event) {

	}

}
