/*
 * Shows a list of lucky-money group rows built from fixed resources, each tap opening another
 * screen, plus a grid of recommended items fetched from a server. It also runs a VIP purchase flow
 * through mHandler. A start message shows the progress dialog and calls placeVIPOrder. A server
 * result of 3 saves paymentBean and hands it to the pay helper, a later message triggers
 * verifyPaymentStatus, and outcome codes close the dialog with a toast. onCreate shares mHandler
 * with WXPayEntryActivity, and the pay and verify steps write to tvProgressInfo, so
 * showProgressBar must run before them.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evralix.hongbao360.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.JokeBean;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.WechatPayUtils;
import com.evralix.qianghongbao.voice.ChatListActivity;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity display the lucky money group details
 *
 */


public class LMGroupHomeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Rows of the group list. The adapter and the item click listener both look entries up by list
     * position, so the order set in prepareLmgroupsData is the on-screen order.
     */
    private ListView lvLMGroups;
    private GridView gvJoke;
    private List<LMGroupBean> dataLMGroups;
    private LMGroupsAdapter adapterLMGroups;
    /**
     * Created on first use in initDialog and reused on later calls.
     */
    private JokeDialog jokeDialog;
    /**
     * Dismissed by the MSG_GET_GIFT_MONKEY case before the order starts, if it has been set.
     */
    private BigGiftMonkeyDialog monkeyDialog;

    /**
     * Broadcast action sent by addShortcut to ask the launcher to create a home-screen shortcut.
     */
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final String TAG = "[LM-Group]";

    /**
     * Row ids stored in LMGroupBean.mId. The item click switch dispatches on these values, not on
     * the row position, so reordering rows does not change what a row opens.
     */
    private static final int ID_LMGROUP_NORMAL      = 0;
    private static final int ID_LMGROUP_VIP2        = 1;
    private static final int ID_LMGROUP_VIP3        = 2;
    private static final int ID_LMGROUP_NEWS        = 16;
    private static final int ID_LMGROUP_CHAT        = 32;
    private static final int ID_LMGROUP_SHIPIN      = 48;

    /**
     * Message codes that any holder of mHandler can send to start a VIP order. Each shows the
     * progress dialog and calls placeVIPOrder with a different type.
     */
    public static final int MSG_GET_GIFT_MONKEY      = 4096;
    public static final int MSG_JOIN_VIP_3           = 4099;

    /**
     * Assigned only by showProgressBar, so the 24577 and 24578 steps depend on a dialog having
     * been shown first.
     */
    private TextView tvProgressInfo;
    private AlertDialog progressDialog;
    /**
     * Saved when the order request returns result 3. verifyPaymentStatus reads its out-trade
     * number, so verification needs a placed order first.
     */
    private OrderPaymentStatusBean paymentBean;
    /**
     * Filled by getRecommendInfo and read by JokeAdapter, so the grid shows whatever has been
     * appended so far.
     */
    private List<JokeBean> jokeInfos = new ArrayList<JokeBean>();
    private JokeAdapter mAdapter;

    /**
     * The no-argument constructor binds this handler to the thread that creates the activity, so
     * every case runs on the UI thread and may touch views. Network callbacks and
     * WXPayEntryActivity report back through it by message code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_GET_GIFT_MONKEY:
                    if(monkeyDialog!=null){
                        monkeyDialog.dismiss();
                    }
                    // The dialog is created before the order goes out, so tvProgressInfo exists
                    // when the 24577 step updates it.
                    showProgressBar();
                    placeVIPOrder(5);
                    break;
                case MSG_JOIN_VIP_3:
                    showProgressBar();
                    placeVIPOrder(7);
                    break;
                // order placed, hand over to wx pay
                case 24577:
                    tvProgressInfo.setText(getString(R.string.payment_call_wxpay));
                    // Uses the field paymentBean. msg.obj carries the same object set by
                    // placeVIPOrder.
                    WechatPayUtils.pay(paymentBean);
                    break;

                // wx pay returned, verify the order on the server
                case 24578:
                    tvProgressInfo.setText(getString(R.string.payment_verify_order));
                    verifyPaymentStatus();
                    break;

                // wx pay failed
                case 24580:
                    // Reposts as 20482, so a pay failure closes the dialog and shows the same
                    // toast as a failed order.
                    sendMessage(obtainMessage(20482));
                    break;
                // Success closes the dialog and finishes the activity, returning the user to the
                // previous screen.
                case 20481:
                    hideProgressBar();
                    Toast.makeText(LMGroupHomeActivity.this, "\u606d\u559c\u60a8\u6210\u4e3a\u725b\u725bVIP", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Failure keeps the activity open so the purchase can be started again.
                case 20482:
                    hideProgressBar();
                    Toast.makeText(LMGroupHomeActivity.this, "\u8bf7\u91cd\u65b0\u8d2d\u4e70", Toast.LENGTH_SHORT).show();
                    break;

                // Posted by the error listener of either the order request or the verify request.
                case 20483:
                    hideProgressBar();
                    Toast.makeText(LMGroupHomeActivity.this, "\u670d\u52a1\u5668\u9519\u8bef", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_lmgroup_home);

        // Only the back button is routed to onClick. The option button is hidden.
        findViewById(R.id.btn_page_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_page_title)).setText(R.string.title_lmgroups);
        findViewById(R.id.btn_page_option).setVisibility(View.GONE);

        lvLMGroups = (ListView)findViewById(R.id.list_lmgroups);

        // Must run before the adapter is set, because getCount and getView read dataLMGroups
        // directly.
        prepareLmgroupsData();
        adapterLMGroups = new LMGroupsAdapter(this);
        lvLMGroups.setAdapter(adapterLMGroups);
        lvLMGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps to a bean, and the switch then uses the bean's id, so the
                // listener depends only on ids.
                LMGroupBean bean = dataLMGroups.get(i);
                switch(bean.mId){
                case ID_LMGROUP_NORMAL:
                    MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_2");
                    Intent intent = new Intent(LMGroupHomeActivity.this, LMGroupActivity.class);
                    intent.putExtra("lmgroup_type", 0);
                    startActivity(intent);
                    break;
                case ID_LMGROUP_VIP2:
                    MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_3");
                    Intent intentVip2 = new Intent(LMGroupHomeActivity.this, SponsorHongbaoMainActivity.class);
                    startActivity(intentVip2);
                    break;

                case ID_LMGROUP_VIP3:
                    MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_5");
                    // Users with vip type 3 or higher enter the group screen with type 3. Everyone
                    // else is sent to the VIP purchase screen.
                    if(Config.getInstance().user_vip_type >= 3){
                        Intent intentVip3 = new Intent(LMGroupHomeActivity.this, LMGroupActivity.class);
                        intentVip3.putExtra("lmgroup_type", 3);
                        startActivity(intentVip3);
                    }else {
                        Intent toVip = new Intent(LMGroupHomeActivity.this, VIPHomeActivity.class);
                        startActivity(toVip);
                    }
                    break;

                case ID_LMGROUP_NEWS:
                    MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_6");
                    Intent intentNews = new Intent(LMGroupHomeActivity.this, NbBonusWallActivity.class);
                    startActivity(intentNews);
                    break;

                case ID_LMGROUP_CHAT:
                    MobclickAgent.onEvent(LMGroupHomeActivity.this, "lt_05");
                    Intent intentChat = new Intent(LMGroupHomeActivity.this, ChatListActivity.class);
                    startActivity(intentChat);
                    break;

                case ID_LMGROUP_SHIPIN:
                    MobclickAgent.onEvent(LMGroupHomeActivity.this,"d38_01");
                    // The tips dialog opens only once the configured delay since install has
                    // passed. Otherwise a toast is shown.
                    if (isAssistShow()){
                        OpenAssistVideoTipsDialog assist = new OpenAssistVideoTipsDialog(LMGroupHomeActivity.this,mHandler,4);
                        assist.show();
                    } else{
                        Toast.makeText(LMGroupHomeActivity.this, "\u529f\u80fd\u7ef4\u62a4\u4e2d\u656c\u8bf7\u671f\u5f85...",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        });
        // The response callback fills jokeInfos and calls mAdapter.notifyDataSetChanged, using the
        // adapter set up just below.
        getRecommendInfo();
        gvJoke = (GridView)findViewById(R.id.gv_joke);
        mAdapter = new JokeAdapter(this);
        gvJoke.setAdapter(mAdapter);
        // Static handoff, so messages sent by WXPayEntryActivity are handled by this activity's
        // handler.
        WXPayEntryActivity.orderingHandler = mHandler;
    }

    /**
     * Builds a new dialog on every call and replaces both progressDialog and tvProgressInfo, so
     * hideProgressBar closes only the most recent one.
     */
    private void showProgressBar() {
        L.i(TAG, "showProgressBar called in onCreate");
        LayoutInflater inflater = LayoutInflater.from(this);
        View progressDialogContent = inflater.inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = ((TextView)progressDialogContent.findViewById(R.id.tv_progress_info));
        tvProgressInfo.setText(getString(R.string.payment_place_order));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        // The custom layout is set after show(), replacing the window content the dialog builds on
        // show.
        progressDialog.getWindow().setContentView(progressDialogContent);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // Converts 260 dp to pixels. At density 3.0 this gives 780 px.
        lp.width = (int)(dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }

    private void hideProgressBar() {
        // Does nothing when no dialog has been shown yet.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Applies only to users whose vip type is below 1. A counter in shared preferences decides
     * when to show the dialog: it shows when the stored count is divisible by 3 before the
     * increment (counts 0, 3, 6, so the 1st, 4th and 7th calls). VIP users neither see the dialog
     * nor advance the counter.
     */
    private void initDialog() {
        SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
        int showTimes = lmPref.getInt("lm_gift_monkey_show_times", 0);
        if(Config.getInstance().user_vip_type < 1) {

            if(showTimes % 3 == 0) {
                if(jokeDialog == null) {
                    jokeDialog = new JokeDialog(this);
                }
                jokeDialog.show();
            }
            showTimes++;
            // commit() writes synchronously, so the next call reads the updated count.
            lmPref.edit().putInt("lm_gift_monkey_show_times", showTimes).commit();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_page_back){
            this.finish();
        }
    }

    /**
     * One list row: an id for click dispatch, a drawable, a title and a subtitle.
     */
    private class LMGroupBean {
        protected int mId;
        protected int mImgId;
        protected String mTitle;
        protected String mSubTitle;

        LMGroupBean(int id, int imgid, String title, String subtitle) {
            mId = id;
            mImgId = imgid;
            mTitle = title;
            mSubTitle = subtitle;
        }
    }

    /**
     * Adds three rows: normal, VIP2 and video. The insertion order here is the display order.
     */
    private void prepareLmgroupsData() {
        dataLMGroups = new ArrayList<LMGroupBean>();
        dataLMGroups.add(new LMGroupBean(ID_LMGROUP_NORMAL, R.drawable.img_lmgroup_normal, getResources().getString(R.string.title_lmgroup_normal), getResources().getString(R.string.subtitle_lmgroup_normal)));
        dataLMGroups.add(new LMGroupBean(ID_LMGROUP_VIP2, R.drawable.img_lmgroup_vip2, getResources().getString(R.string.title_lmgroups_vip2), getResources().getString(R.string.subtitle_lmgroups_vip2)));

        dataLMGroups.add(new LMGroupBean(ID_LMGROUP_SHIPIN, R.drawable.img_lmgroup_shipin, getResources().getString(R.string.title_lmgroups_shipin), getResources().getString(R.string.subtitle_lmgroups_shipin)));

    }

    private class LMGroupsAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public LMGroupsAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return dataLMGroups.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            // Inflates only when no recycled view is given. The image, title and subtitle are
            // rebound below on every call, so a recycled row always shows its current bean.
            if(convertview == null) {
                convertview = inflater.inflate(R.layout.layout_item_lmgroup, null);
            }
            ImageView image = (ImageView)convertview.findViewById(R.id.img_lmgroup_item);
            TextView title = ((TextView)convertview.findViewById(R.id.title_lmgroup_item));
            TextView subTitle = ((TextView)convertview.findViewById(R.id.subtitle_lmgroup_item));

            LMGroupBean bean = dataLMGroups.get(i);
            image.setImageResource(bean.mImgId);
            title.setText(bean.mTitle);
            // Chat rows get a generated subtitle instead of the stored one. It is rebuilt on every
            // getView, so the number can change when the row is redrawn.
            if(bean.mId == ID_LMGROUP_CHAT) {
                Random random = new Random();
                Log.i(TAG, "Alex gender :"+gConfig.user_gender);
                String strSubTitle;
                // A gender value of 2 selects the first text. Any other value, including unset,
                // selects the second.
                if (gConfig.user_gender == 2) {
                    // nextInt(90) yields 0 to 89, and adding 90 gives a count from 90 to 179.
                    strSubTitle = "\u6709"+(random.nextInt(90) + 90)+"\u4f4d\u7537\u795e\u5728\u5bc2\u5bde\u7684\u7b49\u4f60";

                } else {
                    strSubTitle = "\u6709"+(random.nextInt(90) + 90)+"\u4f4d\u5973\u795e\u5728\u5bc2\u5bde\u7684\u7b49\u4f60";
                }
                SpannableString strSpan = new SpannableString(strSubTitle);
                // The span starts after the single leading character and ends at the first
                // occurrence of the character that follows the number, so only the digits are
                // colored. For example, 123 colors indices 1 to 3 (end index 4).
                strSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_chat)), 1, strSubTitle.indexOf("\u4f4d"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                subTitle.setText(strSpan);

            } else {
                subTitle.setText(bean.mSubTitle);
            }

            return convertview;
        }
    }

    /**
     * Reads the user id and open id from shared preferences, using "" when missing. It posts them
     * with the VIP type and turns the server's result code into a handler message.
     */
    private void placeVIPOrder(int vipType){
        String url = "https://pay.example/pay.jsp";

        SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
        String strUserId = lmPref.getString("lucky_money_user_id_new", "");
        String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");

        Map<String, String> reqParams = NiuniuRequestUtils.getVipBuyParams(strUserId, strOpenId, vipType);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST, url, reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        // Result 0 posts success, 1 or 2 posts failure, and 3 starts payment. Any
                        // other value posts no message.
                        if(result == 0) {
                            L.w(TAG, "should not come here");
                            Message msg = mHandler.obtainMessage(20481);
                            msg.sendToTarget();
                        } else if(result == 1 || result == 2) {
                            L.w(TAG, "payment failed.");
                            Message msg = mHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        } else if(result == 3) {
                            L.i(TAG, "Call wx pay ....");
                            String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
                            String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
                            String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
                            String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
                            String strAppId = JSONUtil.getString(jsonObject, "app_id");
                            String strMchId = JSONUtil.getString(jsonObject, "mch_id");
                            // The constructor takes out_trade_no before prepare_order_id, an order
                            // that differs from the reads above.
                            paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                            Message msg = mHandler.obtainMessage(24577);
                            msg.obj = paymentBean;
                            msg.sendToTarget();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, including a timeout, is reported as the server error message
                // 20483.
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = mHandler.obtainMessage(20483);
                msg.sendToTarget();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_vip");
    }

    /**
     * Requires paymentBean to be set by a result-3 order response. It sends the package name, that
     * order's out-trade number and the app version as a decimal string.
     */
    private void verifyPaymentStatus() {
        String url = "https://pay.example/pay_order_verify.jsp";
        Map<String, String> reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(),
                paymentBean.getmOutTradeNo(), Integer.toString(AndroidUtil.getVersion(this)));

        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST, url, reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        // Only result 0 counts as paid. In that case the response is also passed
                        // to NetUtil.parseConfig before success is posted, and every other code
                        // posts failure.
                        if(result == 0) {
                            L.i(TAG, "should not come here");
                            NetUtil.parseConfig(jsonObject);
                            Message msg = mHandler.obtainMessage(20481);
                            msg.sendToTarget();

                        } else {
                            L.w(TAG, "payment failed.");
                            Message msg = mHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = mHandler.obtainMessage(20483);
                msg.sendToTarget();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
    }

    /**
     * Asks the launcher, by broadcast, to create a shortcut with the given name that opens
     * YyscMainActivity.
     */
    private void addShortcut(String name){
        Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);
        // 不允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = null;
        // The icon resource is resolved against gContext, so the launcher loads it from this app's
        // package.
        iconRes = Intent.ShortcutIconResource.fromContext(gContext, R.drawable.ic_onemall);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // ACTION_MAIN with the LAUNCHER category makes the shortcut start YyscMainActivity the way
        // a launcher icon would.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setClass(gContext, YyscMainActivity.class);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        sendBroadcast(addShortcutIntent);
        // The flag is written right after the broadcast is sent, without waiting for any answer
        // from the launcher.
        gEditor.putBoolean("lm_shortcut_onemall_installed", true).commit();
    }

    /**
     * Posts a request for recommended items. Each object in the response's "data" array becomes a
     * JokeBean appended to jokeInfos.
     */
    private void getRecommendInfo() {
        Map<String, String> reqParams = NiuniuRequestUtils.getJokeRecommedInfo();
        String url = "http://joke.example/cmd.jsp";
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, url, reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONUtil.getInt(jsonObject, "result");
                        JSONObject[] datas = JSONUtil.getJSONArray2(jsonObject,"data");
                        // A null or empty array adds nothing, but the adapter is still notified
                        // below.
                        if(datas!=null && datas.length>0){
                            for(int i=0; i<datas.length; i++){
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
                        mAdapter.notifyDataSetChanged();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts get their own toast. Every other Volley error shows the server error
                // toast.
                if(volleyError instanceof TimeoutError) {
                    Toast.makeText(LMGroupHomeActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LMGroupHomeActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }
    /**
     * Grid adapter over jokeInfos: each cell shows the item's picture and title and opens its
     * detail link on tap.
     */
    private class JokeAdapter extends BaseAdapter {
        private Context mContext;

        public JokeAdapter(Context context) {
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
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_item_joke, null);
            }
            AdjustableNetworkImageView img = (AdjustableNetworkImageView) convertView.findViewById(R.id.iv_icon);
            TextView description = (TextView) convertView.findViewById(R.id.tv_descrition);
            // The picture is requested through the shared Volley image loader only when the URL is
            // non-null and non-empty.
            if (jokeInfos.get(position).getUrlPic() != null && !"".equals(jokeInfos.get(position).getUrlPic()))
                img.setImageUrl(jokeInfos.get(position).getUrlPic(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            description.setText(jokeInfos.get(position).getTitle());
            // A new listener is attached on each bind and captures the final position, so a
            // recycled cell opens the link of the item it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // ACTION_VIEW with the detail URL lets the system choose which app opens the
                    // link.
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(jokeInfos.get(position).getUrlDetail());
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            return convertView;
        }


    }

    /**
     * Returns true once the time since install exceeds the "yyvideo_show" value from the cached
     * ads config, read as seconds. For example, 3600 enables the feature one hour after install.
     */
    private boolean isAssistShow() {

        SharedPreferences mSharp = QianghongbaoApp.getInstance().getSharedPreferences();
        String strConfig = mSharp.getString("key_config_ads", "");

        JSONObject configObj = null;
        try {
            // With no cached config the feature stays hidden.
            if (!strConfig.equals("")) {
                configObj = new JSONObject(strConfig);
                // With no stored install time the default is 0, so elapsed time becomes the full
                // current epoch time and the check passes for any ordinary delay.
                long install_time = mSharp.getLong("key_install_time", 0);
                long yyvideo_show = JSONUtil.getLong(configObj, "yyvideo_show");
                if (System.currentTimeMillis()-install_time > yyvideo_show*1000){
                    return true;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return false;
    }
}
