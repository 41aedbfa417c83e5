/*
 * Serves as the app's home screen. On creation it builds or reloads a device-based user id. It
 * then either registers the device or queries config from the backend, and caches extra and ads
 * configs in shared preferences. Server replies go through NetUtil.parseConfig into the Config
 * singleton, and updateUIElements renders balance, VIP and mailbox state from that singleton. The
 * cached "key_config_ads" string and the stored install time decide which assist and exit dialogs
 * appear. One Handler takes messages from dialogs (finish, URL or APK download, orders, payment
 * results) and drives the reward line, which rotates every 10 seconds.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingMgr;
import com.evralix.qianghongbao.ali.PayResult;
import com.evralix.qianghongbao.mdht_ad.MdhtAdMgr;
import com.evralix.qianghongbao.task.TaskMainActivity;
import com.evralix.qianghongbao.benefits.BenefitAccessTipsDialog;
import com.evralix.qianghongbao.benefits.BenefitHomeActivity;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.OrderPaymentStatusWebBean;
import com.evralix.qianghongbao.util.PayUtil;
import com.evralix.qianghongbao.util.StringUtil;
import com.evralix.qianghongbao.util.WechatPayUtils;
import com.evralix.qianghongbao.widget.AdjustableImageView;
import com.evralix.qianghongbao.widget.MarqueeTextView2;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for most views. onClick dispatches by view id, so a
 * view registered in onCreate needs a matching branch there or its clicks do nothing.
 */
