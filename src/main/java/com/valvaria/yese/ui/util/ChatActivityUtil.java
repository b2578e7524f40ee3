/*
 * Runs the chat screen's header and hold-to-talk voice recording for the hosting activity. The
 * constructor finds the views in the given layout. initData stores the peer's details and builds
 * the image options, the recorder and the wake lock, so it must run before initShow, initAction
 * and recordInit. A press on the voice button starts the recorder, a one-second frame animation
 * and a screen wake lock. Releasing, a cancelled gesture, or the voice view's stopVoice callback
 * stops all three and hands a recording longer than zero to ChatActivity.sendVoice. For this
 * reason mContext must be a ChatActivity.
 */
package com.valvaria.yese.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.ChatCardDialogActivity;
import com.valvaria.yese.ui.adapter.VoicePlayClickListener;
import com.valvaria.yese.ui.event.UserMapEvent;
import com.valvaria.yese.ui.view.ChatBottomView;
import com.valvaria.yese.ui.view.VoiceView;
import com.easemob.util.VoiceRecorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import netlib.util.CommonUtils;

public class ChatActivityUtil implements VoiceView.VoiceListener{
	
	private String friendId = "";
	private String toChatUsername;
	private String nickName;
	private String otherAvatarStr;
	private String distance;
	private String lastTime;
	
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions avatarBGOptions;
	private ImageLoader imageLoader;
	
	
	private VoiceRecorder voiceRecorder;
	private ImageView voiceImg;
	private Context mContext;
	private ImageView avatar;
	private ImageView myAvatar;
	private VoiceView voiceView;
	private TextView nickText;
	private TextView distanceText;
	private TextView timeText;
	private LinearLayout newLayout;
	private ImageView myHead;
	private ImageView otherHead;
	private TextView text_like;
	private TextView text_know;
	private ImageView plane;
	
	private PowerManager.WakeLock wakeLock;
	
	private Button back;
	private ListView listView;
	private ChatBottomView bottomView;


