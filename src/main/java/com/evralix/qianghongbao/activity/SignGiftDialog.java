/*
 * Shows a sign-in reward dialog sized to 85% of the screen that pairs a reward button with one
 * sponsor ad, sends a sign-in or shake request, and opens a result screen. onCreate calls
 * initView, which asks AdLilupingMgr for an ad and falls back to a randomly chosen OwnAdMgr ad on
 * failure. Each show*Common method wires the open button, ad poster and close button for its ad
 * type. A click runs shakeByUser when mAmount is nonzero and the sign request otherwise. A good
 * reply starts a result activity and posts a delayed message to myHandler, which runs the ad's
 * click action, removes the loading overlay and dismisses the dialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingMgr;
import com.evralix.qianghongbao.ad.AdLilupingReponse;
import com.evralix.qianghongbao.mdht_ad.MdhtAdMgr;
import com.evralix.qianghongbao.mdht_ad.MdhtAdResponse;
import com.evralix.qianghongbao.own_ad.OwnAdMgr;
import com.evralix.qianghongbao.own_ad.OwnAdResponse;
import com.evralix.qianghongbao.signal.CoordinateTouch;
import com.evralix.qianghongbao.signal.SignUserInfo;
import com.evralix.qianghongbao.task.DownloadDialog;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.DownloadUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SignGiftDialog extends Dialog {

    /**
     * Frame from the sign layout that hosts the loading overlay; it is looked up in onCreate, so
     * it is null until the dialog is created.
     */
    FrameLayout mBonusFrame;
    public final static int TIMING = 210230;
    /**
     * Directory for downloaded APKs: the external cache dir plus a trailing separator, set in
     * onCreate, so file names can be appended directly.
     */
    private String savePath;
    /**
     * Receives the last down and up touch positions from onTouchEvent.
     */
    private CoordinateTouch mCoor = new CoordinateTouch();
    /**
     * Read from the application singleton when the dialog is constructed. Besides the login id, it
     * holds one boolean per APK destination path, set to true once that download completes.
     */
    private SharedPreferences mSharPre = QianghongbaoApp.getInstance().getSharedPreferences();
    private AdLilupingMgr adMgr;
    private MdhtAdMgr mdAdMgr;
    private OwnAdMgr ownAdMgr;
    /**
     * Ad loaded by initView; only assigned when the loader returns a non-null ad.
     */
    private AdLilupingReponse mAd;
    /**
     * First ad from MdhtAdMgr, set by initData. The three-argument downloadFile reads its track
     * and click lists.
     */
    private MdhtAdResponse mMdAd;
    /**
     * Own ad picked at random in initOwnAd; it stays at its previous value (null at first) when
     * the list is empty.
     */
    private OwnAdResponse mOwnAd;
    /**
     * Spinner overlay, inflated anew by each show*Common call. Click handlers add it to
     * mBonusFrame, and myHandler removes it before dismissing.
     */
    private View viewLoading;
    /**
     * Holds the most recent sign request built by one of the openTheLuckyMoney methods;
     * shakeByUser uses its own local request.
     */
    private NiuniuJSONObjectRequest objRequest;
    /**
     * Created in onCreate with the dialog's context.
     */
    private DownloadDialog mDialog;
    private Context mContext;
    /**
     * Picks the click path: 0 sends the sign request, any other value sends the shake request (or,
     * for Mdht ads, opens the result screen directly). A successful shake reply overwrites it with
     * the server amount.
     */
    private int mAmount;
    private static final String TAG = SignGiftDialog.class.getSimpleName();
    /**
     * Lucky-money id passed to the sign parameters; it stays 0 unless the five-argument
     * constructor is used, and the same holds for the title and group type.
     */
    private int currentLMId;
    private String currentLMTitle;
    /**
     * Handler supplied by the caller through two of the constructors; the code here only stores
     * it.
     */
    private Handler parentHandler;
    private int lmGroupType;

    //自身广告标记
    private final int CLICKOWNAD = 74904;

    /**
     * Leaves mAmount at 0, so a click on this dialog sends the sign request.
     */
    public SignGiftDialog(Context context) {
        super(context, R.style.style_dialog_general);
        mContext = context;
    }

    /**
     * A nonzero amount makes clicks take the shake path instead of the sign request.
     */
    public SignGiftDialog(Context context, int amount) {
        super(context, R.style.style_dialog_general);
        mContext = context;
        mAmount = amount;
    }

    /**
     * Supplies the id and group type that getSignParams sends with the sign request, plus a caller
     * handler.
     */
    public SignGiftDialog(Context context, int lm_id, String lm_title, int groupType,
                          Handler hdl) {
        super(context, R.style.style_dialog_general);
        currentLMId = lm_id;
        currentLMTitle = lm_title;
        parentHandler = hdl;
        lmGroupType = groupType;
        mContext = context;
    }

    /**
     * Stores the caller handler; mAmount and the lucky-money fields keep their defaults of 0 and
     * null.
     */
    public SignGiftDialog(Context context, Handler hdl) {
        super(context, R.style.style_dialog_general);
        parentHandler = hdl;
        mContext = context;
    }

    /**
     * Records where a touch went down and came up. Other actions are ignored, and the event is
     * still passed to Dialog so its usual touch handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCoor.setDown_x((int) event.getX());
                mCoor.setDown_y((int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mCoor.setUp_x((int) event.getX());
                mCoor.setUp_y((int) event.getY());
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds the dialog once it is first shown. The ad managers are fetched before initView
     * because the load callbacks and click handlers call them. The content view must be set before
     * ButterKnife.bind and findViewById, or the views will not be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adMgr = AdLilupingMgr.getInstance();
        mdAdMgr = MdhtAdMgr.getInstance();
        ownAdMgr = OwnAdMgr.getInstance();

        // The APK path used by the CLICKOWNAD download is savePath plus an MD5 name plus ".apk".
        savePath = mContext.getExternalCacheDir().toString() + File.separator;
        mDialog = new DownloadDialog(mContext);
        setContentView(R.layout.layout_dialog_sign);
        ButterKnife.bind(this);
        mBonusFrame = (FrameLayout) findViewById(R.id.frame_video_bonus);
        // Copies the current window attributes and overrides only width and height, both taken
        // from the screen. For example, a 1080x1920 screen gives (int)(1080*0.85)=918 by
        // (int)(1920*0.85)=1632 pixels.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = (int) (metric.widthPixels * 0.85);
        lp.height = (int) (metric.heightPixels * 0.85);
        getWindow().setAttributes(lp);

        // Starts the ad load last, so the views the callbacks look up already exist.
        initView();
    }

    /**
     * Fallback loader used when the primary ad fails. Picks one own ad uniformly at random and
     * shows it, or shows the no-ad layout when loading fails.
     */
    private void initOwnAd() {
        ownAdMgr.loadAd(new OwnAdMgr.LoadAdCallback() {
            @Override
            public void onSuccess(List<OwnAdResponse> ads) {
                if (ads.size() > 0) {
                    // nextInt(size) returns 0..size-1; with 3 ads, any of indexes 0, 1 or 2.
                    mOwnAd = ads.get(new Random().nextInt(ads.size()));
                }
                showOwnAdCommon(mOwnAd);
            }

            @Override
            public void onFailure() {
                showOwnAdCommon(null);
            }
        });
    }


    /**
     * Wires the dialog for an own ad. Because ad is typed OwnAdResponse, shakeByUser and
     * openTheLuckyMoney resolve at compile time to the OwnAdResponse overloads, which post
     * CLICKOWNAD messages. The isShowing check skips all wiring when the load finishes after the
     * dialog has closed.
     */
    private void showOwnAdCommon(final OwnAdResponse ad) {
        if (isShowing()) {
            // Inflated without a parent. It is attached to mBonusFrame only when a click starts a
            // request.
            viewLoading =
                    LayoutInflater.from(getContext()).inflate(R.layout.dlg_loading, null);
            TextView txtLoading = ButterKnife.findById(viewLoading, R.id.text_loading);
            txtLoading.setText("");
            ImageView mLoading = ButterKnife.findById(viewLoading, R.id.img_loading);
            Animation rotateAnimation =
                    AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
            mLoading.startAnimation(rotateAnimation);
            ImageButton closeDialog = (ImageButton) findViewById(R.id.video_bonus_close);
            RelativeLayout rlOpen = (RelativeLayout) findViewById(R.id.rl_open);
            rlOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When an ad is present, the open button only shows a toast, so the reward can
                    // only be opened by tapping the ad poster. With no ad it opens right away, and
                    // the follow-up message then carries a null obj, which myHandler ignores.
                    if (ad != null) {
                        Toast.makeText(QianghongbaoApp.getInstance(), "点击赞助商广告可拆", Toast.LENGTH_SHORT).show();
                    } else {
                        // The isShown check avoids adding the same overlay twice when the user
                        // taps again while a request is pending.
                        if (!viewLoading.isShown()) {
                            mBonusFrame.addView(viewLoading);
                        }
                        // Nonzero mAmount means a shake request; zero means the sign request.
                        if (mAmount != 0) {
                            shakeByUser(ad);
                        } else {
                            openTheLuckyMoney(ad);
                        }
                    }
                }
            });
            if (ad != null) {
                ImageView mAdPoster = (ImageView) findViewById(R.id.video_bonus_ad);
                // The icon is loaded only when the URL is non-null and non-empty; otherwise the
                // poster keeps its layout image but is still clickable.
                if (ad.getmIcon() != null && !"".equals(ad.getmIcon())) {
                    Glide.with(getContext())
                            .load(ad.getmIcon())
                            .into(mAdPoster)
                            .onStart();
                }
                // Tapping the poster starts the same request as the open button would without an
                // ad. The ad object rides along to myHandler, which then performs its click
                // action.
                mAdPoster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!viewLoading.isShown()) {
                            mBonusFrame.addView(viewLoading);
                        }
                        if (mAmount != 0) {
                            shakeByUser(ad);
                        } else {
                            openTheLuckyMoney(ad);
                        }
                    }
                });
            }
            // Closing dismisses the dialog without sending any request or ad click.
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    /**
     * Asks AdLilupingMgr for an ad with a fixed type and position id. A non-null ad is kept in mAd
     * and shown; on failure the own-ad loader takes over, so at most one ad source is wired for a
     * given load.
     */
    private void initView() {

        adMgr.loadAd(2, "YOUR_AD_POSITION_ID", new AdLilupingMgr.LoadAdCallback() {

            @Override
            public void onSuccess(AdLilupingReponse ad) {
                Log.i(TAG, ad.toString());
                if (ad != null) {
                    mAd = ad;
                    showAdCommon(ad);
                }
            }

            @Override
            public void onFailure() {
                // Own ads are requested only after the primary ad fails.
                initOwnAd();
            }
        });

    }


    /**
     * Loads ads from MdhtAdMgr and shows the first one, or the no-ad layout when the list is empty
     * or loading fails.
     */
    private void initData() {
        mdAdMgr.loadAd(new MdhtAdMgr.LoadMdAdCallback() {
            @Override
            public void onSuccess(List<MdhtAdResponse> ads) {
                // An empty list leaves mMdAd unchanged, so showMdAdCommon gets whatever it held
                // before (null at first).
                if (ads.size() > 0) {
                    mMdAd = ads.get(0);
                }
                showMdAdCommon(mMdAd);
            }

            @Override
            public void onFailure() {
                showMdAdCommon(null);
            }

        });
    }

    /**
     * Mdht counterpart of showAdCommon. It loads the ad's media into the poster and reports its
     * impression URLs as soon as the ad is shown. Clicks always go to openTheLuckyMoneyMd, which
     * checks mAmount itself.
     */
    private void showMdAdCommon(final MdhtAdResponse ad) {
        if (isShowing()) {
            viewLoading =
                    LayoutInflater.from(getContext()).inflate(R.layout.dlg_loading, null);
            TextView txtLoading = ButterKnife.findById(viewLoading, R.id.text_loading);
            txtLoading.setText("");
            ImageView mLoading = ButterKnife.findById(viewLoading, R.id.img_loading);
            Animation rotateAnimation =
                    AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
            mLoading.startAnimation(rotateAnimation);
            ImageButton closeDialog = (ImageButton) findViewById(R.id.video_bonus_close);
            RelativeLayout rlOpen = (RelativeLayout) findViewById(R.id.rl_open);
            rlOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ad != null) {
                        Toast.makeText(QianghongbaoApp.getInstance(), "点击赞助商广告可拆", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!viewLoading.isShown()) {
                            mBonusFrame.addView(viewLoading);
                        }
                        // With no ad, openTheLuckyMoneyMd receives null.
                        openTheLuckyMoneyMd(ad);
                    }
                }
            });
            if (ad != null) {
                ImageView mAdPoster = (ImageView) findViewById(R.id.video_bonus_ad);
                // The media URL is loaded only when it is non-null and non-empty.
                if (ad.getmAd().getMedia() != null && !"".equals(ad.getmAd().getMedia())) {
                    Glide.with(getContext())
                            .load(ad.getmAd().getMedia())
                            .into(mAdPoster)
                            .onStart();
                }
                // Impressions are reported when the ad is wired, before any click.
                mdAdMgr.exposeAd(ad.getImpressionList());
                mAdPoster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!viewLoading.isShown()) {
                            mBonusFrame.addView(viewLoading);
                        }
                        openTheLuckyMoneyMd(ad);
                    }
                });
            }
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Wires the dialog for the primary ad. The typed parameter selects the AdLilupingReponse
     * overloads, whose messages use what 1000. The isShowing check skips everything if the ad
     * arrives after the dialog has closed.
     */
    private void showAdCommon(final AdLilupingReponse ad) {
        if (isShowing()) {
            viewLoading =
                    LayoutInflater.from(getContext()).inflate(R.layout.dlg_loading, null);
            TextView txtLoading = ButterKnife.findById(viewLoading, R.id.text_loading);
            txtLoading.setText("");
            ImageView mLoading = ButterKnife.findById(viewLoading, R.id.img_loading);
            Animation rotateAnimation =
                    AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
            mLoading.startAnimation(rotateAnimation);
            ImageButton closeDialog = (ImageButton) findViewById(R.id.video_bonus_close);
            RelativeLayout rlOpen = (RelativeLayout) findViewById(R.id.rl_open);
            rlOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ad != null) {
                        Toast.makeText(QianghongbaoApp.getInstance(), "点击赞助商广告可拆", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!viewLoading.isShown()) {
                            mBonusFrame.addView(viewLoading);
                        }
                        if (mAmount != 0) {
                            shakeByUser(ad);
                        } else {
                            openTheLuckyMoney(ad);
                        }
                    }
                }
            });
            if (ad != null) {
                ImageView mAdPoster = (ImageView) findViewById(R.id.video_bonus_ad);
                // Only the first image URL is shown; a null or empty array leaves the poster image
                // as it is.
                if (ad.imgurls != null && ad.imgurls.length > 0) {
                    Glide.with(getContext())
                            .load(ad.imgurls[0])
                            .into(mAdPoster)
                            .onStart();
                }
                // Reports the ad's view URLs once it is displayed.
                adMgr.exposeAd(ad.viewUrls);
                mAdPoster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!viewLoading.isShown()) {
                            mBonusFrame.addView(viewLoading);
                        }
                        if (mAmount != 0) {
                            shakeByUser(ad);
                        } else {
                            openTheLuckyMoney(ad);
                        }
                    }
                });
            }
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Sends the sign request for the primary ad. Result 0 opens SignResultActivity with the
     * amount, streak days and signed users; result 1 opens it without an amount. Both then queue
     * the ad click. Any other result does nothing, leaving the overlay and dialog up. A network
     * error shows a toast and dismisses without any ad click.
     */
    private void openTheLuckyMoney(final AdLilupingReponse ad) {
        // Uses the stored login open id, or a fixed default when none is stored.
        String strOpenId = QianghongbaoApp.getInstance()
                .getSharedPreferences()
                .getString("lm_login_wx_open_id_new", "dhoh90875");
        // The app version is turned into a string by appending "" before it goes into the
        // parameters.
        Map<String, String> reqParams = NiuniuRequestUtils.getSignParams(strOpenId,
                currentLMId, lmGroupType, AndroidUtil.getVersion(getContext()) + "");
        objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://share.example/cmd.jsp",
                reqParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                L.i(TAG, "onResponse" + jObj.toString());
                // JSONUtil.getInt reads the integer "result" field that selects the branch below.
                int result = JSONUtil.getInt(jObj, "result");
                Message msgAd;
                Gson gson = new Gson();
                switch (result) {
                    case 0:
                        // Any "config" block in the reply is handed to NetUtil.parseConfig before
                        // the result screen starts.
                        if (jObj.has("config")) {
                            NetUtil.parseConfig(jObj);
                        }
                        // Records an analytics event for each successful sign reply, in both
                        // branches.
                        MobclickAgent.onEvent(getContext(), "d17_28");
                        int money = JSONUtil.getInt(jObj, "amount");
                        int signTime = JSONUtil.getInt(jObj, "persistent_day");
                        // Each signed-user JSON object is mapped to SignUserInfo with Gson. A null
                        // or empty array gives an empty list, which is still put into the intent.
                        JSONObject[] users = JSONUtil.getJSONArray(jObj, "signed_user_list");
                        ArrayList<SignUserInfo> userList = new ArrayList<SignUserInfo>();
                        if (users != null && users.length > 0) {
                            for (JSONObject user : users) {
                                SignUserInfo info = gson.fromJson(user.toString(), SignUserInfo.class);
                                userList.add(info);
                            }
                        }
                        // Starts the activity from the dialog's own context.
                        Intent intent = new Intent(mContext, SignResultActivity.class);
                        intent.putExtra("amount", money);
                        intent.putExtra("persistent_day", signTime);
                        intent.putExtra("user_list", userList);
                        mContext.startActivity(intent);

                        // The ad click and dismissal run 200 ms later through myHandler, after
                        // this callback has returned and the result activity has been started.
                        msgAd = Message.obtain();
                        msgAd.what = 1000;
                        msgAd.obj = ad;
                        myHandler.sendMessageDelayed(msgAd, 200);
                        break;
                    // Same as result 0 but without an "amount" extra, so the result screen gets
                    // only the streak days and the user list.
                    case 1:
                        if (jObj.has("config")) {
                            NetUtil.parseConfig(jObj);
                        }
                        MobclickAgent.onEvent(getContext(), "d17_28");
                        int signTime1 = JSONUtil.getInt(jObj, "persistent_day");
                        JSONObject[] users1 = JSONUtil.getJSONArray(jObj, "signed_user_list");
                        ArrayList<SignUserInfo> userList1 = new ArrayList<SignUserInfo>();
                        if (users1 != null && users1.length > 0) {
                            for (JSONObject user : users1) {
                                SignUserInfo info = gson.fromJson(user.toString(), SignUserInfo.class);
                                userList1.add(info);
                            }
                        }
                        Intent intent1 = new Intent(mContext, SignResultActivity.class);
                        intent1.putExtra("persistent_day", signTime1);
                        intent1.putExtra("user_list", userList1);
                        mContext.startActivity(intent1);

                        msgAd = Message.obtain();
                        msgAd.what = 1000;
                        msgAd.obj = ad;
                        myHandler.sendMessageDelayed(msgAd, 200);
                        break;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                // Timeouts and other Volley errors differ only in the toast text; both log the
                // error and close the dialog.
                if (err instanceof TimeoutError) {
                    L.w(TAG, "onErrorResponse" + err.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.error_network_timeout),
                            Toast.LENGTH_SHORT).show();
                } else {
                    L.w(TAG, "onErrorResponse" + err.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        // Queued under the "open_sign" tag on the application-wide request queue.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "open_sign");

    }

    /**
     * Reward path for Mdht ads. A nonzero mAmount skips the network and opens
     * HongbaoResultActivity with that amount. Otherwise it sends the same sign request as
     * openTheLuckyMoney, with the same reply and error handling. Every queued message uses what
     * 1000 and carries the Mdht ad.
     */
    private void openTheLuckyMoneyMd(final MdhtAdResponse ad) {
        // With, say, mAmount 50, the result screen opens at once with my_lucky_money=50 and open
        // type 1.
        if (mAmount != 0) {
            Intent unwrapIntent = new Intent(mContext, HongbaoResultActivity.class);
            unwrapIntent.putExtra("my_lucky_money", mAmount);
            unwrapIntent.putExtra("my_lm_open_type", 1);
            mContext.startActivity(unwrapIntent);

            Message msgAd = Message.obtain();
            msgAd.what = 1000;
            msgAd.obj = ad;
            myHandler.sendMessageDelayed(msgAd, 200);
        } else {
            // Same open id lookup and sign parameters as the other sign requests.
            String strOpenId = QianghongbaoApp.getInstance()
                    .getSharedPreferences()
                    .getString("lm_login_wx_open_id_new", "dhoh90875");
            Map<String, String> reqParams = NiuniuRequestUtils.getSignParams(strOpenId,
                    currentLMId, lmGroupType, AndroidUtil.getVersion(getContext()) + "");
            objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://share.example/cmd.jsp",
                    reqParams, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jObj) {
                    L.i(TAG, "onResponse" + jObj.toString());
                    int result = JSONUtil.getInt(jObj, "result");
                    Message msgAd;
                    Gson gson = new Gson();
                    // Only results 0 and 1 are handled, matching openTheLuckyMoney.
                    switch (result) {
                        case 0:
                            if (jObj.has("config")) {
                                NetUtil.parseConfig(jObj);
                            }
                            MobclickAgent.onEvent(getContext(), "d17_28");
                            int money = JSONUtil.getInt(jObj, "amount");
                            int signTime = JSONUtil.getInt(jObj, "persistent_day");
                            JSONObject[] users = JSONUtil.getJSONArray(jObj, "signed_user_list");
                            ArrayList<SignUserInfo> userList = new ArrayList<SignUserInfo>();
                            if (users != null && users.length > 0) {
                                for (JSONObject user : users) {
                                    SignUserInfo info = gson.fromJson(user.toString(), SignUserInfo.class);
                                    userList.add(info);
                                }
                            }
                            Intent intent = new Intent(mContext, SignResultActivity.class);
                            intent.putExtra("amount", money);
                            intent.putExtra("persistent_day", signTime);
                            intent.putExtra("user_list", userList);
                            mContext.startActivity(intent);
                            msgAd = Message.obtain();
                            msgAd.what = 1000;
                            msgAd.obj = ad;
                            myHandler.sendMessageDelayed(msgAd, 200);
                            break;
                        case 1:
                            if (jObj.has("config")) {
                                NetUtil.parseConfig(jObj);
                            }
                            MobclickAgent.onEvent(getContext(), "d17_28");
                            int signTime1 = JSONUtil.getInt(jObj, "persistent_day");
                            JSONObject[] users1 = JSONUtil.getJSONArray(jObj, "signed_user_list");
                            ArrayList<SignUserInfo> userList1 = new ArrayList<SignUserInfo>();
                            if (users1 != null && users1.length > 0) {
                                for (JSONObject user : users1) {
                                    SignUserInfo info = gson.fromJson(user.toString(), SignUserInfo.class);
                                    userList1.add(info);
                                }
                            }
                            Intent intent1 = new Intent(mContext, SignResultActivity.class);
                            intent1.putExtra("persistent_day", signTime1);
                            intent1.putExtra("user_list", userList1);
                            mContext.startActivity(intent1);
                            msgAd = Message.obtain();
                            msgAd.what = 1000;
                            msgAd.obj = ad;
                            myHandler.sendMessageDelayed(msgAd, 200);
                            break;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError err) {
                    if (err instanceof TimeoutError) {
                        L.w(TAG, "onErrorResponse" + err.toString());
                        Toast.makeText(mContext, mContext.getString(R.string.error_network_timeout),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        L.w(TAG, "onErrorResponse" + err.toString());
                        Toast.makeText(mContext, mContext.getString(R.string.error_network_server_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            });
            QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "open_sign");
        }
    }

    /**
     * Downloads an APK for the current Mdht ad and reports tracking URLs along the way. Track keys
     * 1, 2 and 3 give the start, end and install URLs. Only the first tracking value of each is
     * used, with %%CLICKID%% replaced by clickAd. Unlike the two-argument overload, it always
     * downloads, even if the file is already marked complete.
     */
    private void downloadFile(String downloadUrl, final String destinationPath, final String clickAd) {
        Uri downloadUri = Uri.parse(downloadUrl);
        Uri destinationUri = Uri.parse(destinationPath);
        // Destination and install URIs share one path. The install URI adds the file scheme so the
        // installer can open the local file.
        final Uri installUri = Uri.parse("file://" + destinationPath);
        Log.e("==DownTest==", destinationPath + "DF==");
        File file = new File(destinationPath);
        Log.e("==DownTest==", file.exists() + "****" + mSharPre.getBoolean(destinationPath, false));
        // The track fields keep values from earlier calls when a key is missing, because they are
        // only overwritten here.
        List<MdhtAdResponse.Track> trackList = mMdAd.getmTrackList();
        if (trackList.size() > 0) {
            for (MdhtAdResponse.Track track : trackList) {
                // For example, a key-1 value of "t?c=%%CLICKID%%" with clickAd "42" becomes
                // "t?c=42" in startTrack.
                if (track.getTrackKey() == 1) {
                    startTrack = track.getTrackingValue().get(0).replace("%%CLICKID%%", clickAd);
                    Log.e("==track==", startTrack + "start");
                } else if (track.getTrackKey() == 2) {
                    endTrack = track.getTrackingValue().get(0).replace("%%CLICKID%%", clickAd);
                    Log.e("==track==", endTrack + "end");
                } else if (track.getTrackKey() == 3) {
                    installTrack = track.getTrackingValue().get(0).replace("%%CLICKID%%", clickAd);
                    Log.e("==track==", installTrack + "install");
                }
            }
        }
        // The start track is reported only when set. The first click URL with repo_type=5 is
        // reported on every call.
        if (!"".equals(startTrack)) {
            MdhtAdMgr.getInstance().exposeAd(startTrack, "start");
        }
        MdhtAdMgr.getInstance().exposeAd(mMdAd.getClickList().get(0) + "&repo_type=5", "start");

        // High priority with the library's default retry policy; the dialog is set as the download
        // context.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext(this)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int i) {
                        // Marks this path as complete with commit(), which writes synchronously,
                        // then starts the install.
                        mSharPre.edit().putBoolean(destinationPath, true).commit();
                        DownloadUtil.installApp(installUri, mContext);
                        // On completion it reports the end track and repo_type=7, then the install
                        // track and repo_type=6. The install report is sent right after the
                        // installer starts, not after the app is installed.
                        if (!"".equals(endTrack)) {
                            mdAdMgr.exposeAd(endTrack, "end");
                        }
                        mdAdMgr.exposeAd(mMdAd.getClickList().get(0) + "&repo_type=7", "end");
                        if (!"".equals(installTrack)) {
                            mdAdMgr.exposeAd(installTrack, "intall");
                        }
                        mdAdMgr.exposeAd(mMdAd.getClickList().get(0) + "&repo_type=6", "intall");

                    }

                    // Failures and progress are ignored, so a failed download leaves the
                    // completion flag unset.
                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                    }
                });
        ThinDownloadManager downloadManager = new ThinDownloadManager();
        downloadManager.add(downloadRequest);
    }

    /**
     * Installs the APK at destinationPath. If the file exists and its completion flag is true it
     * installs directly; otherwise it downloads first. A partial file without the flag is
     * downloaded again.
     */
    private void downloadFile(String downloadUrl, final String destinationPath) {
        Uri downloadUri = Uri.parse(downloadUrl);
        Uri destinationUri = Uri.parse(destinationPath);
        final Uri installUri = Uri.parse("file://" + destinationPath);
        File file = new File(destinationPath);
        // Both checks are required. The flag is set only after a full download, so an interrupted
        // download leaves a file whose flag stays false.
        if (file.exists() && mSharPre.getBoolean(destinationPath, false)) {
            DownloadUtil.installApp(installUri, mContext);
        } else {
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri)
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadContext(this)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int i) {
                            // The flag is keyed by the destination path, so each URL and id pair
                            // (hashed into the file name) is tracked on its own.
                            mSharPre.edit().putBoolean(destinationPath, true).commit();
                            DownloadUtil.installApp(installUri, mContext);
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        }

                        @Override
                        public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                        }
                    });
            ThinDownloadManager downloadManager = new ThinDownloadManager();
            downloadManager.add(downloadRequest);
        }
    }

    /**
     * Runs the ad click after a reward request. It is bound to the looper of the thread that
     * constructs the dialog. Both branches ignore a message whose obj is null, and then the
     * overlay stays and the dialog stays open.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1000 carries an AdLilupingReponse. The deeplink is opened when present,
            // otherwise the landing page; the click URLs are reported in either case.
            if (msg.what == 1000) {
                if (msg.obj != null) {
                    AdLilupingReponse rsp = (AdLilupingReponse) msg.obj;
                    // A non-null deeplink wins even when a landing page URL also exists.
                    if (rsp.deeplink != null) {
                        adMgr.clickAd(rsp.deeplink, rsp.title);
                        if (rsp.clickUrls != null && rsp.clickUrls.length > 0) {
                            adMgr.exposeAd(rsp.clickUrls);
                        }
                    } else {
                        adMgr.clickAd(rsp.landingPageUrl, rsp.title);
                        if (rsp.clickUrls != null && rsp.clickUrls.length > 0) {
                            adMgr.exposeAd(rsp.clickUrls);
                        }
                    }
                    // The overlay is removed before dismiss so the frame no longer holds the view
                    // when the dialog closes.
                    mBonusFrame.removeView(viewLoading);
                    dismiss();
                }
            } else if (msg.what == CLICKOWNAD) {
                if (msg.obj != null) {
                    final OwnAdResponse ad = (OwnAdResponse) msg.obj;
                    // Type 0 downloads and installs an APK, type 1 opens the URL through OwnAdMgr,
                    // and any other type only closes the dialog.
                    if (ad.getmType() == 0) {//应用下载
                        // The APK file name is the MD5 of the URL followed by the ad id. The same
                        // ad maps to the same file, so a completed download is reused on later
                        // clicks.
                        String urlMd5 = StringUtil.getMd5Value(ad.getmUrl() + ad.getmId());
                        downloadFile(ad.getmUrl(), savePath + urlMd5 + ".apk");
                    } else if (ad.getmType() == 1) {//跳转网页
                        ownAdMgr.clickAd(ad.getmUrl());
                    }
                    mBonusFrame.removeView(viewLoading);
                    dismiss();
                }
            }
        }
    };
    /**
     * Tracking URLs filled by the three-argument downloadFile; the empty string means no URL for
     * that stage.
     */
    String startTrack = "";
    String endTrack = "";
    String installTrack = "";

    /**
     * Sends the shake request for the primary ad. A reply with result 0 and a nonzero amount
     * stores it in mAmount, opens HongbaoResultActivity and queues the ad click. Any other reply
     * queues nothing, so the overlay and dialog stay up. A network error shows a toast and still
     * queues the ad click.
     */
    private void shakeByUser(final AdLilupingReponse ad) {
        // Shake parameters come from NiuniuRequestUtils alone; no open id or lucky-money id is
        // added here.
        Map<String, String> reqParams = NiuniuRequestUtils.getShakeNewParams();
        NiuniuJSONObjectRequest objRequest =
                new NiuniuJSONObjectRequest(Request.Method.POST, "http://share.example/shake.jsp", reqParams,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jObj) {
                                int result = JSONUtil.getInt(jObj, "result");
                                // Both conditions are needed. Without an "amount" key, or with a
                                // nonzero result, mAmount is left as it was.
                                if (result == 0 && jObj.has("amount")) {
                                    int amount = JSONUtil.getInt(jObj, "amount");
                                    mAmount = amount;
                                    // An amount of 0 from the server resets mAmount to 0, so the
                                    // next click on this dialog takes the sign path.
                                    if (mAmount != 0) {
                                        Intent unwrapIntent = new Intent(mContext, HongbaoResultActivity.class);
                                        unwrapIntent.putExtra("my_lucky_money", mAmount);
                                        unwrapIntent.putExtra("my_lm_open_type", 1);
                                        mContext.startActivity(unwrapIntent);

                                        Message msgAd = Message.obtain();
                                        msgAd.what = 1000;
                                        msgAd.obj = ad;
                                        myHandler.sendMessageDelayed(msgAd, 200);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        L.e(TAG, "onErrorResponse" + err.toString());
                        if (err instanceof TimeoutError) {
                            Toast.makeText(mContext, mContext.getString(R.string.error_network_timeout),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_network_server_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Unlike the sign requests, a shake error does not dismiss directly. It
                        // queues the ad click, and myHandler then dismisses.
                        Message msgAd = Message.obtain();
                        msgAd.what = 1000;
                        msgAd.obj = ad;
                        myHandler.sendMessageDelayed(msgAd, 200);
                    }
                });
        // Queued with an empty tag, unlike the "open_sign" tag used by the sign requests.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Own-ad twin of the shake request above, with the same reply and error handling. Its messages
     * use CLICKOWNAD, so myHandler runs the own ad's download or link.
     */
    private void shakeByUser(final OwnAdResponse ad) {
        Map<String, String> reqParams = NiuniuRequestUtils.getShakeNewParams();
        NiuniuJSONObjectRequest objRequest =
                new NiuniuJSONObjectRequest(Request.Method.POST, "http://share.example/shake.jsp", reqParams,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jObj) {
                                int result = JSONUtil.getInt(jObj, "result");
                                if (result == 0 && jObj.has("amount")) {
                                    int amount = JSONUtil.getInt(jObj, "amount");
                                    mAmount = amount;
                                    if (mAmount != 0) {
                                        Intent unwrapIntent = new Intent(mContext, HongbaoResultActivity.class);
                                        unwrapIntent.putExtra("my_lucky_money", mAmount);
                                        unwrapIntent.putExtra("my_lm_open_type", 1);
                                        mContext.startActivity(unwrapIntent);

                                        Message msgAd = Message.obtain();
                                        // CLICKOWNAD routes the message to the own-ad branch of
                                        // myHandler.
                                        msgAd.what = CLICKOWNAD;
                                        msgAd.obj = ad;
                                        myHandler.sendMessageDelayed(msgAd, 200);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        L.e(TAG, "onErrorResponse" + err.toString());
                        if (err instanceof TimeoutError) {
                            Toast.makeText(mContext, mContext.getString(R.string.error_network_timeout),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_network_server_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Even after an error the own ad's click action runs and the dialog
                        // closes, as long as the ad is non-null.
                        Message msgAd = Message.obtain();
                        msgAd.what = CLICKOWNAD;
                        msgAd.obj = ad;
                        myHandler.sendMessageDelayed(msgAd, 200);
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Own-ad twin of the sign request. Replies and errors are handled as in openTheLuckyMoney, but
     * the queued messages use CLICKOWNAD.
     */
    private void openTheLuckyMoney(final OwnAdResponse ad) {
        String strOpenId = QianghongbaoApp.getInstance()
                .getSharedPreferences()
                .getString("lm_login_wx_open_id_new", "dhoh90875");
        Map<String, String> reqParams = NiuniuRequestUtils.getSignParams(strOpenId,
                currentLMId, lmGroupType, AndroidUtil.getVersion(getContext()) + "");
        objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://share.example/cmd.jsp",
                reqParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObj) {
                L.i(TAG, "onResponse" + jObj.toString());
                int result = JSONUtil.getInt(jObj, "result");
                Message msgAd;
                Gson gson = new Gson();
                switch (result) {
                    case 0:
                        if (jObj.has("config")) {
                            NetUtil.parseConfig(jObj);
                        }
                        MobclickAgent.onEvent(getContext(), "d17_28");
                        int money = JSONUtil.getInt(jObj, "amount");
                        int signTime = JSONUtil.getInt(jObj, "persistent_day");
                        JSONObject[] users = JSONUtil.getJSONArray(jObj, "signed_user_list");
                        ArrayList<SignUserInfo> userList = new ArrayList<SignUserInfo>();
                        if (users != null && users.length > 0) {
                            for (JSONObject user : users) {
                                SignUserInfo info = gson.fromJson(user.toString(), SignUserInfo.class);
                                userList.add(info);
                            }
                        }
                        Intent intent = new Intent(mContext, SignResultActivity.class);
                        intent.putExtra("amount", money);
                        intent.putExtra("persistent_day", signTime);
                        intent.putExtra("user_list", userList);
                        mContext.startActivity(intent);

                        // Queued 200 ms later, so the download or link runs after the result
                        // activity has been started.
                        msgAd = Message.obtain();
                        msgAd.what = CLICKOWNAD;
                        msgAd.obj = ad;
                        myHandler.sendMessageDelayed(msgAd, 200);
                        break;
                    case 1:
                        if (jObj.has("config")) {
                            NetUtil.parseConfig(jObj);
                        }
                        MobclickAgent.onEvent(getContext(), "d17_28");
                        int signTime1 = JSONUtil.getInt(jObj, "persistent_day");
                        JSONObject[] users1 = JSONUtil.getJSONArray(jObj, "signed_user_list");
                        ArrayList<SignUserInfo> userList1 = new ArrayList<SignUserInfo>();
                        if (users1 != null && users1.length > 0) {
                            for (JSONObject user : users1) {
                                SignUserInfo info = gson.fromJson(user.toString(), SignUserInfo.class);
                                userList1.add(info);
                            }
                        }
                        Intent intent1 = new Intent(mContext, SignResultActivity.class);
                        intent1.putExtra("persistent_day", signTime1);
                        intent1.putExtra("user_list", userList1);
                        mContext.startActivity(intent1);

                        msgAd = Message.obtain();
                        msgAd.what = CLICKOWNAD;
                        msgAd.obj = ad;
                        myHandler.sendMessageDelayed(msgAd, 200);
                        break;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                if (err instanceof TimeoutError) {
                    L.w(TAG, "onErrorResponse" + err.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.error_network_timeout),
                            Toast.LENGTH_SHORT).show();
                } else {
                    L.w(TAG, "onErrorResponse" + err.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "open_sign");

    }


}
