/*
 * Loads the user's card and search preferences once the view is ready, and writes every change
 * back. A spinner pick sends all three preferences to the server, and a checkbox stores its switch
 * locally and in the chat options. Results of the three requests return to updateView keyed by
 * mode. The card can be edited in another activity, whose result replaces map and redraws the
 * card.
 */
package com.valvaria.yese.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.BaseApplication;
import com.valvaria.yese.R;
import com.valvaria.yese.net.GetPreferencesJsonHelper;
import com.valvaria.yese.net.SetPreferencesJsonHelper;
import com.valvaria.yese.net.SettingJsonHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.LoginAndRegistActivity;
import com.valvaria.yese.ui.SettingSignatrueDialogActivity;
import com.valvaria.yese.ui.event.FinishEvent;
import com.valvaria.yese.ui.event.UserMapEvent;
import com.valvaria.yese.ui.util.NotificationPreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.Map;

import netlib.helper.BaseJsonHelper;
import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

/**
 * Settings tab: my card (opens SettingSignatrueDialogActivity), search preferences, message
 * notification switches and log out.
 */
public class SettingFragment extends BaseNightFragment {

	/**
	 * GET_CARD, GET_PREF and SET_PREF are task modes returned to updateView; REQUEST_CARD is an
	 * activity request code, so sharing the value 1 with GET_CARD does not clash.
	 */
	private static final int GET_CARD = 1, GET_PREF = 2, SET_PREF = 3, REQUEST_CARD = 1;
	/**
	 * Same order as pref, spinners and the spinner arrays: index 0 is distance, 1 is age, 2 is
	 * income.
	 */
	private static final String[] PREF_KEYS = { "distance", "age", "income" };
	private SettingJsonHelper cardHelper;
	private GetPreferencesJsonHelper getPrefHelper;
	private SetPreferencesJsonHelper setPrefHelper;
	private NotificationPreferenceUtils notifyPrefs;
	/**
	 * The card's res map; null until the card loads, then replaced by whatever the card activity
	 * returns.
	 */
	private Map<String, Object> map;
	/** distance, age, income as the server holds them: the index of the choice, "0" = 不限. */
	private String[] pref = { "0", "0", "0" };
	private Spinner[] spinners = new Spinner[3];
	private ImageView avatar;
	private TextView nick, sign;
	private CheckBox notification, sound, vibrate, speaker;
	private DisplayImageOptions avatarOptions;

