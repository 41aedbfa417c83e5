/*
 * Launch screen that tries to show an ad before moving on to StartActivity. onResume posts
 * mEnterHome to run in 5000 ms and asks AdLilupingMgr for an ad. On success, showAdCommon removes
 * that fallback, puts the poster in mSplashAd and starts cdt, whose finish also opens
 * StartActivity. On failure, loadOwnAd binds a random OwnAdMgr entry to ivAd and rlContent while
 * the fallback keeps running. Clicking a shown ad leaves the splash, opens StartActivity and
 * passes the click to the ad's manager, which may download an APK into the external cache dir and
 * install it.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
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
import com.evralix.qianghongbao.util.DownloadUtil;
import com.evralix.qianghongbao.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * 应用启动页
 */
public class SplashActivity extends BaseActivity{

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Used only by cdt; onResume schedules its fallback with the same 5000 ms written as a
     * literal.
     */
    private static final int SPLASH_DURATION = 5000; // 停留时间

    @Bind(R.id.tv_tick_down)
    TextView labelTickDown;

    @Bind(R.id.splash_ad)
    FrameLayout mSplashAd;

    /**
     * 展示倒计时
     */
    @Bind(R.id.ad_timeout)
    TextView mAdTimeout;

    /**
     * 开屏图片
     */
    @Bind(R.id.splash_app_icon)
    ImageView mAdPoster;

    private RelativeLayout mBonusFrame;

    @Bind(R.id.iv_ad)
    ImageView ivAd;
    @Bind(R.id.rl_content)
    RelativeLayout rlContent;

    /**
     * 异步的消息处理者
     */
    private Handler mHandler = new Handler();

    /**
     * 跳转到主页面的操作
     */
    private Runnable mEnterHome = new Runnable() {
        @Override
        public void run() {
            // Starts the next screen, then finishes the splash so that Back from StartActivity
            // does not return here.
            toStartAct();
            finish();
        }
    };

    private AdLilupingMgr adMgr;
    private MdhtAdResponse mMdAd;
    private OwnAdResponse adOwnResp;
    private MdhtAdMgr mdhtAdMgr;
    private OwnAdMgr adOwn;
    /**
     * Records which download destinations finished: the key is the destination path and the value
     * is true after a completed download.
     */
    private SharedPreferences mSharPre = QianghongbaoApp.getInstance().getSharedPreferences();

    private Context mContext;

