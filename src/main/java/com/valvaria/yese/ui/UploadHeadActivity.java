/*
 * Sign-up step where the user sets a profile picture before moving on to IntelligentMatchActivity
 * with the same UserInfoModel. The Next button starts dimmed and becomes usable only once an
 * avatar is present. That avatar is either shown by initShow from the model or stored login data,
 * or produced by the camera, album and crop flows in onActivityResult. Those flows write to or
 * repoint currentPath, which upload checks before queueing the file for the upload service. A
 * popup offers camera or album, with a mask view shown while it is open.
 */
package com.valvaria.yese.ui;

import android.content.Intent;
import android.os.Bundle;
import android.photoalbum.PhotoAlblumUtil;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.CancelModel;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.model.UserInfoModel;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.ui.util.PictureUtil;
import com.valvaria.yese.ui.view.IdenPopView;
import com.valvaria.yese.ui.view.LoginOrRegisterHeadView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import netlib.model.ErrorModel;
import netlib.util.ErrorCodeUtil;
import netlib.util.KeyBoardUtil;
import netlib.util.LibIOUtil;
import netlib.util.PhoneConnectionUtil;

public class UploadHeadActivity extends BaseAboutLoginActivity{
	
	private ImageView headImg;
	private ImageView headImg2;
	
	private RelativeLayout btnLayout;
	private RelativeLayout submitLayout;
	private TextView submitText;
	
	/**
	 * Boolean object that setBtnNoClick sets to false at the start of initWidgetActions, before
	 * the touch listener can read it.
	 */
	private Boolean isClick;
	private UserInfoModel userModel;
	
	private PictureUtil pictureUtil;
	/**
	 * Temp file for the camera or copied album image; request code 100 replaces it with the
	 * album's own path.
	 */
	private String currentPath;
	
	private LoginOrRegisterHeadView titleBar;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;
	
	private IdenPopView popView;
	private ImageView mask;
	
    /** request code to take a picture from camera view */
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    /** request code to get a picture from gallery */
    public static final int REQUEST_CODE_GALLERY = 1;
    /** cropping */
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    
    private String imgHead = "";
    /**
     * Extra key for the model; next writes the same literal when passing it on.
     */
    private String USER_INFO_MODEL = "userinfomodel";
	
