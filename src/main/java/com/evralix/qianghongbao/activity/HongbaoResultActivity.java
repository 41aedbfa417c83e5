/*
 * Shows what came of opening a red packet, then fills the rest of the screen from the network and
 * from ad sources. onCreate reads the open type and amount from the intent, sets the headline
 * through displayContents, wires the pull-to-refresh task list, and requests recommended content
 * whose first detail URL is loaded into the web view. Each onResume asks the third-party ad
 * manager for an icon ad and falls back to a random in-house ad on failure; either result reaches
 * mHandler as a message, and the handler keeps only the ad just delivered. Task pages are chained
 * through the server's callback token, and tapping the icon opens the ad or downloads and installs
 * an APK.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingMgr;
import com.evralix.qianghongbao.ad.AdLilupingReponse;
import com.evralix.qianghongbao.own_ad.OwnAdMgr;
import com.evralix.qianghongbao.own_ad.OwnAdResponse;
import com.evralix.qianghongbao.signal.JokeBean;
import com.evralix.qianghongbao.task.TaskDetailActivity;
import com.evralix.qianghongbao.task.TaskNewInfo;
import com.evralix.qianghongbao.task.TaskNewStep;
import com.evralix.qianghongbao.task.TaskNewStepUrl;
import com.evralix.qianghongbao.util.DownloadUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.StringUtil;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Registered as click listener only for the one-mark text view; the icon click arrives through the
 * generated binder, and the back arrow has its own listener.
 */