    /**
     * 倒计时
     */
    private CountDownTimer cdt = new CountDownTimer(SPLASH_DURATION, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Called every 100 ms over the 5000 ms run; it only keeps the countdown label visible.
            mAdTimeout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            // Same exit as mEnterHome; cdt is started only when a network ad is shown, so it takes
            // over from the removed fallback.
            toStartAct();
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        adMgr = AdLilupingMgr.getInstance();
        mdhtAdMgr = MdhtAdMgr.getInstance();
        adOwn=OwnAdMgr.getInstance();
        // Base folder for ad APKs with a trailing separator; files are named as an MD5 string plus
        // ".apk".
        savePath=this.getExternalCacheDir().toString()+File.separator;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);
        mBonusFrame = (RelativeLayout) findViewById(R.id.rl_content);
        mAdPoster = (ImageView) findViewById(R.id.ad_poster);
        ButterKnife.bind(this);
        MobclickAgent.onEvent(this, "SPLASH_ACTIVITY_SHOW");
    }

    /**
     * Tracking URLs filled in by the three-argument downloadFile; an empty string means no URL of
     * that kind has been found, and such URLs are not reported.
     */
    String startTrack="";
    String endTrack="";
    String installTrack="";


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        // Posted on every resume and removed in onPause, so returning from the background restarts
        // the full 5 s wait.
        mHandler.postDelayed(mEnterHome, 5000);
        // 加载广告位 “启动页”
        adMgr.loadAd(2, "YOUR_SPLASH_AD_LOCATION_ID", new AdLilupingMgr.LoadAdCallback() {
            @Override
            public void onSuccess(AdLilupingReponse ad) {
                Log.i(TAG, ad.toString());
                if (ad != null) {
                    // Type 1 (link) and type 2 (download) both reach showAdCommon. Any other type
                    // shows nothing and leaves the fallback to enter the home screen.
                    if (ad.adtype == 1) {
                        showAdHref(ad);
                    } else if (ad.adtype == 2) {
                        showAdDownload(ad);
                    }
                }
            }

            @Override
            public void onFailure() {
                // The own-ad source is asked only when the network ad request fails.
                loadOwnAd();
            }
        });
    }
    private void loadOwnAd(){
        adOwn.loadAd(new OwnAdMgr.LoadAdCallback() {

            @Override
            public void onSuccess(List<OwnAdResponse> respList) {
                if(respList.size()>0) {
                    // Picks uniformly: with 3 entries, nextInt(3) returns 0, 1 or 2. An empty list
                    // shows nothing and the fallback still runs.
                    adOwnResp = respList.get(new Random().nextInt(respList.size()));
                    showOwnAdCommon(adOwnResp);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        mHandler.removeCallbacks(mEnterHome);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * 显示 UrlLink 类型的广告，并记录曝光和导量
     */
    private void showAdHref(AdLilupingReponse ad) {
        showAdCommon(ad);
    }

    /**
     * 显示 DownloadLink 类型的广告，并记录曝光和导量
     */
    private void showAdDownload(AdLilupingReponse ad) {
        showAdCommon(ad);
    }

    private void showAdCommon(final AdLilupingReponse ad) {
        // The ad may arrive after the fallback has already finished the activity; in that case
        // nothing is added or started.
        if (isFinishing()) {
            return;
        }
        // From here on, only cdt's finish or a click leaves the splash.
        mHandler.removeCallbacks(mEnterHome);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(this).inflate(R.layout.frame_splash_ad, null);
        view.setLayoutParams(lp);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A deeplink, when present, is used instead of landingPageUrl. Click URLs are
                // reported only when the array is non-empty.
                if (ad.deeplink != null) {
                    mHandler.removeCallbacks(mEnterHome);
                    finish();
                    toStartAct();
                    adMgr.clickAd(ad.deeplink,"广告");
                    if (ad.clickUrls != null && ad.clickUrls.length > 0)
                        adMgr.exposeAd(ad.clickUrls);
                }else
                {
                    mHandler.removeCallbacks(mEnterHome);
                    finish();
                    toStartAct();
                    adMgr.clickAd(ad.landingPageUrl,"广告");
                    if (ad.clickUrls != null && ad.clickUrls.length > 0)
                        adMgr.exposeAd(ad.clickUrls);
                }
            }
        });
        mSplashAd.removeAllViews();
        mSplashAd.addView(view);
        mAdTimeout.setVisibility(View.VISIBLE);

        ImageView ivPoster = ButterKnife.findById(view, R.id.ad_poster);
        // Only the first image URL is shown, so imgurls must hold at least one entry.
        Glide.with(this)
                .load(ad.imgurls[0])
                .into(ivPoster);
        cdt.start();
        // Reports the impression right after the poster starts loading and the countdown begins.
        adMgr.exposeAd(ad.viewUrls);
    }

    private void toStartAct(){
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }

    /**
     * Reports impressions as soon as it runs, loads the media into ivAd when it is non-empty, and
     * on click hands the ad to MdhtAdMgr.clickAd. That call returns a click id and a target link,
     * which is downloaded to savePath with the MD5 of the link as file name.
     */
    private void showMdAdCommon(final com.evralix.qianghongbao.mdht_ad.MdhtAdResponse ad) {
        if (ad == null) {
            return;
        }
        mdhtAdMgr.exposeAd(ad.getImpressionList());

        if (ad.getmAd().getMedia() != null && !"".equals(ad.getmAd().getMedia())) {
            Glide.with(this)
                    .load(ad.getmAd().getMedia())
                    .into(ivAd).onStart();
        }

        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mEnterHome);
                finish();
                toStartAct();
                mdhtAdMgr.clickAd(ad,new CoordinateTouch(),mContext,new MdhtAdMgr.DownLoadCallback() {
                    @Override
                    public void onSuccess(String clickId,String dstlink) {
                        String urlMd5= StringUtil.getMd5Value(dstlink);
                        downloadFile(dstlink,savePath+urlMd5+".apk",clickId);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });

    }


    /**
     * Shows the own ad's icon in ivAd when the icon is non-empty. A click always enters the home
     * screen; then type 0 downloads an APK and type 1 opens the URL, while other types do nothing
     * more.
     */
    private void showOwnAdCommon(final OwnAdResponse ad) {
        if (ad == null) {
            return;
        }
        if(ad.getmIcon()!=null&&!"".equals(ad.getmIcon())) {
            Glide.with(this)
                    .load(ad.getmIcon())
                    .into(ivAd).onStart();
        }
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mEnterHome);
                finish();
                toStartAct();
                //0:apk下载 1:网页
                if(ad.getmType()==0){
                    // The file name hashes the URL plus the ad id, so two ads sharing one URL get
                    // separate files.
                    String urlMd5=StringUtil.getMd5Value(ad.getmUrl()+ad.getmId());
                    downloadFile(ad.getmUrl(),savePath+urlMd5+".apk");
                }else if(ad.getmType()==1){
                    adOwn.clickAd(ad.getmUrl());
                }
            }
        });
    }

    /**
     * Reads mMdAd's track list: key 1 is start, key 2 is end and key 3 is install. Each uses its
     * first value, with %%CLICKID%% replaced by clickId. It reports start at once and the
     * remaining URLs on completion. Unlike the two-argument version, it always downloads and never
     * reuses an existing file.
     */
    private void downloadFile(String downloadstr, String destinationstr, String clickId) {
        Uri downloadUri = Uri.parse(downloadstr);
        final Uri destinationUri = Uri.parse(destinationstr);
        final Uri installUri = Uri.parse("file://"+destinationstr);
        Log.e("==DownTest==",destinationstr+"DF==");
        File file = new File(destinationstr);
        Log.e("==DownTest==",(file.exists()+"****" + mSharPre.getBoolean(destinationstr, false)));

        List<com.evralix.qianghongbao.mdht_ad.MdhtAdResponse.Track> trackList = mMdAd.getmTrackList();
        // A key that appears more than once keeps its last value. A key that is absent keeps
        // whatever an earlier call stored in the field.
        if (trackList.size() > 0){
            for (com.evralix.qianghongbao.mdht_ad.MdhtAdResponse.Track obj : trackList){
                if (obj.getTrackKey() == 1){
                    startTrack = obj.getTrackingValue().get(0);
                    startTrack = startTrack.replace("%%CLICKID%%",clickId);

                    Log.e("==track==", startTrack + "start");
                }else if (obj.getTrackKey() == 2){
                    endTrack = obj.getTrackingValue().get(0);
                    endTrack = endTrack.replace("%%CLICKID%%",clickId);

                    Log.e("==track==", endTrack + "end");
                } else if (obj.getTrackKey() == 3){
                    installTrack = obj.getTrackingValue().get(0);
                    installTrack = installTrack.replace("%%CLICKID%%",clickId);

                    Log.e("==track==", installTrack + "install");
                }
            }
        }

        if (!"".equals(startTrack)){
            MdhtAdMgr.getInstance().exposeAd(startTrack, "start");
        }
        // The first click URL is reported with a repo_type query value: 5 is sent here with the
        // start label, and 7 and 6 are sent on completion with the end and install labels.
        MdhtAdMgr.getInstance().exposeAd(mMdAd.getClickList().get(0)+"&repo_type=5","start");

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext(this)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        // commit writes synchronously, so the flag exists before the install
                        // starts. The two-argument downloadFile uses this flag to skip the
                        // download.
                        mSharPre.edit().putBoolean(destinationstr, true).commit();
                        DownloadUtil.installApp(installUri,mContext);

                        if (!"".equals(endTrack)){
                            mdhtAdMgr.exposeAd(endTrack, "end");
                        }
                        mdhtAdMgr.exposeAd(mMdAd.getClickList().get(0)+"&repo_type=7","end");
                        if (!"".equals(installTrack)){
                            mdhtAdMgr.exposeAd(installTrack, "intall");
                        }
                        mdhtAdMgr.exposeAd(mMdAd.getClickList().get(0)+"&repo_type=6","intall");

                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {

                    }
                });
        // A new manager is created for each request; nothing keeps a reference to it after add.
        ThinDownloadManager downloadManager = new ThinDownloadManager();
        downloadManager.add(downloadRequest);
    }
    private String savePath;
    /**
     * Installs directly only when the file exists and its completion flag is set. A partial file
     * left by an interrupted download has no flag, so it is downloaded again.
     */
    private void downloadFile(String downloadstr, String destinationstr) {
        Uri downloadUri = Uri.parse(downloadstr);
        final Uri destinationUri = Uri.parse(destinationstr);
        final Uri installUri = Uri.parse("file://"+destinationstr);

        File file = new File(destinationstr);
        if (file.exists() && mSharPre.getBoolean(destinationstr, false)) {
            DownloadUtil.installApp(installUri,mContext);
        } else {
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadContext(this)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int id) {
                            mSharPre.edit().putBoolean(destinationstr, true).commit();
                            DownloadUtil.installApp(installUri,mContext);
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

}