	@Override
	protected void initData() {
		super.initData();
		pictureUtil = new PictureUtil(this);
		// The name comes from the current time in milliseconds, so each visit uses a new file
		// name.
		currentPath = LibIOUtil.getUploadCameraPath(getApplicationContext(), (System.currentTimeMillis()) + "");
		// The launching intent must carry a UserInfoModel under this key, since getExtras is used
		// without a check.
		userModel=(UserInfoModel) getIntent().getExtras().get(USER_INFO_MODEL);
		popView = new IdenPopView(this, null); 
		popView.setOnClickPopViewListener(new IdenPopView.ClickListeners() {

            @Override
            public void onClickCancel(CancelModel model) {
				mask.setVisibility(View.GONE);
            }

            @Override
            public void onClick(IdenInfoModel model) {
                popView.dismiss();
				mask.setVisibility(View.GONE);
                // Ids match setPopData: "1" takes a picture into currentPath, and anything else
                // opens the album. Each branch also logs its own analytics event.
                if (model.getId().equals("1")) {
                    MobclickAgent.onEvent(UploadHeadActivity.this, "head_takepicture");
                    pictureUtil.takePicture(currentPath, true);
                } else {
                    MobclickAgent.onEvent(UploadHeadActivity.this, "head_selectpicture");
					PhotoAlblumUtil.startSinglePhoto(UploadHeadActivity.this);
                }
            }
        });
		// The mask also hides when the popup closes in any other way.
		popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mask.setVisibility(View.GONE);
			}
		});
		imageLoader = ImageLoader.getInstance();
		// One fallback drawable covers loading, an empty URI and failure; images are drawn with a
		// corner radius of 1000.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_avatar_back_fail)
		.showImageForEmptyUri(R.drawable.img_avatar_back_fail)
		.showImageOnFail(R.drawable.img_avatar_back_fail).displayer(new RoundedBitmapDisplayer(1000))
		.build();
		MobclickAgent.onEvent(this, "enter_upload_head");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_uploadhead);
		titleBar = (LoginOrRegisterHeadView) findViewById(R.id.head_view);
		titleBar.setTitle(getString(R.string.login_upload_head));
		titleBar.setIntro(getString(R.string.login_upload_friend));
		titleBar.setListener(new LoginOrRegisterHeadView.backListener() {
			
			@Override
			public void onCLick() {
				MobclickAgent.onEvent(UploadHeadActivity.this, "head_backclick");
			}
		});
		headImg = (ImageView) findViewById(R.id.image);
		btnLayout = (RelativeLayout) findViewById(R.id.btn_layout);
		submitLayout = (RelativeLayout) findViewById(R.id.layout_next);
		submitText = (TextView) findViewById(R.id.btn_next);
		mask = (ImageView) findViewById(R.id.mask);
		headImg2 = (ImageView) findViewById(R.id.head_2);
	}

	@Override
	protected void initWidgetActions() {
		// Next starts disabled; initShow at the end can enable it when an avatar already exists.
		setBtnNoClick();
		btnLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns true for every event, so the layout never runs its own click handling.
				// While disabled, touches only log an event. Down and move dim to 0.4, and up
				// restores the enabled look, then uploads if the network is available.
				if(isClick){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						setBtnDown();
					}
					if(event.getAction() == MotionEvent.ACTION_UP){
						setBtnDetail();
						if(PhoneConnectionUtil.isNetworkAvailable(UploadHeadActivity.this)){
							MobclickAgent.onEvent(UploadHeadActivity.this, "head_next_click");
							upload();
						}else{
							Toast.makeText(UploadHeadActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE){
						setBtnDown();
					}
				}else{
					MobclickAgent.onEvent(UploadHeadActivity.this, "head_next_notclick");
				}
				return true;
			}
		});
		
		headImg.setOnClickListener(new RelativeLayout.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The choices are rebuilt on each tap before the popup and mask are shown.
				setPopData();
				KeyBoardUtil.hideSoftKeyboard(UploadHeadActivity.this);
                popView.setText("","");
				mask.setVisibility(View.VISIBLE);
                popView.showAtLocation((View) findViewById(R.id.image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		initShow();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Non-OK results, such as a cancelled picker, skip every branch and also the super call.
		if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    // The camera wrote to currentPath, so cropping starts on that file directly.
                    pictureUtil.startCropImage(currentPath);
                    break;
                case REQUEST_CODE_GALLERY:
                    // The gallery image is copied into currentPath so the cropper works on a
                    // local file; both streams are closed however the copy ends.
                    try (InputStream inputStream = getContentResolver()
                                .openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                currentPath)) {
                        copyStream(inputStream, fileOutputStream);
                        pictureUtil.startCropImage(currentPath);

                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                        Toast.makeText(this, R.string.set_avatar_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // Only the presence of "image-path" is checked; the preview loads from
                    // currentPath. An absent path returns early, which also skips super.
                    String path = data.getStringExtra("image-path");
                    if (path == null) {
                        return;
                    }
                    imageLoader
                    .displayImage("file://" + currentPath, headImg, avatarOptions);
                    setBtnDetail();
                	break;
                // Code 100 carries an album path under "photopath", which replaces currentPath, so
                // upload checks and sends that file. A null value returns before super.
                case 100:
            	Log.e("tag", "path = " + data.getStringExtra("photopath"));
    			currentPath = data.getStringExtra("photopath");
                if (currentPath == null) {
                    return;
                }
                imageLoader
                .displayImage("file://" + currentPath, headImg, avatarOptions);
				setBtnDetail();
				break;
            }

            // Reached for OK results unless a branch returned early.
            super.onActivityResult(requestCode, resultCode, data);
        }
	}


	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		// Only an ErrorModel result shows a message; other results are left to the base class.
		if(object != null){
			if (object instanceof ErrorModel) {
				ErrorModel errorModel = (ErrorModel) object;
				Toast.makeText(UploadHeadActivity.this, ErrorCodeUtil.convertErrorCode(UploadHeadActivity.this, errorModel.getErrorCode()),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Queues currentPath and starts the upload service with uploadtype "head".
	 */
	private void sendPicture() {
		MobclickAgent.onEvent(UploadHeadActivity.this, "head_setsucc_upload");

		PreferenceManger.getInstance().appendUploadPath(currentPath);
		Intent uploadIntent = new Intent(
				getString(R.string.action_uploadavatar_service));
		uploadIntent.setPackage(getPackageName());
		uploadIntent.putExtra("uploadtype", "head");
		startService(uploadIntent);
    }
	
	/**
	 * This screen is not finished, so it stays on the back stack under the next one.
	 */
	private void next() {
		Intent intent = new Intent(this, IntelligentMatchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userinfomodel", userModel);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * A picture taken or picked (a file at currentPath) is queued before navigating, and the next
	 * screen opens without waiting for it to finish. An avatar only shown by initShow has no file.
	 */
	private void upload() {
		if (new File(currentPath).exists())
			sendPicture();
		next();
	}
	
	public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

		// Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the
		// caller owns them.
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * Enabled look: container at 0.7, text at 1.
	 */
	protected void setBtnDetail() { 
		isClick = true;		
		submitLayout.setAlpha(0.7f);
		submitText.setAlpha(1f);
		btnLayout.setClickable(true);
	}
	
	/**
	 * Disabled look: both at 0.2, and isClick false, so touches only log an event.
	 */
	protected void setBtnNoClick() {
		isClick = false;
		submitLayout.setAlpha(0.2f);
		submitText.setAlpha(0.2f);
		btnLayout.setClickable(false);
	}
	
	/**
	 * Pressed look at 0.4; isClick is left as it was.
	 */
	protected void setBtnDown() {
		submitLayout.setAlpha(0.4f);
		submitText.setAlpha(0.4f);
		btnLayout.setClickable(true);
	}
	/**
	 * Builds two choices, with ids "1" and "2" that the popup's onClick checks.
	 */
	protected void setPopData() {
        List<IdenInfoModel> list = new ArrayList<IdenInfoModel>();
        IdenInfoModel cameraChoice = new IdenInfoModel();
        IdenInfoModel albumChoice = new IdenInfoModel();

        cameraChoice.setId("1");        
        cameraChoice.setTxt("拍照");
        albumChoice.setId("2");
        albumChoice.setTxt("从手机相册选择");
        list.add(cameraChoice);
        list.add(albumChoice);
        popView.setData(list);
    }
	
	protected void initShow() {
		// The model's avatar wins over the stored login one. Either one enables Next and is kept
		// as the view's tag, but no file is written, so upload only navigates unless a new picture
		// was made.
		if (userModel.getAvatar() != null && !"".equals(userModel.getAvatar())) {
			setBtnDetail();		
			headImg.setTag(userModel.getAvatar());
			imageLoader.displayImage(userModel.getAvatar(), headImg,avatarOptions);
		}
		else if(LoginSharedpreferences.getUserAvatar(UploadHeadActivity.this) != null&&!LoginSharedpreferences.getUserAvatar(UploadHeadActivity.this).equals("")){
			setBtnDetail();
			headImg.setTag(LoginSharedpreferences.getUserAvatar(UploadHeadActivity.this));
			imageLoader.displayImage(LoginSharedpreferences.getUserAvatar(UploadHeadActivity.this), headImg, avatarOptions);
		}
	}

}
