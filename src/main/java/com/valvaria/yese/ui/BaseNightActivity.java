/*
 * Base screen whose onCreate runs initData, initViews and initWidgetActions in that order, so
 * views are built only after the helpers and loading dialog exist. Network results come back
 * through dataServiceHelper.postExecute, which reads an Integer mode from the first parameter and
 * hands the result to updateView. IM command broadcasts become new-friend screens or
 * DeleteFriendEvent posts. A disconnect whose message contains "conflict" logs the user out, opens
 * the login screen and posts a FinishEvent so the other screens registered on EventBus close as
 * well.
 */
package com.valvaria.yese.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.valvaria.yese.BaseApplication;
import com.valvaria.yese.R;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.ui.event.DeleteFriendEvent;
import com.valvaria.yese.ui.event.FinishEvent;
import com.valvaria.yese.ui.event.IEvent;
import com.valvaria.yese.ui.util.NewFriendUtil;
import com.valvaria.yese.ui.util.SystemVocieShakeUtil;
import com.valvaria.yese.ui.widget.LoadingDialog;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import de.greenrobot.event.EventBus;

import netlib.helper.DataServiceHelper;
import netlib.net.DataAsyncTaskPool;
import netlib.net.DataJsonAsyncTask;

/**
 * Base screen that registers the command-message receiver, EventBus and an IM connection listener
 * in initData and releases them in onDestroy. Subclasses overriding initData must call super first.
 */
public abstract class BaseNightActivity extends BaseFragmentActivity {
	protected DataServiceHelper dataServiceHelper;
	protected DataJsonAsyncTask asyncTask;
	protected DataAsyncTaskPool dataPool;
	protected LoadingDialog loadingDialog;
	protected ReceiceImReceiver receiceImReceiver = new ReceiceImReceiver();
	private MyConnectionListener connectionListener = new MyConnectionListener();
	