	@Override
	protected void initData() {
		super.initData();
		cardHelper = new SettingJsonHelper(context);
		getPrefHelper = new GetPreferencesJsonHelper(context);
		setPrefHelper = new SetPreferencesJsonHelper(context);
		notifyPrefs = NotificationPreferenceUtils.getInstance(context);
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_avatar_back_fail)
				.showImageForEmptyUri(R.drawable.img_avatar_back_fail).showImageOnFail(R.drawable.img_avatar_back_fail)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000)).build();
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		avatar = (ImageView) view.findViewById(R.id.avatar);
		nick = (TextView) view.findViewById(R.id.nick);
		sign = (TextView) view.findViewById(R.id.sign);
		// Both arrays follow PREF_KEYS order, so spinners[i] shows the choices for pref[i].
		int[] spinnerIds = { R.id.spinner_distance, R.id.spinner_age, R.id.spinner_income };
		int[] arrays = { R.array.search_distance, R.array.search_age, R.array.search_income };
		for (int i = 0; i < 3; i++) {
			spinners[i] = (Spinner) view.findViewById(spinnerIds[i]);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrays[i], android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinners[i].setAdapter(adapter);
		}
		notification = (CheckBox) view.findViewById(R.id.check_notification);
		sound = (CheckBox) view.findViewById(R.id.check_sound);
		vibrate = (CheckBox) view.findViewById(R.id.check_vibrate);
		speaker = (CheckBox) view.findViewById(R.id.check_speaker);
		// Checked here, before initWidgetActions attaches the listeners, so restoring the stored
		// values writes nothing back.
		notification.setChecked(notifyPrefs.getSettingMsgNotification());
		sound.setChecked(notifyPrefs.getSettingMsgSound());
		vibrate.setChecked(notifyPrefs.getSettingMsgVibrate());
		speaker.setChecked(notifyPrefs.getSettingMsgSpeaker());
		view.findViewById(R.id.my_card).setOnClickListener(cardClick);
		view.findViewById(R.id.btn_logout).setOnClickListener(logoutClick);
		return view;
	}

	@Override
	protected void initWidgetActions() {
		for (int i = 0; i < 3; i++) {
			final int index = i;
			// The spinner's first selection after layout reports position 0, which equals the
			// default "0", so nothing is sent.
			spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Only a choice that differs from what the server holds is saved.
					if (!pref[index].equals(String.valueOf(position))) {
						pref[index] = String.valueOf(position);
						// All three values go out each time: with distance "1" and income "0",
						// picking age 3 sends 1, 3, 0.
						setPrefHelper.updateParams(LoginSharedpreferences.getUserId(context), pref[0], pref[1], pref[2]);
						execute(setPrefHelper, SET_PREF);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		CompoundButton.OnCheckedChangeListener switches = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean on) {
				// BaseApplication applies the switches at start; a change also goes to the chat options now.
				EMChatOptions options = EMChatManager.getInstance().getChatOptions();
				// Any button other than the first three is taken as speaker.
				if (button == notification) {
					notifyPrefs.setSettingMsgNotification(on);
					options.setNotificationEnable(on);
				} else if (button == sound) {
					notifyPrefs.setSettingMsgSound(on);
					options.setNoticeBySound(on);
				} else if (button == vibrate) {
					notifyPrefs.setSettingMsgVibrate(on);
					options.setNoticedByVibrate(on);
				} else {
					notifyPrefs.setSettingMsgSpeaker(on);
					options.setUseSpeaker(on);
				}
			}
		};
		notification.setOnCheckedChangeListener(switches);
		sound.setOnCheckedChangeListener(switches);
		vibrate.setOnCheckedChangeListener(switches);
		speaker.setOnCheckedChangeListener(switches);
		// Both loads start together; each task carries its own mode, so they may finish in either
		// order.
		cardHelper.updateParams(LoginSharedpreferences.getUserId(context));
		execute(cardHelper, GET_CARD);
		getPrefHelper.updateParams(LoginSharedpreferences.getUserId(context));
		execute(getPrefHelper, GET_PREF);
	}

	private void execute(BaseJsonHelper helper, int mode) {
		// Each call replaces asyncTask, so it refers only to the latest request.
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, helper);
		dataPool.execute(asyncTask, mode);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		// A null result means the task got no data and shows as a load error; an ErrorModel
		// carries a code that ErrorCodeUtil turns into text.
		if (object == null) {
			Toast.makeText(context, R.string.load_data_error, Toast.LENGTH_SHORT).show();
		} else if (object instanceof ErrorModel) {
			Toast.makeText(context, ErrorCodeUtil.convertErrorCode(context, ((ErrorModel) object).getErrorCode()),
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> result = (Map<String, Object>) object;
			// Success is a code that prints as "0.0", a floating zero; for any other code the
			// server's msg is shown and the mode is ignored.
			if (!"0.0".equals(String.valueOf(result.get("code")))) {
				Toast.makeText(context, String.valueOf(result.get("msg")), Toast.LENGTH_SHORT).show();
			} else if (mode == GET_CARD) {
				map = (Map<String, Object>) result.get("res");
				showCard();
			} else if (mode == GET_PREF) {
				Map<String, Object> res = (Map<String, Object>) result.get("res");
				for (int i = 0; i < 3; i++) {
					// pref is updated before setSelection, so the listener the selection fires
					// sees an equal value and sends nothing. Each value must print as a plain
					// integer for parseInt; e.g. age "2" selects the third item.
					pref[i] = res.get(PREF_KEYS[i]).toString();
					spinners[i].setSelection(Integer.parseInt(pref[i]));
				}
			} else if (mode == SET_PREF) {
				Toast.makeText(context, R.string.setting_saved, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showCard() {
		// Does nothing before the card loads. A missing avatar keeps the current image, and a
		// missing nick or sign shows empty text.
		if (map == null)
			return;
		if (map.get("avatar") != null)
			ImageLoader.getInstance().displayImage(map.get("avatar").toString(), avatar, avatarOptions);
		nick.setText(map.get("nick") == null ? "" : map.get("nick").toString());
		sign.setText(map.get("sign") == null ? "" : map.get("sign").toString());
	}

	private View.OnClickListener cardClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SettingSignatrueDialogActivity.class);
			// The map is wrapped in a Serializable UserMapEvent for the extra; before the card
			// loads it goes with a null map.
			UserMapEvent data = new UserMapEvent();
			if (map != null)
				data.setMap(map);
			intent.putExtra("data", data);
			startActivityForResult(intent, REQUEST_CARD);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data replaces the card; the "data" extra must hold a
		// UserMapEvent.
		if (requestCode == REQUEST_CARD && resultCode == Activity.RESULT_OK && data != null) {
			map = ((UserMapEvent) data.getSerializableExtra("data")).getMap();
			showCard();
		}
	}

	private View.OnClickListener logoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logout runs before the login screen starts, and FinishEvent goes out last for other
			// subscribers to react to.
			BaseApplication.getInstance().logout();
			startActivity(new Intent(context, LoginAndRegistActivity.class));
			EventBus.getDefault().post(new FinishEvent());
		}
	};
}
