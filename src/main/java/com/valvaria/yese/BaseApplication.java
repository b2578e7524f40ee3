/*
 * Application subclass that, at process start, sets up the image loader, configures the IM chat
 * SDK with notification settings and callbacks, starts location updates and records the screen
 * size. The static fields instance, self and applicationContext expose the running application to
 * other classes once onCreate has run. When a notification is clicked, the message's act_type
 * attribute decides which screen opens, and the notify-text callbacks pick the shown text from the
 * same attribute. The contact map is loaded lazily from the local database, and logout clears it
 * together with the stored login and IM data.
 */
package com.valvaria.yese;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.valvaria.yese.db.DbOpenHelper;
import com.valvaria.yese.db.UserDao;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.User;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.NewFriendActivity;
import com.valvaria.yese.ui.NotePlaneShowActivity;
import com.valvaria.yese.ui.NotePlaneShow_AnswerActivity;
import com.valvaria.yese.ui.util.LocationManager;
import com.valvaria.yese.ui.util.NotificationPreferenceUtils;
import com.valvaria.yese.ui.widget.timepicker.BaseATimeApplication;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import netlib.util.LibIOUtil;

/**
 * Silences lint warnings about newer-API calls for the whole class.
 */
@SuppressLint("NewApi")
public class BaseApplication extends BaseATimeApplication {
	
