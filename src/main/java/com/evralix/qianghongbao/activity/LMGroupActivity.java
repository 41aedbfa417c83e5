/*
 * Shows a pull-to-refresh list of group red packets. Each row sums up who claimed the lucky, best
 * and first shares and the user's own amount, and the list can end with one post/ad row; a
 * countdown to the next full hour sits above it. A pull posts a Volley request, and its response
 * updates the shared list dataGroupLM, the callback cursor and next_time before the adapter is
 * notified. Dialogs opened from rows report back with messages to mHandler, which also runs the
 * one-second countdown ticks. A separate request loads joke entries that getView mixes into packet
 * rows, and WeChat login results arrive through the IWXAuthentication callbacks subscribed in
 * onCreate.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.signal.JokeBean;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.PreUtils;
import com.evralix.qianghongbao.util.TimeUtil;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class LMGroupActivity extends BaseActivity implements OnClickListener, IWXAuthentication{
    private static final String TAG = "[LM-Group]"; 
    /**
     * Millisecond sizes used to split the countdown into hours, minutes and seconds;
     * MILLS_PER_HOUR is 3 600 000.
     */
    public static final int MILLS_PER_SEC = 1000;
    public static final int MILLS_PER_MIN = 60*1000;
    public static final int MILLS_PER_HOUR = 60*60*1000;
    
    /**
     * Group type read from the launching intent, defaulting to REQUEST_TYPE_LM_HISTORY (0). It
     * goes out with every list request, is passed to the member, luck and open screens, and
     * decides which analytics events fire and whether VIP corner icons show.
     */
    private int lmGroupType = 0;
    
    private Random mRandom;
    @Bind(R.id.ll_chronoscope)
    LinearLayout llChrono;
    @Bind(R.id.tv_ms_main_hours)
    TextView tvCountDownHours;
    @Bind(R.id.tv_ms_main_mins)
    TextView tvCountDownMins;
    @Bind(R.id.tv_ms_main_secs)
    TextView tvCountDownSecs;
    private TextView tvNextGroupLM;
    private ImageButton btnGroupMember;
    /**
     * Shows each row's time as hour and minute only; the date is not displayed.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private PullToRefreshListView ptrListView;
    /**
     * Rows the adapter shows, newest first. Response items are pushed to the head, and a single
     * null entry at the tail stands for the post/ad row.
     */
    private LinkedList<GroupLMBean> dataGroupLM = new LinkedList<GroupLMBean>();
    private GroupLMAdapter adapterGroupLM;
    private DataUpdatingThread autoUpdateThread;
    /**
     * Formats amounts after dividing by 100, with two decimals: 1234 becomes 12.34 and 5 becomes
     * 0.05.
     */
    DecimalFormat df = new DecimalFormat("##0.00");
    
    /**
     * Replaced on each successful response and read at bind and tap time by the null row in
     * getView.
     */
    private PostAdBean postAdBean; //群红包顶部类型
    
    /**
     * callBack is the callback string from the last successful response and is sent with the next
     * pull. For timeNextLM only emptiness is checked.
     */
    private String callBack, timeNextLM;
    
    private ViewHolder vHolder;
    
    /**
     * Values sent as the request type: pull-to-refresh uses HISTORY, and DataUpdatingThread uses
     * NEW.
     */
    public static final int REQUEST_TYPE_LM_HISTORY = 0;
    public static final int REQUEST_TYPE_LM_NEW = 1;
    
    private LMResultDialog lmResultDialog;
    /**
     * Static, so every instance of this activity shares it; onDestroy dismisses whatever dialog it
     * currently holds.
     */
    private static AlertDialog progressDialog;
    /**
     * Width in dp. showProgressing multiplies it by the screen density, so on a density of 2.0 the
     * dialog is 520 px wide.
     */
    private static final int DIALOG_PROGRESS_WIDTH    = 260;
    private GroupLMOpenDialog2 lmOpenDialog;
    private PrizeDescDialog prizeDescDialog;
    private BindWeixinDialog bindWeixinDialog;
    private NbNotEnoughDialog nbNotEnoughDialog;
    /**
     * True from message 4098 until onSuccess. While it is set, hideProgressing leaves the login
     * progress dialog open, so list responses arriving in between cannot close it.
     */
    private boolean wxAuthenticating = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lmGroupType = this.getIntent().getIntExtra("lmgroup_type", LMGroupActivity.REQUEST_TYPE_LM_HISTORY);
        setContentView(R.layout.layout_lm_group);
        // Fills the four @Bind fields through the generated ViewBinder; it must come after
        // setContentView or the required-view lookups fail.
        ButterKnife.bind(this);
        L.i(TAG, "enter onCreate");
        btnGroupMember = (ImageButton)this.findViewById(R.id.btn_lm_group_member);
        btnGroupMember.setOnClickListener(this);
        ptrListView = (PullToRefreshListView)this.findViewById(R.id.expandable_list);
        
        tvNextGroupLM = (TextView)this.findViewById(R.id.tv_next_group_lm);
        
        // Only a pull down from the top triggers a refresh; there is no pull-up loading at the end
        // of the list.
        ptrListView.setMode(Mode.PULL_FROM_START);
        ptrListView.getRefreshableView().setDivider(null);
        ptrListView.getRefreshableView().setSelector(android.R.color.transparent);
        strUserId = PreUtils.getPreUtils(LMGroupActivity.this, "lucky_money_settings").sharedPreferences()
                .getString("lucky_money_user_id_new", "");
        // Every pull sends REQUEST_TYPE_LM_HISTORY with the latest callBack. The results are
        // merged into the existing list rather than replacing it.
        ptrListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                L.i(TAG, "onRefresh ptr:callback"+callbackNext);
                queryLuckyMoney(REQUEST_TYPE_LM_HISTORY,callBack);
            }
            
        });
        ListView actualListView = ptrListView.getRefreshableView();
        adapterGroupLM = new GroupLMAdapter(this);
        actualListView.setAdapter(adapterGroupLM);
        
        autoUpdateThread = new DataUpdatingThread();
        // Puts the list into the refreshing state, which makes the library call the listener above
        // and so sends the first request.
        ptrListView.setRefreshing();
        // Registers for onSuccess, onFailure and onCancel; onDestroy unsubscribes.
        NotificationCenter.subscribeWXAuthentication(this);
        // Jokes load alongside the list. Rows bound before the jokes arrive hide their joke
        // section until the GETJOKEDATA refresh.
        getRecommendInfo();
        mRandom = new Random();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("==LMG==", "coming==");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }    

    /**
     * Acts only when the bind dialog was created after a result-3 response. wxAuthenticating is
     * cleared before hideProgressing because that method keeps the dialog open while the flag is
     * set. The last step starts a refresh that reloads the list.
     */
    public void onSuccess() {
        L.i(TAG, "WX login success");
        if(bindWeixinDialog != null){
            wxAuthenticating = false;
            bindWeixinDialog.dismiss();
            hideProgressing();
            ptrListView.setRefreshing();
        }
    }

    @Override
    public void onFailure() {
        L.w(TAG, "WX login failure");
        Toast.makeText(this,"微信登录失败,请重试", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCancel() {
        L.w(TAG, "WX login failure");
        Toast.makeText(this,"微信登录取消", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels list requests still queued or running under this tag. The joke request uses a
        // different tag and keeps running.
        QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_8_group_lm");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static dialog may still be showing from a pending login; closing it here keeps it
        // from staying attached to a destroyed window.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        NotificationCenter.unSubscribeWXAuthentication(this);
        // Drops pending countdown ticks, posted runnables and dialog messages, so none of them
        // runs against this activity after it is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    
    private void showProgressing() {
        L.i(TAG, "showProgressBar called in onCreate");
        
        // Builds a new dialog on every call and overwrites progressDialog. The custom view is set
        // after show(), and then the window is centred at a fixed width.
        View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
        TextView tvDesc = (TextView)progressView.findViewById(R.id.tv_progress_info);
        tvDesc.setText("登录中,请稍候");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        lp.width = (int)(dm.density * DIALOG_PROGRESS_WIDTH);
        progressDialog.getWindow().setAttributes(lp);
    }
    
    /**
     * Does nothing while a WeChat login is pending, so list responses and errors cannot close the
     * login progress dialog.
     */
    private void hideProgressing(){
        if (progressDialog != null && !wxAuthenticating) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Sends one list request. The open ID comes from the app preferences, and type, lmGroupType,
     * callback and app version are added to the POST parameters. The request carries the tag that
     * onPause cancels. On success the listener merges items into dataGroupLM; on error it only
     * stops the spinner and shows a toast.
     */
    void queryLuckyMoney(final int type,String callback) {
        SharedPreferences sharedPreferences = QianghongbaoApp.getInstance()
                .getSharedPreferences();
        String strOpenId = sharedPreferences.getString(
                "lm_login_wx_open_id_new", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getGroupLMParams(
                strOpenId, type, lmGroupType,callback, AndroidUtil.getVersion(this) + "");
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Method.POST, "http://api.service.example/hongbao.jsp", reqParams,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse"+ jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        int type = JSONUtil.getInt(jsonObject, "type");
                        
                        // Stored for every response before the result is checked, so
                        // updateGlobalUIWidgets sees the newest value.
                        timeNextLM = JSONUtil.getString(jsonObject, "next_time");                  
                        
                        hideProgressing();
                        // Result 3 asks for a WeChat login: it stops the refresh spinner and shows
                        // the bind dialog. The list and the countdown are left untouched.
                        if(result == 3){
                            ptrListView.onRefreshComplete();
                            bindWeixinDialog = new BindWeixinDialog(LMGroupActivity.this, mHandler);
                            bindWeixinDialog.show();
                        } else {
                            if(result == 0){
                                // The post block is parsed on every result-0 response, and
                                // postAdBean is replaced each time.
                                JSONObject postObj = JSONUtil.getJSON(jsonObject, "shaidan");
                                PostAdBean postBean = parsePostBean(postObj);
                                callBack = JSONUtil.getString(jsonObject, "callback");
                                if(postBean != null){
                                    postAdBean = postBean;
                                    // The null row is added only while the list is still empty.
                                    // Later items are pushed in front of it, so it stays the last
                                    // row and is never added a second time.
                                    if(dataGroupLM.isEmpty() && postBean.mType >= 0){
                                        dataGroupLM.addLast(null);
                                    }
                                }
                                // 显示历史红包记录
                                JSONObject[] dataArray =JSONUtil.getJSONArray(jsonObject, "data");
                                callbackNext = JSONUtil.getString(jsonObject, "callback");
                                // Each item goes to the head, so one response reverses its own
                                // order. For example, data [A, B] on an empty list with a post row
                                // gives [B, A, null], and a later response [C] gives [C, B, A,
                                // null]. Items already in the list are not compared, so a record
                                // sent twice shows twice.
                                for(JSONObject obj : dataArray){
                                    GroupLMBean lmBean = parseBean(obj);
                                    if(lmBean != null){
                                        dataGroupLM.addFirst(lmBean);
                                    }
                                }
                            }
                          // Runs for every result other than 3, including non-zero results that
                          // added nothing, so the countdown check and the spinner stop still
                          // happen.
                          updateGlobalUIWidgets();
                          adapterGroupLM.notifyDataSetChanged();
                          ptrListView.onRefreshComplete();
                        }
                        
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        ptrListView.onRefreshComplete();
                        // Every error closes the progress dialog unless a WeChat login is pending.
                        if (volleyError instanceof TimeoutError) {
                            hideProgressing();
                            Toast.makeText(LMGroupActivity.this,
                                    getString(R.string.error_network_timeout),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            hideProgressing();
                            Toast.makeText(LMGroupActivity.this,
                                    getString(R.string.error_network_server_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
                "http_tag_8_group_lm");

    }

    @Override
    public void onClick(View v) {
        // Opens the member list for the same group type.
        if(v.getId() == R.id.btn_lm_group_member){
            MobclickAgent.onEvent(this, "d17_33");
            Intent intentMember = new Intent(this, LMGroupMemberActivity.class);
            intentMember.putExtra("lmgroup_type", lmGroupType);
            startActivity(intentMember);
        }
    }

    /**
     * Maps one data entry to a row bean. The money fields are whole numbers that the adapter
     * divides by 100, and hb_point is used as a millisecond time. A record with id 0 and an empty
     * title returns null, and the caller skips it.
     */
    private GroupLMBean parseBean(JSONObject obj){
        int id = JSONUtil.getInt(obj, "id");
        String title = JSONUtil.getString(obj, "title");
        int state = JSONUtil.getInt(obj, "state");
        String userFast = JSONUtil.getString(obj, "first_user");
        String userBest = JSONUtil.getString(obj, "best_user");
        String userLucky = JSONUtil.getString(obj, "lucky_user");
        int moneyMine = JSONUtil.getInt(obj, "mine_money");
        int moneyFast = JSONUtil.getInt(obj, "first_money");
        int moneyBest = JSONUtil.getInt(obj, "best_money");
        int moneyLucky = JSONUtil.getInt(obj, "lucky_money");
        long timestamp = JSONUtil.getLong(obj, "hb_point");
        
        if(id == 0 && title.equals("")){
            return null;
        } else {
            return new GroupLMBean(id, title, state, timestamp,
                    moneyMine, userLucky, userBest, userFast,
                    moneyLucky, moneyBest, moneyFast);
        }
    }

    
    /**
     * Reads the post/ad block. Image URLs come from the nested "imgs" object. It always returns a
     * new bean, so the null check at the call site never skips it; a missing block has type -1.
     */
    private PostAdBean parsePostBean(JSONObject obj){
        int type = JSONUtil.getInt(obj, "type", -1);
        String strName = JSONUtil.getString(obj, "name");
        String strHead = JSONUtil.getString(obj, "url");
        String strContent = JSONUtil.getString(obj, "content");
        
        // Image URLs come from the nested imgs object; the adapter shows only the non-empty ones.
        JSONObject imgsObj = JSONUtil.getJSON(obj, "imgs");
        String strImg1 = JSONUtil.getString(imgsObj, "img1");
        String strImg2 = JSONUtil.getString(imgsObj, "img2");
        String strImg3 = JSONUtil.getString(imgsObj, "img3");
        String strWechatId = JSONUtil.getString(obj, "wx_id");
        return new PostAdBean(type, strName, strHead, strContent, strImg1, strImg2, strImg3, strWechatId);
    }
    
    class ViewHolder{
        TextView tvTimeCounter;
    }
    
    /**
     * Values for one packet row, which the adapter reads directly. State 3 makes a tap show the
     * all-taken toast, and a non-zero moneyMine sends a tap straight to the result screen. Each
     * user and amount pair is shown only when both are set.
     */
    class GroupLMBean{
        private int lmId;
        private String lmTitle;
        private int state;
        private long timestamp;
        private String userLucky, userBest, userFast;
        private int moneyLucky, moneyBest, moneyFast, moneyMine;
        GroupLMBean(int id, String title, int state, long timestamp, 
                int moneyMine, String userLucky, String userBest, String userFast,
                int moneyLucky, int moneyBest, int moneyFast
                ){
            this.lmId = id;
            this.lmTitle = title;
            this.state = state;
            this.timestamp = timestamp;
            this.userLucky = userLucky;
            this.userBest = userBest;
            this.userFast = userFast;
            this.moneyLucky = moneyLucky;
            this.moneyBest = moneyBest;
            this.moneyFast = moneyFast;
            this.moneyMine = moneyMine;
        }
    }
    
    /**
     * Types 3 and 4 get no source label and no click action. A negative type (no block sent) adds
     * no placeholder row.
     */
    class PostAdBean{
        private int mType; //0为应用市场，1为秒杀，2为红包群用户
        private String mName;
        private String mUrlHead;
        private String mContent;
        private String mImg1, mImg2, mImg3;
        private String mWechatId;
        
        PostAdBean(int type, String name, String urlHead, String content,
                String img1, String img2, String img3, String wechatId){
            this.mType = type;
            this.mName = name;
            this.mUrlHead = urlHead;
            this.mContent = content;
            this.mImg1 = img1;
            this.mImg2 = img2;
            this.mImg3 = img3;
            this.mWechatId = wechatId;
        }
    }
    
    
    /**
     * Binds dataGroupLM to list rows. A null entry renders the post/ad section from postAdBean,
     * and any other entry renders the packet details.
     */
    private class GroupLMAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater; 
        public GroupLMAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return dataGroupLM.size();
        }

        /**
         * Returns the position rather than the bean; getView reads dataGroupLM itself.
         */
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            final GroupLMBean lmBean = dataGroupLM.get(position);            
            
            // One layout holds both row kinds, and each branch sets the visibility of both
            // sections, so a recycled view switches kind correctly.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_item_group_lm, null);
            }            

            if(lmBean == null){
                view.findViewById(R.id.ll_lmgroup_item).setVisibility(View.GONE);
                ViewGroup vgPostAd = (ViewGroup)view.findViewById(R.id.ll_lmgroup_post);
                vgPostAd.setVisibility(View.VISIBLE);
                NetworkImageView postHead = (NetworkImageView)view.findViewById(R.id.img_lm_post_head);
                postHead.setDefaultImageResId(R.drawable.img_account_head_default);
                // Reads the current postAdBean at bind time, so a newer post block shows after the
                // next notifyDataSetChanged.
                postHead.setImageUrl(postAdBean.mUrlHead, QianghongbaoApp.getInstance().getVolleyImageLoader());
                TextView postUser = (TextView)view.findViewById(R.id.tv_lm_post_name);
                postUser.setText(postAdBean.mName);
                TextView postContent = (TextView)view.findViewById(R.id.tv_lm_post_content);
                // For type 2 the content is a fixed greeting built from the name. The blue span
                // runs from 考虑 up to, but not including, the final exclamation mark.
                if(postAdBean.mType == 2){
                    String strMsg = "大家好我是"+postAdBean.mName+"！想跟我交个朋友吗？考虑一下！";
                    SpannableString spanMsg = new SpannableString(strMsg);
                    spanMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_chat)), strMsg.indexOf("考虑"), strMsg.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    postContent.setText(spanMsg);
                } else {    
                    postContent.setText(postAdBean.mContent);
                }
                
                TextView postSource = (TextView)view.findViewById(R.id.tv_lm_post_type);
                NetworkImageView postImg1 = (NetworkImageView)view.findViewById(R.id.img_lm_post_1);
                NetworkImageView postImg2 = (NetworkImageView)view.findViewById(R.id.img_lm_post_2);
                NetworkImageView postImg3 = (NetworkImageView)view.findViewById(R.id.img_lm_post_3);
                List<NetworkImageView> postImgs = new ArrayList<NetworkImageView>();
                postImgs.add(postImg1);
                postImgs.add(postImg2);
                postImgs.add(postImg3);
                List<String> imgUrls = new ArrayList<String>();
                // Empty URLs are skipped and the rest fill the first image views in order. For
                // example, an empty img1 with img2 and img3 set fills views 1 and 2.
                if(!postAdBean.mImg1.equals("")) imgUrls.add(postAdBean.mImg1);
                if(!postAdBean.mImg2.equals("")) imgUrls.add(postAdBean.mImg2);
                if(!postAdBean.mImg3.equals("")) imgUrls.add(postAdBean.mImg3);
                for(int i=0; i<imgUrls.size(); i++){
                    NetworkImageView tmpImg = postImgs.get(i);
                    tmpImg.setImageUrl(imgUrls.get(i), QianghongbaoApp.getInstance().getVolleyImageLoader());
                    tmpImg.setVisibility(View.VISIBLE);
                }
                
                // Type 2 shows no images even when URLs were sent, overriding the loop above.
                if(postAdBean.mType == 2){
                    postImg1.setVisibility(View.GONE);
                    postImg2.setVisibility(View.GONE);
                    postImg3.setVisibility(View.GONE);
                    
                }
                
                if(postAdBean.mType == 0){
                    postSource.setText(R.string.post_source_yysc);
                } else if(postAdBean.mType == 1){
                    postSource.setText(R.string.post_source_seckill);
                } else if(postAdBean.mType == 2){
                    postSource.setText("来自红包群");
                } else if(postAdBean.mType == 3){
                    
                } else if(postAdBean.mType == 4){
                
                }
                // The listener reads postAdBean when tapped, not when bound, so it follows the
                // latest post block.
                vgPostAd.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                       if(postAdBean.mType == 0){
                           Intent intentOnemall = new Intent(LMGroupActivity.this, YyscMainActivity.class);
                           startActivity(intentOnemall);
                       } else if(postAdBean.mType == 1){
                           Intent intentSeckill = new Intent(LMGroupActivity.this, MiaoshaMainActivity.class);
                           startActivity(intentSeckill);
                       } else if(postAdBean.mType == 2){
                           Intent intentChatUser = new Intent(LMGroupActivity.this, UserInfoDetailActivity.class);
                           intentChatUser.putExtra("user", postAdBean.mWechatId);
                           startActivity(intentChatUser);
                       }
                    }
                });
            } else {
                view.findViewById(R.id.ll_lmgroup_item).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_lmgroup_post).setVisibility(View.GONE);
                TextView tvTimestamp = (TextView)view.findViewById(R.id.tv_group_lm_timestamp);
                // hb_point is treated as epoch milliseconds and shown as HH:mm.
                tvTimestamp.setText(sdf.format(new Date(lmBean.timestamp)));
                
                ViewGroup llDetailLucky = (ViewGroup)view.findViewById(R.id.ll_detail_lucky);
                ViewGroup llDetailBest = (ViewGroup)view.findViewById(R.id.ll_detail_best);
                ViewGroup llDetailFast = (ViewGroup)view.findViewById(R.id.ll_detail_fast);
                ViewGroup llDetailMine = (ViewGroup)view.findViewById(R.id.ll_detail_mine);
                
                // Tapping the lucky or best line opens the prize description dialog. mHandler's
                // MSG_SHOW_VIP case dismisses that dialog and opens the VIP explanation.
                OnClickListener clickListerToPrize = new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(LMGroupActivity.this, "d17_24");
                        prizeDescDialog = new PrizeDescDialog(LMGroupActivity.this, mHandler);
                        prizeDescDialog.show();
                    }
                };
                llDetailLucky.setOnClickListener(clickListerToPrize);
                llDetailBest.setOnClickListener(clickListerToPrize);

                ImageView imgGroupLM = (ImageView)view.findViewById(R.id.img_group_lm_bg);
                imgGroupLM.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(LMGroupActivity.this, "d17_26");
                        // A tap on state 3 only shows a toast. A non-zero moneyMine skips the open
                        // dialog and reaches the result screen through message 2000, which carries
                        // the amount. Otherwise the open dialog is shown and kept in lmOpenDialog,
                        // so handler messages 2000, 8193 and 8197 can dismiss it.
                        if(lmBean.state == 3){
                            Toast.makeText(context, "红包已抢完！", Toast.LENGTH_SHORT).show();
                        } else {
                            if(lmBean.moneyMine != 0){
                                Message msg = mHandler.obtainMessage(2000);
                                msg.arg1 = HongbaoResultActivity.DIALOG_TYPE_GROUP_LM;
                                msg.obj = lmBean.moneyMine;
                                msg.sendToTarget();
                            } else {
                                // Only group types 0, 2 and 3 log an event here; any other type
                                // logs none.
                                if(lmGroupType == LMGroupActivity.REQUEST_TYPE_LM_HISTORY){
                                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_7");
                                } else if(lmGroupType == 2){
                                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_12");
                                } else if(lmGroupType == 3) {
                                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_16");
                                }
                            
                                GroupLMOpenDialog2 dialog2 = new GroupLMOpenDialog2(LMGroupActivity.this, lmBean.lmId, lmBean.lmTitle, lmGroupType, mHandler);
                                lmOpenDialog = dialog2;
                                dialog2.show();
                            }   
                        }
                    }

                  });

                TextView tvAllLuck = (TextView)view.findViewById(R.id.tv_query_all_luck);
                long l = lmBean.timestamp + 10*60*1000;
                tvAllLuck.setText("查看大家的手气");
                tvAllLuck.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(LMGroupActivity.this, "d17_34");
                        // 进入群红包查看手气界面
                        Intent intent = new Intent(LMGroupActivity.this, GroupLuckActivity.class);
                        intent.putExtra("LM_ID", lmBean.lmId);
                        intent.putExtra("LM_TITLE", lmBean.lmTitle);
                        intent.putExtra("LMGROUP_TYPE", lmGroupType);
                        startActivity(intent);
                    }
                });
                
                
                TextView tvDetailLucky = (TextView)view.findViewById(R.id.tv_detail_lucky);
                TextView tvDetailBest = (TextView)view.findViewById(R.id.tv_detail_best);
                TextView tvDetailFast = (TextView)view.findViewById(R.id.tv_detail_fast);
                TextView tvDetailMy = (TextView)view.findViewById(R.id.tv_detail_my);
                ImageView imgVipBest = (ImageView) view.findViewById(R.id.corner_vip_best);
                ImageView imgVipLucky = (ImageView) view.findViewById(R.id.corner_vip_lucky);

                // Each claimer line needs both a non-zero amount and a non-empty name. Names
                // longer than eight characters become their first seven plus "...", while an
                // eight-character name stays whole. The orange span starts five characters after
                // 领取了红包 begins, so it covers only the amount and 元. For example, name "abc" with
                // 1234 gives "abc领取了红包12.34元", coloured from index 8.
                if(lmBean.moneyLucky != 0 && !lmBean.userLucky.equals("") ){
                    float moneyLucky = lmBean.moneyLucky / 100.0f;
                    String nameLucky;
                    if(lmBean.userLucky.length() > 8){
                        nameLucky = lmBean.userLucky.substring(0, 7) + "...";
                    } else {
                        nameLucky = lmBean.userLucky;
                    }
                    String strLucky = nameLucky + "领取了红包"+df.format(moneyLucky)+"元";
                    int startLucky = strLucky.indexOf("领取了红包") + 5;
                    L.i(TAG, "strLucky length:"+strLucky.length()+" startIndex:"+startLucky);
                    Spannable span = new SpannableString(strLucky);
                    span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startLucky, strLucky.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDetailLucky.setText(span);
                    llDetailLucky.setVisibility(View.VISIBLE);
                    // The VIP corner icon is shown only for group type 0.
                    if (lmGroupType == REQUEST_TYPE_LM_HISTORY) {
                        imgVipLucky.setVisibility(View.VISIBLE);
                    } else {
                        imgVipLucky.setVisibility(View.GONE);
                    }
                } else {
                    llDetailLucky.setVisibility(View.GONE);
                }
                if(lmBean.moneyBest != 0 && !lmBean.userBest.equals("")){
                    float moneyBest = lmBean.moneyBest / 100.0f;
                    String nameBest;
                    if(lmBean.userBest.length() > 8){
                        nameBest = lmBean.userBest.substring(0, 7) + "...";
                    } else {
                        nameBest = lmBean.userBest;
                    }
                    String strBest = nameBest+"领取了红包"+ df.format(moneyBest)+"元";
                    int startBest = strBest.indexOf("领取了红包") + 5;
                    Spannable span = new SpannableString(strBest);
                    span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startBest, strBest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDetailBest.setText(span);
                    llDetailBest.setVisibility(View.VISIBLE);
                    if (lmGroupType == REQUEST_TYPE_LM_HISTORY) {
                        imgVipBest.setVisibility(View.VISIBLE);
                    } else {
                        imgVipBest.setVisibility(View.GONE);
                    }
                } else {
                    llDetailBest.setVisibility(View.GONE);
                }
                // Unlike the lucky and best lines, the first-claimer line has no VIP icon and no
                // click listener.
                if(lmBean.moneyFast != 0 && !lmBean.userFast.equals("")){
                    float moneyFast = lmBean.moneyFast / 100.0f;
                    final String nameFast;
                    if(lmBean.userFast.length() > 8){
                        nameFast = lmBean.userFast.substring(0, 7) + "...";
                    } else {
                        nameFast = lmBean.userFast;
                    }
                    
                    String strFast = nameFast+"领取了红包"+ df.format(moneyFast)+"元";
                    int startFast = strFast.indexOf("领取了红包") + 5;
                    Spannable span = new SpannableString(strFast);
                    span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startFast, strFast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDetailFast.setText(span);
                    llDetailFast.setVisibility(View.VISIBLE);
                } else {
                    llDetailFast.setVisibility(View.GONE);
                }
                // The user's own line has no name to shorten; the same orange span covers the
                // amount and 元.
                if(lmBean.moneyMine != 0){
                    float moneyMine = lmBean.moneyMine / 100.0f;
                    String strMine = "我领取了红包"+df.format(moneyMine)+"元";
                    int startMine = strMine.indexOf("领取了红包") + 5;
                    Spannable span = new SpannableString(strMine);
                    span.setSpan(new ForegroundColorSpan(0xFFFC9B36), startMine, strMine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDetailMy.setText(span);
                    llDetailMine.setVisibility(View.VISIBLE);
                } else {
                    llDetailMine.setVisibility(View.GONE);
                }
                
                // 添加笑话部分
                LinearLayout llJoke = (LinearLayout)view.findViewById(R.id.ll_joke);
                ImageView ivJoke = (ImageView) view.findViewById(R.id.iv_joke);
                TextView tvJoke = (TextView) view.findViewById(R.id.tv_joke);
                // The joke section appears only after jokes have loaded. Each bind picks a random
                // joke, so a row can show a different one after scrolling or a refresh.
                if (jokeInfos.size() == 0) {
                    llJoke.setVisibility(View.GONE);
                } else {
                    llJoke.setVisibility(View.VISIBLE);
                    // jokePosition is final and captured by the listener, so a tap opens the same
                    // joke that was bound.
                    final int jokePosition = new Random().nextInt(jokeInfos.size());
                    JokeBean bean = jokeInfos.get(jokePosition);
                    tvJoke.setText(bean.getTitle());
                    if (bean.getUrlPic() != null && !"".equals(bean.getUrlPic())) {
                        Picasso.with(LMGroupActivity.this).load(bean.getUrlPic()).into(ivJoke);
                    }
                    llJoke.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Opens url_detail with an ACTION_VIEW intent in whatever app handles
                            // it.
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(jokeInfos.get(jokePosition).getUrlDetail());
                            intent.setData(content_url);
                            LMGroupActivity.this.startActivity(intent);
                        }
                    });
                }


            }
            return view;
        }
        
    }
    
    /**
     * Once posted to mHandler, run requests new packets and posts itself again every 10 000 ms,
     * until onDestroy removes the handler's callbacks.
     */
    private class DataUpdatingThread implements Runnable{

        @Override
        public void run() {
            queryLuckyMoney(REQUEST_TYPE_LM_NEW, callBack);
            mHandler.postDelayed(this, 10000);
        }
        
    }
    
    
    public void goBack(View view) {
        finish();
    }

    
    /**
     * Only whether next_time is empty matters. A non-empty value clears the prompt and starts the
     * countdown once; an empty value shows the pull-to-load prompt. runOnUiThread keeps these view
     * updates on the main thread.
     */
    private void updateGlobalUIWidgets() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!timeNextLM.equals("")) {
                    tvNextGroupLM.setText("");
                    if (!isStartTiming) {
                        startTiming();
                    }
                } else {
                    tvNextGroupLM.setText("下拉加载数据");
                }
            }
        });
    }
    
    /**
     * Set once and never cleared, so later responses never restart the countdown in this activity,
     * even after it has reached zero and hidden.
     */
    private boolean isStartTiming = false;
    private void startTiming() {
        isStartTiming = true;
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // Counts down to the next full hour using only the current minute. At 14:25 it gives
            // (60 - 25) × 60 000 = 2 100 000 ms, and at minute 0 a full 3 600 000.
            timeToElapse = (60 - Integer.valueOf(TimeUtil.longToString(currentTimeMillis, "HH:mm").split(":")[1])) * 60 * 1000;
        } catch (ParseException e){
            e.printStackTrace();
        }
        if(timeToElapse > 0){
            llChrono.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            // Message 200 starts the tick loop in mHandler.
            msg.what = 200;
            mHandler.sendMessage(msg);
        }
    }
    private long timeToElapse = 0;
    /**
     * Splits the remaining milliseconds into three fields. 2 100 000 ms gives 00, 35, 00, and 3
     * 661 000 gives 01, 01, 01. Zero or negative time shows 00, 00, 00.
     */
    public void updateChronoscope(long timeToElapse, TextView tvH, TextView tvM, TextView tvS) {
        long hours = 0, minutes=0, seconds=0;
        if(timeToElapse > 0){
            hours = timeToElapse / MILLS_PER_HOUR;
            minutes = (timeToElapse % MILLS_PER_HOUR) / MILLS_PER_MIN;
            seconds = (timeToElapse % MILLS_PER_MIN) / MILLS_PER_SEC;

        }
        
        tvH.setText(decimalFormat.format(hours));
        tvM.setText(decimalFormat.format(minutes));
        tvS.setText(decimalFormat.format(seconds));
    }
   
    /**
     * At least two digits, so 5 shows as 05.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#00");  

    /**
     * Handles the countdown ticks and the messages sent by row clicks and by the dialogs that were
     * given this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200:
                // Each tick shows the current value, subtracts one second and schedules the next
                // tick one second later. The tick that finds zero or less hides the countdown and
                // ends the loop.
                if(timeToElapse>0){
                    updateChronoscope(timeToElapse, tvCountDownHours, tvCountDownMins, tvCountDownSecs);
                    timeToElapse -= MILLS_PER_SEC;
                    Message message = Message.obtain();
                    message.what = 200;
                    mHandler.sendMessageDelayed(message, MILLS_PER_SEC);
                } else {
                    llChrono.setVisibility(View.GONE);
                }
                break;
            // Loaded jokes refresh the visible rows.
            case GETJOKEDATA:
                    adapterGroupLM.notifyDataSetChanged();
                break;
            // Both codes close the open dialog and start the result screen with arg1 as the open
            // type. The Integer amount in obj is added in every case except 8193 with
            // DIALOG_TYPE_LATER, where obj is not read.
            case 2000:
            case 8193:
                if(lmOpenDialog != null){
                    lmOpenDialog.dismiss();
                }
                Intent intentResult = new Intent(gContext, HongbaoResultActivity.class);
                if(!(msg.what == 8193 && msg.arg1 == HongbaoResultActivity.DIALOG_TYPE_LATER)){
                    intentResult.putExtra("my_lucky_money", (Integer)msg.obj);
                }
                intentResult.putExtra("my_lm_open_type", msg.arg1);
                startActivity(intentResult);
                break;
            case PrizeDescDialog.MSG_SHOW_VIP:
                MobclickAgent.onEvent(LMGroupActivity.this, "d17_25");
                if (prizeDescDialog != null) {
                    prizeDescDialog.dismiss();
                }
                VipExplainDialog dialog = new VipExplainDialog(LMGroupActivity.this);
                dialog.show();
                break;
            case 4098:
                showProgressing();
                wxAuthenticating = true;
                break;
            case NbNotEnoughDialog.MSG_JOIN_VIP:{
                MobclickAgent.onEvent(LMGroupActivity.this, "d22_8");
                    Intent intentVip = new Intent(LMGroupActivity.this,
                            VIPHomeActivity.class);
                    startActivity(intentVip);
                }
                break;
            case NbNotEnoughDialog.MSG_BUY_NB:
                // Logs the event for the group type, as the row click does, then opens the order
                // screen with SHOP_ITEM_INDEX 7.
                if(lmGroupType == REQUEST_TYPE_LM_HISTORY){
                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_9");
                } else if(lmGroupType == 2){
                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_13");
                } else if(lmGroupType == 3) {
                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_17");
                }
                Intent intentOrder = new Intent(LMGroupActivity.this, OrderingActivity.class);
                intentOrder.putExtra("SHOP_ITEM_INDEX", 7);
                startActivity(intentOrder);
                break;
            case NbNotEnoughDialog.MSG_EARN_NB:{
                if(lmGroupType == REQUEST_TYPE_LM_HISTORY){
                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_11");
                } else if(lmGroupType == 2){
                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_15");
                } else if(lmGroupType == 3) {
                    MobclickAgent.onEvent(LMGroupActivity.this, "d22_19");
                }
                Intent intentNews = new Intent(LMGroupActivity.this, NbBonusWallActivity.class);
                startActivity(intentNews);
            }
                break;
            case 4097:
                finish();
                break;
            // Closes the open dialog and shows the not-enough dialog for the amount in arg1. That
            // dialog is given this handler, whose MSG_JOIN_VIP, MSG_BUY_NB and MSG_EARN_NB cases
            // are above.
            case 8197:
                if(lmOpenDialog != null){
                    lmOpenDialog.dismiss();
                }
                int nbNeed = msg.arg1;
                nbNotEnoughDialog = new NbNotEnoughDialog(LMGroupActivity.this, nbNeed, mHandler);
                nbNotEnoughDialog.show();
                break;
            default:
                break;
            }
        }
    };
    
    private String strUserId = "";
    
    private String callbackNext = "";
    
    /**
     * Filled by getRecommendInfo and only ever appended to; getView picks from it at random.
     */
    private List<JokeBean> jokeInfos = new ArrayList<JokeBean>();
    private final int GETJOKEDATA = 1197415;

    /**
     * Loads joke entries once. Each data entry becomes a JokeBean with its title, picture URL and
     * detail URL. If at least one entry arrived, GETJOKEDATA makes the handler refresh the
     * adapter. The request has an empty tag, so onPause does not cancel it, and errors only show a
     * toast.
     */
    private void getRecommendInfo() {
        Map<String, String> reqParams = NiuniuRequestUtils.getJokeRecommedInfo();
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Method.POST, "http://content.service.example/cmd.jsp", reqParams,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int result = JSONUtil.getInt(jsonObject, "result");
                        JSONObject[] datas = JSONUtil.getJSONArray2(jsonObject, "data");
                        if (datas != null && datas.length > 0) {
                           for (int i = 0; i < datas.length; i++) {
                               JSONObject data = datas[i];
                               String title = JSONUtil.getString(data, "title");
                               String picUrl = JSONUtil.getString(data, "url_pic");
                               String urlDetail = JSONUtil.getString(data, "url_detail");
                               JokeBean bean = new JokeBean();
                               bean.setTitle(title);
                               bean.setUrlDetail(urlDetail);
                               bean.setUrlPic(picUrl);
                               jokeInfos.add(bean);
                           }
                            mHandler.sendEmptyMessage(GETJOKEDATA);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(LMGroupActivity.this,
                                    getString(R.string.error_network_timeout),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LMGroupActivity.this,
                                    getString(R.string.error_network_server_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }
}
