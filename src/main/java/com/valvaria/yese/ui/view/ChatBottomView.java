/*
 * Builds the chat input bar: a text field with send and picture buttons, and below it a panel that
 * shows either a voice control or a smiley grid. A set of boolean flags records which of keyboard,
 * voice panel and smiley panel is open and which control was tapped last. Touches, clicks, focus
 * changes and the back key update those flags and call setViewHeight, which sizes the panel to the
 * saved keyboard height or collapses it to zero and reports the height to the chatBottonListener.
 * A Handler loop clears the last-click flags 500 ms after the latest tap, so their getters expose
 * only recent taps. The host must call setListener before user input arrives, because these paths
 * reach the listener without a null check.
 */
package com.valvaria.yese.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.shared.SaveKeybordHeightUtil;

import netlib.util.KeyBoardUtil;

public class ChatBottomView extends LinearLayout {

	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static final int REQUEST_CODE_GALLERY = 1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;

	private EditText mEditTextContent;
	private Button btn_set_mode_voice;
	private RelativeLayout voiceLayout;
	private ImageView voiceImg;
	private Context mContext;
	private Button sendBtn;
	private ImageView pictureImg;
	
	private SmailsView smailsView;
	private Button faceBtn;
	/**
	 * isShowEdit means the soft keyboard is up, and isShowFace and isShowVoice mean the smiley or
	 * voice panel is open; isShowKey is true while the panel last got a height above zero; the
	 * isLastClick flags only record taps made within the current 500 ms window of mHandler.
	 */
	private boolean isShowEdit = false;
	private boolean isShowVoice = false;
	private boolean isLastClickSmail = false;
	private boolean isLastClickVoice = false;
	private boolean isLastClickKey = false;
	private boolean isLastClickAll = false;
	private boolean isLastClickSend = false;
	private boolean isLastTwoClickFace = false;
	private boolean isShowFace = false;
	private boolean isShowKey = false;
	/**
	 * Set when the input field is touched and cleared only through setIsClick, never by the timer
	 * or by setViewHeight.
	 */
	private boolean isClick = false;

	/**
	 * Null until setListener is called; setViewHeight and both send paths call it without a check.
	 */
	private chatBottonListener listener;
	private String currentPath;

	/**
	 * 定义点击底部点击事件的外部接口
	 * 
	 */
	public static interface chatBottonListener {
		/**
		 * 键盘发送事件
		 * @param contentStr
		 */
		public void sendtoText(String contentStr);
		/**
		 * 语音发送
		 * 
		 * @param filePath
		 *            语音文件路径
		 * @param fileKey
		 * @param duration
		 */
		public void sendtoVoice(String filePath, String fileKey,
				String duration, boolean isClose);
		public void sendImage();
		public void newFriendState(int keyDown);//底部面板高度
	}

