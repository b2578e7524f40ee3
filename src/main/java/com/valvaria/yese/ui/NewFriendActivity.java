/*
 * Shows the signed-in user's avatar next to another user's avatar, where the other user's data
 * comes in as a FriendInfoModel extra. initData first checks the login state and token time; if
 * that check fails it posts FinishEvent and opens the login screen. Otherwise it reads the model
 * and posts a NewFriendEvent. initWidgetActions uses the views bound in initViews and the loader
 * and options from initData, so it needs both to have run first. It wires a close button and a
 * "plane" button, which opens ChatActivity with the friend's fields, then it draws both avatars.
 */
package com.valvaria.yese.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.event.FinishEvent;
import com.valvaria.yese.ui.event.NewFriendEvent;
import com.valvaria.yese.ui.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

public class NewFriendActivity extends BaseAboutLoginActivity {

	/**
	 * Extra key that ChatActivity receives together with NEW_FRIEND_TYPE, so the chat screen can
	 * tell it was opened from here.
	 */
	public static final String INTENT_TYPE_KEY="intentType";
	public static final String NEW_FRIEND_TYPE = "NewFriend";
	private FriendInfoModel model;
	/**
	 * Stays empty when initData returns early, before any model is read.
	 */
	private String otherAvatar = "";
	private ImageView her_image;
	private ImageView my_image;
	private ImageView cancel;
	private ImageView plane;
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;
	@Override
	protected void initData() {
		super.initData();
		imageLoader = ImageLoader.getInstance();
		// RoundedBitmapDisplayer takes a corner radius in pixels, so a radius of 1000 fully rounds
		// any avatar under 2000 pixels across.
		avatarOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1000))
				.build();
		
		// When the user is not logged in, or judgeToken reports true for the stored token time,
		// post FinishEvent and open the login screen. The early return leaves model unset.
		if (!LoginSharedpreferences.isLogin(this) || TimeUtil.judgeToken(LoginSharedpreferences.getTokenPast(this))) {
			EventBus.getDefault().post(new FinishEvent());
			Intent intent = new Intent(this, LoginAndRegistActivity.class);
			startActivity(intent);
			return;
		}
		// The launching intent must carry a FriendInfoModel under "model". With no extras, or a
		// value of another type, this line throws.
		model = (FriendInfoModel)getIntent().getExtras().get("model");
		// toString() needs getAvatar() to be non-null.
		otherAvatar = model.getAvatar().toString();
		
		NewFriendEvent event = new NewFriendEvent();
		// The posted event carries no data, so it only tells subscribers that this screen was
		// reached.
		EventBus.getDefault().post(event);
	}
	@Override
	protected void initViews() {
		// The layout must be set before the findViewById calls below can find these ids.
		setContentView(R.layout.activity_new_friend);
		her_image = (ImageView)this.findViewById(R.id.her_image);
		my_image = (ImageView)this.findViewById(R.id.my_image);
		cancel = (ImageView)this.findViewById(R.id.cancel);
		plane = (ImageView)this.findViewById(R.id.plane);
	}

	@Override
	protected void initWidgetActions() {

		her_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		my_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		plane.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the friend's fields into the chat intent. The IM user name goes in twice,
				// as "im_user" and as "toChatUsername". finish() below takes this screen off the
				// back stack.
				Intent intent = new Intent(NewFriendActivity.this, ChatActivity.class);
				intent.putExtra("im_user", model.getIm_user());
				intent.putExtra("avatar", model.getAvatarSmall());
				intent.putExtra("distance", model.getDistance());
				intent.putExtra("nick", model.getNick());
				intent.putExtra("lastTime", model.getLast_time());
				intent.putExtra("id", model.getId());
				intent.putExtra("new_friend", model.getNew_friend());
				intent.putExtra("toChatUsername", model.getIm_user());
				intent.putExtra(INTENT_TYPE_KEY, NEW_FRIEND_TYPE);
				
				startActivity(intent);
				finish();
			}
		});
		// Called last, because showData needs the image views bound in initViews and the loader
		// built in initData.
		showData();
	}
	
	protected void showData() {
		// Our own avatar URL comes from saved login preferences; the other one comes from the
		// model read in initData.
		imageLoader.displayImage(LoginSharedpreferences.getUserAvatar(this), my_image, avatarOptions);
		imageLoader.displayImage(otherAvatar, her_image, avatarOptions);
	}

}
