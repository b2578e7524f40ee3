/*
 * Base for profile-card screens. initData reads a user map from the UserMapEvent in the "data"
 * extra and prepares the picture, upload and JSON helpers along with a rounded avatar style.
 * upload sends one avatar file for the logged-in user and posts the updated map. uploadList queues
 * album images, and once the pool reports its last task done it reloads settings through getSet,
 * whose result reaches updateView with mode GET_SET. setPopData fills popView with delete-friend
 * and report choices.
 */
package com.valvaria.yese.ui;

import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.net.SettingJsonHelper;
import com.valvaria.yese.net.UserSignatrueChangeJsonHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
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

public abstract class BasePersionCardActivity extends BaseNightActivity {
	protected List<Map<String, Object>> photoList;
	protected PictureUtil pictureUtil;
	protected Map<String, Object> map;
	protected String currentPath;
	/**
	 * Mode values passed to task execution; GET_SET is the mode that updateView receives for
	 * settings results.
	 */
	protected int LOAD_MODE = 1;
	protected int GET_SET = 2;
	protected DisplayImageOptions avatarOptions;
	protected UpLoadPostPoolUtil uploadUtil;
	protected SignatureOnActivityResultUtil resultUtil;
	protected UserSignatrueChangeJsonHelper jsonHelper;
	protected SettingJsonHelper setJsonHelper;
	protected IdenPopView popView;

	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	@Override
	protected void initData() {
		super.initData();

		pictureUtil = new PictureUtil(this);
		resultUtil = new SignatureOnActivityResultUtil();
		uploadUtil = new UpLoadPostPoolUtil(this);
		// The current time in milliseconds is passed as the name part, so each screen instance
		// asks for a different camera output path.
		currentPath = LibIOUtil.getUploadCameraPath(getApplicationContext(),System.currentTimeMillis() + "");
		// The launching intent must carry a UserMapEvent under "data"; if the extra is missing
		// this line throws NullPointerException, and if it has another type it throws
		// ClassCastException.
		map = (((UserMapEvent) getIntent().getSerializableExtra("data")).getMap());
		photoList = new ArrayList<Map<String, Object>>();
		jsonHelper = new UserSignatrueChangeJsonHelper(this);
		setJsonHelper = new SettingJsonHelper(this);

		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_avatar_back_fail)
				.showImageForEmptyUri(R.drawable.img_avatar_back_fail)
				.showImageOnFail(R.drawable.img_avatar_back_fail)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1000)).build();

	}

	protected void upload(String path) {
		showLoadDialog();
		// This local UploadUtil shadows the uploadUtil field (an UpLoadPostPoolUtil), and that
		// field is the one uploadList uses.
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
							// Gson reads JSON objects as maps, so a reply shaped like
							// {"res":{"image_url":...}} gives the new URL. If "res" is missing,
							// the NullPointerException is caught below and the failure toast is
							// shown.
							Map<?, ?> rsMap = gson.fromJson(jsonStr, new TypeToken<Map<?, ?>>() {}.getType());
							Map<String, String> resMap = (Map<String, String>) rsMap.get("res");
							map.put("avatar", resMap.get("image_url"));
							UserMapEvent event = new UserMapEvent();
							event.setMap(map);
							// Subscribers receive the same map instance, now holding the new
							// avatar URL.
							EventBus.getDefault().post(event);
							
							Toast.makeText(getApplicationContext(),
									getString(R.string.set_avatar_success),
									Toast.LENGTH_SHORT).show();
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

	/**
	 * This parameter shadows the currentPath field, so any path can be queued.
	 */
	protected void uploadList(String currentPath) {

		uploadUtil.addExcute(
				getString(R.string.base_url) + "user/album_image?user_id="
						+ LoginSharedpreferences.getUserId(this),
						currentPath, LoginSharedpreferences.getUserId(this),
						new UpLoadPostPoolUtil.UploadListListener() {

							@Override
							public void Success(String jsonStr) {
								// Only the success that ends the pool's last task reloads settings
								// and hides the dialog; successes before it do nothing.
								if (uploadUtil.isEndTask()) {
									getSet();
									hideLoadDialog();
								}

							}

							@Override
							public void Fail(String failInfo) {
								// A single failed image hides the dialog and shows an upload-error
								// toast; other queued uploads are not cancelled here.
								hideLoadDialog();
								Toast.makeText(
										BasePersionCardActivity.this,
										"图片上传出现错误",
										Toast.LENGTH_SHORT)
										.show();
							}
						});

	}

	protected void getSet() {
		setJsonHelper.updateParams(LoginSharedpreferences.getUserId(this));
		// Storing the task in asyncTask lets onDestroy cancel this latest request.
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper,
				setJsonHelper);
		dataPool.execute(asyncTask, GET_SET);
		showLoadDialog();
	}

	/**
	 * Ids follow list order, "1" for delete and "2" for report; popView must already be assigned,
	 * or this throws NullPointerException.
	 */
	protected void setPopData() {
		List<IdenInfoModel> list = new ArrayList<IdenInfoModel>();
		IdenInfoModel deleteChoice = new IdenInfoModel();
		IdenInfoModel reportChoice = new IdenInfoModel();
		deleteChoice.setId("1");
		deleteChoice.setTxt("删除好友");
		reportChoice.setId("2");
		reportChoice.setTxt("举报");
		list.add(deleteChoice);
		list.add(reportChoice);
		popView.setData(list);
	}

	
}
