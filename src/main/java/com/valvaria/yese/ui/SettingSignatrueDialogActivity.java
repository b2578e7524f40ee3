/*
 * Dialog-styled screen for editing a nickname, a signature, an avatar and a strip of photos.
 * initViews builds the views, and initWidgetActions wires them, ending with upData, which fills
 * them from the inherited map. That map is replaced from a GET_SET reply in updateView and patched
 * by EventBus events in onEvent. Avatar and album picks run through the popup, then the camera or
 * album screens, then the inherited result helper; its callbacks queue file paths in
 * PreferenceManger and start the upload service. Enter sends a LOAD_MODE update, and leaving
 * returns the map, with RESULT_OK only once isChanged is set.
 */
package com.valvaria.yese.ui;

import android.content.Context;
import android.content.Intent;
import android.photoalbum.PhotoAlblumUtil;
import android.photoalbum.PhotoInfoModel;
import android.photoalbum.PhotoSerializable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.CancelModel;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.ui.adapter.PhotoPagerAdapter;
import com.valvaria.yese.ui.event.IEvent;
import com.valvaria.yese.ui.event.MeUploadFinishEvent;
import com.valvaria.yese.ui.event.PhotoListEvent;
import com.valvaria.yese.ui.event.UploadFinishEvent;
import com.valvaria.yese.ui.event.UserMapEvent;
import com.valvaria.yese.ui.util.ReplaceBlankUtil;
import com.valvaria.yese.ui.util.SignatureOnActivityResultUtil;
import com.valvaria.yese.ui.util.TextUtil;
import com.valvaria.yese.ui.view.IdenPopView;
import com.valvaria.yese.ui.widget.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;
import netlib.util.ImageUtil;
import netlib.util.KeyBoardUtil;

