/*
 * Shows a received plane's question together with the other side's answer, read only from the
 * PlaneAnswerModel argument and with no network request. For choice types "0" and "1", the answer
 * goes into a list through ShowAnswerAdapter, which is given the other side's choose list. For
 * free text "2", it shows as text. The cancel button closes the host activity.
 */
package com.valvaria.yese.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.PlaneAnswerModel;
import com.valvaria.yese.net.JsonHelper;
import com.valvaria.yese.ui.adapter.ShowAnswerAdapter;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.umeng.analytics.MobclickAgent;

public class NotePlaneShowAnswerFragment extends BaseNightFragment {
    private TextView problem;
    JsonHelper helper;
    private ImageView cancel;
    private ListView listView;
    private TextView answer;
    private ShowAnswerAdapter adapter;
    private PlaneAnswerModel model;
    public static NotePlaneShowAnswerFragment getInstance(String plane_id,PlaneAnswerModel model) {
        NotePlaneShowAnswerFragment fragment = new NotePlaneShowAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("plane_id", plane_id);
        bundle.putSerializable("PlaneAnswerModel", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        adapter=new ShowAnswerAdapter(context);
        // The model must be in the arguments, because showData reads it without a null check.
        model = (PlaneAnswerModel) getArguments().get("PlaneAnswerModel");
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_plane_answer, container, false);
        problem = (TextView) view.findViewById(R.id.problem);
        answer = (TextView) view.findViewById(R.id.answer);
        cancel = (ImageView) view.findViewById(R.id.cancel);
        listView = (ListView) view.findViewById(R.id.response);
        // The adapter is attached empty here and is filled later by showData.
        listView.setAdapter(adapter);
        TypefaceUtil.getInstance(context).setTextTypeFace(answer);
        return view;
    }

    @Override
    protected void initWidgetActions() {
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
                // context is cast to Activity, so this fragment must be attached to an Activity;
                // finishing closes the whole screen.
                MobclickAgent.onEvent(context,"chat_show_receive_plane_close");
                ((Activity)context).finish();
            }
        });
        // showData runs last, after initViews has created the views it fills.
        showData();
    }

    protected void showData() {
        problem.setText(model.getQuestion_content());
        // Any type other than "0", "1" or "2" leaves both views as the layout made them, with only
        // the question text set.
        if(model.getQuestion_type().equals("1")||model.getQuestion_type().equals("0")){
            listView.setVisibility(View.VISIBLE);
            answer.setVisibility(View.GONE);
            adapter.setData(model,model.getChoose_list_other());
        }
        if(model.getQuestion_type().equals("2")){
            listView.setVisibility(View.GONE);
            answer.setVisibility(View.VISIBLE);
            answer.setText(model.getChoose_text_other());
        }
    }
}