	/**
	 * Three frames that handler cycles on the voice button; frame 0 is also the idle look restored
	 * after each recording.
	 */
	int [] animArray = new int[]{R.drawable.record_01,
			R.drawable.record_02,R.drawable.record_03};
	/**
	 * Frames shown since the press; handler takes it modulo 3, and every stop resets it to 0.
	 */
	private int animCount = 0;
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	/**
	 * Set by initShow from its new_friend flag, and read or changed by the activity through the
	 * getter and setter.
	 */
	private boolean isShowNewFriend = false;
	/**
	 * True while the finger sits more than 50 pixels above the press point, or after
	 * ACTION_CANCEL; voiceUp reads it to skip sending and then clears it.
	 */
	private boolean isCancle = false;
	/**
	 * Hides the voice panel one second after a too-short recording and puts it back to its time
	 * display; only arg1 1001 does anything.
	 */
	@SuppressLint("HandlerLeak")
	private Handler voiceShortHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.arg1) {
			case 1001:
				// 时短时间录音处理
				voiceView.setVisibility(View.GONE);
				voiceView.showTime();
				break;
			default:
				break;
			}
    	};
    };
    
    /**
     * Given to the VoiceRecorder in initData; its messages change nothing on screen.
     */
    @SuppressLint("HandlerLeak")
	private Handler micImageHandler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message msg) {
	    	
        }
	};
	
	
	/**
	 * The root view must contain every id looked up here. The typeface is applied to the five text
	 * views, and a list that already has rows is scrolled to its last one.
	 */
	public ChatActivityUtil(Context mContext , View view) {
		super();
		this.mContext = mContext;
		avatar = (ImageView) view.findViewById(R.id.avatar);
		myAvatar = (ImageView) view.findViewById(R.id.img_my_avatar);
		nickText = (TextView) view.findViewById(R.id.user_nick_name);
		distanceText = (TextView) view.findViewById(R.id.distance);
		back = (Button) view.findViewById(R.id.back);
		listView = (ListView) view.findViewById(R.id.list);
		voiceView = (VoiceView) view.findViewById(R.id.view_voice);
		timeText = (TextView) view.findViewById(R.id.time);
		newLayout = (LinearLayout) view.findViewById(R.id.new_layout);
		myHead = (ImageView) view.findViewById(R.id.my_head);
		otherHead = (ImageView) view.findViewById(R.id.other_head);
		text_like = (TextView) view.findViewById(R.id.text_like);
		text_know = (TextView) view.findViewById(R.id.text_know);
		plane = (ImageView) view.findViewById(R.id.plane);
		TypefaceUtil.getInstance(mContext.getApplicationContext()).setTextTypeFace(text_like);
		TypefaceUtil.getInstance(mContext.getApplicationContext()).setTextTypeFace(text_know);
		TypefaceUtil.getInstance(mContext.getApplicationContext()).setTextTypeFace(timeText);
		TypefaceUtil.getInstance(mContext.getApplicationContext()).setTextTypeFace(nickText);
		TypefaceUtil.getInstance(mContext.getApplicationContext()).setTextTypeFace(distanceText);
		int count = listView.getCount();
		if (count > 0) {
			listView.setSelection(count-1);
		}
		bottomView = (ChatBottomView) view.findViewById(R.id.chat_bottom_view);
	}

	/**
	 * Avatars shown with avatarOptions get corner radius 1000, while avatarBGOptions shows the
	 * user's own header avatar unrounded.
	 */
	public void initData(String toChatUsername, String friendId , String intentType,String nickName, String otherAvatarStr, String distance, String lastTime){
		this.friendId = friendId;
		this.toChatUsername = toChatUsername;
		this.distance = distance;
		this.lastTime = lastTime;
		this.nickName = nickName;
		this.otherAvatarStr = otherAvatarStr;
		this.imageLoader = ImageLoader.getInstance();
		this.avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(1000)).build();
		avatarBGOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		voiceRecorder = new VoiceRecorder(micImageHandler);
		
		// A screen-dim wake lock tagged night_chat, held only from a press on the record button
		// until it stops.
		wakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "night_chat");
	}
	
	public void initView(){
		
	}
	
	/**
	 * Back logs a Umeng event and finishes the host activity, so mContext must be an Activity;
	 * tapping the peer's avatar opens their card.
	 */
	public void initAction(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(mContext, "chat_back_click");
				((Activity)mContext).finish();
			}
		});
		
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPersionDilaog();
			}
		});
		
	}

	/**
	 * Null or empty distance, time or avatar values leave those views as they were. Only
	 * new_friend equal to "1" fills the banner's two heads with rounded avatars and shows it; any
	 * other value, null included, hides it.
	 */
	public void initShow(String new_friend){
		nickText.setText(nickName);
		if (distance != null && !distance.equals("")) {
			distanceText.setText(""+distance);
		}
		if (lastTime != null && !lastTime.equals("")) {
			timeText.setText("" + lastTime);
		}
		if (otherAvatarStr != null && !otherAvatarStr.equals("")) {
			imageLoader.displayImage(otherAvatarStr, avatar, avatarOptions);
		}
		if (LoginSharedpreferences.getUserAvatar(mContext) != null && !LoginSharedpreferences.getUserAvatar(mContext).equals("")) {
			imageLoader.displayImage(LoginSharedpreferences.getUserAvatar(mContext), myAvatar, avatarBGOptions);
		}
		if ("1".equals(new_friend)) {
			if (otherAvatarStr != null && !otherAvatarStr.isEmpty()) {
				imageLoader.displayImage(otherAvatarStr, otherHead, avatarOptions);
			}
			if (LoginSharedpreferences.getUserAvatar(mContext) != null && !LoginSharedpreferences.getUserAvatar(mContext).isEmpty()) {
				imageLoader.displayImage(LoginSharedpreferences.getUserAvatar(mContext), myHead, avatarOptions);
			}
			showNewFriend(View.VISIBLE);
			isShowNewFriend = true;
		}else{
			isShowNewFriend = false;
			showNewFriend(View.GONE);
		}
	}
	
	/**
	 * Opens ChatCardDialogActivity with an empty UserMapEvent under "data", plus the friend id and
	 * chat user name.
	 */
	private void showPersionDilaog(){
		MobclickAgent.onEvent(mContext, "chat_show_friend_card");
		Intent intent = new Intent(mContext, ChatCardDialogActivity.class);
        UserMapEvent tmpmap = new UserMapEvent();
		intent.putExtra("data", tmpmap);
		intent.putExtra("friendId", friendId);
		intent.putExtra("toChatUsername", toChatUsername);
		mContext.startActivity(intent);		
	}
	
	public boolean getIsShowNewFriend(){
		return isShowNewFriend;
	}
	
	public void setIsShowNewFriend(boolean isShowNewFriend){
		this.isShowNewFriend = isShowNewFriend;
	}
	
	
	/**
	 * Needs initData first. Down starts recording, move switches between send and cancel, and up
	 * stops and sends unless cancelled; a cancelled gesture stops without sending.
	 */
	public void recordInit(){
		// stopVoice, voiceUp and the animation handler all use voiceImg, so they need recordInit
		// to have run.
		voiceImg = bottomView.getVoiceButton();
		voiceView.setListener(this);
		
		voiceImg.setOnTouchListener(new View.OnTouchListener() {
			// Y at the press, the reference point for the slide distance in ACTION_MOVE.
			float y = 0;
			@SuppressLint("Wakelock") @Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					y = event.getY();
					// Without external storage the press is refused, and returning false leaves
					// the rest of the gesture unhandled here.
					if(!CommonUtils.isExitsSdcard()){
						Toast.makeText(mContext, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
				        return false;
					}
					try {
                        v.setPressed(true); 
                        wakeLock.acquire();  
                        // A hide still pending from a too-short recording must not hide this one.
                        voiceShortHandler.removeCallbacksAndMessages(null);
                        // The first frame change comes one second after the press; handler then
                        // reschedules itself each second until a stop removes what 1000.
                        handler.sendEmptyMessageDelayed(1000, 1000);
                        // A voice message that is playing is stopped before recording starts.
                        if(VoicePlayClickListener.isPlaying)
                          VoicePlayClickListener.currentPlayListener.stopPlayVoice();
						voiceView.setVisibility(View.VISIBLE);
						voiceRecorder.startRecording(null, toChatUsername,mContext.getApplicationContext());
						voiceView.startVoice();
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) wakeLock.release();
                        Toast.makeText(mContext, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }
					return true;
					
				case MotionEvent.ACTION_CANCEL:
					// A gesture that a parent takes over stops the recording without sending it.
					isCancle = true;
				// ACTION_CANCEL falls through to here with isCancle set, so voiceUp stops without
				// sending.
				case MotionEvent.ACTION_UP:
					voiceUp(v);
					return true;
				// Example: pressed at y=300 and moved to 240 gives -60 and cancel mode; back at
				// 280 gives -20 and send mode again. Moving more than 50 down also means send.
				case MotionEvent.ACTION_MOVE:
					// 上滑超过 50 像素取消发送
					if ((event.getY()-y)>50) {
						isCancle = false;
						voiceView.showTime();
					}else if ((event.getY()-y)<-50) {
						isCancle = true;
						voiceView.showCancle();
					}else{
						isCancle = false;
						voiceView.showTime();
					}
					return true;

				default:
					break;
				}
				// Other actions are not consumed.
				return false;
				
			}
		});
		
		
	}
	
	/**
	 * VoiceView calls this through VoiceListener. It stops the recording the same way voiceUp
	 * does, but it always sends a recording longer than zero and neither reads nor clears
	 * isCancle.
	 */
	@Override
	public void stopVoice() {
		voiceView.stopVocie();
		handler.removeMessages(1000);
		animCount = 0;
		voiceImg.setBackgroundResource(animArray[0]);
		if (wakeLock.isHeld()) wakeLock.release();
		try {
		      // A length of zero or less counts as too short: the panel shows the short-voice
		      // notice, and voiceShortHandler hides it one second later.
		      int length = voiceRecorder.stopRecoding();
		      if(length > 0){
		    	  voiceView.setVisibility(View.GONE);
		    	  voiceView.showTime();
		    	  ((ChatActivity) mContext).sendVoice(voiceRecorder.getVoiceFilePath(),
		    			  voiceRecorder.getVoiceFileName(toChatUsername),Integer.toString(length), false);
		      } else {
		    	  voiceView.showShortVoice();
		    	  Message msg = new Message();
		    	  msg.arg1 = 1001;
		    	  voiceShortHandler.sendMessageDelayed(msg, 1000);
		      }
          } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(mContext, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
          }
	}
	
	
	/**
	 * VISIBLE shows the banner and hides the plane's parent view. Any other value is applied to
	 * the banner and makes the plane's parent visible, so INVISIBLE also shows the plane.
	 */
	protected void showNewFriend(int visible){
		if (visible == View.VISIBLE) {
			((View) plane.getParent()).setVisibility(View.GONE);
		}else{
			((View) plane.getParent()).setVisibility(View.VISIBLE);
		}
		newLayout.setVisibility(visible);
	}
	
	 // 录音按钮动画，每秒切换一帧
	 Handler handler = new Handler(){
		 // Frames go 0, 1, 2, 0 and so on by animCount modulo 3. Each message schedules the next
		 // one, so only removeMessages(1000) ends the loop.
		 public void handleMessage(android.os.Message msg) {
			 voiceImg.setBackgroundResource(animArray[animCount%3]);
			 animCount++;
			 handler.sendEmptyMessageDelayed(1000, 1000);
		 };
		};

	protected void voiceDown() {
	}
	
	/**
	 * Stops the recording, the animation and the wake lock, then sends the file unless the gesture
	 * was cancelled.
	 */
	protected void voiceUp(View v){
		v.setPressed(false);
		Message msg1 = new Message();
		msg1.arg1 = 1002;
		voiceShortHandler.sendMessageDelayed(msg1, 800);
		voiceView.stopVocie();
		handler.removeMessages(1000);
		animCount = 0;
		voiceImg.setBackgroundResource(animArray[0]);
		if (wakeLock.isHeld()) wakeLock.release();
		try {
		      int length = voiceRecorder.stopRecoding();
		      // A cancelled gesture only hides the panel, and the recorded file is not sent.
		      if (isCancle == false) {
				if(length > 0){
				    voiceView.setVisibility(View.GONE);
				    voiceView.showTime();
				    ((ChatActivity) mContext).sendVoice(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(toChatUsername),
				          Integer.toString(length), false);
				   }else{
					voiceView.showShortVoice();
					Message msg = new Message();
					msg.arg1 = 1001;
					voiceShortHandler.sendMessageDelayed(msg, 1000);
				   }
			}else{
				voiceView.setVisibility(View.GONE);
				voiceView.showTime();
			}
			// Cleared so that the next press starts in send mode.
			isCancle = false;
          } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(mContext, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
          }
	}
	
}
