/*
 * Fills its iden container with one inflated button row per IdenInfoModel and forwards a tap on a
 * row's button to the ClickListener together with that row's model. Each setData call rebuilds the
 * rows from the given list.
 */
package com.valvaria.yese.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvaria.yese.R;
import com.valvaria.yese.model.IdenInfoModel;

import java.util.ArrayList;
import java.util.List;

public class IdenItemView extends LinearLayout {

	
	private Context mContext;
	private LinearLayout idenLayout;
	
	private List<IdenInfoModel> idenList = new ArrayList<IdenInfoModel>();
	
	public IdenItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initData();
		initView();
		initAction();
	}

	public IdenItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initData();
		initView();
		initAction();
	}

	public IdenItemView(Context context) {
		super(context);
		this.mContext = context;
		initData();
		initView();
		initAction();
	}
	
	protected void initData() {
	}

	protected void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.popview_iden, this,true);
		idenLayout = (LinearLayout) findViewById(R.id.iden);
	}

	protected void initAction() {
	}
	
	public void setData(List<IdenInfoModel> list){
		// Clearing first makes each call replace the rows; an empty list leaves the container
		// empty, and a null list throws on size().
		idenLayout.removeAllViews();
		idenList = list;
		for(int i=0;i<idenList.size();i++){
			// Inflated without a parent, then filled and added to the container by setItemData.
			View view=LayoutInflater.from(mContext).inflate(R.layout.view_iden_item, null);
			setItemData(idenList.get(i), view);
		}
	}
	
	protected void setItemData(final IdenInfoModel model,View view){
		Button idenText=(Button) view.findViewById(R.id.men);
		idenText.setText(model.getTxt());
		idenText.setTag(model.getId());
		idenText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("tag", "------------+++++++++++++++++++++");
			// The listener is called without a null check, so setOnClickViewListener must run
			// before rows can be tapped; each row captures its own final model.
			listener.onClick(model);
			Log.e("tag", "执行到这里1");
			}
		});
		idenLayout.addView(view);
	}
	
	public ClickListener listener;
    public void setOnClickViewListener(ClickListener listener){
    	this.listener = listener;
    }
    
    public interface ClickListener{
    	public void onClick(IdenInfoModel model);
    }
    
    
}