	/**
	 * Each constructor runs initData, initView and initAction in that order; initAction needs the
	 * views that initView looks up.
	 */
	public ChatBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initData();
		initView();
		initAction();
	}

	public ChatBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initData();
		initView();
		initAction();
	}

	public ChatBottomView(Context context) {
		super(context);
		this.mContext = context;
		initData();
		initView();
		initAction();
	}

	protected void initData() {
	}

	protected void initView() {
		// With attachToRoot true the layout's children become children of this bar, so the
		// findViewById calls below search them.
		LayoutInflater.from(mContext).inflate(R.layout.vice_chat_bottom, this,
				true);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		btn_set_mode_voice = (Button) findViewById(R.id.btn_set_mode_voice);
		voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
		voiceImg = (ImageView) findViewById(R.id.say);
		smailsView = (SmailsView) findViewById(R.id.smails_View);
		faceBtn = (Button) findViewById(R.id.btn_more);
		sendBtn = (Button) findViewById(R.id.btn_send);
		pictureImg=(ImageView) findViewById(R.id.iv_emoticons_normal);
	}

	protected void initAction() {
		btn_set_mode_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before removeHandler restarts the timer, so the flag stays readable for
				// about 500 ms after the tap.
				isLastClickVoice = true;
				removeHandler();
				if(isShowVoice){//语音窗口显示
					if(isShowEdit){//要隐藏键盘
						isShowEdit = false;
						KeyBoardUtil.hideSoftKeyboard(mEditTextContent, (Activity)mContext);
					}else{//打开键盘
						isShowEdit = true;
						KeyBoardUtil.showSoftKeyboard(mEditTextContent, (Activity)mContext);
					}
				}else{
					// Opening the voice panel hides the smiley grid and gives the panel the saved
					// keyboard height, so the bar keeps its height when the keyboard is replaced;
					// isShowEdit is cleared because the keyboard is hidden next.
					isShowFace = false;
					isShowVoice = true;
					voiceImg.setVisibility(View.VISIBLE);
					voiceLayout.setVisibility(View.VISIBLE);
					smailsView.setVisibility(View.GONE);
					isShowEdit = false;
					setViewHeight(SaveKeybordHeightUtil.getKeybordHeight(mContext));
					KeyBoardUtil.hideSoftKeyboard(mEditTextContent, (Activity)mContext);
				}
			}
		});

		/* 发送文本 */
		mEditTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// && binds tighter than ||, so Enter counts only when an event exists and it is a
				// key-down, while IME send or done counts even with a null event.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
						&& KeyEvent.ACTION_DOWN == event.getAction()) {
					// Sends the field text as is, even when empty; the field is not cleared here.
					listener.sendtoText(mEditTextContent.getText().toString());
					handled = true;
				}
				return handled;
			}

		});

		mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {//获取焦点响应事件
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus goes through setViewHeight(0), which also clears every panel and
				// last-click flag.
				if(hasFocus){
					isShowEdit = true;/* 显示为真说明是键盘 */
					setViewHeight(SaveKeybordHeightUtil
							.getKeybordHeight(mContext));// 实时设置底部键盘高度
				}else{
					isShowEdit = false;/* 显示为真说明是键盘 */
					setViewHeight(0);/* 此处实现隐藏键盘 */
				}
				
			}
		});

		/* 触摸弹出键盘 */
		mEditTextContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					removeHandler();
					isShowEdit = true;
					isLastClickKey = true;
					removeHandler();
					KeyBoardUtil.showSoftKeyboard(mEditTextContent, (Activity)mContext);
					isClick = true;
					setViewHeight(SaveKeybordHeightUtil.getKeybordHeight(mContext));// 实时设置底部键盘高度
					break;
				}
				// Returning false lets the EditText handle the same touch as usual, so it still
				// places the cursor.
				return false;
			}
		});
	
		pictureImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before handing picture sending to the listener; the panel
				// flags are left as they are.
				KeyBoardUtil.hideSoftKeyboard((Activity) mContext);
				listener.sendImage();
				removeHandler();
			}
		});

		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/**
			 * 描述：有内容时显示发送按钮，否则显示图片按钮
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// The picture button's parent container is hidden, not just the button, so the
				// send button takes its place.
				if (mEditTextContent.getText().toString().length() > 0) {
					((View) pictureImg.getParent()).setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);

				} else {
					((View) pictureImg.getParent()).setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}

			}
		});

		faceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap within the window marks a double tap: taps at 0 ms and 300 ms set
				// isLastTwoClickFace, but a second tap at 600 ms comes after the 500 ms clear and
				// does not.
				if (isLastClickSmail) {
					isLastTwoClickFace = true;
				}
				isLastClickSmail = true;
				removeHandler();
				if(isShowFace){//表情窗口正开启
					if(isShowEdit){//要隐藏键盘
						isShowEdit = false;
						KeyBoardUtil.hideSoftKeyboard(mEditTextContent, (Activity)mContext);
					}else{//打开键盘
						isShowEdit = true;
						KeyBoardUtil.showSoftKeyboard(mEditTextContent, (Activity)mContext);
					}
				}else{//打开表情窗口
					// Opening the smiley grid keeps voiceLayout visible as its container but hides
					// the voice control inside it.
					isShowVoice = false;
					isShowFace = true;
					voiceImg.setVisibility(View.GONE);
					voiceLayout.setVisibility(View.VISIBLE);
					smailsView.setVisibility(View.VISIBLE);
					setViewHeight(SaveKeybordHeightUtil.getKeybordHeight((Activity)mContext));
					KeyBoardUtil.hideSoftKeyboard(mEditTextContent, (Activity)mContext);
					isShowEdit = false;
				}
			}
		});
		
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLastClickSend = true;
				removeHandler();
				listener.sendtoText(mEditTextContent.getText().toString());
			}
		});
		
		voiceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the panel area count as a generic last click and restart the 500 ms
				// window.
				isLastClickAll = true;
				removeHandler();
			}
		});
		
		smailsView.setListener(new SmailsView.ClickListener() {
			@Override
			public void onClick() {
				// Unlike the other taps this does not restart the timer, so a pending clear may
				// reset the flag in under 500 ms.
				isLastClickAll = true;
				
			}
		});
		smailsView.setEditText(mEditTextContent);
		
		// Starts a loop that clears the last-click flags every 500 ms, because handleMessage posts
		// itself again, until the bar is detached from the window.
		mHandler.sendEmptyMessageDelayed(1000, 500);
	}

	public String getContent() {
		return mEditTextContent.getText().toString();
	}

	public void setContent(String str) {
		mEditTextContent.setText(str);
	}

	/**
	 * Sizes the panel below the input and reports the height to the listener; the panel is made
	 * visible even for height 0, which collapses it rather than removing it.
	 */
	public void setViewHeight(int height) {
		LayoutParams params = (LayoutParams) voiceLayout.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = height;
		voiceLayout.setLayoutParams(params);
		voiceLayout.setVisibility(View.VISIBLE);
		// Any positive height, such as the saved keyboard height, only marks isShowKey; 0 resets
		// every show and last-click flag, returning the bar to its closed state.
		if (height > 0) {
			isShowKey = true;
		} else {
			isShowKey = false;
			isShowEdit = false;
			isShowFace = false;
			isShowVoice = false;
			isLastClickSmail = false;
			isLastClickAll = false;
			isLastClickKey = false;
			isLastClickSend = false;
			isLastClickVoice = false;
			isLastTwoClickFace = false;
		}
		listener.newFriendState(height);
	}

	public void setListener(chatBottonListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The check ignores the key action: the down event of a back press collapses an open panel
		// and clears the flags, so the matching up event then goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(isShowEdit||isShowFace||isShowVoice){
				isShowVoice = false;
				isShowFace = false;
				isShowEdit = false;
				isLastClickSmail = false;
				setViewHeight(0);//此处用于实现隐藏键盘
				
				return true;
			}else{
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public ImageView getVoiceButton(){
		return voiceImg;
	}
	
	public String getCurrentPath() {
		return currentPath;
	}
	
	/**
	 * True when the last setViewHeight call used a positive height.
	 */
	public boolean getState() {
		return isShowKey;
	}

	public boolean getIsClick() {
		return isClick;
	}

	/**
	 * Clears isClick despite its name; it is the only way to reset the touch marker.
	 */
	public void setIsClick() {
		isClick = false;
	}

	public boolean getKeyState() {
		return isShowEdit;
	}

	/**
	 * Hides the panel without changing any flag or notifying the listener, unlike
	 * setViewHeight(0).
	 */
	public void setGone() {
		voiceLayout.setVisibility(View.GONE);
	}

	public boolean getIsShowFace() {
		return isShowFace;
	}

	public boolean getIsShowVoice() {
		return isShowVoice;
	}

	public boolean getIsClickAll() {
		return isLastClickAll;
	}

	/**
	 * Clears the flags without touching the layout or the listener; isShowKey and isClick keep
	 * their values.
	 */
	public void setGoneState() {
		isShowEdit = false;
		isShowFace = false;
		isShowVoice = false;
		isLastClickSmail = false;
		isLastClickVoice = false;
		isLastClickKey = false;
		isLastClickAll = false;
		isLastClickSend = false;
		isLastTwoClickFace = false;
	}
	
	
	public boolean getLastSmail() {
		return isLastClickSmail;
	}

	public boolean getLastVoice() {
		return isLastClickVoice;
	}

	public boolean getLastKey() {
		return isLastClickKey;
	}

	public boolean getLastSend() {
		return isLastClickSend;
	}

	public boolean getLastTwoFace() {
		return isLastTwoClickFace;
	}

	/**
	 * Field initializers run before the constructor body, so this Handler exists when initAction
	 * posts the first message; created without a Looper argument, it uses the Looper of the thread
	 * creating the view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The isShow flags and isClick survive this clear; only the recent-tap markers expire.
			isLastClickSmail = false;
			isLastClickVoice = false;
			isLastClickKey = false;
			isLastClickAll = false;
			isLastClickSend = false;
			isLastTwoClickFace = false;
			mHandler.sendEmptyMessageDelayed(1000, 500);
		};
	};
	
	/* The loop stops when the bar leaves the window (the chat closes) and starts again if it comes back. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeHandler();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(1000);
		super.onDetachedFromWindow();
	}

	/*重新计时，500毫秒后清除最近点击标记*/
	protected void removeHandler(){
		// Removing first keeps at most one pending message, so repeated taps restart the one 500
		// ms loop instead of starting extra self-reposting chains.
		mHandler.removeMessages(1000);
		mHandler.sendEmptyMessageDelayed(1000, 500);
	}
}