	/**
	 * Null until onCreate assigns it, so getInstance returns null if called before the application
	 * is created.
	 */
	private static BaseApplication instance;
	public static BaseApplication self =null;
	public static Context applicationContext;
	private Handler mHandler;
	/**
	 * Built with no looper argument, so it binds to the looper of the thread creating the
	 * application, which is the main thread.
	 */
	public Handler handlerCommon = new Handler();

	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Shared pool of five worker threads; the cast holds because Executors.newFixedThreadPool
	 * returns a ThreadPoolExecutor.
	 */
	public static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);

	//im
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
        initConfig();
		// Must come before initIM, which passes applicationContext to EMChat.init and to the
		// notification settings reads.
		applicationContext = this;
		initIM(this);
		instance = this;
		self=this;
		// Started here and stopped in onTerminate.
		LocationManager.getInstance(this).startLocate();

		// The screen size is read only here, so the two fields keep the size and orientation seen
		// at startup.
		Display display = ((WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		mScreenWidth = size.x;
		mScreenHeight = size.y;
		
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * 获取全局Handler用于更新Ui
	 */
	public Handler getHandler() {
		// Created on the first call and reused afterwards.
		if (mHandler == null) {
			// 通过与mainLooper绑定的handler来执行子线程发过来的更新ui的操作
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}
	
	public void initConfig() {
		initImageLoader(this);
	}

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeigth() {
        return mScreenHeight;
    }
	
	public void initImageLoader(Context context) {
		// Images go to a disk cache in the directory from LibIOUtil.getImagePath, with MD5-hashed
		// file names, five loader threads and LIFO order, so the newest requests load first;
		// memory keeps only one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory().diskCache(new UnlimitedDiscCache(new File(LibIOUtil.getImagePath(context))))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).threadPoolSize(5).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Must run before any image is displayed through ImageLoader.
		ImageLoader.getInstance().init(config);
	}

	public void initIM(Context cxt) {
		// Boolean.parseBoolean gives true only for the text true in any case; any other resource
		// value turns debug mode off.
		EMChat.getInstance().setDebugMode(Boolean.parseBoolean(getString(R.string.debug)));
		EMChat.getInstance().init(applicationContext);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();

		// Incoming friend invitations are not accepted automatically.
		options.setAcceptInvitationAlways(false);
		// The notification, sound, vibrate and speaker flags are read from stored settings once,
		// here at startup.
		options.setNotificationEnable(NotificationPreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(NotificationPreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(NotificationPreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(NotificationPreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());
		
		options.setOnNotificationClickListener(new OnNotificationClickListener() {
			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent;
                EMMessage.ChatType chatType = message.getChatType();
				try {
					// Any attribute read in this try block that fails, including the per-branch
					// reads below, jumps to the catch, which replaces the intent with one for the
					// chat screen.
					String act_type = message.getStringAttribute("act_type");
					// 未知类型不跳转
					intent = null;
					// 交朋友
					if (act_type != null && act_type.equals("become_friend")) {
						// Only this branch and the chat fallback add NEW_TASK and SINGLE_TOP; the
						// other branches return intents without flags.
						intent = new Intent(applicationContext, NewFriendActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						FriendInfoModel friendmodel = new FriendInfoModel();
						friendmodel.setAvatar(message.getStringAttribute("a"));
						// Concatenating with an empty string makes a String; a null value would
						// become the text null.
						friendmodel.setId(message.getStringAttribute("i") + "");
						// Int attributes become text, so a distance of 350 is stored as "350".
						friendmodel.setDistance(message.getIntAttribute("d") + "");
						friendmodel.setTime(message.getIntAttribute("t") + "");
						friendmodel.setNick(message.getStringAttribute("n"));
						// A char plus a String concatenates, so this sets "1", not a numeric sum.
						friendmodel.setNew_friend('1' + "");
						friendmodel.setIm_user(message.getFrom());

						intent.putExtra("toChatUsername", message.getFrom());
						intent.putExtra("model", friendmodel);
					} else if (message.getStringAttribute("act_type") != null && message.getStringAttribute("act_type").equals("plane")) {
						// 纸飞机---》发纸飞机所产生的消息
						intent = new Intent(applicationContext, NotePlaneShow_AnswerActivity.class);
						// Passes re_plane as act_type, the value the re_plane branch below and the
						// notify text handle for replies.
						intent.putExtra("act_type", "re_plane");
						intent.putExtra("plane_id", message.getStringAttribute("plane_id"));
						intent.putExtra("toChatUsername", message.getFrom());
						intent.putExtra("other_user_id", message.getStringAttribute("id"));
					} else if (message.getStringAttribute("act_type") != null && message.getStringAttribute("act_type").equals("re_plane")) {
						// 纸飞机---》回复纸飞机所产生的消息，直接进入查看纸条场景
						intent = new Intent(applicationContext, NotePlaneShowActivity.class);
						intent.putExtra("plane_id", message.getStringAttribute("plane_id"));
						intent.putExtra("other_user_id", message.getStringAttribute("id"));
						intent.putExtra("type", "plane_other_yes");
					} else if (message.getStringAttribute("act_type") != null && message.getStringAttribute("act_type").equals("cutoff")) {
						// Opens the home screen with type cutoff and no extra flags.
						intent = new Intent(applicationContext, HomeActivity.class);
						intent.putExtra("type", "cutoff");
					}
				} catch (EaseMobException e) {
                    e.printStackTrace();
                    // 点击的是聊天信息
                    intent = new Intent(applicationContext, ChatActivity.class);
                    // Only single-chat messages get flags and extras; for other chat types the
                    // intent carries just the ChatActivity class.
                    if (chatType == EMMessage.ChatType.Chat) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("im_user", message.getFrom());
                        intent.putExtra("intentType", "notification");
                    }
                }
				return intent;
			}
		});

		// The listener only reacts to disconnects whose error text contains conflict.
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		options.setNotifyText(new OnMessageNotifyListener() {
			
			@Override
			public String onNewMessageNotify(EMMessage message) {
				String nickName = "";
				String act_type = "";
				try {
					// If the read fails, act_type stays empty and the general message text is
					// returned.
					act_type = message.getStringAttribute("act_type");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				//有人给你发纸飞机
				if (act_type != null && act_type.equals("plane")) {
					return "有人给你发纸飞机啦";
				} else if (act_type != null && act_type.equals("re_plane")) {
					//有人回复了你的纸飞机
					return "有回复你发纸飞机啦";
				} else if (act_type != null && act_type.equals("become_friend")) {
					//交朋友
					return "恭喜！有人喜欢你了";
				} else if (act_type != null && act_type.equals("cutoff")) {
					//发送解除好友的消息
					String from_name = "";
					// A missing from_name leaves it empty, so the text starts directly with the
					// unfriend phrase.
					try {
						from_name = message.getStringAttribute("from_name");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					return from_name + "与你解除了好友关系";
				} else {
					//发来普通信息
					return "你的好友" + nickName +"发来了一条消息哦";
				}
			}
			
			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// Only plane and become_friend get special summary text; every other type,
				// including re_plane and cutoff, falls to the count text, e.g. 2 senders and 5
				// messages give "2好友,发来了5条消息".
				String act_type = "";
				try {
					act_type = message.getStringAttribute("act_type");
					//有人给你发纸飞机
					if (act_type != null && act_type.equals("plane")) {
						return "有人给你发纸飞机啦";
					} else if (act_type != null && act_type.equals("become_friend")) {
						//交朋友
						return "恭喜！有人喜欢你了";
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				return fromUsersNum + "好友,发来了" + messageNum + "条消息";
			}
			
			// Every notification gets the same fixed title.
			@Override
			public String onSetNotificationTitle(EMMessage message) {
				//修改标题
				return "子约";
			}
			
			@Override
			public int onSetSmallIcon(EMMessage message) {
				//设置小图标
				return 0;
			}
		});
	}
	
	/**
	 * Loads from the database only when a username is stored and nothing is cached yet; with no
	 * stored username it returns the current field, which may be null.
	 */
	public Map<String, User> getContactList() {
		if (IMSharedPreferences.getUserName(this) != null) {
			if (contactList == null) {
				UserDao dao = new UserDao(this);
				contactList = dao.getContactList();
			}
		}
		return contactList;
	}

	/**
	 * Passing null, as logout does, makes the next getContactList call reload from the database.
	 */
	public void setContactList(Map<String, User> currentContactList) {
		this.contactList = currentContactList;
	}
	
	/**
	 * Logs out of the IM service first, then closes the database, clears both stored preference
	 * sets and drops the cached contacts.
	 */
	public void logout() {
		EMChatManager.getInstance().logout();
		DbOpenHelper.getInstance(applicationContext).closeDB();
		//清除存储的数据
		LoginSharedpreferences.clear(applicationContext);
		IMSharedPreferences.clearIMInfo(applicationContext);
		setContactList(null);
	}
	
	private class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnecting(String progress) {
		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisConnected(String errorString) {
			if (errorString != null && errorString.contains("conflict")) {
				// Shows a long toast using the application instance as its context.
				Toast.makeText(instance, R.string.im_connect_error, Toast.LENGTH_LONG).show();
			}
		}

        @Override
        public void onReConnected() {
        }

        @Override
        public void onReConnecting() {
        }

	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops the location updates started in onCreate.
		LocationManager.getInstance(this).stopLocate();
	}	
}
