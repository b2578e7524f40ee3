/*
 * Pages full-screen through a list of photo maps passed in as a PhotoMapListModel, with an
 * "n/total" counter above. map and position follow the current page, through onPageSelected. The
 * delete button sends the current photo's id to the server through DeletePhotoJsonHelper. When the
 * reply code is "0.0", updateView removes that entry, fixes the counter and the current map,
 * refreshes the adapter and posts the list in a PhotoListEvent. If the list is now empty, it posts
 * the event and closes the screen.
 */
package com.valvaria.yese.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.PhotoMapListModel;
import com.valvaria.yese.net.DeletePhotoJsonHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.adapter.PhotoZoomAdapter;
import com.valvaria.yese.ui.event.PhotoListEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

public class PhotoZoomActivity extends BaseNightActivity {

	/**
	 * Mode for the delete request, checked in updateView.
	 */
	private static final int LOAD_MODE = 0x00;

	private PhotoZoomAdapter adapter;
	private ViewPager viewPager;
	private TextView page;
	//当前所显示的相片
	private Map<String, Object> map;
	private ImageButton deleteBtn;
	
	private DeletePhotoJsonHelper jsonHelper;
	private PhotoMapListModel listModel;
	/**
	 * Zero-based index of the page on screen; the counter shows it plus one.
	 */
	private int position = 0;

	/**
	 * Replaced in initData by the list from the intent model. Deletions remove entries from that
	 * list, and the same list is posted to subscribers.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void initData() {
		super.initData();
		listModel = (PhotoMapListModel) getIntent().getSerializableExtra("listModel");
		// The position must be a valid index into the list, because initWidgetActions calls
		// list.get(position) right away.
		position = getIntent().getIntExtra("position", 0);
		list = listModel.getList();
		jsonHelper = new DeletePhotoJsonHelper(this);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_photo_zoom);
		adapter = new PhotoZoomAdapter(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		page = (TextView) findViewById(R.id.page);
		deleteBtn = (ImageButton) findViewById(R.id.delete);
	}

	@Override
	protected void initWidgetActions() {
		// For example, position 2 in a list of 5 shows "3/5".
		page.setText((position + 1) + "/" + list.size());
		adapter.refreshList(list);
		viewPager.setCurrentItem(position);
		// The listener is registered after setCurrentItem, so the starting page's map has to be
		// set here by hand.
		map = list.get(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				PhotoZoomActivity.this.position = position;
				page.setText((position + 1) + "/" + list.size());
				map = list.get(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PhotoZoomActivity.this, "setting_photo_delete");
				// Photos with a missing or empty id are skipped. Removing ".0" turns an id printed
				// as "42.0" into "42" before it is sent.
				if (map.get("id") != null && !map.get("id").toString().equals("")) {
					deletePhoto(map.get("id").toString().replace(".0", ""));
				}
			}
		});
		// Any non-null "delete" extra hides the whole container of the delete button, not just the
		// button.
		if (this.getIntent().getStringExtra("delete") != null){
			((View) deleteBtn.getParent()).setVisibility(View.GONE);
		}
	}

	public void deletePhoto(String p_id) {
		showLoadDialog();
		jsonHelper.updateParams(LoginSharedpreferences.getUserId(this), p_id);
		asyncTask = new DataJsonAsyncTask(this.toString(), dataServiceHelper,
				jsonHelper);
		dataPool.execute(asyncTask, LOAD_MODE);
	}

	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		// The dialog is hidden before any branch, so it closes on failures as well.
		hideLoadDialog();
		if (object == null) {
			Toast.makeText(this, R.string.load_data_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (object instanceof ErrorModel) {
			ErrorModel error = (ErrorModel) object;
			Toast.makeText(
					this,
					ErrorCodeUtil.convertErrorCode(this, error.getErrorCode()),
					Toast.LENGTH_SHORT).show();
		} else if (mode == LOAD_MODE) {
			// The code is compared as the text "0.0", which is how a zero stored as a floating
			// number prints.
			if (((Map<String, Object>) object).get("code").toString()
					.equals("0.0")) {
				// The current item is taken from the pager itself, not from the position field.
				list.remove(viewPager.getCurrentItem());
				if (list.size() != 0) {
					// If the last page was deleted, for example position 2 of 3, the list now has
					// 2 items and 3 > 2, so the counter shows "2/2" and map moves to index 1.
					// Otherwise, for example position 0 of 3, it shows "1/2" and map becomes the
					// photo that moved into index 0.
					if (position + 1 > list.size()) {
						page.setText(position + "/" + list.size());
						map = list.get(position - 1);
					} else {
						page.setText((position + 1) + "/" + list.size());
						map = list.get(position);
					}
					adapter.refreshList(list);
					PhotoListEvent photoEvent = new PhotoListEvent();
					photoEvent.setList(list);
					EventBus.getDefault().post(photoEvent);
				} else {
					// The event is posted even when the list is empty, so subscribers see the
					// empty list before this screen finishes.
					PhotoListEvent photoEvent = new PhotoListEvent();
					photoEvent.setList(list);
					EventBus.getDefault().post(photoEvent);
					finish();
				}
				
			} else {
				Toast.makeText(this,
						this.getString(R.string.set_delete_photo_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
