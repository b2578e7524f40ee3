/*
 * Shows the categories and questions a user can pick from when starting a plane to a chat partner.
 * A tab strip and a pager are linked so that a tab click moves the page, and both are filled from
 * one ChooseTotalModel. When the saved flag for category "1" is not true, the list is loaded from
 * the server, and a successful server load saves that flag. When the flag is true, later setups
 * read the local copy instead. Results come back through updateView and are told apart by the
 * request codes 1023 and 1024.
 */
package com.valvaria.yese.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.ChooseTotalModel;
import com.valvaria.yese.net.NotePlaneQuestionListHelper;
import com.valvaria.yese.shared.SaveProblemPreferences;
import com.valvaria.yese.ui.adapter.PlanePagerAdapter;
import com.valvaria.yese.ui.constant.PlanAnimConstant;
import com.valvaria.yese.ui.event.PlanEvent;
import com.valvaria.yese.ui.widget.PlaneViewPager;
import com.valvaria.yese.ui.widget.TitleTabHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.net.DataMode;
import netlib.util.ErrorCodeUtil;

public class NotePlaneChooseFragment extends BaseNightFragment {
    private ImageView back;
    // 选择问题二级列表
    private TitleTabHorizontalScrollView scrollView;
    private PlaneViewPager viewPager;
    private PlanePagerAdapter pagerAdapter;
    // 选择问题二级列表帮助类
    private NotePlaneQuestionListHelper listHelper;
    /**
     * Request codes are passed to dataPool.execute and come back as mode in updateView. 1023 marks
     * a server load and 1024 a local one, and only 1023 saves the flag.
     */
    private int QUESTIONLIST = 1023;
    private int QUESTIONLIST_LOCATION = 1024;
    // 问题默认类型
    private String QUESTION_CATEGORY = "1";
    // 对方的ID:
    private String toChatUsername;
    /**
     * Both ids come from the arguments in initData and are handed to the pager adapter with each
     * question list.
     */
    private String other_user_id;

    /**
     * Stores both ids under the same keys that initData reads back, so the keys here and there
     * must match.
     */
    public static NotePlaneChooseFragment getInstance(String toChatUsername,String other_user_id) {
        NotePlaneChooseFragment fragment = new NotePlaneChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("toChatUsername", toChatUsername);
        bundle.putString("other_user_id", other_user_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        // listHelper must exist before refreshData runs from initWidgetActions, because both
        // loaders set its param and pass it to the task.
        listHelper = new NotePlaneQuestionListHelper(context);
        toChatUsername = getArguments().getString("toChatUsername");
        other_user_id = getArguments().getString("other_user_id");
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_plane_choose, container, false);
        scrollView = (TitleTabHorizontalScrollView) view.findViewById(R.id.scrollView);
        viewPager = (PlaneViewPager) view.findViewById(R.id.mainViewPager);
        back = (ImageView) view.findViewById(R.id.back);
        // The adapter gets the child fragment manager, so its page fragments belong to this
        // fragment rather than to the host activity.
        pagerAdapter = new PlanePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        scrollView.setViewPager(viewPager);
        scrollView.setAnim(false);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        scrollView.setOnItemClickListener(new TitleTabHorizontalScrollView.OnItemClickListener() {

            @Override
            public void clickItem(int postion) {
                viewPager.setCurrentItem(postion);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlanEvent event=new PlanEvent();
                event.setType(PlanAnimConstant.CLOSE_PLAN_QUESION);
                // Posts a CLOSE_PLAN_QUESION PlanEvent and leaves the closing to its subscribers; this
                // fragment never finishes itself.
                EventBus.getDefault().post(event);
                MobclickAgent.onEvent(getActivity(),"plane_choose_close");
            }
        });
        // Loading starts only here, after the tab strip and pager exist, because a result calls
        // setAllTitle and setQuestion on them.
        refreshData();
    }

    @Override
    protected void updateView(Object object, int mode) {
        super.updateView(object, mode);
        // An error from either request only shows a toast, and the views keep what they held. A
        // ChooseTotalModel with a non-zero code is dropped without a message.
        if (object != null) {
            if (object instanceof ErrorModel) {
                ErrorModel errorModel = (ErrorModel) object;
                Toast.makeText(context, ErrorCodeUtil.convertErrorCode(context, errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
            } else {

                if (mode == QUESTIONLIST) {
                    ChooseTotalModel model = (ChooseTotalModel) object;
                    if (model.getCode() == 0) {
                        scrollView.setAllTitle(model.getRes().getCategory_list());
                        pagerAdapter.setQuestion(model, toChatUsername,other_user_id);
                        // The flag is saved only after a code-0 server reply, so a failed first
                        // load keeps refreshData on the network path the next time.
                        SaveProblemPreferences.saveProblemInfo(context, true, QUESTION_CATEGORY);
                    }

                }
                // The local result fills the same views but leaves the flag alone; it is already
                // true, since this path is only taken when it is.
                if (mode == QUESTIONLIST_LOCATION) {
                    ChooseTotalModel model = (ChooseTotalModel) object;
                    if (model.getCode() == 0) {
                        scrollView.setAllTitle(model.getRes().getCategory_list());
                        pagerAdapter.setQuestion(model, toChatUsername,other_user_id);
                    }

                }

            }
        }

    }

    /**
     * 获取问题二级列表（网络）
     */
    protected void setNotePlaneQuestionListNet() {
        showLoadDialog();
        listHelper.setParam("");
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, listHelper, DataMode.SERVER_LOCAL, true);
        dataPool.execute(asyncTask, QUESTIONLIST);
    }

    /**
     * 获取问题二级列表（本地）
     */
    protected void setNotePlaneQuestionListLocation() {
        listHelper.setParam("");
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, listHelper, DataMode.LOCAL);
        dataPool.execute(asyncTask, QUESTIONLIST_LOCATION);
    }

    protected void refreshData() {
        // The saved flag picks the source. True reads the local copy with no load dialog, and
        // false goes to the server with a load dialog.
        if (SaveProblemPreferences.getProblemInfo(context, QUESTION_CATEGORY)) {
            setNotePlaneQuestionListLocation();
        } else {
            setNotePlaneQuestionListNet();
        }
    }

    // 用于设置和更新界面数据
    public void setData(ChooseTotalModel model){
            // Does what a code-0 server result does in updateView, including saving the flag, for
            // a model the caller already holds. It needs initViews to have run, since it uses
            // scrollView and pagerAdapter.
            scrollView.setAllTitle(model.getRes().getCategory_list());
            pagerAdapter.setQuestion(model, toChatUsername,other_user_id);
            SaveProblemPreferences.saveProblemInfo(context, true, QUESTION_CATEGORY);
    }
}