	/**
	 * Built with the IM SDK's new-message broadcast action when the instance is created; initData
	 * later raises its priority to 3.
	 */
	IntentFilter receiceFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
		initWidgetActions();
	}

	protected void initData() {
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		// Priority 3 lets this receiver get the ordered command broadcast ahead of lower-priority
		// receivers, and because cmdMessageReceiver calls abortBroadcast, those receivers never
		// see it.
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
		receiceFilter.setPriority(3);
		EMChat.getInstance().setAppInited();
		// Registration makes onEvent receive posted events; the matching unregister happens in
		// onDestroy.
		EventBus.getDefault().register(this);
		dataPool = new DataAsyncTaskPool();
		dataServiceHelper = new DataServiceHelper() {
			@Override
			public void preExecute() {
			}
			@Override
			public Object doInBackground(Object... params) {
				return null;
			}

			@Override
			public void postExecute(String TAG, Object result, Object... params) {
				// Callers must pass an Integer mode as the first task parameter, e.g. getSet
				// passes GET_SET (2); an empty params array or a non-Integer value throws here.
				int mode = (Integer) params[0];
				updateView(result, mode);
			}
		};
		// The dialog is created here so that showLoadDialog and hideLoadDialog have something to
		// act on by the time initViews runs.
		initDialog();
		// Each activity instance adds its own listener, removed in onDestroy, so a conflict can be
		// reported once per open screen.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	protected void initDialog() {
		// The null check keeps a single dialog per activity even if initDialog is called again.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this,R.style.my_dialog);
			loadingDialog.setCancelable(true);
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (loadingDialog != null) {
							loadingDialog.cancel();
						}
					}
					// Returning true consumes every key, so Back cancels the dialog here instead
					// of reaching the activity, and all other keys are ignored while the dialog
					// shows.
					return true;
				}
			});
			loadingDialog.setCanceledOnTouchOutside(false);
		}
	}

	protected void showLoadDialog() {
		// 显示耗时对话框
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void hideLoadDialog() {
		// 隐藏耗时对话框
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Subclasses override this to handle results by mode; the base version only hides the loading
	 * dialog, so an override that skips super has to hide it itself.
	 */
	protected void updateView(Object object, int mode) {
		hideLoadDialog();
	}

	@Override
	protected void onDestroy() {
		// This undoes what initData set up, so initData must have run: unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		unregisterReceiver(cmdMessageReceiver);
		
		if (asyncTask != null) {
			// Only the task last stored in asyncTask is cancelled; earlier tasks that were
			// overwritten keep running.
			asyncTask.cancel(true);
		}
		EventBus.getDefault().unregister(this);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		hideLoadDialog();
		super.onDestroy();
	}

	/**
	 * Reused across conflict reports and reset to null when OK is pressed.
	 */
	private AlertDialog.Builder conflictBuilder;

	private class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnected() {
			
		}

		@Override
		public void onDisConnected(String errorString) {
			// Disconnects with a null message, or a message without "conflict", are ignored.
			if(errorString != null && errorString.contains("conflict")){

				showConflictDialog();
			}
		}

		@Override
		public void onReConnected() {
			
		}

		@Override
		public void onReConnecting() {
			
		}

		@Override
		public void onConnecting(String progress) {
			
		}

	}

	private void showConflictDialog() {
		// 清除用户信息
		BaseApplication.getInstance().logout();
		// Logout has already happened above, so a screen that is finishing still logs the user out
		// but shows no dialog.
		if(!this.isFinishing()){
			try {
				if(conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								conflictBuilder = null;
								
								// This screen finishes first, then login opens with isLoginAgain
								// set to the string "true". The IM login flag is cleared, and the
								// FinishEvent closes the remaining registered screens.
								finish();
								Intent intent = new Intent(BaseNightActivity.this,LoginAndRegistActivity.class);
								intent.putExtra("isLoginAgain", "true");
								startActivity(intent);
								IMSharedPreferences.saveIsLoginIM(BaseNightActivity.this, false);
								
								EventBus.getDefault().post(new FinishEvent());
								
							}
						});
				// Back cannot dismiss the dialog, so the user has to press OK, and that runs the
				// logout navigation.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
			} catch (Exception e) {
				// If building or showing the dialog fails, the error is only logged; the logout
				// has already been done.
				Log.e("###", "---------color conflictBuilder error" + e.getMessage());

			}

		}

	}
	
	/**
	 * Handles a new-message broadcast by looking the message up by its msgid, then acts on the
	 * message's act_type attribute the same way cmdMessageReceiver does.
	 */
	protected class ReceiceImReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			SystemVocieShakeUtil.startVoiceOrShake(context);
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			
			try {
				String act_type = message.getStringAttribute("act_type");
				// "become_friend" opens the new-friend flow. "cutoff" posts a DeleteFriendEvent
				// carrying the sender's from_name, which stays empty if that attribute is missing.
				// Any other type only plays the sound or vibration.
				if(act_type != null && act_type.equals("become_friend")){
					NewFriendUtil.startNewFriend(BaseNightActivity.this, message);
				}else if(act_type != null && act_type.equals("cutoff")){
					String name = "";
					try {
						name = message.getStringAttribute("from_name");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					
					DeleteFriendEvent event = new DeleteFriendEvent();
					event.setUsername(name);
					EventBus.getDefault().post(event);
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	private android.content.BroadcastReceiver cmdMessageReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the ordered broadcast here, so lower-priority receivers of the command action
			// do not get it.
			abortBroadcast();
			SystemVocieShakeUtil.startVoiceOrShake(context);
			String msgid = intent.getStringExtra("msgid");
			// Unlike ReceiceImReceiver, this takes the message from the intent's parcelable extra
			// rather than looking it up by msgid.
			EMMessage message = intent.getParcelableExtra("message");
			
			try {
				String act_type = message.getStringAttribute("act_type");
				if(act_type != null && act_type.equals("become_friend")){
					
					NewFriendUtil.startNewFriend(BaseNightActivity.this, message);
					
				}else if(act_type != null && act_type.equals("cutoff")){
					String name = "";
					try {
						name = message.getStringAttribute("from_name");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					
					DeleteFriendEvent event = new DeleteFriendEvent();
					event.setUsername(name);
					EventBus.getDefault().post(event);
				}
			} catch (EaseMobException e) {
				// A message without act_type lands here after the sound or vibration has already
				// played, and neither branch runs.
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * A FinishEvent closes this screen; every event is handed to the superclass handler first.
	 */
	public void onEvent(IEvent event) {
		super.onEvent(event);
		if (event instanceof FinishEvent) {
			finish();
		}
	}

}
