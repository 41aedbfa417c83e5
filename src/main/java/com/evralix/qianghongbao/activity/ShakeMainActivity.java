/*
 * Runs the shake-for-a-gift screen. Accelerometer readings past a threshold vibrate the phone,
 * animate the picture and play a sound; then the remaining daily count from Config, a 12-hour
 * reminder limit kept in preferences, and a 30-second countdown decide whether a gift dialog
 * opens. Volley requests load the config and the latest lucky winner, exchange balance for
 * chances, and place and verify VIP orders paid through WeChat, Alipay or a web page. Every
 * network result and dialog action ends up as a message to mHandler on the main thread. onResume
 * ties the payment steps together: while a progress dialog is still showing, it verifies any order
 * bean left by placeVIPOrder or the web order flow.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bfb.Pay;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.signal.WXShareEvent;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.JshyOrderPaymentStatusBean;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.OrderPaymentStatusWebBean;
import com.evralix.qianghongbao.util.PayUtil;
import com.evralix.qianghongbao.util.ShakeLuckyBean;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements three sets of callbacks: clicks on the header, winner panel and VIP button;
 * accelerometer updates that drive the shake; and WeChat authentication results, which onCreate
 * subscribes to through NotificationCenter.
 */
public class ShakeMainActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, IWXAuthentication {

    private static final String TAG = "[LM-Shake]";

    /**
     * Message codes for mHandler. 0 refreshes the config, 16 exchanges a shake chance, and 0X20
     * (32) starts a WeChat VIP order the same way as code 28928. The other cases in handleMessage
     * use literal codes.
     */
    public static final int MSG_SHAKE_CONFIG_QUERY = 0;
    public static final int MSG_SHAKE_EXCHANGE_REQUEST = 16;
    public static final int MSG_SHAKE_BY_USER = 0x01;
    public static final int MSG_SHAKE_UPGRADE = 0X20;

    /**
     * Values for the type argument of showProgressBar; each one chooses the first text shown in
     * the progress dialog.
     */
    public static final int PROGRESS_TYPE_LOGIN = 0;
    public static final int PROGRESS_TYPE_PAYMENT = 1;
    public static final int PROGRESS_TYPE_WAITING = 2;

    /**
     * Payment channel tags. placeVIPOrder and verifyPaymentStatus use them to pick request
     * parameters. The verify results carry the tag in msg.obj, so handleMessage knows whether to
     * clear paymentBean or jshyPaymentBean.
     */
    private final int WECHAT_PAY = 0x3434;
    private final int ALI_PAY = 0x3535;

    /**
     * What code for the countdown tick. Each tick posts itself again one second later until
     * initTime reaches zero.
     */
    private final int TIMING = 18489;

    /**
     * Shows prize amounts with two decimals and at least one integer digit, so 150 / 100 shows as
     * 1.50 and 5 / 100 as 0.05.
     */
    private DecimalFormat df = new DecimalFormat("##0.00");
    /**
     * Turns the winner's millisecond timestamp into a dotted year, month and day for the winner
     * info line.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    // countdown seconds before the next shake is allowed
    private int initTime = 30;
    /**
     * The gate checked first in onSensorChanged. Each countdown tick clears it while initTime is
     * above zero, and the tick that finds zero sets it again. As a result no shake counts for
     * about 30 seconds after a gift dialog opens.
     */
    private boolean canShake = true;

    private TextView tvPageTitle;

    /**
     * Upper and lower views moved by separate animations in startShakeAnimation. Each separator is
     * visible only while its half is moving.
     */
    private ViewGroup vgHandUp;
    private ViewGroup vgHandDown;
    private ImageView imgSeperatorUp;
    private ImageView imgSeperatorDown;

    /**
     * Shows today's remaining shake count. updateShakeLeft rebuilds it from Config.
     */
    private TextView tvShakeLeft;

    private TextView tvLuckyTitle;
    private TextView tvLuckyUser;
    private TextView tvluckyInfo;
    private NetworkImageView imgLuckyHead;
    private NetworkImageView imgLuckyPrize;
    private ViewGroup vgShakePrize;

    /**
     * The countdown number and the caption beside it. The TIMING case changes the caption and
     * hides the number once shaking is allowed again.
     */
    private TextView tvTime;
    private TextView tvTimeExp;

    /**
     * signDialog is created again for each granted shake, and its showing state stops a second
     * gift from opening. mRemindDialog is created once, on first need, and then reused.
     */
    private SignGiftDialog signDialog;
    private ShakeGiftDialog shakeGiftDialog;
    private ShakeGiftDialog2 shakeGiftDialog2;
    private VipDownloadRemindDialog mRemindDialog;