public class StartActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = "[LM-StartActivity]";
    private TextView tvLmBalance, tvLmHistory, tvNb, tvMailboxNew;
    private ViewGroup btnJoinVip, rlVipStatus;
    private TextView tvVipDays, tvToOneMall;
    private Button btnSwitchService;
    private ToggleButton btnSwitchOnOff;
    private AdjustableImageView btnLMGroups, btnShake, btnMyAccount, btnShare, btnTask, btnMiaoSha, btnGotoYysc, btnVIP;
    private ImageButton btnGotoShake;
    private ImageButton btnComplaint;
    /**
     * Indexed by Config.user_vip_type in updateUIElements. Index 0 is the off image and 1 to 4 are
     * the VIP level images. Only types above 0 reach the lookup, so usable types are 1 to 4, and a
     * type of 5 or more would index past the end.
     */
    private int[] IMG_VIP_TYPE = {R.drawable.img_btn_vip_off, R.drawable.img_btn_vip1_on, R.drawable.img_btn_vip2_on, R.drawable.img_btn_vip3_on, R.drawable.img_btn_vip4_on};
    
    private VipExplainDialog vipExplainDialog;
    private Vip4FreeDownloadDialog downloadDialog;

    /**
     * Public message codes handled in mHandler.handleMessage, so other classes holding mHandler
     * can post them. MSG_OPEN_URL also needs arg1 (1 means download, 2 means browser) and a URL
     * string in obj.
     */
    public static final int MSG_GOTO_BACKGROUND = 256;
    public static final int MSG_OPEN_URL = 257;
    public static final int MSG_PAY_ASSIT = 513;
    public static final int MSG_PAY_BENEFIT = 514;
    
    /**
     * Filled in onCreate on both branches. strUserId is either freshly hashed or read back from
     * preferences, while IMEI and IMSI are re-read on every creation because they are not stored.
     */
    private String strImei, strImsi, strUserId;
    /**
     * One editor is taken in onCreate and reused everywhere. Each put is followed by commit(),
     * which writes synchronously before the next line runs.
     */
    SharedPreferences.Editor lmEditor;
    SharedPreferences lmPreference;
    private VipDownloadRemindDialog mDownloadRemindDialog;
    /**
     * The pattern "dd" formats only the day of the month, for example "07". It is used when
     * btn_switch is clicked to store lucky_money_group_last_day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd");
    /**
     * Formats balances with exactly two decimals and at least one integer digit. For example,
     * 12345 / 100 gives "123.45" and 5 / 100 gives "0.05".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");
    /**
     * Assigned in onCreate after the network requests are queued. Both the MSG_OPEN_URL download
     * branch and installFile dereference it.
     */
    private DownloadManager downloadMgr;
    private SignGiftDialog mSignDialog;
    private OrderPaymentStatusBean mPaymentBean;
    /**
     * Set by the PAYWECHAT callback when the web order URL is opened. onResume checks it to verify
     * that order once the user returns.
     */
    private OrderPaymentStatusWebBean mPaymentBeanWeb;
    
    private MarqueeTextView2 mTvReward;
    private TextView tvReward;
    
    /**
     * Starts empty and is appended to by initData. It is then shown once in the marquee.
     */
    String rewardInfo = "";
    private String[] rewardVips = new String[]{"VIP1级用户:", "VIP2级用户:", "VIP3级用户:"};
    /**
     * Exactly 30 names. The CYCLEREWARD branch picks with mRandom.nextInt(30), so this count and
     * that bound must change together: extra names would never be picked, and fewer names would
     * throw on some picks.
     */
    private String[] rewardNames = new String[]{
    		"我一个拥抱", "晨曦", "小枫", "欧阳少修", "厕所歌王@", 
    		"一马当先","清风不及你的笑", "不懂得沉默", "有谁爱过我" , "柠檬爱人", 
    		"杨柳", "暮然回首", "飛奔呢蝸牛", "夕颜", "陌然浅笑^o^", 
    		"浅夏じ初雨ゞ", "姐的霸气", "红袖夜添香", "_唯你懂我心", "新系未来", 
    		"朱阿茹", "黑丝小白", "药药切克闹","硪一定♂赢", "蹲在角落", 
    		"晓霜", "四爷", "鸡仔", "捷", "杨国君"
    };
    /**
     * Shared by every CYCLEREWARD tick. initData uses its own local Random instead.
     */
    private Random mRandom = new Random();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_start);

        tvMailboxNew = (TextView) findViewById(R.id.tv_start_mailbox);
        tvMailboxNew.setOnClickListener(this);
        tvLmBalance = (TextView) findViewById(R.id.tv_start_lm_balance);
        tvLmHistory = (TextView) findViewById(R.id.tv_start_lm_history);
        tvNb = (TextView) findViewById(R.id.tv_start_nb);
        btnGotoShake = (ImageButton) findViewById(R.id.btn_start_shake);
        btnGotoShake.setOnClickListener(this);

        btnJoinVip = (ViewGroup) findViewById(R.id.rl_start_vip_off);
        btnJoinVip.setOnClickListener(this);
        rlVipStatus = (ViewGroup) findViewById(R.id.rl_start_vip_on);
        rlVipStatus.setOnClickListener(this);
        tvVipDays = (TextView) findViewById(R.id.tv_start_vip_days);

        btnSwitchService = (Button) findViewById(R.id.btn_switch);
        btnSwitchService.setOnClickListener(this);
        btnMyAccount = (AdjustableImageView) findViewById(R.id.btn_start_account);
        btnMiaoSha = (AdjustableImageView) findViewById(R.id.btn_start_ms);
        btnGotoYysc = (AdjustableImageView) findViewById(R.id.btn_start_onemall);
        btnLMGroups = (AdjustableImageView) findViewById(R.id.btn_start_lmgroup);
        btnVIP = (AdjustableImageView) findViewById(R.id.btn_start_vip);
        btnShare = (AdjustableImageView) findViewById(R.id.btn_start_share);
        btnShake = (AdjustableImageView) findViewById(R.id.btn_start_shake_bottom);
        btnTask = (AdjustableImageView) findViewById(R.id.btn_start_task);
        tvToOneMall = (TextView) findViewById(R.id.tv_to_onemark);
        btnComplaint = (ImageButton) findViewById(R.id.btn_complaint);
        btnComplaint.setOnClickListener(this);
        tvToOneMall.setOnClickListener(this);
        btnTask.setOnClickListener(this);
        btnMyAccount.setOnClickListener(this);
        btnMiaoSha.setOnClickListener(this);
        btnGotoYysc.setOnClickListener(this);
        btnLMGroups.setOnClickListener(this);
        btnVIP.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnShake.setOnClickListener(this);

        // Runs an update check through the update agent on every creation of this activity.
        UmengUpdateAgent.setUpdateCheckConfig(true);
        UmengUpdateAgent.update(this);

        // Uses the app-wide preferences from the application singleton. syncDeviceConfig writes to
        // the same store.
        lmPreference = QianghongbaoApp.getInstance().getSharedPreferences();
        lmEditor = lmPreference.edit();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);


        // Runs on first launch and again after every version-name change. On those launches the
        // user ids and "key_install_time" are recomputed, so the delays used by isAssistShow and
        // isExitAdsShow restart after an upgrade.
        if (!lmPreference.getString("lucky_money_current_version", "").equals(AndroidUtil.getVersionName(this)))
        {
            StringBuilder sb = new StringBuilder();
            strImei = AndroidUtil.getImei(this);
            strImsi = AndroidUtil.getImsi(this);
            WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            // Falls back to an empty MAC when there is no WifiManager or connection info, so the
            // hash input is still built.
            WifiInfo wifiInf = wifiMan == null ? null : wifiMan.getConnectionInfo();
            String strMacAddress = wifiInf == null ? "" : wifiInf.getMacAddress();
            String strModel = android.os.Build.MODEL;
            // Builds the new id from IMEI, MAC and model joined by "#", with the package name
            // appended directly. For example, IMEI "123", MAC "aa", model "M" and package "p" give
            // the MD5 of "123#aa#Mp".
            strUserId = StringUtil.getMd5Value(sb.append(strImei).append("#").append(strMacAddress).append("#").append(strModel)
                    .append(AndroidUtil.getPackageName(this)).toString());
            // A fresh builder is needed because sb already holds the first string. The old id
            // hashes the same fields without the package, so the example above gives "123#aa#M".
            sb = new StringBuilder();
            String strUserIdOld = StringUtil.getMd5Value(sb.append(strImei).append("#").append(strMacAddress).append("#").append(strModel).toString());
            L.i(TAG, "User id:" + strUserId);

            // Each key is committed separately. The version string is written after the ids, so
            // the branch above is skipped only once the ids have been saved.
            lmEditor.putString("lucky_money_user_id_new", strUserId).commit();
            lmEditor.putString("lucky_money_user_id_old", strUserIdOld).commit();
            lmEditor.putBoolean("lucky_money_first_time", false).commit();
            lmEditor.putString("lucky_money_current_version", AndroidUtil.getVersionName(this)).commit();

            lmEditor.putLong("key_install_time", System.currentTimeMillis()).commit();
        } else
        {
            // Later launches reuse the stored id rather than rehashing. This keeps the id stable
            // even if the MAC or model reading changes.
            strUserId = lmPreference.getString("lucky_money_user_id_new", "");
            strImei = AndroidUtil.getImei(this);
            strImsi = AndroidUtil.getImsi(this);
        }

        // With no stored open id the device is registered, passing an empty open id; otherwise
        // only config is queried. Both paths refresh Config and the UI when the reply carries a
        // "config" key.
        if (lmPreference.getString("lm_login_wx_open_id_new", "").equals("")) // If no wx open id
        {
            registerUserDevice();
        } else
        {

            queryConfig();
        }

        // Both syncs return at once and write preferences later. Until they finish, the
        // isAssistShow, isExitAdsShow and isVideoPayStatus checks read the copy cached from an
        // earlier run, or nothing on a fresh install.
        syncDeviceConfig();
        syncAdsConfig();

        downloadMgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        
        initData();

        mTvReward = (MarqueeTextView2) findViewById(R.id.tv_marquee);
        mTvReward.setText(rewardInfo);
        
        tvReward = (TextView)findViewById(R.id.tv_reward);
        tvReward.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this, RewardActivity.class);
				startActivity(intent);
			}});
        // Posts the first ticker update 3 seconds from now. The CYCLEREWARD branch then
        // reschedules itself every 10 seconds.
        startCycle();
        
        MdhtAdMgr.getInstance().getRequestParams();
    }
    
    /**
     * Builds one long marquee string from the shuffled names. Each entry is 12 spaces, a random
     * one of the three VIP labels, the quoted name and the fixed withdrawal text. rewardInfo is
     * appended to and never reset, so a second call would double the text.
     */
    private void initData() {
    	Random random = new Random();
    	List<String> ranNames = new ArrayList<>();
    	for (String name : rewardNames) {
    		ranNames.add(name);
    	}
    	// Shuffles a copy so rewardNames keeps its order for the CYCLEREWARD picks.
    	Collections.shuffle(ranNames);
    	for (String name : ranNames) {
    		rewardInfo += "            " + rewardVips[random.nextInt(3)] + "\"" + name + "\"" + "红包提现:500.00元";
    	}
    }
    
    private void startCycle() {
    	mHandler.sendEmptyMessageDelayed(CYCLEREWARD, 3000);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The same IP lookup is also called from onResume, so a normal launch triggers it twice.
    	AdLilupingMgr.getInstance().getMobileIP();
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes only the pending CYCLEREWARD message, which stops the self-rescheduling loop
        // from touching tvReward after destruction. Other queued messages are left in place.
        mHandler.removeMessages(CYCLEREWARD);
    }

    /**
     * Created without a Looper argument during activity construction, so it binds to the main
     * thread. Every branch below therefore runs on the UI thread and may touch views directly.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOTO_BACKGROUND:{
                    finish();
                    break;
                }
                case MSG_PAY_BENEFIT: {
                    placeBenefitOrder();
                    break;
                }
                case MSG_OPEN_URL: {
                    if (msg.arg1 == 1) {
                        // Queues the URL as an APK download into the public Downloads directory,
                        // named by the current milliseconds, for example "<millis>.apk".
                        DownloadManager.Request request;
                        request = new DownloadManager.Request(Uri.parse((String)msg.obj));
                        request.setMimeType("application/vnd.android.package-archive");
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            System.currentTimeMillis() + ".apk");
                        long id = downloadMgr.enqueue(request);
                        // The id is persisted so the receiver can match the completion broadcast.
                        // A later download overwrites it, so only the most recent download is
                        // installed.
                        lmEditor.putLong("key_download_id", id).commit();
                        // Registers the receiver on each download request, listening for every
                        // download-complete broadcast.
                        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    } else if (msg.arg1 == 2) {
                        AndroidUtil.openBrowser(StartActivity.this, (String) msg.obj);
                    }
                    break;
                }
                case MSG_PAY_ASSIT: {
                    placeAssistOrder();
                    break;
                }
                
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status "9000" is treated as success; every other status, including
                    // null, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(StartActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(StartActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case CYCLEREWARD: {
                	// Picks one of the 30 names and posts the same message again after 10 seconds.
                	// The loop keeps running until onDestroy removes it.
                	tvReward.setText(rewardNames[mRandom.nextInt(30)] + " 成功提现了500元 点击查看 >");
                	mHandler.sendEmptyMessageDelayed(CYCLEREWARD, 10000);
                	break;
                }
                
                case VipDownloadRemindDialog.PAYWECHAT: {
                	PayUtil.getInstance().showProgressBar(StartActivity.this);
                	// Places a web VIP order with the argument 23. onPayRequired opens the
                	// returned order info as a URL in an external viewer and keeps the bean, so
                	// onResume can verify it when the user comes back.
                	PayUtil.getInstance().placeVIPOrderWeb(23, new PayUtil.WechatGetOrderWebListener() {
                		@Override
                		public void onPayRequired(OrderPaymentStatusWebBean paymentBean) {
                			mPaymentBeanWeb = paymentBean;
                			Intent intent = new Intent();
                			intent.setAction("android.intent.action.VIEW");
                			Uri content_url = Uri.parse(mPaymentBeanWeb.getmOrderInfo());
                			intent.setData(content_url);
                			StartActivity.this.startActivity(intent);
                		}

                		@Override
                		public void onPayTimeOut() { }

                		@Override
                		public void onPaySuccess() {
                			PayUtil.getInstance().hideProgressBar();
                			Toast.makeText(StartActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
                		}

                		@Override
                		public void onPayFailure() {
                			PayUtil.getInstance().hideProgressBar();
                			Toast.makeText(StartActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                		}
                	});
                	break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * These are compile-time constants and serve as case labels. Each value must differ from every
     * other case in handleMessage, including VipDownloadRemindDialog.PAYWECHAT, or the switch will
     * not compile.
     */
    private final int SDK_PAY_FLAG = 561992;
    private final int CYCLEREWARD = 1324391;

    // Installs the downloaded apk once its download finishes
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                long myId = lmPreference.getLong("key_download_id", 0);
                if (myId == id)
                {
                    installFile(id);
                }
            }
        }
    };

    /**
     * Posts the device identifiers (user id, IMEI, IMSI, MAC, model, stored open id and version)
     * to the user backend. A reply with "config" is parsed into Config and the screen is
     * refreshed; errors are only logged. This runs from onCreate when there is no open id and
     * again on every onResume.
     */
    private void registerUserDevice()
    {
        Map<String, String> reqParams = NiuniuRequestUtils.getRegisterUserParams(strUserId, "", strImei, strImsi, AndroidUtil.getMac(this),
                Build.MODEL, lmPreference.getString("lm_login_wx_open_id_new", ""), AndroidUtil.getVersion(this));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://user.backend.example/cmd.jsp", reqParams, new Response
                .Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                if (jsonObject.has("config"))
                {
                    NetUtil.parseConfig(jsonObject);
                    updateUIElements();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
            }
        });
        // The tag lets queued requests be cancelled as a group. queryConfig uses the same tag, so
        // cancelling it affects both.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_1_register_user");
    }

    /**
     * Same endpoint and reply handling as registerUserDevice, but sends only the user id and
     * version. It is used when an open id is already stored.
     */
    private void queryConfig()
    {
        Map<String, String> reqParams = NiuniuRequestUtils.getConfigParams(strUserId, AndroidUtil.getVersion(this));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://user.backend.example/cmd.jsp", reqParams, new Response
                .Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                L.i(TAG, "onResponse" + jsonObject.toString());
                if (jsonObject.has("config"))
                {
                    NetUtil.parseConfig(jsonObject);
                    updateUIElements();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_1_register_user");
    }

    private void updateUIElements()
    {
        // The balance is divided by 100 and formatted with df, so 12345 shows as "123.45". Both
        // text views show the same value.
        tvLmBalance.setText(df.format(Config.getInstance().user_balance / 100f));
        tvLmHistory.setText(df.format(Config.getInstance().user_balance / 100f));
        tvNb.setText(Integer.toString(Config.getInstance().user_balance_nb));
        // For any type above 0 it switches from the join panel to the status panel and picks the
        // background from IMG_VIP_TYPE. There is no else branch, so a type that returns to 0
        // leaves the panels as they were.
        if (Config.getInstance().user_vip_type > 0)
        {
            btnJoinVip.setVisibility(View.GONE);
            rlVipStatus.setVisibility(View.VISIBLE);
            rlVipStatus.setBackgroundResource(IMG_VIP_TYPE[Config.getInstance().user_vip_type]);
            tvVipDays.setText("888");
        }
        // The mailbox badge is visible only when the value is exactly 1; any other value hides it.
        if (Config.getInstance().user_mailbox == 1) {
            tvMailboxNew.setVisibility(View.VISIBLE);
        } else {
            tvMailboxNew.setVisibility(View.GONE);
        }
    }

    private void showLMAssist()
    {
        // Called from onResume after updateUIElements and reads the cached ads config through both
        // predicates.
        if (isVideoPayStatus() != 0) {
            btnLMGroups.setImageResource(R.drawable.btn_selector_start_sponsor);
            btnShake.setImageResource(R.drawable.btn_selector_start_shake_new);
        } else {
            if (isAssistShow()) {
                btnLMGroups.setImageResource(R.drawable.btn_selector_start_sponsor);
                btnShake.setImageResource(R.drawable.btn_selector_start_shake_new);
            } else {
                btnLMGroups.setImageResource(R.drawable.btn_selector_start_sponsor);
                btnShake.setImageResource(R.drawable.btn_selector_start_shake_new);
            }
        }
    }

    /**
     * Records an analytics event and opens the account screen. The public signature with a View
     * argument is the form a layout onClick attribute needs.
     */
    public void goToAccount(View view)
    {
        MobclickAgent.onEvent(this, "d17_8");
        Intent profileIntent = new Intent(this, NiuNiuAccountActivity.class);
        startActivity(profileIntent);
    }

    /**
     * Resolves the default home activity and starts it in a new task. This sends the user to the
     * home screen without finishing this activity. If no home activity resolves, nothing happens.
     */
    public void toBackground()
    {
        PackageManager pm = getPackageManager();
        ResolveInfo homeInfo =
                pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        if (homeInfo != null)
        {
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(startIntent);
            } catch (ActivityNotFoundException anfe)
            {
                Toast.makeText(this, R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
            }catch (SecurityException e){
                Toast.makeText(this, R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
                L.e(TAG, "Launcher does not have the permission to launch " + startIntent +
                        ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                        "or use the exported attribute for this activity.", e);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bRet;
        // The back key is always consumed. Once the exit-ads delay has passed, a dialog holding
        // mHandler is shown, which can post MSG_GOTO_BACKGROUND to finish; before that, back
        // finishes straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isExitAdsShow()){
                ExitAppDialog exitDialog = new ExitAppDialog(this, mHandler);
                exitDialog.show();
            }else{
                finish();
            }
            bRet = true;
        } else
        {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    @Override
    public void onResume()
    {
        // The UI is first drawn from the cached Config and then refreshed from the server by
        // registerUserDevice, so stale values may show briefly.
        super.onResume();
        MobclickAgent.onResume(this);
        AdLilupingMgr.getInstance().getMobileIP();
        updateUIElements();
        showLMAssist();
        registerUserDevice();
        // Verifies an order only while the PayUtil progress dialog is still showing and a trade
        // number is present, which is the state left when the user switches to pay and comes back.
        // On success the returned config is applied and the download reminder is dismissed.
        if (PayUtil.getInstance().progressDialog != null && PayUtil.getInstance().progressDialog.isShowing() && (mPaymentBean != null) && !"".equals(mPaymentBean.getmOutTradeNo())) {
            PayUtil.getInstance().verifyPaymentStatus(mPaymentBean.mOutTradeNo, new PayUtil.VerifyPaymentListener() {
				@Override
				public void onPaySuccess(JSONObject object) {
					NetUtil.parseConfig(object);
					PayUtil.getInstance().hideProgressBar();
					if (downloadDialog != null) {
						downloadDialog.dimissRemind();
					}
					Toast.makeText(StartActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onPayTimeOut() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(StartActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onPayFailure() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(StartActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
				}
            });
        }
        // Same check for the web order kept by the PAYWECHAT branch, using the web verification
        // call.
        if (PayUtil.getInstance().progressDialog != null && PayUtil.getInstance().progressDialog.isShowing() && (mPaymentBeanWeb != null) && !"".equals(mPaymentBeanWeb.getmOutTradeNo())) {
            PayUtil.getInstance().verifyPaymentStatusWeb(mPaymentBeanWeb.mOutTradeNo, new PayUtil.VerifyPaymentListener() {
				@Override
				public void onPaySuccess(JSONObject object) {
					NetUtil.parseConfig(object);
					PayUtil.getInstance().hideProgressBar();
					if (downloadDialog != null) {
						downloadDialog.dimissRemind();
					}
					Toast.makeText(StartActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onPayTimeOut() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(StartActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onPayFailure() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(StartActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
				}
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view)
    {
        // Branches are matched by view id. Ids registered in onCreate without a branch here, such
        // as btn_start_ms or tv_to_onemark, are each handled below, and any id that is missing
        // would be ignored.
        if (view.getId() == R.id.btn_start_account)
        {
            mSignDialog = new SignGiftDialog(this);
            mSignDialog.show();
        } else if (view.getId() == R.id.btn_switch)
        {
            MobclickAgent.onEvent(this, "d17_9");
            // Stores only the day of the month, for example "07". java.sql.Date is a
            // java.util.Date subclass, so sdf accepts it.
            lmEditor.putString("lucky_money_group_last_day", sdf.format(new Date(System.currentTimeMillis()))).commit();
            downloadDialog = new Vip4FreeDownloadDialog(this,mHandler);
            downloadDialog.show();
        } else if (view.getId() == R.id.rl_start_vip_off)
        {
            MobclickAgent.onEvent(this, "d17_12");
            // The explanation dialog is created lazily and reused by both VIP panels.
            if (vipExplainDialog == null)
            {
                vipExplainDialog = new VipExplainDialog(this);
            }
            vipExplainDialog.show();
        } else if (view.getId() == R.id.rl_start_vip_on)
        {
            MobclickAgent.onEvent(this, "d17_12");
            if (vipExplainDialog == null)
            {
                vipExplainDialog = new VipExplainDialog(this);
            }
            vipExplainDialog.show();
        } else if (view.getId() == R.id.btn_start_ms)
        {
        	MobclickAgent.onEvent(this, "d22_2");
        	Intent intent = new Intent(this, LMGroupActivity.class);
        	intent.putExtra("lmgroup_type", 0);
        	startActivity(intent);
        } else if (view.getId() == R.id.btn_start_onemall) {
        	Intent omIntent = new Intent(this, YyscMainActivity.class);
        	startActivity(omIntent);
        } else if (view.getId() == R.id.btn_start_lmgroup) {
        	MobclickAgent.onEvent(this, "d22_1");
        	// Decision order: if isAssistShow, show the plugin dialog when paid or the tips dialog
        	// when not. Otherwise a nonzero video status does the same with the video variants,
        	// and a zero status opens the sponsor screen. For example, with assist_shipin 0,
        	// assistqhb_show 3600 and an install 30 minutes ago, the sponsor screen opens; after
        	// an hour, the dialogs appear instead.
        	int payStatus = isVideoPayStatus();
            if (isAssistShow()) {
            	if (!isAssistPaid()) {
            		new OpenAssistTipsDialog(this,mHandler).show();
            	} else {
            		new QhbPluginDialog(this,mHandler).show();
            	}
            } else {
            	if (payStatus != 0) {
	            	if (!isAssistPaid()) {
	            		new OpenAssistVideoTipsDialog(this, mHandler, payStatus).show();
	            	} else {
	            		new QhbPluginDialog(this, mHandler, 1).show();
	            	}
            	} else {
            		Intent spoIntent = new Intent(this, SponsorHongbaoMainActivity.class);
            		startActivity(spoIntent);
            	}
            }
        	
        } else if (view.getId() == R.id.btn_start_vip) {
        	MobclickAgent.onEvent(this, "d17_12");
        	Intent intent = new Intent(this, NiuNiuAccountActivity.class);
        	startActivity(intent);
        } else if (view.getId() == R.id.btn_start_share)
        {
        	// Access comes from the Config flag. Without it, the tips dialog gets mHandler so it
        	// can post MSG_PAY_BENEFIT.
        	if (isBenefitPaid()) {
        		startActivity(new Intent(this, BenefitHomeActivity.class));
        	} else {
        		new BenefitAccessTipsDialog(this, mHandler).show();
        	}
        } else if (view.getId() == R.id.btn_start_shake)
        {
        	// Opens a fixed promotional page in whatever app handles VIEW for that URL.
        	Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse("http://promo.site.example/");
            intent.setData(content_url);
            startActivity(intent);
        } else if (view.getId() == R.id.tv_start_mailbox)
        {
            Intent intent = new Intent(this, UserConversationMainActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_start_shake_bottom)
        {
            Intent sIntent = new Intent(this, ShakeMainActivity.class);
            startActivity(sIntent);
        } else if (view.getId() == R.id.btn_start_task) {
        	Intent toTask = new Intent(this, TaskMainActivity.class);
        	startActivity(toTask);
        } else if (view.getId() == R.id.tv_to_onemark){
        	Intent toMall = new Intent(this, YyscMainActivity.class);
        	startActivity(toMall);
        } else if (view.getId() == R.id.btn_complaint) {
        	// ACTION_CALL dials immediately rather than opening the dialer. It needs the
        	// CALL_PHONE permission, and startActivity throws SecurityException without it.
        	Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:01000000000"));
        	startActivity(intent);
        }
    }

    /**
     * Reads "assist_shipin" from the cached ads config.
     *
     * @return the configured value, or 0 when no config is cached
     */
    private int isVideoPayStatus()
    {
        String strConfig = lmPreference.getString("key_config_ads","");
        try
        {
            // An empty cache or unparsable JSON falls through to 0, so callers treat a missing
            // config as the non-video mode.
            if (!strConfig.equals("")){
                JSONObject configObj = new JSONObject(strConfig);
                return JSONUtil.getInt(configObj, "assist_shipin");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns true only when the cached config has assist_shipin 0 and more than assistqhb_show
     * seconds have passed since the stored install time. With no cached config or bad JSON it
     * returns false.
     */
    private boolean isAssistShow(){
    	boolean bRet = false;
        String strConfig = lmPreference.getString("key_config_ads","");
        try{
            if (!strConfig.equals("")){
                JSONObject configObj = new JSONObject(strConfig);
                int assistSp = JSONUtil.getInt(configObj,"assist_shipin");
                if (assistSp == 0){
                    long installTime = lmPreference.getLong("key_install_time", 0);
                    long assistShow = JSONUtil.getLong(configObj, "assistqhb_show");
                    // The setting is in seconds and is scaled to milliseconds. For example, 86400
                    // means one day after install. If key_install_time is missing, the default 0
                    // makes the difference the whole epoch time, so any realistic setting passes.
                    if (System.currentTimeMillis() - installTime > assistShow*1000){
                        bRet = true;
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Uses the assist_show key and ignores assist_shipin. With assist_show 0, the exit dialog
     * shows as soon as the ads config is cached.
     */
    private boolean isExitAdsShow(){
        String strConfig = lmPreference.getString("key_config_ads","");
        try{
            if (!strConfig.equals("")){
                JSONObject configObj = new JSONObject(strConfig);
                long installTime = lmPreference.getLong("key_install_time", 0);
                long assistShow = JSONUtil.getLong(configObj, "assist_show");
                if (System.currentTimeMillis() - installTime > assistShow*1000){
                    return true;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    private boolean isAssistPaid(){
        // Reads the flag held in the Config singleton; no request is made here.
        return Config.getInstance().qhbFunction;
    }

    private boolean isBenefitPaid(){
    	Log.e("jlkjo", Config.getInstance().qrAccess + "**");
        return Config.getInstance().qrAccess;
    }

    /**
     * Asks the pay backend for an assist unlock order. A result of 3 is the only case that starts
     * payment: the six order fields are wrapped in a bean and passed to WechatPayUtils.pay. Other
     * results are logged. A missing field throws JSONException, which is printed, and no payment
     * starts.
     */
    private void placeAssistOrder(){
        Map<String, String> requestParams = NiuniuRequestUtils.getUnlockAssistParams();
        NiuniuJSONObjectRequest request = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay.backend.example/pay.jsp", requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(TAG, "onResponse" + jsonObject.toString());
                try {
                    if(jsonObject.getInt("result") == 3) {
                        String strProductOrderId = jsonObject.getString("product_order_id");
                        String strTradeOrderId = jsonObject.getString("trade_order_id");
                        String strPrepareOrderId = jsonObject.getString("prepare_order_id");
                        String strOutTradeNo = jsonObject.getString("out_trade_no");
                        String strAppId = jsonObject.getString("app_id");
                        String strMchId = jsonObject.getString("mch_id");
                        OrderPaymentStatusBean paymentBean = new OrderPaymentStatusBean(strProductOrderId,
                                strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                        WechatPayUtils.pay(paymentBean);
                    } else {
                        Log.e(TAG, "Get pay order failed." + jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w(TAG, "onErrorResponse" + volleyError.toString());
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(request);
    }

    /**
     * Same order flow as placeAssistOrder, but with the benefit unlock parameters. It is triggered
     * by MSG_PAY_BENEFIT.
     */
    private void placeBenefitOrder(){
        Map<String, String> requestParams = NiuniuRequestUtils.getUnlockBenefitParams();
        NiuniuJSONObjectRequest request = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay.backend.example/pay.jsp", requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(TAG, "onResponse" + jsonObject.toString());
                try {
                    if(jsonObject.getInt("result") == 3) {
                        String strProductOrderId = jsonObject.getString("product_order_id");
                        String strTradeOrderId = jsonObject.getString("trade_order_id");
                        String strPrepareOrderId = jsonObject.getString("prepare_order_id");
                        String strOutTradeNo = jsonObject.getString("out_trade_no");
                        String strAppId = jsonObject.getString("app_id");
                        String strMchId = jsonObject.getString("mch_id");
                        OrderPaymentStatusBean paymentBean = new OrderPaymentStatusBean(strProductOrderId,
                                strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                        WechatPayUtils.pay(paymentBean);
                    } else {
                        Log.e(TAG, "Get pay order failed." + jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w(TAG, "onErrorResponse" + volleyError.toString());
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(request);
    }

    /**
     * On result 0 it stores config.extra as a string under "key_config_extra" in the shared
     * preferences. When extra is absent nothing is written and the old value stays. Errors are
     * ignored silently.
     */
    private void syncDeviceConfig(){
        Map<String, String> requestParams = NiuniuRequestUtils.getDeviceConfigParams();
        NiuniuJSONObjectRequest request = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://mall.backend.example/user_info.jsp", requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(TAG, "onResponse" + jsonObject.toString());
                int result = JSONUtil.getInt(jsonObject, "result");
                if (result == 0){
                    JSONObject configObj = JSONUtil.getJSON(jsonObject, "config");
                    JSONObject extraObj = JSONUtil.getJSON(configObj, "extra");
                    if (extraObj != null){
                        SharedPreferences gPref = QianghongbaoApp.getInstance().getSharedPreferences();
                        gPref.edit().putString("key_config_extra", extraObj.toString()).commit();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(request);
    }

    /**
     * JsonObjectRequest with a null body issues a GET for a static config file. The whole object
     * is cached under "key_config_ads", which isVideoPayStatus, isAssistShow and isExitAdsShow
     * read. A failure leaves the previous cache in place.
     */
    private void syncAdsConfig(){
        JsonObjectRequest request = new JsonObjectRequest("http://data.backend.example/mp/lmsq_config.txt", null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.i(TAG, "onResponse" + jsonObject.toString());
                    lmEditor.putString("key_config_ads", jsonObject.toString()).commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w(TAG, "onErrorResponse" + volleyError.toString());
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(request);
    }

    /**
     * Resolves the content URI of the finished download and hands it to the package installer
     * through ACTION_VIEW with the APK MIME type. NEW_TASK is added because the call is made from
     * the broadcast path.
     */
    private void installFile(long id){
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = downloadMgr.getUriForDownloadedFile(id);
        install.setDataAndType(downloadFileUri,
                "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }

}
