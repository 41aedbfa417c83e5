/*
 * Lists reward tasks fetched from a server in a pull-to-refresh list and opens a detail screen for
 * the tapped task. onCreate builds a marquee string, sets up views and puts the list into its
 * refreshing state. Pulling down requests with an empty cursor and replaces taskNewInfos; pulling
 * up sends the callback cursor from the last response and appends. The adapter reads taskNewInfos
 * directly, and vipStatus from the latest response is passed to the detail screen. The activity
 * also subscribes to WeChat authentication results between onCreate and onDestroy.
 */
package com.evralix.qianghongbao.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.BindWeixinDialog;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;
import com.evralix.qianghongbao.widget.MarqueeTextView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class TaskMainActivity extends Activity implements View.OnClickListener, IWXAuthentication {

    private ImageButton btnBack;
    private TextView tvTitle;
    private TextView tvRight;
    private PullToRefreshListView ptrTaskContent;
    /**
     * First visible row index from the previous onScroll call, compared with the new one to tell
     * scroll direction.
     */
    private int ptrFirstVisible;
    private MarqueeTextView2 mTvReward;
    private SharedPreferences gPref;
    /**
     * REFRESH and ADDMORE tell the response handler whether to clear the list before appending.
     */
    private final int REFRESH = 10085;
    private final int ADDMORE = 10385;

    private TaskAdapter mAdapter;
    /**
     * Paging cursor from the last response's callback field; while it is -1, a pull-up ends the
     * refresh without sending a request.
     */
    private int callbackCode = -1;
    private BindWeixinDialog bindWeixinDialog;
    private AlertDialog progressDialog;
    private TextView tvProgressInfo;
    private List<TaskNewInfo> taskNewInfos = new ArrayList<>();
    /**
     * Value of key 3 in config.user_info from the latest successful response, 0 until one arrives;
     * it is passed to the detail screen.
     */
    private int vipStatus = 0;

    /**
     * Finishes the activity or shows the progress dialog depending on the message code; any other
     * code is ignored.
     */
    private Handler accountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:
                    finish();
                    break;

                case 4098:
                    showProgressBar();
                    break;
            }
        }
    };

    /**
     * Rows come straight from taskNewInfos, so each change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class TaskAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return taskNewInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only inflated when none is given; its child views are
            // looked up again on every call.
            if (convertView == null){
                convertView = View.inflate(TaskMainActivity.this, R.layout.layout_item_task_main,null);
            }
            AdjustableNetworkImageView headIcon = (AdjustableNetworkImageView) convertView.findViewById(R.id.img_head);
            if (taskNewInfos.get(position).getIcon() != null && !"".equals(taskNewInfos.get(position).getIcon()))
            headIcon.setImageUrl(taskNewInfos.get(position).getIcon(),
                    QianghongbaoApp.getInstance().getVolleyImageLoader());
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(taskNewInfos.get(position).getTitle());
            TextView tvReward = (TextView) convertView.findViewById(R.id.tv_reward);
            // The prize is in hundredths and is appended to the tip text, e.g. prize 300 adds
            // 3.0元.
            tvReward.setText(taskNewInfos.get(position).getPrizeTip()+taskNewInfos.get(position).getPrize()/100.0f+"元");
            return convertView;
        }
    }

    /**
     * Display names for the marquee; initData uses each name once, in shuffled order.
     */
    private String[] rewardNames = {
            "喂！你还欠我一个拥抱",
            "晨曦",
            "小枫",
            "欧阳少修",
            "厕所歌王@",
            "一马当先",
            "清风不及你的笑",
            "不懂得沉默",
            "有谁爱过我",
            "柠檬爱人",
            "杨柳",
            "暮然回首",
            "飛奔呢蝸牛",
            "夕颜",
            "陌然浅笑*^o^*",
            "浅夏じ初雨ゞ",
            "姐的霸气《无人能敌》",
            "梦里红袖夜添香",
            "_唯你懂我心",
            "新系未来",
            "林小雨",
            "黑丝小白",
            "药药切克闹我说孙子你说到",
            "硪一定♂赢",
            "蹲在角落畫圈圈ら",
            "晓霜",
            "四爷",
            "鸡仔",
            "捷",
            "周明远"
    };

    /**
     * initData picks from this array with nextInt(8), so its length and that bound must change
     * together.
     */
    private Float rewardNums[] = {10.3f,15.3f,16.2f,3.4f,8.3f,5.3f,0.3f,11.2f};

    String rewardInfo = "";
    /**
     * Copies and shuffles the names, then appends one space-padded entry per name with a randomly
     * picked amount to rewardInfo.
     */
    private void initData() {
        Random random = new Random();
        List<String> readyNames = new ArrayList<>();
        for (String name : rewardNames){
            readyNames.add(name);
        }
        Collections.shuffle(readyNames);
        for (String name : readyNames){
            rewardInfo =  rewardInfo + ("            \"" + name +"\"刚刚赚了"+rewardNums[random.nextInt(8)]+"元");
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_task);
        gPref = QianghongbaoApp.getInstance().getSharedPreferences();
        // initData must run before initView, which copies rewardInfo into the marquee.
        initData();
        initView();
        // Paired with the unsubscribe in onDestroy.
        NotificationCenter.subscribeWXAuthentication(this);
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_page_back);
        tvTitle = (TextView) findViewById(R.id.tv_page_title);
        btnBack.setOnClickListener(this);
        tvTitle.setText("红包任务");

        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);

        mTvReward = (MarqueeTextView2) findViewById(R.id.tv_marquee);
        mTvReward.setText(rewardInfo);

        mAdapter = new TaskAdapter();
        ptrTaskContent = (PullToRefreshListView) findViewById(R.id.ptr_task_content);
        // The adapter goes on the inner ListView that the pull-to-refresh wrapper holds.
        ptrTaskContent.getRefreshableView().setAdapter(mAdapter);
        ptrTaskContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty cursor with REFRESH makes the response clear and refill the list.
                getNewTaskInfo("", REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (callbackCode != -1){
                    getNewTaskInfo(String.valueOf(callbackCode), ADDMORE);
                } else {
                    // No request is sent here, so the refresh must be ended directly or the
                    // loading indicator would stay.
                    ptrTaskContent.onRefreshComplete();
                }
            }
        });
        ptrTaskContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first visible row index grows the label reads as load-more, when it
                // shrinks as refresh, and when it is unchanged the label is left alone.
                if (firstVisibleItem > ptrFirstVisible) {
                    ptrTaskContent.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.str_pullup_load));
                } else if (firstVisibleItem < ptrFirstVisible) {
                    ptrTaskContent.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.str_pullup_refresh));
                }
                ptrFirstVisible = firstVisibleItem;
            }
        });
        ptrTaskContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskMainActivity.this, TaskDetailActivity.class);
                // Subtracts one so the first task row, at position 1, maps to index 0 of
                // taskNewInfos.
                intent.putExtra("TaskInfo",taskNewInfos.get(position-1));
                intent.putExtra("VipStatus",vipStatus);
                startActivity(intent);
            }
        });
        // The refresh listener is what issues requests, so entering the refreshing state here is
        // how the screen gets its first page.
        ptrTaskContent.setRefreshing(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        gPref.getString("lm_login_wx_open_id_new", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the subscription made in onCreate.
        NotificationCenter.unSubscribeWXAuthentication(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_page_back:
                finish();
                break;
            case R.id.tv_right:
                //跳转到“我的任务”页面
                Intent toMyTask = new Intent(TaskMainActivity.this,MyTaskActivity.class);
                startActivity(toMyTask);
                break;
            default:
                break;
        }
    }

    /**
     * 获取新的任务数据
     */
    private void getNewTaskInfo(final String param, final int type) {

        Map<String, String> reqParams = NiuniuRequestUtils.getNewTaskParams(param);

        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://share.taskapp.example/cmd.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        // Any result other than 0 skips parsing, but the list is still notified
                        // and the refresh still ended below.
                        int result = JSONUtil.getInt(jsonObj, "result");
                        if (result == 0){
                            JSONObject config = JSONUtil.getJSON(jsonObj, "config");
                            JSONObject userInfo = JSONUtil.getJSON(config, "user_info");
                            // 是否是会员
                            if (userInfo != null && userInfo.has("3")){
                                vipStatus = JSONUtil.getInt(userInfo, "3");
                            }
                            // The cursor is only replaced when the key is present, so a reply
                            // without it leaves the previous cursor for the next pull-up.
                            if (jsonObj.has("callback")) {
                                callbackCode = JSONUtil.getInt(jsonObj, "callback");
                            }
                            JSONObject[] datas = JSONUtil.getJSONArray2(jsonObj, "data");
                            //如果是下拉刷新，清除数据
                            if (type == REFRESH) {
                                taskNewInfos.clear();
                            }
                            if (datas != null && datas.length > 0) {
                                Log.e("==data==", datas.length + "***");
                                for (int i = 0; i < datas.length; i++) {
                                    JSONObject data = datas[i];
                                    TaskNewInfo info = new TaskNewInfo();
                                    //description
                                    String desc = JSONUtil.getString(data, "desc");
                                    info.setDesc(desc);
                                    int id = JSONUtil.getInt(data, "id");
                                    info.setId(id);
                                    //prize_vip
                                    int prizeVip = JSONUtil.getInt(data, "prize_vip");
                                    info.setPrizeVip(prizeVip);
                                    String icon = JSONUtil.getString(data, "icon");
                                    info.setIcon(icon);
                                    String title = JSONUtil.getString(data, "title");
                                    info.setTitle(title);
                                    int prizeNor = JSONUtil.getInt(data, "prize_normal");
                                    info.setPrizeNor(prizeNor);
                                    String prizeTip = JSONUtil.getString(data, "prize_tip");
                                    info.setPrizeTip(prizeTip);
                                    int prize = JSONUtil.getInt(data, "prize");
                                    info.setPrize(prize);
                                    // Stays an empty list when the task has no diagram key.
                                    List<String> diagram = new ArrayList<>();
                                    if (data.has("diagram")){
                                        diagram = JSONUtil.getStringList(data,"diagram");
                                    }
                                    info.setDiagram(diagram);
                                    JSONObject[] steps = JSONUtil.getJSONArray2(data, "step");
                                    // setSteps is only called when the task has at least one step.
                                    if (steps.length>0){
                                        List<TaskNewStep> stepList = new ArrayList<>();
                                        for (int j = 0; j < steps.length; j++) {
                                            TaskNewStep taskStep = new TaskNewStep();
                                            JSONObject step = steps[j];
                                            String stepTitle = JSONUtil.getString(step, "title");
                                            taskStep.setTitle(stepTitle);
                                            String stepDesc = JSONUtil.getString(step, "desc");
                                            taskStep.setDesc(stepDesc);

                                            JSONObject[] urlList = JSONUtil.getJSONArray2(step, "url_list");
                                            if (urlList.length > 0) {
                                                List<TaskNewStepUrl> stepUrlList = new ArrayList<>();
                                                for (int k = 0; k < urlList.length; k++) {
                                                    TaskNewStepUrl stepUrl = new TaskNewStepUrl();
                                                    // This local type belongs to a url entry and hides
                                                    // the method's type parameter only inside this loop;
                                                    // the REFRESH check above reads the parameter.
                                                    int type = JSONUtil.getInt(urlList[k], "type");
                                                    stepUrl.setType(type);
                                                    String url = JSONUtil.getString(urlList[k], "url");
                                                    stepUrl.setUrl(url);
                                                    stepUrlList.add(stepUrl);
                                                }
                                                taskStep.setUrls(stepUrlList);
                                            }
                                            stepList.add(taskStep);
                                        }
                                        info.setSteps(stepList);
                                    }

                                    taskNewInfos.add(info);
                                }
                            }
                        }
                        // Runs for every reply, including a non-zero result, so the list redraws
                        // and the loading state ends either way.
                        mAdapter.notifyDataSetChanged();
                        ptrTaskContent.onRefreshComplete();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("==volleyError==", String.valueOf(volleyError.getMessage()));
                // A timeout gets its own message; every other Volley error shows the server-error
                // message.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
                // Ends the refresh so the list leaves its loading state after a failure.
                ptrTaskContent.onRefreshComplete();
            }
        });

        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "AccountFragment");
    }

    @Override
    public void onSuccess() {
        // Success only dismisses the bind dialog and progress and closes the screen when a bind
        // dialog is held; otherwise it does nothing.
        if (bindWeixinDialog != null) {
            bindWeixinDialog.dismiss();
            hideProgressBar();
            finish();
        }
    }

    @Override
    public void onFailure() {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }
    /**
     * 消失progressbar
     */
    private  void hideProgressBar() {
        // progressDialog exists only after showProgressBar has run, hence the null check.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 显示progressbar
     */
    private void showProgressBar() {
        // Each call inflates a new view and builds a new dialog, replacing the progressDialog
        // reference.
        View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar,
                null);
        tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.login_wx));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        // The content is set after show() because AlertDialog installs its own layout when it is
        // first shown.
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics m = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // 260dp in pixels: at density 1.5 the width is 390 px.
        lp.width = (int) (m.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }
}