    /**
     * The latest lucky winner from the config response. It stays null until the first successful
     * queryShakeConfig, and while it is null the winner panel stays invisible.
     */
    private ShakeLuckyBean luckyPrize;

    /**
     * Holds only the most recently created progress dialog: showProgressBar replaces it and
     * hideProgressBar dismisses it. onResume takes its showing state to mean a payment is still
     * pending. tvProgressInfo is the text inside it, which codes 24577 and 24578 rewrite.
     */
    private AlertDialog progressDialog;
    private TextView tvProgressInfo;

    private Vibrator vibrator;
    /**
     * shakeId is the sample id returned by load and later passed to play.
     */
    private SoundPool soundPool;
    private int shakeId;
    private int shakeWinId;
    private SensorManager sensorManager;

    private ImageView addVip;

    /**
     * Pending orders. paymentBean is for WeChat and has a string trade number. jshyPaymentBean is
     * for ALI_PAY and has an int trade number, where zero means none. mPaymentBeanWeb holds the
     * web order opened with ACTION_VIEW. onResume verifies a bean only while the matching progress
     * dialog is showing.
     */
    private OrderPaymentStatusBean paymentBean;
    private JshyOrderPaymentStatusBean jshyPaymentBean;
    private OrderPaymentStatusWebBean mPaymentBeanWeb;

