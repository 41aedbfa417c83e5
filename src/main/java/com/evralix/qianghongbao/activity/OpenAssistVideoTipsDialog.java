/*
 * Dialog that either forwards a pay request to the parent handler or fetches a plugin app,
 * depending on payStatus. onCreate sizes the window and, for status 4, starts the plugin flow at
 * once. Otherwise onConfirm starts it for status 1 or sends StartActivity.MSG_PAY_ASSIT for status
 * 2. startPlugin reads the plugin URL from the stored ad config and launches the app if it is
 * installed. If not, it starts an ApkDownloadThread that saves the file to external storage, posts
 * progress through mHandler, installs the APK and dismisses the dialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAssistVideoTipsDialog extends Dialog {

    private Handler parentHandler;


    public OpenAssistVideoTipsDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public OpenAssistVideoTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public OpenAssistVideoTipsDialog(Context context, Handler pHandler, int payStatus) {
        super(context, R.style.style_dialog_general);
        parentHandler = pHandler;
        // Only this constructor sets payStatus; the others leave it 0, which gives the centered
        // layout and makes confirm do nothing.
        this.payStatus = payStatus;
    }

    @Bind(R.id.dlg_plugin_progress)
    ContentLoadingProgressBar progress;
    @Bind(R.id.dlg_unlock_title)
    TextView tvTitle;
    @Bind(R.id.tv_content)
    TextView tvContent;
    @Bind(R.id.tv_shipin)
    TextView tvShipin;
    @Bind(R.id.dlg_action_confirm)
    Button btnConfirm;

    private int payStatus;


    /**
     * The current download, kept so that repeated taps do not start a second one while the first
     * is still running.
     */
    private ApkDownloadThread threadPlugin = null;
    /**
     * Bound to the thread that creates the dialog, normally the main thread, so runnables posted
     * from the download thread can touch the progress bar.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_assist_video_tips);
        ButterKnife.bind(this);

        MobclickAgent.onEvent(getContext(), "d37_47");

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Status 4 shows a full-width bottom sheet, hides the title and confirm button, shows
        // tvShipin and starts the plugin without waiting for a tap.
        if(payStatus == 4) {

            tvTitle.setVisibility(View.GONE);
            tvContent.setText("下载成功领取3元");
            btnConfirm.setVisibility(View.GONE);
            tvShipin.setVisibility(View.VISIBLE);

            startPlugin();

            lp.width = dm.widthPixels;
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp.width = (int) (dm.widthPixels * 0.85);
            lp.gravity = Gravity.CENTER;
        }
        getWindow().setAttributes(lp);
    }

    @OnClick(R.id.dlg_action_confirm)
    void onConfirm() {
        if(parentHandler != null) {
            MobclickAgent.onEvent(getContext(), "d37_48");
            if(payStatus == 2) {
                Message msg = parentHandler.obtainMessage(StartActivity.MSG_PAY_ASSIT);
                msg.sendToTarget();
                dismiss();
            } else if(payStatus == 1) {
                startPlugin();
            }
        }
    }

    private void startPlugin() {
        // An empty or malformed config leaves downladLink empty, and the method then does nothing.
        String strConfig = QianghongbaoApp.getInstance().getSharedPreferences().getString("key_config_ads", "");
        String downladLink = "";
        String name = "";
        try {
            if (!strConfig.equals("")) {
                JSONObject json = new JSONObject(strConfig);
                JSONObject[] plugins = JSONUtil.getJSONArray(json, "qhb_plugin");
                if(plugins != null && plugins.length > 0) {
                    // Only the first entry of "qhb_plugin" is used.
                    JSONObject plugin = plugins[0];
                    downladLink = JSONUtil.getString(plugin, "url");
                    name = JSONUtil.getString(plugin, "name");
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        if(!"".equals(downladLink)) {
            // 判断是否已安装
            if(AndroidUtil.isInstalled(getContext(), "com.evralix.fvc")) {
                // An installed package is launched instead of downloaded, and the dialog then
                // closes.
                AndroidUtil.startApp("com.evralix.fvc");
                tvShipin.setText("启动完成");
                dismiss();
            } else {
                progress.setVisibility(View.VISIBLE);
                // A new download starts only if none has run yet or the last one has ended; run
                // sets over at its end even after an IOException.
                if(threadPlugin == null || threadPlugin.isOver()) {
                    // The current millisecond count in the file name gives each download its own
                    // path on external storage.
                    String fileName = name + System.currentTimeMillis() + ".apk";
                    threadPlugin = new ApkDownloadThread(fileName, downladLink);
                    threadPlugin.start();
                }
            }
        }
    }

    class ApkDownloadThread extends Thread {
        String name;
        String url;

        public boolean isOver() {
            return over;
        }

        /**
         * Set to true when run finishes, whether the download succeeded or failed.
         */
        private boolean over = false;

        public ApkDownloadThread(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public void run() {
            super.run();

            String path = url;
            String filePath = Environment.getExternalStorageDirectory() + File.separator + name;

            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(path);
            HttpResponse response;
            try {
                response = client.execute(httpGet);
                int code = response.getStatusLine().getStatusCode();
                // On any status other than 200 nothing is written or installed, and the dialog
                // stays open.
                if(code == HttpStatus.SC_OK) {

                    // Held as a double so that the percentage below divides in floating point
                    // rather than integer arithmetic.
                    double length = response.getEntity().getContentLength();

                    InputStream in = response.getEntity().getContent();
                    OutputStream out = new FileOutputStream(new File(filePath));
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    float counter = 0;
                    int last = 0;
                    while((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        counter += len;
                        // Percentage of bytes received so far, e.g. with a length of 2048, the
                        // first 1024-byte read gives 50 and the second gives 100.
                        final int now = (int) (counter / length * 100);
                        // Posts to the UI only when the whole percentage changes, so there is at
                        // most one update per percent whatever the number of reads.
                        if(now != last) {
                            last = now;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setProgress(now);
                                }
                            });
                        }
                    }
                    in.close();
                    out.close();

                    // Resets and hides the progress bar once the file is fully written, before
                    // installation starts.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(0);
                            progress.setVisibility(View.GONE);
                        }
                    });

                    MobclickAgent.onEvent(getContext(), "d38_03");

                    // Installation is requested with the saved file's path; the dialog is
                    // dismissed right after.
                    AndroidUtil.installApp(getContext(), filePath);

                    dismiss();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            // Reached after both success and IOException, which lets startPlugin begin a new
            // download.
            over = true;
        }
    }
}
