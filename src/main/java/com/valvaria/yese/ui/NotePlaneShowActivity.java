/*
 * Shows one note plane: our avatar, the question text, and the answer, given either as free text
 * or as a choice list. The "type" extra picks where the data comes from. "plane_my" and
 * "plane_other_yes" fetch an AnswerTotalModel through NotePlaneGetAnswerHelper, and its result is
 * handled in updateView. "plane_other_no" reads a PlaneAnswerModel directly from the intent
 * extras. Both paths end in setNetData. That method shows the text view or the list, and fills it
 * from our own answer fields for "plane_my" and from the other user's fields for the other two
 * types. Analytics events record entering and closing the screen for our own planes and for
 * others' planes.
 */
package com.valvaria.yese.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.model.PlaneAnswerModel;
import com.valvaria.yese.net.NotePlaneGetAnswerHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.adapter.ShowAnswerAdapter;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

public class NotePlaneShowActivity extends BaseNightActivity {

	private ImageView head_image;
	private TextView problem;
	private TextView answer;
	private ListView listView;
	private ImageView cancel;
	private NotePlaneGetAnswerHelper getAnswerHelper;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;
	
	private String planeType;
	private String other_user_id;
	private String plane_id;
	private ShowAnswerAdapter adapter;
	/**
	 * Mode passed to dataPool.execute for the answer request; updateView compares mode against it
	 * to recognise that result.
	 */
	private int GET_ANSWER = 1100;
	
	@Override
	protected void initData() {
		super.initData();

		// Plays the zoom animation for this screen's entrance; the close handler plays it again
		// after finish().
		overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
		adapter = new ShowAnswerAdapter(this);
		getAnswerHelper = new NotePlaneGetAnswerHelper(this);
		imageLoader = ImageLoader.getInstance();
		
		avatarOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(1000))
		.build();
		
		// All three extras are read as strings. planeType must not be null, because it is compared
		// with equals() here and again in initShow, setNetData and the close handler.
		plane_id = this.getIntent().getStringExtra("plane_id");
		planeType = this.getIntent().getStringExtra("type");
		other_user_id = this.getIntent().getStringExtra("other_user_id");
		
		if (planeType.equals("plane_my")) {
			MobclickAgent.onEvent(this, "chat_show_send_my_enter");
		} else {
			MobclickAgent.onEvent(this, "chat_show_send_other_enter");
		}
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_note_plane_answer);
		
		head_image = (ImageView)this.findViewById(R.id.head_image);
		problem = (TextView)this.findViewById(R.id.problem);
		answer = (TextView)this.findViewById(R.id.answer);
		
		cancel = (ImageView)this.findViewById(R.id.cancel);
		listView = (ListView)this.findViewById(R.id.response);
		// The adapter is attached while still empty; setNetData fills it later through
		// adapter.setData.
		listView.setAdapter(adapter);
		
		TypefaceUtil.getInstance(this).setTextTypeFace(answer);
	}

	@Override
	protected void initWidgetActions() {

		head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		problem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		answer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (planeType.equals("plane_my")) {
					MobclickAgent.onEvent(NotePlaneShowActivity.this, "chat_show_send_my_close");
				} else {
					MobclickAgent.onEvent(NotePlaneShowActivity.this, "chat_show_send_other_close");
				}
				finish();
				overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			}
		});
		
		initShow();
		
	}
	
	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);

		// A null result is ignored. An ErrorModel becomes a toast with the converted error text.
		// Any other result for GET_ANSWER is cast to AnswerTotalModel.
		if (object != null) {
			if (object instanceof ErrorModel) {
				ErrorModel error = (ErrorModel) object;
				Toast.makeText(
						this,
						ErrorCodeUtil.convertErrorCode(this,
								error.getErrorCode()),
						Toast.LENGTH_SHORT).show();
			} else if (mode == GET_ANSWER) {
				AnswerTotalModel model = (AnswerTotalModel)object;
				// A non-zero code leaves the screen as the layout drew it, with no message shown.
				if (model.getCode() == 0) {
					setNetData(model.getRes());
				}
			}
		}
	}
	
	protected void initShow() {
		
		// The avatar is drawn only when the saved URL is non-null and non-empty.
		if(LoginSharedpreferences.getUserAvatar(this) != null && !LoginSharedpreferences.getUserAvatar(this).equals("")) {
			imageLoader.displayImage(LoginSharedpreferences.getUserAvatar(this), head_image, avatarOptions);
		}

		// Our own plane is queried with "" as the second parameter. "plane_other_yes" passes the
		// other user's id. "plane_other_no" needs no request, because its data arrives in the
		// intent. Any other type loads nothing.
		if (planeType.equals("plane_my")) {
			getAnswerHelper.setParam(plane_id, "");
			setGetAnswerNet();
		} else if (planeType.equals("plane_other_yes")) {
			getAnswerHelper.setParam(plane_id, other_user_id);
			setGetAnswerNet();
		} else if (planeType.equals("plane_other_no")) {
			// The intent must carry a PlaneAnswerModel under "PlaneAnswerModel", or the cast or
			// setNetData fails.
			PlaneAnswerModel model = (PlaneAnswerModel) this.getIntent().getExtras().get("PlaneAnswerModel");
			setNetData(model);
		}	
	}
	
	protected void setGetAnswerNet() {
		asyncTask = new DataJsonAsyncTask(TAG,
				dataServiceHelper, getAnswerHelper);
		dataPool.execute(asyncTask, GET_ANSWER);
	}
	
	protected void setNetData(PlaneAnswerModel model) {
		// The question text is set before the branch, so it shows for both answer styles.
		problem.setText(model.getQuestion_content());
		
		// question type "2" is answered with free text, the others with a choice list
		if (model.getQuestion_type().equals("2")) {
			listView.setVisibility(View.GONE);
			answer.setVisibility(View.VISIBLE);
			
			// "plane_other_yes" and "plane_other_no" show the same field, getChoose_text_other.
			// Only "plane_my" reads getChoose_text.
			if (planeType.equals("plane_my")) {
				answer.setText(model.getChoose_text());
			} else if (planeType.equals("plane_other_yes")) {
				answer.setText(model.getChoose_text_other());
			} else if (planeType.equals("plane_other_no")) {
				answer.setText(model.getChoose_text_other());
			}
		} else {
			// The two views are toggled so that exactly one of them is visible for each question
			// type.
			answer.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			if (planeType.equals("plane_my")) {
				// The adapter gets the whole model plus one choice list: our own list for
				// "plane_my", the other user's list for the other two types.
				adapter.setData(model, model.getChoose_list());
			} else if (planeType.equals("plane_other_yes")) {
				adapter.setData(model, model.getChoose_list_other());
			} else if (planeType.equals("plane_other_no")) {
				adapter.setData(model, model.getChoose_list_other());
			}
		}		
		
	}
	
}