    private BindWeixinDialog bindWeixinDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_shake);

        findViewById(R.id.btn_page_back).setOnClickListener(this);

        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("摇一摇");

        vgHandUp = (ViewGroup) findViewById(R.id.rl_shake_hand_up);
        vgHandDown = (ViewGroup) findViewById(R.id.rl_shake_hand_down);

        imgSeperatorUp = (ImageView) findViewById(R.id.img_shake_seperator_up);
        imgSeperatorDown = (ImageView) findViewById(R.id.img_shake_seperator_down);

        tvShakeLeft = (TextView) findViewById(R.id.tv_shake_left);

        // set up lucky prize widgets
        tvLuckyTitle = (TextView) findViewById(R.id.tv_shake_lucky_title);
        tvLuckyUser = (TextView)findViewById(R.id.tv_shake_lucky_name);
        tvluckyInfo = (TextView) findViewById(R.id.tv_shake_lucky_info);
        imgLuckyHead = (NetworkImageView) findViewById(R.id.img_shake_lucky_head);
        imgLuckyPrize = (NetworkImageView) findViewById(R.id.img_shake_lucky_prize);
        imgLuckyPrize.setOnClickListener(this);

        vgShakePrize = (ViewGroup) findViewById(R.id.rl_shake_lucky);
        vgShakePrize.setOnClickListener(this);

        // The sensor, vibrator and sounds are set up once here. The accelerometer listener itself
        // is registered in onResume and released in onPause.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Allows up to 10 streams at once on the system stream. load returns ids right away, but a
        // sample plays only after its loading has finished.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        shakeId = soundPool.load(this, R.raw.shake_sound_male, 0);
        shakeWinId = soundPool.load(this, R.raw.shake_match, 0);

        addVip = (ImageView) findViewById(R.id.iv_add_vip);
        addVip.setOnClickListener(this);

        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTimeExp = (TextView) findViewById(R.id.tv_time_explain);

        // Registers this activity for the WeChat authentication callbacks onSuccess, onCancel and
        // onFailure.
        NotificationCenter.subscribeWXAuthentication(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice. onStart runs on every return to
        // the foreground, while unregistering happens only in onDestroy, so this check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Accelerometer updates arrive at normal rate only while the activity is in front; onPause
        // unregisters them.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // On return from a pay app, a pending Alipay order with a non-zero trade number is checked
        // only while the payment progress dialog is still up. The result messages clear the bean,
        // so a later resume does not check the same order again.
        if (progressDialog != null && progressDialog.isShowing() && jshyPaymentBean != null && jshyPaymentBean.getmOutTradeNo() != 0) {
            verifyPaymentStatus(ALI_PAY);
        }
        // The same check for a WeChat order. Its trade number is a string, and the order counts as
        // pending unless that string is empty. If both beans are set, both are verified.
        if (progressDialog != null && progressDialog.isShowing() && paymentBean != null && !"".equals(paymentBean.getmOutTradeNo())) {
            verifyPaymentStatus(WECHAT_PAY);
        }
        gPref.getString("lm_login_wx_open_id_new", "");

        // Refreshes the remaining chances and the winner panel on every resume, including a return
        // from a payment.
        queryShakeConfig();

        // The web order is checked through PayUtil's own progress dialog, not progressDialog. On
        // success the response is passed to NetUtil.parseConfig before that dialog is hidden.
        if(PayUtil.getInstance().progressDialog != null && PayUtil.getInstance().progressDialog.isShowing() && mPaymentBeanWeb != null && !"".equals(mPaymentBeanWeb.getmOutTradeNo())) {
                PayUtil.getInstance().verifyPaymentStatusWeb(mPaymentBeanWeb.mOutTradeNo, new PayUtil.VerifyPaymentListener() {
                    @Override
                    public void onPaySuccess(JSONObject response) {
                        NetUtil.parseConfig(response);
                        PayUtil.getInstance().hideProgressBar();
                        Toast.makeText(ShakeMainActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPayFailure() {
                        PayUtil.getInstance().hideProgressBar();
                        Toast.makeText(ShakeMainActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPayTimeOut() {
                        PayUtil.getInstance().hideProgressBar();
                        Toast.makeText(ShakeMainActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    //主线程中处理消息，包括订单成功，失败，启动微信等等
    private Handler mHandler = new Handler() {
        // Runs on the main thread, because the Handler is created while the activity is being
        // built. It handles the Volley callbacks' results, the countdown, and actions from the
        // dialogs that receive mHandler in their constructors, so every view update here happens
        // on the UI thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHAKE_CONFIG_QUERY:
                    queryShakeConfig();
                    break;
                case MSG_SHAKE_EXCHANGE_REQUEST:
                    exchangeShakeChance();
                    break;
                case MSG_SHAKE_UPGRADE:
                    showProgressBar(PROGRESS_TYPE_PAYMENT);
                    placeVIPOrder(WECHAT_PAY);
                    break;
                // Trace from initTime 30: the first tick shows 30 and schedules the next. The
                // ticks show 30 down to 1, and the 31st tick, about 30 seconds later, finds 0,
                // resets the value and enables shaking again.
                case TIMING: {
                    // count down once per second, shaking is blocked until it ends
                    if (initTime > 0) {
                        canShake = false;
                        tvTimeExp.setText("摇一摇倒计时");
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(String.valueOf(initTime));
                        initTime--;
                        mHandler.sendEmptyMessageDelayed(TIMING, 1000);
                        break;
                    }
                    // Reset here so the next gift starts a fresh 30-second countdown.
                    initTime = 30;
                    canShake = true;
                    tvTimeExp.setText("用力摇红包");
                    tvTime.setVisibility(View.GONE);
                    tvTime.setText(String.valueOf(initTime));
                    break;
                }
                // Purchase succeeded. msg.obj is the payment tag sent by verifyPaymentStatus.
                // placeVIPOrder posts this code without obj, so type stays 0 and no bean is
                // cleared. Clearing the matching bean stops onResume from verifying the same order
                // again.
                case 20481: {
                    hideProgressBar();

                    Integer type = 0;
                    if (msg.obj != null) {
                        type = (Integer) msg.obj;
                    }

                    if (type != 0) {
                        if (type == WECHAT_PAY) {
                            paymentBean = null;
                        } else if (type == ALI_PAY) {
                            jshyPaymentBean = null;
                        }
                    }
                    Toast.makeText(ShakeMainActivity.this, "恭喜您成为摇一摇VIP", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Payment failed. The bean is handled the same way as on success, followed by a
                // toast asking the user to buy again.
                case 20482: {
                    hideProgressBar();

                    Integer type = 0;
                    if (msg.obj != null) {
                        type = (Integer) msg.obj;
                    }
                    if (type != 0) {
                        if (type == WECHAT_PAY) {
                            paymentBean = null;
                        } else if (type == ALI_PAY) {
                            jshyPaymentBean = null;
                        }
                    }
                    Toast.makeText(ShakeMainActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Network error while placing or verifying an order. The bean is handled as above,
                // then a server error toast is shown.
                case 20483: {
                    hideProgressBar();

                    Integer type = 0;
                    if (msg.obj != null) {
                        type = (Integer) msg.obj;
                    }
                    if (type != 0) {
                        if (type == WECHAT_PAY) {
                            paymentBean = null;
                        } else if (type == ALI_PAY) {
                            jshyPaymentBean = null;
                        }
                    }

                    Toast.makeText(ShakeMainActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The progress text moves to the pay-app step. If the Alipay package is missing,
                // an analytics event is logged and the user is asked to install it.
                case 24577: {
                    tvProgressInfo.setText(getString(R.string.payment_call_wxpay));
                    if (!AndroidUtil.isAppInstalled("com.eg.android.AlipayGphone"))
                    {
                        MobclickAgent.onEvent(ShakeMainActivity.this, "d432_2");
                        Toast.makeText(ShakeMainActivity.this, "请先安装支付宝才可购买!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case 24578: {
                    tvProgressInfo.setText(getString(R.string.payment_verify_order));
                    break;
                }
                // Starts a WeChat VIP order. The progress dialog must be shown first, because
                // onResume verifies only while it is showing.
                case 28928: {
                    showProgressBar(PROGRESS_TYPE_PAYMENT);
                    placeVIPOrder(WECHAT_PAY);
                    break;
                }
                // Alipay path. The app check comes before any order is placed, so no progress
                // dialog appears when the app is missing.
                case 28672: {
                    if (AndroidUtil.isAppInstalled("com.eg.android.AlipayGphone")) {
                        showProgressBar(PROGRESS_TYPE_PAYMENT);
                        placeVIPOrder(ALI_PAY);
                    } else {
                        Toast.makeText(ShakeMainActivity.this, "请先安装支付宝才可购买!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Posts 20482 to this same handler, which runs after this case returns: it hides
                // the dialog again and shows a retry toast. obj is null, so no order bean is
                // cleared.
                case 24580: {
                    sendMessage(obtainMessage(20482));
                    hideProgressBar();
                    Toast.makeText(ShakeMainActivity.this, "购买失败请重新购买", Toast.LENGTH_SHORT).show();
                    break;
                }

                case 4097:
                    finish();
                    break;

                // Shows the login progress dialog and marks WeChat authentication as running.
                case 4098:
                    showProgressBar(PROGRESS_TYPE_LOGIN);
                    wxAuthenticating = true;
                    break;

                // Web purchase through PayUtil, which uses its own progress dialog. When payment
                // is required, the returned order info is opened as a URI by whatever app handles
                // ACTION_VIEW.
                case VipDownloadRemindDialog.PAYWECHAT:
                    PayUtil.getInstance().showProgressBar(ShakeMainActivity.this);
                    PayUtil.getInstance().placeVIPOrderWeb(23, new PayUtil.WechatGetOrderWebListener() {
                        @Override
                        public void onPaySuccess() {
                            PayUtil.getInstance().hideProgressBar();
                            Toast.makeText(ShakeMainActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPayFailure() {
                            PayUtil.getInstance().hideProgressBar();
                            Toast.makeText(ShakeMainActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPayRequired(OrderPaymentStatusWebBean paymentBean) {
                            // Saved before leaving the activity, so onResume can verify it through
                            // verifyPaymentStatusWeb on return.
                            mPaymentBeanWeb = paymentBean;
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(mPaymentBeanWeb.getmOrderInfo());
                            intent.setData(content_url);
                            startActivity(intent);
                        }

                        @Override
                        public void onPayTimeOut() {
                        }
                    });
                    break;
            }
        }
    };


    // 更新摇一摇状态
    private void queryShakeConfig() {
        // Posts the stored WeChat open id, empty if none, to the shake endpoint. On result 0 the
        // config is applied before updateShakeLeft, because that method reads user_shake_left from
        // Config. Result 1 asks the user to bind WeChat, and any other result changes nothing.
        String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getShakeConfigParams(strOpenId);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://async.server.example/shake.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        L.i(TAG, "onResponse" + jsonObj.toString());
                        int result = JSONUtil.getInt(jsonObj, "result");
                        if (result == 0) {
                            JSONObject objConfig = JSONUtil.getJSON(jsonObj, "config");
                            // update shared preference and config in memory
                            Config.getInstance().update(objConfig.toString(), true);
                            // The winner fields come from the nested prize object and are kept in
                            // luckyPrize for updateShakeLeft to draw. prize_money is an integer
                            // that is divided by 100 only for display.
                            JSONObject prizeObj = JSONUtil.getJSON(jsonObj, "prize");
                            String strLuckyName = JSONUtil.getString(prizeObj, "nick_name");
                            String strLuckyPrize = JSONUtil.getString(prizeObj, "prize_name");
                            String strHeadUrl = JSONUtil.getString(prizeObj, "url_head");
                            String strPrizeUrl = JSONUtil.getString(prizeObj, "prize_url");
                            String strPrizeLink = JSONUtil.getString(prizeObj, "prize_link");

                            int prizeMoney = JSONUtil.getInt(prizeObj, "prize_money");
                            long time = JSONUtil.getLong(prizeObj, "time");
                            int shakeNumber = JSONUtil.getInt(prizeObj, "shaked_count");

                            luckyPrize = new ShakeLuckyBean(strLuckyName, strLuckyPrize, strHeadUrl, strPrizeUrl, strPrizeLink, shakeNumber, prizeMoney, time);
                            updateShakeLeft();

                        } else if (result == 1) {
                            Toast.makeText(ShakeMainActivity.this, "请先绑定微信", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                // Timeouts get their own message; every other Volley error is reported as a server
                // error.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Rebuilds the remaining-count line and the winner panel from Config and luckyPrize. It only
     * reads that state, so it has to run after both are updated.
     */
    private void updateShakeLeft() {
        // update left chance status
        String strLeftToday = "今日还能摇" + Config.getInstance().user_shake_left + "次";
        SpannableString spanLeft = new SpannableString(strLeftToday);
        // The prefix 今日还能摇 is five characters, so the color runs from index 5 up to the first 次.
        // With 3 chances left the text is 今日还能摇3次 and only the 3 is yellow; a count of 12 colors
        // both digits.
        spanLeft.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_normal)), 5, strLeftToday.indexOf("次"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvShakeLeft.setText(spanLeft);

        if (luckyPrize != null) {
            // The money is divided by 100 and formatted by df, so prize_money 250 shows as 2.50.
            // The orange span starts after the four-character 恭喜获得 and ends at the first 红包, so it
            // covers the prize name.
            String strLuckyTitle = "恭喜获得" + luckyPrize.getmPrizeName() + "红包" + df.format(luckyPrize.getmPrizeMoney() / 100.0f) + "元";
            SpannableString spanTitle = new SpannableString(strLuckyTitle);
            spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 4,
                    strLuckyTitle.indexOf("红包"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvLuckyTitle.setText(spanTitle);
            tvLuckyUser.setText(luckyPrize.getmLuckyName());
            String strLuckyInfo = "第" + luckyPrize.getmShakeNum() + "次摇一摇 " + sdf.format(luckyPrize.getmTimestamp());
            SpannableString spanInfo = new SpannableString(strLuckyInfo);
            // This span runs from just after 第 up to the first 次, so for shake number 57 only the
            // 57 is orange; the date from sdf follows.
            spanInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 1,
                    strLuckyInfo.indexOf("次"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvluckyInfo.setText(spanInfo);
            // Both images load through the app's shared Volley ImageLoader.
            imgLuckyHead.setImageUrl(luckyPrize.getmLukcyHead(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            imgLuckyPrize.setImageUrl(luckyPrize.getmImagePrize(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            findViewById(R.id.rl_shake_lucky).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the panel's space in the layout, so nothing around
            // it shifts.
            findViewById(R.id.rl_shake_lucky).setVisibility(View.INVISIBLE);
        }
    }

    private void shakeByUser() {
        if ((mRemindDialog == null || !mRemindDialog.isShowing()) && (signDialog == null || !signDialog.isShowing())) {
            Map<String, String> reqParams = NiuniuRequestUtils.getShakeNewParams();
            NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                    "http://share.server.example/shake.jsp", reqParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObj) {
                            int result = JSONUtil.getInt(jsonObj, "result");
                            if (result == 0) {
                                hideProgressBar();
                                if (jsonObj.has("amount")) {
                                    int amount = JSONUtil.getInt(jsonObj, "amount");
                                    signDialog = new SignGiftDialog(ShakeMainActivity.this, amount);
                                    signDialog.show();
                                    sensorManager.registerListener(ShakeMainActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                        SensorManager.SENSOR_DELAY_NORMAL);
                                    mHandler.sendEmptyMessage(TIMING);
                                }else if (jsonObj.has("prize")) {
                                    JSONObject prize = JSONUtil.getJSON(jsonObj, "prize");
                                    int money = Integer.valueOf(JSONUtil.getString(prize, "prize_money"));
                                    String name = JSONUtil.getString(prize, "prize_name");
                                    String iconLink = JSONUtil.getString(prize, "prize_url");
                                    String clickLink = JSONUtil.getString(prize, "prize_link");

                                    ShakeGiftDialog3 shakeGiftDialog3 = new ShakeGiftDialog3(ShakeMainActivity.this, money, name, iconLink, clickLink, mHandler);
                                    shakeGiftDialog3.show();
                                    sensorManager.registerListener(ShakeMainActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                            SensorManager.SENSOR_DELAY_NORMAL);
                                    mHandler.sendEmptyMessage(TIMING);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    L.e(TAG, "onErrorResponse" + volleyError.toString());
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                    }
                    hideProgressBar();
                }
            });
            QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
        }
    }

    /**
     * Asks the server to trade balance for more shakes, keyed by the open id;
     * MSG_SHAKE_EXCHANGE_REQUEST triggers it. Result 0 applies the returned config and redraws the
     * count, and result 2 reports an insufficient balance. Errors are split into timeout and
     * server messages, as in queryShakeConfig.
     */
    private void exchangeShakeChance() {
        String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getExchangeShakeChanceParams(strOpenId);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://async.server.example/shake.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        L.i(TAG, "onResponse" + jsonObj.toString());
                        int result = JSONUtil.getInt(jsonObj, "result");
                        if (result == 0) {
                            JSONObject objConfig = JSONUtil.getJSON(jsonObj, "config");
                            // update shared preference and config in memory
                            Config.getInstance().update(objConfig.toString(), true);
                            // update user interface
                            updateShakeLeft();
                        } else if (result == 2) {
                            Toast.makeText(ShakeMainActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Places a VIP order for the given tag. WECHAT_PAY uses the _Normal parameter builder and any
     * other tag the other builder, both with the same user id, open id and value 9. Results go
     * through mHandler: 0 posts 20481 and 1 or 2 post 20482, both without a tag. Result 3 starts
     * the pay app, and a network error posts 20483. Callers show the progress dialog first.
     */
    private void placeVIPOrder(final int payType) {
        final String strUserId = gPref.getString("lucky_money_user_id_new", "");
        final String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");

        Map<String, String> reqParams;
        if (payType == WECHAT_PAY) {
            reqParams = NiuniuRequestUtils.getVipBuyParams_Normal(strUserId, strOpenId, 9);
        } else {
            reqParams = NiuniuRequestUtils.getVipBuyParams(strUserId, strOpenId, 9);
        }
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay1.server.example/pay.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if (result == 0) {
                            // assume this should not happen
                            L.w(TAG, "should not come here");
                            Message msg = mHandler.obtainMessage(20481);
                            msg.sendToTarget();
                        } else if ((result == 1)
                                || (result == 2)) {
                            L.w(TAG, "payment failed.");
                            Message msg = mHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        } else if (result == 3) {
                            L.i(TAG, "Call wx pay ....");
                            // The WeChat order ids are kept in paymentBean before the pay call, so
                            // onResume can verify by out_trade_no afterwards.
                            if (payType == WECHAT_PAY) {
                                String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
                                String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
                                String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
                                String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
                                String strAppId = JSONUtil.getString(jsonObject, "app_id");
                                String strMchId = JSONUtil.getString(jsonObject, "mch_id");
                                paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                                // A missing WeChat app only logs an analytics event; the pay call
                                // below runs either way.
                                if (!AndroidUtil.isAppInstalled("com.tencent.mm")) {
                                    MobclickAgent.onEvent(ShakeMainActivity.this, "d432_4");
                                }
                                WechatPayUtils.pay(paymentBean);
                            } else if (payType == ALI_PAY) {
                                // ALI_PAY orders read out_trade_no as an int, unlike the string
                                // used for WeChat. Zero is the value onResume treats as no order.
                                jshyPaymentBean = new JshyOrderPaymentStatusBean();

                                int strOutTradeNo = JSONUtil.getInt(jsonObject, "out_trade_no");
                                jshyPaymentBean.setmOutTradeNo(strOutTradeNo);
                                String tokenId = JSONUtil.getString(jsonObject, "Token_id");
                                jshyPaymentBean.setmToken(tokenId);
                                String type = JSONUtil.getString(jsonObject, "Type");
                                jshyPaymentBean.setmType(type);
                                String appId = JSONUtil.getString(jsonObject, "Appid");
                                jshyPaymentBean.setmAppId(appId);

                                // Pay.startPay runs only if the Alipay package is installed. Type
                                // must be a numeric string, because Integer.valueOf throws
                                // NumberFormatException otherwise.
                                if (AndroidUtil.isAppInstalled("com.eg.android.AlipayGphone"))
                                    Pay.startPay(ShakeMainActivity.this, jshyPaymentBean.getmToken(), Integer.valueOf(jshyPaymentBean.getmType()), jshyPaymentBean.getmAppId());
                                else
                                {
                                    MobclickAgent.onEvent(ShakeMainActivity.this, "d432_2");
                                    Toast.makeText(ShakeMainActivity.this, "请先安装支付宝才可购买!", Toast.LENGTH_SHORT).show();
                                }
                            }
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
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "");
    }


    // 验证支付状态
    private void verifyPaymentStatus(final int payType) {
        // Checks an order with the server. The matching bean must be non-null, which onResume
        // makes sure of: paymentBean for WECHAT_PAY, jshyPaymentBean otherwise. Result 0 applies
        // the returned config and then posts 20481. Any other result posts 20482, and a network
        // error posts 20483. Each message carries payType in obj so the handler clears the right
        // bean.
        Map<String, String> reqParams;
        if (payType == WECHAT_PAY) {
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams_Normal(getPackageName(), String.valueOf(paymentBean.getmOutTradeNo()), "" + AndroidUtil.getVersion(this));
        } else {
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(), String.valueOf(jshyPaymentBean.getmOutTradeNo()), "" + AndroidUtil.getVersion(this));
        }
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay1.server.example/pay_order_verify.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if (result == 0) {
                            L.i(TAG, "should not come here");
                            JSONObject configObj = JSONUtil.getJSON(jsonObject, "config");
                            Config.getInstance().update(configObj.toString(), true);

                            Message msg = mHandler.obtainMessage(20481);
                            msg.obj = payType;
                            msg.sendToTarget();
                        }  else {
                            L.w(TAG, "payment failed.");
                            Message msg = mHandler.obtainMessage(20482);
                            msg.obj = payType;
                            msg.sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = mHandler.obtainMessage(20483);
                msg.obj = payType;
                msg.sendToTarget();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "");
    }

    /**
     * Starts the upper and lower animations together. Each separator is shown before its animation
     * starts and hidden in onAnimationEnd, so it is visible only while the halves move.
     */
    private void startShakeAnimation() {
        // 摇一摇动画
        imgSeperatorUp.setVisibility(View.VISIBLE);
        Animation animUp = AnimationUtils.loadAnimation(ShakeMainActivity.this, R.anim.anim_view_move_up);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSeperatorUp.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        vgHandUp.startAnimation(animUp);

        imgSeperatorDown.setVisibility(View.VISIBLE);
        Animation animDown = AnimationUtils.loadAnimation(ShakeMainActivity.this, R.anim.anim_view_move_down);
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSeperatorDown.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        vgHandDown.startAnimation(animDown);
    }

    /**
     * A click on the winner panel always builds a fresh VIP gift dialog. The add-VIP button reuses
     * whichever one already exists, from an earlier panel click or button press. Both pass
     * mHandler so the dialog can post back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_page_back:
                finish();
                break;
            case R.id.rl_shake_lucky:
                shakeGiftDialog = new ShakeGiftDialog(this, ShakeGiftDialog.GIFT_TYPE_VIP, 0, mHandler);
                shakeGiftDialog.show();
                break;
            case R.id.iv_add_vip:
                if (shakeGiftDialog == null) {
                    shakeGiftDialog = new ShakeGiftDialog(this, ShakeGiftDialog.GIFT_TYPE_VIP, 0, mHandler);
                }
                shakeGiftDialog.show();
                break;
            case R.id.img_shake_lucky_prize:
                // Opens the winner's prize link with whatever app handles ACTION_VIEW.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(luckyPrize.getmPrizeLink()));
                startActivity(it);
                break;
        }
    }

    /**
     * While canShake is true, a reading above 15 m/s² on any axis counts as a shake; that is well
     * above the roughly 9.8 of gravity on a phone at rest. The vibration, animation and sound
     * happen even when no chances are left. Only after them are the daily count and the reminder
     * limit checked.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (canShake) {
            int sensorType = sensorEvent.sensor.getType();
            float[] values = sensorEvent.values;

            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if ((Math.abs(values[0]) > 15.0f) || (Math.abs(values[1]) > 15.0f) || (Math.abs(values[2]) > 15.0f)) {
                    // 震动手机
                    vibrator.vibrate(500);
                    // 开启摇一摇动画
                    final Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.anim_img_shake);
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    shakeAnim.setInterpolator(linearInterpolator);
                    startShakeAnimation();
                    soundPool.play(shakeId, 1, 1, 0, 0, 1);
                    // user_shake_left comes from the latest server config. At zero, only the
                    // used-up toast is shown.
                    if (Config.getInstance().user_shake_left > 0) {
                        long saveTime = gPref.getLong("save_time", 0);
                        int showTimes = gPref.getInt("show_times", 0);
                        // Users with vip_type 3 or below are limited. Their shakes are counted in
                        // preferences within a 12-hour window (43200000 ms), and once 10 are
                        // counted the reminder dialog replaces the gift.
                        if (Config.getInstance().user_vip_type <= 3) {
                            if (saveTime == 0) {
                                gPref.edit().putLong("save_time", System.currentTimeMillis()).commit();
                                gPref.edit().putInt("show_times", 1).commit();
                            } else {
                                // 如果超过12小时重新计数
                                if ((System.currentTimeMillis() - saveTime) >= 43200000) {
                                    gPref.edit().putLong("save_time", System.currentTimeMillis()).commit();
                                    gPref.edit().putInt("show_times", 1).commit();
                                } else {
                                    // 如果达到10次
                                    if (showTimes >= 10) {
                                        if (mRemindDialog == null) {
                                            mRemindDialog = new VipDownloadRemindDialog(this, mHandler, VipDownloadRemindDialog.TYPE_SHAKE);
                                        }
                                        mRemindDialog.show();
                                        sensorManager.registerListener(ShakeMainActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                                SensorManager.SENSOR_DELAY_NORMAL);
                                        // Returning here skips the gift dialog and the countdown,
                                        // so canShake stays true.
                                        return;
                                    } else {
                                        gPref.edit().putInt("show_times", showTimes + 1).commit();
                                    }
                                }
                            }
                        }
                        // A gift opens only if none is showing. This guards against the burst of
                        // readings a single shake produces, because canShake turns false only once
                        // the posted TIMING message is handled.
                        if (signDialog == null || !signDialog.isShowing()) {
                            signDialog = new SignGiftDialog(ShakeMainActivity.this, 111);
                            signDialog.show();
                            sensorManager.registerListener(ShakeMainActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                    SensorManager.SENSOR_DELAY_NORMAL);
                            // Starts the 30-second countdown that blocks further shakes.
                            mHandler.sendEmptyMessage(TIMING);
                        }
                    } else {
                        Toast.makeText(ShakeMainActivity.this, "今日机会已用完", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /*
	 * type = 0 for login, 1 for place order, 2 for waiting server result
	 */
    private void showProgressBar(int type) {
        L.i(TAG, "showProgressBar called in onCreate");
        // Each call inflates a new view and creates a new dialog, and progressDialog and
        // tvProgressInfo are reassigned to them.
        View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        if (type == PROGRESS_TYPE_LOGIN) {
            tvProgressInfo.setText("登录中,请稍候");
        } else if (type == PROGRESS_TYPE_PAYMENT) {
            tvProgressInfo.setText(getString(R.string.payment_place_order));
        } else if (type == PROGRESS_TYPE_WAITING) {
            tvProgressInfo.setText("请稍侯");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        // The content view is set after show(), once the dialog window has its own layout, so
        // progressView replaces that layout.
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // Width is 260 dp converted to pixels, e.g. 520 px at density 2.0.
        lp.width = (int) (dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }

    /**
     * Dismissing a dialog that is already closed does nothing, so callers can hide it without
     * checking whether it is showing.
     */
    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //以下是微信第三方登录使用
    private boolean wxAuthenticating = false;

    /**
     * After WeChat authentication succeeds, reloads the shake config and the winner panel.
     */
    @Override
    public void onSuccess() {
        queryShakeConfig();

        if (bindWeixinDialog != null) {
            wxAuthenticating = false;
            bindWeixinDialog.dismiss();
            hideProgressBar();
        }

    }

    /**
     * Cancelled or failed authentication closes the progress dialog and leaves the screen.
     */
    @Override
    public void onCancel() {
        hideProgressBar();
        finish();
    }

    @Override
    public void onFailure() {
        hideProgressBar();
        finish();
    }

    /**
     * EventBus delivers share results here on the main thread. Codes -4 and -2 are only logged,
     * and 0 refreshes the second gift dialog when it is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WXShareEvent event) {
        switch (event.errorCode) {
            case -4:
                Log.e("==wxshare==","coming==denied" + event.errorCode);
                break;
            case -2:
                Log.e("==wxshare==","coming==cancel" + event.errorCode);
                break;
            case 0:
                Log.e("==wxshare==","coming==success" + event.errorCode);
                if(shakeGiftDialog2 != null && shakeGiftDialog2.isShowing()) {
                    shakeGiftDialog2.upDataStauts();
                }
                break;
        }
    }
}