public class SettingSignatrueDialogActivity
	extends BaseSignatureActivity {

	private EditText nick, signatrue;
	private ImageView avatar;
	
	/**
	 * Static, so the flag is shared by every instance and outlives this screen; upData sets it to
	 * true when the map has an avatar, and nothing here sets it back.
	 */
	public static boolean hasAvatar = false;

	private PhotoPagerAdapter adapter;
	private ViewPager viewPager;
	private CirclePageIndicator indicator;

	@Override
	protected void initData() {
		overridePendingTransition(R.anim.push_left_out,
				R.anim.push_right_in);
		super.initData();
		MobclickAgent.onEvent(this, "enter_my_card");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.dialog_signature);
		// A transparent window background lets whatever is behind show around the dialog layout.
		getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		avatar = (ImageView) findViewById(R.id.avatar_dialog);
		nick = (EditText) findViewById(R.id.user_name_dialog);
		signatrue = (EditText) findViewById(R.id.sinnature_dialog);
        // The popup's choices are not given here; setPopData fills them just below.
        popView = new IdenPopView(this, null);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        setPopData();
	}

	@Override
	protected void initWidgetActions() {
        // Bound here, after initViews has already given the pager its adapter.
        indicator.setViewPager(viewPager);
		
		signatrue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Length is measured by TextUtil.getStringLength rather than String.length, so 60
				// is in that helper's units. Over the cap, the text is cut back and the cursor
				// moved to the end. The setText call fires this watcher again with the shortened
				// value.
				if (TextUtil.getStringLength(s.toString()) > 60) {
					signatrue.setText(TextUtil.getMaxLengthString(s.toString(),
							60));
					signatrue.setSelection(signatrue.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		nick.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same scheme as the signature field, with a cap of 18.
				if (TextUtil.getStringLength(s.toString()) > 18) {
					nick.setText(TextUtil.getMaxLengthString(s.toString(), 18));
					nick.setSelection(nick.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
        popView.hideSexText();
        popView.setOnClickPopViewListener(new IdenPopView.ClickListeners() {

            @Override
            public void onClickCancel(CancelModel model) {
            }

            @Override
            public void onClick(IdenInfoModel model) {
                popView.dismiss();
                // Id "1" takes a camera picture into the inherited currentPath; any other id opens
                // the single-photo album picker.
                if (model.getId().equals("1")) {
                    pictureUtil.takePicture(currentPath, true);
                } else {
                	PhotoAlblumUtil.startSinglePhoto(SettingSignatrueDialogActivity.this);
                }
            }
        });
		
		// Taps on the root layout are consumed and do nothing.
		findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the popup opens at the bottom of the window,
				// anchored on the avatar.
				KeyBoardUtil.hideSoftKeyboard(SettingSignatrueDialogActivity.this);
				popView.showAtLocation(avatar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		
	    resultUtil.setActivityResultListener(new SignatureOnActivityResultUtil.ActivityResultListener() {
			
			@Override
			public void singlePhoto(String photoPath) {
                avatar.setImageBitmap(pictureUtil
                        .getRoundBitmap(ImageUtil.getBitmapFromMedia(SettingSignatrueDialogActivity.this,
                                photoPath.replace("file://", ""))));
                
                uploadNew(photoPath);
			}
			
			@Override
			public void selectPhoto(PhotoSerializable photo) {
				List<PhotoInfoModel> select = photo.getList();

                // Each chosen photo's absolute path is queued first, and then one service start
                // follows the whole loop with uploadtype "ablum". An empty selection queues and
                // starts nothing.
                if (select.size() != 0) {
                    for (int i = 0; i < select.size(); i++) {
						PreferenceManger.getInstance().appendUploadPath(
								select.get(i).getPath_absolute());
                    }

					Intent uploadIntent = new Intent(
							getString(R.string.action_uploadavatar_service));
					uploadIntent.putExtra("uploadtype", "ablum");
					// setPackage keeps the action intent inside this app, since newer Android
					// requires an explicit target for startService.
					uploadIntent.setPackage(getPackageName());
					startService(uploadIntent);
                    Toast.makeText(SettingSignatrueDialogActivity.this, "上传中...",
                            Toast.LENGTH_SHORT).show();
                }
			}
			
			@Override
			public void cropImage(String path) {
                // The preview is read from currentPath, while the upload uses the path the cropper
                // reported.
                avatar.setImageBitmap(pictureUtil
                        .getRoundBitmap(ImageUtil.getBitmapFromMedia(SettingSignatrueDialogActivity.this,
                                currentPath)));
              uploadNew(path);
			}
		});

		adapter.setAdapterListener(new PhotoPagerAdapter.AdapterListioner() {

			@Override
			public void addListener() {
                // The album screen gets 16 minus the photos already held, so 10 photos pass 6.
                PhotoAlblumUtil.startPhoto(SettingSignatrueDialogActivity.this, 16 - photoList.size());
			}
		});


		// Runs last, after the watchers are attached, so text filled from the map also goes
		// through the 60 and 18 caps.
		upData();
	}
	
	/**
	 * Queues one path and starts the upload service with uploadtype "headme". It is used by both
	 * the single-photo and crop callbacks.
	 */
	private void uploadNew(String path){
		PreferenceManger.getInstance().appendUploadPath(
				path);

		Intent uploadIntent = new Intent(
				getString(R.string.action_uploadavatar_service));
		uploadIntent.setPackage(getPackageName());
		uploadIntent.putExtra("uploadtype", "headme");
		startService(uploadIntent);
	}

	private void upData() {
		// Does nothing while map is null. updateView replaces the map from a GET_SET reply and
		// calls this again.
		if (map != null) {
			if (map.containsKey("avatar")) {
				ImageLoader.getInstance().displayImage(
						map.get("avatar").toString(), avatar, avatarOptions);
				hasAvatar = true;
			}
			// Empty nick or sign values leave the field as it is rather than clearing it.
			if (map.containsKey("nick") && map.get("nick").equals("")!= true) {
				nick.setText(map.get("nick").toString());
			}
			if (map.containsKey("sign")) {
				if (map.get("sign").toString() != null
						&& map.get("sign").toString().equals("") != true) {
					signatrue.setText(map.get("sign").toString());
				}
			}

	        // A value equal to the text "[]" does not replace photoList; any other non-null value
	        // is cast and used as the list.
	        if (map.get("img_list") != null
	                && !map.get("img_list").equals("[]")){
	            photoList = (List) map.get("img_list");
	        }
	        
	        // Here the indicator shows for any non-null list, unlike onEvent, which shows it only
	        // above three photos.
	        if (photoList != null) {
	            adapter.refreshList(photoList);
	            indicator.setVisibility(View.VISIBLE);
	            indicator.notifyDataSetChanged();
	        } else {
	            indicator.setVisibility(View.INVISIBLE);
	        }
	        
		}
		
	}

	/**
	 * Fills the inherited jsonHelper with the user id, nick and signature, then runs a new task in
	 * LOAD_MODE. The LOAD_MODE branch of updateView handles the reply and hides the load dialog.
	 */
	public void changeUserInfo(String nick, String signatrue) {
		showLoadDialog();
		jsonHelper.updateParams(LoginSharedpreferences.getUserId(this), nick,
				signatrue);
		asyncTask = new DataJsonAsyncTask(toString(), dataServiceHelper,
				jsonHelper);
		dataPool.execute(asyncTask, LOAD_MODE);
	}

	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		hideLoadDialog();
		// Null and ErrorModel results are handled the same way for every mode before the mode
		// branches.
		if (object == null) {
			Toast.makeText(this, R.string.load_data_error, Toast.LENGTH_SHORT)
					.show();
		} else if (object instanceof ErrorModel) {
			ErrorModel errorModel = (ErrorModel) object;
			Toast.makeText(this, ErrorCodeUtil.convertErrorCode(this, errorModel.getErrorCode()),
					Toast.LENGTH_SHORT).show();
		} else if (mode == GET_SET) {
			if (object instanceof Map<?, ?>) {
				Map<String, Object> map = (Map<String, Object>) object;
				// Success is matched as the text "0.0", the form a numeric 0 takes when it is held
				// as a double.
				if (map.get("code").toString().equals("0.0")) {
					this.map = (Map<String, Object>) map.get("res");
					upData();
					// Setting this makes setResultIntent deliver RESULT_OK with the map.
					isChanged = true;
				} else {
					Toast.makeText(this, map.get("msg").toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (LOAD_MODE == mode) {
			MobclickAgent.onEvent(this, "enter_my_card_nick");
			MobclickAgent.onEvent(this, "enter_my_card_sign");
			Map<String, Object> map = (Map<String, Object>) object;
			if (map.get("code").toString().equals("0.0")) {
				// The map takes the field text as it stands now, not the ReplaceBlank form that
				// was sent. The posted event hands the same map to other subscribers.
				this.map.put("sign", signatrue.getText().toString());
				this.map.put("nick", nick.getText().toString());

				UserMapEvent event = new UserMapEvent();
				event.setMap(this.map);
				EventBus.getDefault().post(event);
				isChanged = true;
			} else {
				Toast.makeText(this, map.get("msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper gets pictureUtil and currentPath, and answers through the listener set in
		// initWidgetActions.
		resultUtil.onActivityResult(this, requestCode, resultCode, data,
				pictureUtil, currentPath);
	}

	/**
	 * Closes the screen the same way as Back.
	 */
	public void onClick(View view) {
		setResultIntent();
	}

	/**
	 * The map is always packed, but it reaches the caller only when isChanged is true; otherwise
	 * the default cancelled result stands. The closing animation mirrors the one set in initData.
	 */
	private void setResultIntent() {
		Intent intent = new Intent();
		UserMapEvent tmpmap = new UserMapEvent();
		tmpmap.setMap(this.map);
		intent.putExtra("data", tmpmap);
		if (isChanged) {
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Enter's key-down is kept from super, so the fields never receive it and false is
		// returned. Enter's key-up and every other key go through as usual.
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (nick.getText().toString() == null
					|| nick.getText().toString().equals("")) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			} else {
				changeUserInfo(
						ReplaceBlankUtil.ReplaceBlank(nick.getText().toString()),
						ReplaceBlankUtil.ReplaceBlank(signatrue.getText().toString()));
				// The keyboard is closed after the request has started.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The first Back press returns the result and finishes. Repeats from a held key fall
		// through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResultIntent();
			return true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	@Override
	public void onEvent(IEvent event) {
		super.onEvent(event);
		if (event instanceof PhotoListEvent) {
			PhotoListEvent photoEvent = (PhotoListEvent) event;
			// The list is stored in the map as well, so setResultIntent returns it. The indicator
			// shows only above three photos: four show it, three hide it.
			map.put("img_list", photoEvent.getList()); 
			photoList = photoEvent.getList();
			if (photoList != null) {
				adapter.refreshList(photoList);
				indicator.notifyDataSetChanged();
				if (photoList.size() > 3) {
					indicator.setVisibility(View.VISIBLE);
				} else {
					indicator.setVisibility(View.INVISIBLE);
				}
			} else {
				indicator.setVisibility(View.INVISIBLE);
			}
		} else if (event instanceof UploadFinishEvent) {
			// Triggers getSet; its GET_SET reply later refreshes the map and views through
			// updateView and upData.
			getSet();
		} else if (event instanceof MeUploadFinishEvent) {
			// The stored login avatar goes into the map, so the returned result carries it, and it
			// is also shown at once.
			map.put("avatar", LoginSharedpreferences.getUserAvatar(this));
            ImageLoader.getInstance().displayImage(LoginSharedpreferences.getUserAvatar(this), avatar, avatarOptions);
		}
	}

	@Override
    public String getNickName() {
	    return nick.getText().toString();
	}
	
}