public class HongbaoResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the my_lm_open_type extra; each picks the title, amount and sub-line passed to
     * displayContents, and any other value, including the default 0, leaves the headline views as
     * laid out.
     */
    public static final int DIALOG_TYPE_GROUP_LM = 1;
    public static final int DIALOG_TYPE_RECOMMAND = 2;
    public static final int DIALOG_TYPE_LATER = 3;
    private TextView tvResultMoney;
    private TextView tvResultSub1;
    private TextView tvResultSub2;
    private TextView tvDialogTitle;
    private GridView content;
    private TextView toOneMark;
    private WebView wvContent;
    private PullToRefreshListView ptrTaskContent;
    private MyAdapter mAdapter;
    private TaskAdapter mTaskAdapter;
    private int mWidth;


    /**
     * Message code for mHandler meaning the recommended content request has finished.
     */
    private final int JOKEINFOGET = 4;
    private final int GETADINFO = 144470;
    /**
     * Message codes for mHandler carrying an in-house ad and a third-party ad in msg.obj.
     */
    private final int GETOWNADINFO = 7895092;
    private final int GETLILUADINFO = 7481396;

    /**
     * Both come from intent extras in onCreate; the money is in hundredths, so an extra of 150 is
     * shown as 1.50.
     */
    private int myLuckyType = 0;
    private int myLuckyMoney = 0;
    private List<JokeBean> jokeInfos = new ArrayList<>();

    /**
     * Modes for getNewTaskInfo: REFRESH makes a successful response replace taskNewInfos, ADDMORE
     * appends to it.
     */
    private final int REFRESH = 10085;
    private final int ADDMORE = 10385;

    /**
     * Paging token from the last task response that carried a callback field; while it is still
     * -1, a pull-up only ends the refresh and sends no request.
     */
    private int callbackCode = -1;
    /**
     * Holds one boolean per APK destination path, written true only after that download completes;
     * downloadFile reads it to choose between installing and downloading.
     */
    private SharedPreferences mSharPre = QianghongbaoApp.getInstance().getSharedPreferences();


    @Bind(R.id.iv_icon)
    ImageView ivIcon;
    /**
     * After mHandler handles an ad message at most one of ownAd and ad is set, and that decides
     * what clickIcon does.
     */
    private OwnAdResponse ownAd;
    private AdLilupingReponse ad;
    /**
     * Directory for downloaded APKs, ending in a separator so file names can be appended directly;
     * set in onCreate.
     */
    private String savePath;
    /**
     * A third-party ad is reported as clicked only when it has a non-empty landing page. An
     * in-house ad of type 0 is treated as an APK to download and install, while type 1 is handed
     * to the in-house ad manager as a link to open.
     */
    @OnClick(R.id.iv_icon)
    public void clickIcon() {
        if(ad!=null) {
            if(ad.landingPageUrl!=null && !"".equals(ad.landingPageUrl)) {
                AdLilupingMgr.getInstance().clickAd(ad.landingPageUrl);
            }
        }
        if (ownAd!=null) {
            if (ownAd.getmType() == 0) {
                // The file name is the MD5 of the URL followed by the id, so the same ad always
                // maps to the same path and a second tap finds the earlier file and its completion
                // flag.
                String urlMd5 = StringUtil.getMd5Value(ownAd.getmUrl() + ownAd.getmId());
                downloadFile(ownAd.getmUrl(), savePath + urlMd5 + ".apk");
            } else if (ownAd.getmType() == 1) {
                OwnAdMgr.getInstance().clickAd(ownAd.getmUrl());
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, since clickIcon builds APK paths from it.
        savePath = getExternalCacheDir().toString() + File.separator;
        // Read before initView, which branches on myLuckyType and passes myLuckyMoney on to the
        // headline.
        myLuckyType = getIntent().getIntExtra("my_lm_open_type", 0);
        myLuckyMoney = getIntent().getIntExtra("my_lucky_money", 0);
        setContentView(R.layout.layout_activity_hongbao_result);
        // Binding has to come after setContentView so that the icon view exists to be found.
        ButterKnife.bind(this);
        tvDialogTitle = (TextView) findViewById(R.id.tv_lm_result_title);
        tvResultMoney = (TextView) findViewById(R.id.tv_lm_result_money);
        tvResultSub1 = (TextView) findViewById(R.id.tv_lm_result_sub_1);
        wvContent = (WebView) findViewById(R.id.wv_content);
        toOneMark = (TextView) findViewById(R.id.tv_to_onemark);
        toOneMark.setOnClickListener(this);
        // initView uses the views looked up above, so it runs after them, and the recommendation
        // request starts only after the web view has been configured.
        initView();
        getRecommendInfo();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Configures the web view, fills the headline by open type, and wires the task list: pulling
     * down reloads from the first page, and pulling up asks for the next page when a token is
     * known.
     */
    private void initView() {
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        mWidth = wm.getDefaultDisplay().getWidth();
        wvContent.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 让JavaScript自动打开窗口
        wvContent.setWebChromeClient(new WebChromeClient()); // 设置setWebChromeClient对象

        // Group type shows the passed amount, recommend type a fixed 100 shown as 1.00, and late
        // type a fixed text instead of an amount.
        if(myLuckyType == DIALOG_TYPE_GROUP_LM) {
            displayContents(DIALOG_TYPE_GROUP_LM, "官方红包", myLuckyMoney, "已存入红包账户", "");
        } else if(myLuckyType == DIALOG_TYPE_RECOMMAND) {
            displayContents(DIALOG_TYPE_RECOMMAND, "奖励红包", 100, "", "");
        } else if(myLuckyType == DIALOG_TYPE_LATER) {
            displayContents(DIALOG_TYPE_LATER, "官方红包", 0, "下次要早点呀", "");
        }

        mTaskAdapter = new TaskAdapter();
        ptrTaskContent = (PullToRefreshListView)findViewById(R.id.ptr_task_content);
        ptrTaskContent.getRefreshableView().setAdapter(mTaskAdapter);

        ptrTaskContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty token asks for the first page, and REFRESH makes the response replace
                // the current rows.
                getNewTaskInfo("", REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // -1 means no response has supplied a next-page token yet, so the spinner is
                // stopped at once.
                if(callbackCode!=-1) {
                    getNewTaskInfo(String.valueOf(callbackCode), ADDMORE);
                } else {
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
                // Compares with the first visible row of the previous callback: moving down the
                // list switches the pull label to the load text, and moving back up switches it to
                // the refresh text.
                if (firstVisibleItem > ptrFirstVisible) {//下滑
                    ptrTaskContent.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.str_pullup_load));
                } else if (firstVisibleItem < ptrFirstVisible) {//上滑
                    ptrTaskContent.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.str_pullup_refresh));
                }
                ptrFirstVisible = firstVisibleItem;
            }
        });

        ptrTaskContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HongbaoResultActivity.this, TaskDetailActivity.class);
                // the pull-to-refresh list puts a header row before the items
                intent.putExtra("TaskInfo", taskNewInfos.get(position-1));
                intent.putExtra("VipStatus", vipStatus);
                startActivity(intent);
            }
        });
        // Shows the list in its refreshing state as the screen opens.
        ptrTaskContent.setRefreshing(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the icon ad is fetched again each time the screen comes back.
        // On success the response is posted to mHandler, which updates the icon and the ad fields;
        // on failure the in-house ad source is tried instead.
        AdLilupingMgr.getInstance().loadAd(2, "YOUR_AD_SLOT_ID", new AdLilupingMgr.LoadAdCallback() {
            @Override
            public void onSuccess(AdLilupingReponse adLilupingReponse) {
                Log.e("==adtest==", adLilupingReponse.toString());
                Message msg = Message.obtain();
                msg.what = GETLILUADINFO;
                msg.obj = adLilupingReponse;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
                getOwnAd();
            }
        });
    }

    /**
     * Picks one in-house ad at random, for example with three ads nextInt(3) gives index 0, 1 or
     * 2, and posts it to mHandler; an empty list or a failure leaves the icon unchanged.
     */
    private void getOwnAd() {
        OwnAdMgr.getInstance().loadAd(new OwnAdMgr.LoadAdCallback() {
            @Override
            public void onSuccess(List<OwnAdResponse> ownAdResponse) {
                if (ownAdResponse.size() > 0) {
                    ownAd = ownAdResponse.get(new Random().nextInt(ownAdResponse.size()));
                    Message msg = Message.obtain();
                    msg.what = GETOWNADINFO;
                    msg.obj = ownAd;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * For the non-late types the money is divided by 100 and formatted with two decimals, so 5
     * becomes 0.05 and 1234 becomes 12.34; the late type ignores the money and shows a fixed text.
     */
    private void displayContents(int type, String title, int money, String sub1, String sub2) {
        tvDialogTitle.setText(title);
        if(type == DIALOG_TYPE_LATER) {
            tvResultMoney.setText("来晚啦");
        } else {
            float dMoney = money/(float)100;
            DecimalFormat df2 = new DecimalFormat("##0.00");
            tvResultMoney.setText(df2.format(dMoney));
        }
        tvResultSub1.setText(sub1);
    }

    /**
     * Posts the recommendation request and appends each returned item's title, picture URL and
     * detail URL to jokeInfos, so repeated calls would add to the earlier entries rather than
     * replace them.
     */
    private void getRecommendInfo() {

        Map<String, String> reqParams = NiuniuRequestUtils.getHongbaoResultRecommedInfo();
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://content.example/cmd.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {


                        int result = JSONUtil.getInt(jsonObject, "result");
                        JSONObject[] datas = JSONUtil.getJSONArray(jsonObject, "data");
                        if (datas!=null && datas.length>0) {
                            for(int i=0; i<datas.length; i++) {
                                JokeBean bean = new JokeBean();
                                JSONObject data = datas[i];
                                String title = JSONUtil.getString(data, "title");
                                String picUrl = JSONUtil.getString(data, "url_pic");
                                String urlDetail = JSONUtil.getString(data, "url_detail");
                                bean.setTitle(title);
                                bean.setUrlDetail(urlDetail);
                                bean.setUrlPic(picUrl);
                                jokeInfos.add(bean);
                            }
                        }
                        // Sent even when no data came back; the handler checks for an empty list
                        // before loading anything.
                        mHandler.sendEmptyMessage(JOKEINFOGET);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // A timeout and any other error show different toasts, and jokeInfos is
                        // left as it was.
                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(HongbaoResultActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(HongbaoResultActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");

    }

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread; the ad and content callbacks reach the views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JOKEINFOGET:
                    // Only the first recommended item is shown in the web view, and only when its
                    // detail URL is not empty.
                    if (!jokeInfos.isEmpty() && !("".equals(jokeInfos.get(0).getUrlDetail())))
                        wvContent.loadUrl(jokeInfos.get(0).getUrlDetail());
                    break;
                case GETOWNADINFO: {
                    // Both ad fields are cleared before the new one is stored, so clickIcon never
                    // acts on an ad from an earlier load.
                    ad = null;
                    ownAd = null;
                    ownAd = (OwnAdResponse) msg.obj;
                    if (ownAd != null && ownAd.getmIcon() != null && !"".equals(ownAd.getmIcon())) {
                        Picasso.with(HongbaoResultActivity.this).load(ownAd.getmIcon()).into(ivIcon);
                    }
                    break;
                }
                case GETLILUADINFO: {
                    ad = null;
                    ownAd = null;
                    ad = (AdLilupingReponse) msg.obj;
                    // The icon is drawn from the first image URL only; the ad's view URLs are then
                    // passed to the ad manager as exposures when there are any.
                    if (ad != null && ad.imgurls!=null && ad.imgurls.length>0 && !"".equals(ad.imgurls[0])) {
                        Picasso.with(HongbaoResultActivity.this).load(ad.imgurls[0]).into(ivIcon);
                    }
                    if(ad != null && ad.viewUrls != null && ad.viewUrls.length>0) {
                        AdLilupingMgr.getInstance().exposeAd(ad.viewUrls);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_onemark:
                Intent intent = new Intent(this, YyscMainActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Taken from the last successful task response and passed to the detail screen along with the
     * tapped task.
     */
    private int vipStatus = 0;
    /**
     * First visible row seen by the previous scroll callback, used to tell which way the list
     * moved.
     */
    private int ptrFirstVisible;

    private List<TaskNewInfo> taskNewInfos = new ArrayList<>();

    /**
     * Requests one page of tasks; the callback argument is the paging token, empty for the first
     * page, and Type decides whether the response replaces or extends taskNewInfos. Success and
     * error both end the pull-to-refresh state.
     */
    private void getNewTaskInfo(String callback, final int Type) {
        Map<String, String> reqParams = NiuniuRequestUtils.getNewTaskParams(callback);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://tasks.example/cmd.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {

                        int result = JSONUtil.getInt(jsonObj, "result");
                        // Only a result of 0 is parsed; any other value leaves the rows, vipStatus
                        // and callbackCode unchanged.
                        if (result == 0) {
                            //vipStatus restore
                            JSONObject config = JSONUtil.getJSON(jsonObj, "config");
                            JSONObject userInfo = JSONUtil.getJSON(config, "user_info");
                            // The VIP status is read from key "3" of config.user_info and keeps
                            // its previous value when that key is absent.
                            if(userInfo != null && userInfo.has("3")) {
                                vipStatus = JSONUtil.getInt(userInfo, "3");
                            }

                            //if callback network return
                            if (jsonObj.has("callback")) {
                                callbackCode = JSONUtil.getInt(jsonObj, "callback");
                            }

                            //data restore
                            JSONObject[] datas = JSONUtil.getJSONArray2(jsonObj, "data");
                            // The list is cleared only once a successful response arrives, so a
                            // failed refresh keeps the old rows. Example: with 10 rows, a REFRESH
                            // returning 5 leaves 5 rows, and an ADDMORE returning 5 after that
                            // gives 10.
                            if (Type == REFRESH) {
                                taskNewInfos.clear();
                            }
                            if (datas != null && datas.length > 0) {
                                Log.e("==data==", datas.length + "***");
                                for (int i = 0; i < datas.length; i++) {
                                    JSONObject data = datas[i];
                                    TaskNewInfo info = new TaskNewInfo();
                                    String desc = JSONUtil.getString(data, "desc");
                                    info.setDesc(desc);
                                    int id = JSONUtil.getInt(data, "id");
                                    info.setId(id);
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
                                    List<String> diagram = new ArrayList<>();
                                    // A task without a diagram field gets an empty list rather
                                    // than none.
                                    if (data.has("diagram")) {
                                        diagram = JSONUtil.getStringList(data, "diagram");
                                    }
                                    info.setDiagram(diagram);
                                    JSONObject[] steps = JSONUtil.getJSONArray2(data, "step");
                                    // Steps, and each step's URL list, are set on the task only
                                    // when their arrays have entries.
                                    if (steps.length > 0) {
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
                        // Runs after every success response, whatever its result value, so the
                        // list is redrawn and the spinner stopped either way.
                        mTaskAdapter.notifyDataSetChanged();
                        ptrTaskContent.onRefreshComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(QianghongbaoApp.getInstance(), getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(QianghongbaoApp.getInstance(), getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                        }
                        ptrTaskContent.onRefreshComplete();
                    }
                }
        );


        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "AccountFragment");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Rows for the recommended items in jokeInfos; each row reads the list by position directly
     * rather than through getItem.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        public MyAdapter(Context context) {

            mContext = context;
        }
        @Override
        public int getCount() {
            return jokeInfos.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so nothing from a recycled view carries over.
            View view = View.inflate(mContext, R.layout.layout_item_joke, null);


            int width = parent.getWidth()/3;
            int i = width * 3/2;



            AdjustableNetworkImageView img = (AdjustableNetworkImageView) view.findViewById(R.id.iv_icon);
            TextView description = (TextView) view.findViewById(R.id.tv_descrition);



            if(!(jokeInfos.get(position).getUrlPic() == null || "".equals(jokeInfos.get(position).getUrlPic())))
                img.setImageUrl(jokeInfos.get(position).getUrlPic(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            description.setText(jokeInfos.get(position).getTitle());
            // Tapping a row opens the general web view screen with that item's detail URL and a
            // fixed title.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HongbaoResultActivity.this, GeneralWebviewActivity2.class);
                    intent.putExtra("url_to_load", jokeInfos.get(position).getUrlDetail());
                    intent.putExtra("title", "内容详情");
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Rows for taskNewInfos in the pull-to-refresh list; the item click handler reads taskNewInfos
     * itself, offset by the header row.
     */
    private class TaskAdapter extends BaseAdapter {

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
            // Reuses the recycled row when one is given and only refills its fields.
            if(convertView == null) {
                convertView = View.inflate(HongbaoResultActivity.this, R.layout.layout_item_task_main, null);
            }
            AdjustableNetworkImageView headIcon = (AdjustableNetworkImageView) convertView.findViewById(R.id.img_head);
            if(taskNewInfos.get(position).getIcon()!=null && !("".equals(taskNewInfos.get(position).getIcon())))
                headIcon.setImageUrl(taskNewInfos.get(position).getIcon(), QianghongbaoApp.getInstance().getVolleyImageLoader());

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(taskNewInfos.get(position).getTitle());

            TextView tvReward = (TextView) convertView.findViewById(R.id.tv_reward);
            // The reward text is the tip, then the prize in hundredths as a float, then the yuan
            // sign: a prize of 250 shows 2.5 and a prize of 100 shows 1.0.
            tvReward.setText(taskNewInfos.get(position).getPrizeTip() + taskNewInfos.get(position).getPrize()/(float)100 + "元");
            return convertView;
        }
    }

    /**
     * Installs an APK that is already saved, or downloads it first. A file counts as complete only
     * when it exists and its path's flag in mSharPre is true; the flag is written only in
     * onDownloadComplete, so a file left by a failed download is fetched again.
     */
    private void downloadFile(String downloadstr, final String destinationstr){
        Uri downloadUri = Uri.parse(downloadstr);
        final Uri destinationUri = Uri.parse(destinationstr);
        final Uri installUri = Uri.parse("file://"+destinationstr);

        File file=new File(destinationstr);
        if(file.exists() && mSharPre.getBoolean(destinationstr, false)){
            DownloadUtil.installApp(installUri, HongbaoResultActivity.this);
        }else{
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadContext(HongbaoResultActivity.this)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int id) {
                            // The flag is committed before installing, so a later tap on the same
                            // ad installs the saved file without downloading it again.
                            mSharPre.edit().putBoolean(destinationstr, true).commit();
                            DownloadUtil.installApp(installUri, HongbaoResultActivity.this);
                            Log.e("hongbaodownload", "complete==");
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                            Log.e("hongbaodownload", "Failed==");
                        }

                        @Override
                        public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                            Log.e("hongbaodownload", "progress==" + progress);
                        }
                    });
            // Each call creates its own download manager for this single request.
            ThinDownloadManager downloadManager = new ThinDownloadManager();
            downloadManager.add(downloadRequest);
        }
    }

}
