/*
 * Shows one sponsored task and leads the user to download, install or open the sponsored app, then
 * submits the task for a reward. onCreate reads the task from the intent, fills the views and
 * starts a 24-hour cooldown if a success time is stored. onResume works out getStatus from three
 * checks: whether the app is installed, whether it was installed after this app, and whether it
 * has been installed for at least three minutes. clickGet then acts on getStatus. The countdown
 * runs as mHandler messages that lower timeToElapse each second. SharedPreferences hold both
 * per-task success times and per-file download-complete flags.
 */
package com.evralix.qianghongbao.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.SponsorTaskInfo;
import com.evralix.qianghongbao.task.DownloadDialog;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.DownloadUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class SponsorHongbaoDetatilActivity extends BaseActivity {

    @Bind(R.id.tv_nick) TextView tvNick;
    @Bind(R.id.btn_get_reward) Button btnGet;
    @Bind(R.id.iv_bg) ImageView ivBg;
    @Bind(R.id.ll_chronoscope) LinearLayout llChrono;
    @Bind(R.id.tv_ms_main_hours) TextView tvCountDownHours;
    @Bind(R.id.tv_ms_main_mins) TextView tvCountDownMins;
    @Bind(R.id.tv_ms_main_secs) TextView tvCountDownSecs;

    /**
     * Remaining cooldown in milliseconds. startTiming sets it, the handler lowers it, and onResume
     * reads it to decide whether a retry is open.
     */
    private long timeToElapse = 0L;
    /**
     * In AGAIN_START the first tap sets this and opens the sponsored app; the next tap clears it
     * and submits.
     */
    private boolean canAgainGet = false;

    /**
     * Distinct status codes that onResume stores in getStatus and clickGet branches on; only their
     * identity matters.
     */
    private static final int NEW_INSTAL = 6151;
    private static final int THIR_INSTAL = 6152;
    private static final int AGAIN_START = 6153;
    private static final int INSTALL_BEFORE = 6297;

    /**
     * Holds 0 until onResume sets it, and 0 matches no branch in clickGet.
     */
    private int getStatus;

    private SponsorTaskInfo mInfo;
    private DownloadDialog mDialog;
    private SharedPreferences mSharPre;
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_sponsor_detail);
        ButterKnife.bind(this);

        mInfo = (SponsorTaskInfo) getIntent().getSerializableExtra("info");
        // Ends with a separator so file names can be appended directly.
        savePath = getExternalCacheDir().toString() + File.separator;
        mSharPre = QianghongbaoApp.getInstance().getSharedPreferences();
        mDialog = new DownloadDialog(this);
        initView();
        startTiming();
    }

    private void initView() {

        // Skips loading when the URL is null or empty, leaving ivBg as the layout draws it.
        if (mInfo.getmIconBig() != null && !"".equals(mInfo.getmIconBig()))
            Picasso.with(this).load(mInfo.getmIconBig()).into(ivBg);
        tvNick.setText(mInfo.getmTitle());
    }

    private void startTiming() {
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
        long time = 1000 * 60 * 60 * 24;
        // The -1000 default means no success is recorded; elapsed time then exceeds a day,
        // timeToElapse comes out negative and the button is left alone.
        long timer = mSharPre.getLong("successTime"+mInfo.getmId(), -1000);
        // Example: success saved one hour ago gives 86,400,000 − 3,600,000 = 82,800,000 ms, shown
        // as 23:00:00.
        timeToElapse = time - (System.currentTimeMillis() - timer);
        if (timeToElapse > 0) {
            btnGet.setText("");
            btnGet.setBackgroundColor(getResources().getColor(R.color.gray));
            btnGet.setEnabled(false);
            llChrono.setVisibility(View.VISIBLE);
            // The first tick is sent at once so the countdown shows without a one-second gap.
            Message msg = Message.obtain();
            msg.what = 200;
            mHandler.sendMessage(msg);
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 200 marks countdown ticks; other messages only reach the superclass.
            if (msg.what == 200) {
                if (timeToElapse > 0) {
                    updateChronoscope(timeToElapse, tvCountDownHours, tvCountDownMins, tvCountDownSecs);
                    // Lowered after display, so the first value shown is the full remaining time.
                    timeToElapse -= 1 * MILLS_PER_SEC;
                    Message message = Message.obtain();
                    message.what = 200;
                    mHandler.sendMessageDelayed(message, 1000);
                } else {// 赞助时间结束，再次赞助
                    // Once time runs out, hide the countdown, re-enable the button and switch to
                    // the retry status.
                    llChrono.setVisibility(View.GONE);
                    getStatus = AGAIN_START;
                    btnGet.setEnabled(true);
                    btnGet.setText("再次试用 领取红包");
                    btnGet.setBackground(getResources().getDrawable(R.drawable.btn_selector_bg_yellow_round));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the installer or the sponsored app updates the
        // status.
        if (AndroidUtil.isAppInstalled(mInfo.getmPackageName())) {//检测是否安装而且是后安装如果被安装

            if (contrastInstallTime()) {
                if (checkInstallTime()) {//已安装3分钟
                    // Anything other than the -1000 sentinel means a submission succeeded before.
                    if (mSharPre.getLong("successTime"+mInfo.getmId(), -1000) != -1000) {//曾经提交成功过

                        // While the cooldown still runs, getStatus and the button keep the state
                        // startTiming and the handler gave them.
                        if (timeToElapse <= 0) {//可再次领取
                            btnGet.setText("再次试用 领取红包");
                            getStatus = AGAIN_START;
                        }
                    } else {
                        btnGet.setText("领取红包");
                        getStatus = THIR_INSTAL;
                    }


                } else {
                    btnGet.setText("注册试用3分钟");
                    getStatus = NEW_INSTAL;
                }
            } else {//已安装,请先卸载后再来
                // Only the status changes here; the button keeps its current label.
                getStatus = INSTALL_BEFORE;
            }


        } else {//未安装
            btnGet.setText("注册试用3分钟");
            getStatus = NEW_INSTAL;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the countdown loop ends with the activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.btn_get_reward)
    public void clickGet() {

        if (getStatus == NEW_INSTAL) {
            if (AndroidUtil.isAppInstalled(mInfo.getmPackageName())) {
                AndroidUtil.startApp(mInfo.getmPackageName());
            } else {
                // The file name is the MD5 of the link plus the task id, so the same task always
                // maps to the same path and the same download flag.
                String urlMd5 = StringUtil.getMd5Value(mInfo.getmApkLink() + mInfo.getmId());
                downloadFile(
                        mInfo.getmApkLink(), savePath + urlMd5 + ".apk"
                );
                // The progress dialog is shown only when no completed download is recorded for
                // this path.
                if (!mSharPre.getBoolean(savePath + urlMd5 + ".apk", false))
                    mDialog.show();

            }
        } else if (getStatus == THIR_INSTAL) {
            //开始提交
            submitTask();
        } else if (getStatus == AGAIN_START) {
            if (canAgainGet) {
                canAgainGet = false;
                submitTask();
            } else {
                canAgainGet =true;
                AndroidUtil.startApp(mInfo.getmPackageName());
            }
        } else if (getStatus == INSTALL_BEFORE) {
            Toast.makeText(this, "您已安装,请先卸载后再来", Toast.LENGTH_SHORT).show();
        }
    }

    private void submitTask() {
        // Parameters are built from the task id as a string.
        Map<String, String> reqParams = NiuniuRequestUtils.getSubmitTaskParams(String.valueOf(mInfo.getmId()));
        final NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://api.example/cmd.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {

                int result = JSONUtil.getInt(jsonObj, "result");

                // Only result 0 is handled; any other result is ignored.
                if (result == 0) {

                    // The config block is optional and parsed only when present.
                    if (jsonObj.has("config")) {
                        NetUtil.parseConfig(jsonObj);
                    }

                    int prize = JSONUtil.getInt(jsonObj, "prize");

                    ShakeGiftDialog3 dialog = new ShakeGiftDialog3(SponsorHongbaoDetatilActivity.this, prize, mInfo.getmTitle(), mInfo.getmIcon(), "", mHandler);
                    dialog.show();
                    // The time is stored before startTiming so that startTiming reads it and
                    // starts a full 24-hour cooldown; commit writes it synchronously.
                    mSharPre.edit().putLong("successTime"+mInfo.getmId(), System.currentTimeMillis()).commit();
                    startTiming();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("==volleyError==", String.valueOf(volleyError.getMessage()));
                // Timeouts get their own message; every other error shows the server-error
                // message.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            getString(R.string.error_network_timeout),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The tag string groups this request in the app's request queue.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "SponsorDetSub");
    }

    /**
     * True only when the sponsored app's install time is strictly later than this app's; equal
     * times count as installed before.
     */
    private boolean contrastInstallTime() {
        long installTime = AndroidUtil.getAppInstallTime(mInfo.getmPackageName());
        long lmsqInstallTime = AndroidUtil.getAppInstallTime(AndroidUtil.getPackageName());

        return installTime > lmsqInstallTime;
    }

    //检测安装时间是否大于3分钟
    private boolean checkInstallTime() {
        boolean result = false;
        if (mInfo != null && AndroidUtil.isAppInstalled(mInfo.getmPackageName())) {
            long installTime = AndroidUtil.getAppInstallTime(mInfo.getmPackageName());
            long currentTime = System.currentTimeMillis();

            // Holds whole minutes because of integer division: 179,999 ms gives 2 (false) and
            // 180,000 ms gives 3 (true).
            long milliseconds = (currentTime - installTime) / 1000 / 60; // 转换分钟数
            result = milliseconds >= 3;
        }

        return result;
    }

    /**
     * The destination path doubles as the SharedPreferences key for the download-complete flag.
     */
    private void downloadFile(String downloadstr, String destinationstr) {
        final Uri downloadUri = Uri.parse(downloadstr);
        final Uri destinationUri = Uri.parse(destinationstr);
        // The installer is given a file-scheme URI for the same path.
        final Uri installUri = Uri.parse("file://"+destinationstr);
        Log.e("==DownTest==", destinationstr+"DF==");
        File file = new File(destinationstr);
        Log.e("==DownTest==", file.exists()+"****"+mSharPre.getBoolean(destinationstr, false));
        // Both the file and the flag are required, so a file without the flag is downloaded again.
        if (file.exists() && mSharPre.getBoolean(destinationstr, false)) {
            DownloadUtil.installApp(installUri, this);
        } else {
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadContext(this)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int id) {
                            Log.e("==downLoad==", "complete");
                            Log.e("==DownTest==", destinationstr+"DF==22");
                            // The flag is set only on completion, marking the file as whole for
                            // later installs.
                            mSharPre.edit().putBoolean(destinationstr, true).commit();
                            mDialog.dismiss();

                            DownloadUtil.installApp(installUri, SponsorHongbaoDetatilActivity.this);
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                            Log.e("==downLoad==", "Failed" + errorMessage);
                            // The dialog is dismissed on failure as well as on completion.
                            mDialog.dismiss();
                            Toast.makeText(QianghongbaoApp.getInstance(),
                                    getString(R.string.error_network_server_error),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                            Log.e("==downLoad==", "Progress" + progress);
                            mDialog.updataPro(progress);
                        }
                    });

            // A new manager is created for each download.
            ThinDownloadManager downloadManager = new ThinDownloadManager();
            downloadManager.add(downloadRequest);
        }

    }

    /**
     * Unit sizes used by updateChronoscope and by the per-tick decrement.
     */
    public static final int MILLS_PER_SEC = 1000;//每秒钟毫秒数
    public static final int MILLS_PER_MIN = 60 * 1000;
    public static final int MILLS_PER_HOUR = 60 * 60 * 1000;

    /**
     * Pads to at least two digits: 5 becomes "05", 23 stays "23", 123 stays "123".
     */
    private DecimalFormat df = new DecimalFormat("#00");//倒计时时间的显示格式

    /**
     * Example: 3,725,000 ms gives 1 hour, 125,000 / 60,000 = 2 minutes and 5,000 / 1,000 = 5
     * seconds, shown as 01, 02, 05.
     */
    public void updateChronoscope(long timeToElapse, TextView tvH, TextView tvM, TextView tvS) {
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        // Zero or negative input leaves all three values at 0, so the display reads 00, 00, 00.
        if (timeToElapse > 0) {

            hours = timeToElapse / MILLS_PER_HOUR;

            minutes = timeToElapse % MILLS_PER_HOUR / MILLS_PER_MIN;

            seconds = timeToElapse % MILLS_PER_MIN / MILLS_PER_SEC;
        }

        tvH.setText(df.format(hours));
        tvM.setText(df.format(minutes));
        tvS.setText(df.format(seconds));
    }
}
