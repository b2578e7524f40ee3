/*
 * Base for screens where the logged-in user changes their avatar and album. initData reads the
 * user map from the UserMapEvent in the "data" extra, prepares helpers and a rounded avatar style,
 * and ends by calling getSet, so a settings request and the loading dialog start as soon as the
 * screen is created. upload stores the new avatar URL and the subclass's nickname in the map,
 * saves the URL to login preferences and announces the change. uploadList checks each album reply
 * code and reloads settings after the last one.
 */
package com.valvaria.yese.ui;

import android.content.Intent;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.net.SettingJsonHelper;
import com.valvaria.yese.net.UserSignatrueChangeJsonHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.constant.BroadcastConstant;
import com.valvaria.yese.ui.event.UserMapEvent;
import com.valvaria.yese.ui.util.PictureUtil;
import com.valvaria.yese.ui.util.SignatureOnActivityResultUtil;
import com.valvaria.yese.ui.view.IdenPopView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import netlib.net.DataJsonAsyncTask;
import netlib.net.UpLoadPostPoolUtil;
import netlib.net.UploadUtil;
import netlib.util.LibIOUtil;

public abstract class BaseSignatureActivity extends BaseNightActivity {
	protected List<Map<String, Object>> photoList;
	protected PictureUtil pictureUtil;
	protected Map<String, Object> map;
	protected String currentPath;

	/**
	 * Mode values passed to task execution; the settings result from getSet reaches updateView as
	 * GET_SET (2).
	 */
	protected int LOAD_MODE = 1;
	protected int GET_SET = 2;
	protected DisplayImageOptions avatarOptions;
	/**
	 * Not created in initData, so a subclass has to assign it before calling uploadList.
	 */
	protected UpLoadPostPoolUtil uploadUtil;
	protected SignatureOnActivityResultUtil resultUtil;

	protected UserSignatrueChangeJsonHelper jsonHelper;
	protected SettingJsonHelper setJsonHelper;

	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	protected IdenPopView popView;
	
	/**
	 * Set to true only after an avatar upload has been parsed and announced successfully.
	 */
	protected boolean isChanged = false;

	@Override
	protected void initData() {
		super.initData();

		pictureUtil = new PictureUtil(this);
		resultUtil = new SignatureOnActivityResultUtil();
		// The current time in milliseconds is passed as the name part, so each screen instance
		// asks for a different camera output path.
		currentPath = LibIOUtil.getUploadCameraPath(getApplicationContext(), System.currentTimeMillis() + "");
		// The launching intent must carry a UserMapEvent under "data"; a missing extra throws
		// NullPointerException here.
		map = (((UserMapEvent) getIntent().getSerializableExtra("data")).getMap());
		photoList = new ArrayList<Map<String, Object>>();
		jsonHelper = new UserSignatrueChangeJsonHelper(this);
		setJsonHelper = new SettingJsonHelper(this);

		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_avatar_back_fail)
				.showImageForEmptyUri(R.drawable.img_avatar_back_fail)
				.showImageOnFail(R.drawable.img_avatar_back_fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(1000)).build();
		// This runs after super.initData, so dataServiceHelper, dataPool and the loading dialog
		// already exist when the request starts.
		getSet();

	}

	protected void upload(String path) {
		showLoadDialog();
		// This local UploadUtil shadows the uploadUtil field, and that field is the one uploadList
		// uses.
		UploadUtil uploadUtil = new UploadUtil(this);
		uploadUtil.excute(getString(R.string.base_url) + "user/avatar_image?user_id="
				+ LoginSharedpreferences.getUserId(this), path,
				LoginSharedpreferences.getUserId(this),
				new UploadUtil.UploadListener() {

					@Override
					public void Success(String jsonStr) {
						hideLoadDialog();

						try {
							Gson gson = new Gson();
							// A reply shaped like {"res":{"image_url":...}} gives the new URL. A
							// missing "res" throws and ends up in the catch below, so the failure
							// toast shows and isChanged stays false.
							Map<?, ?> rsMap = gson.fromJson(jsonStr, new TypeToken<Map<?, ?>>() {}.getType());
							Map<String, String> resMap = (Map<String, String>) rsMap.get("res");
							map.put("avatar", resMap.get("image_url"));
							// getNickName is called here, so the map that subscribers receive
							// carries the subclass's current nickname along with the avatar.
							map.put("nick", getNickName());
							LoginSharedpreferences.saveAvatar(BaseSignatureActivity.this, resMap.get("image_url"));
							UserMapEvent event = new UserMapEvent();
							event.setMap(map);
							EventBus.getDefault().post(event);

							// Besides the EventBus post, a plain broadcast on
							// HOME_CHANGE_AVATAR_FILTER tells receivers outside EventBus that the
							// avatar changed.
							Intent homeChangeAvatarIntent = new Intent(BroadcastConstant.HOME_CHANGE_AVATAR_FILTER);
							sendBroadcast(homeChangeAvatarIntent);
							
							Toast.makeText(getApplicationContext(), getString(R.string.set_avatar_success), Toast.LENGTH_SHORT).show();
							isChanged = true;
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.set_avatar_fail),
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void Fail(String failInfo) {
						hideLoadDialog();
						Toast.makeText(getApplicationContext(),
								getString(R.string.set_avatar_fail),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	protected void uploadList(String currentPath) {
		uploadUtil.addExcute(
				getString(R.string.base_url) + "user/album_image?user_id="
						+ LoginSharedpreferences.getUserId(this), currentPath,
				LoginSharedpreferences.getUserId(this),
				new UpLoadPostPoolUtil.UploadListListener() {

					@Override
					public void Success(String jsonStr) {

						Gson gson = new Gson();
						Map<?, ?> rsMap = gson.fromJson(jsonStr, new TypeToken<Map<?, ?>>() {}.getType());
						Object code = rsMap.get("code");
						// Gson reads JSON numbers as Double, so a reply code of 0 becomes 0.0 and
						// its text is "0.0". Any other code, for example 1 read as "1.0", counts
						// as a failure. A reply without "code" throws NullPointerException here.
						if (!code.toString().equals("0.0")) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.set_photo_fail),
									Toast.LENGTH_SHORT).show();
							hideLoadDialog();
						} else {

							// Only the last finished task in the pool shows the success toast and
							// reloads settings. getSet shows the loading dialog again, and the
							// base updateView hides it once the settings result arrives.
							if (uploadUtil.isEndTask()) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.set_photo_successl),
										Toast.LENGTH_SHORT).show();
								getSet();
							}
						}
					}

					@Override
					public void Fail(String failInfo) {
						hideLoadDialog();
						Toast.makeText(getApplicationContext(),
								getString(R.string.set_photo_fail),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	protected void getSet() {
		setJsonHelper.updateParams(LoginSharedpreferences.getUserId(this));
		// Storing the task in asyncTask lets onDestroy cancel this latest request.
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, setJsonHelper);
		dataPool.execute(asyncTask, GET_SET);
		showLoadDialog();

	}

	/**
	 * Ids follow list order, "1" for camera and "2" for album; popView must already be assigned,
	 * or this throws NullPointerException.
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

	/**
	 * Supplies the nickname that upload writes into the map under "nick" before posting it.
	 */
	public abstract String getNickName();
	
}
