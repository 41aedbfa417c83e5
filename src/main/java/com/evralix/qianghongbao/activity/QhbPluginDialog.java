/*
 * Dialog listing plugin apps that are read from a JSON string cached in SharedPreferences under
 * "key_config_ads", array "qhb_plugin". With type 1 it shows only the first entry under one title;
 * with any other type it lists every entry. Tapping a row's start view launches the package if
 * installed. Otherwise it downloads the APK on a DownloadThread to external storage. That thread
 * posts progress to the UI through mHandler and then calls AndroidUtil.installApp. threadPlugin
 * and its isOver flag allow only one download at a time per dialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class QhbPluginDialog extends Dialog implements View.OnClickListener {
    private ListView lvPlugin;
    private ImageButton btnClose;
    private ContentLoadingProgressBar progress;
    /**
     * Holds the latest download; null until the first one starts and replaced only after the
     * previous one reports isOver.
     */
    private DownloadThread threadPlugin = null;

    private TextView tvTitle;

    /**
     * Stays 0 unless the four-argument constructor is used, so the other constructors always get
     * the full list.
     */
    private int type;

    public QhbPluginDialog(Context context, int theme) {
        super(context, theme);
    }

    public QhbPluginDialog(Context context) {
        super(context, R.style.share_to_dialog_new);
    }

    public QhbPluginDialog(Context context, Handler handler) {
        super(context, R.style.share_to_dialog_new);
        parentHandler = handler;
    }

    public QhbPluginDialog(Context context, Handler handler, int type) {
        super(context, R.style.share_to_dialog_new);
        parentHandler = handler;
        this.type = type;
    }

    private Handler parentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_dialog_qhb_plugin);
        lvPlugin = (ListView) findViewById(R.id.dlg_lv_plugin);
        btnClose = (ImageButton) findViewById(R.id.dlg_btn_close);
        progress = (ContentLoadingProgressBar) findViewById(R.id.dlg_plugin_progress);
        btnClose.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        List<PluginBean> pluginData = new ArrayList<>();
        SharedPreferences pref = QianghongbaoApp.getInstance().getSharedPreferences();
        String strAds = pref.getString("key_config_ads", "");
        // An empty cached string leaves pluginData empty and the list shows no rows.
        if (!strAds.equals("")) {
            try {
                JSONObject pluginObj = new JSONObject(strAds);
                JSONObject[] jsonList = JSONUtil.getJSONArray(pluginObj, "qhb_plugin");
                if (type == 1) {
                    tvTitle.setText("看视频抢红包");
                    // The type 1 path reads index 0 directly, so it expects the array to hold at
                    // least one entry.
                    JSONObject jsonObject = jsonList[0];
                    String strPkg = JSONUtil.getString(jsonObject, "pkg");
                    String strName = JSONUtil.getString(jsonObject, "name");
                    String strUrl = JSONUtil.getString(jsonObject, "url");
                    PluginBean bean = new PluginBean(strPkg, strName, strUrl);
                    pluginData.add(bean);
                } else {
                    tvTitle.setText("微信红包助手");
                    for (JSONObject jsonObject : jsonList) {
                        String strPkg = JSONUtil.getString(jsonObject, "pkg");
                        String strName = JSONUtil.getString(jsonObject, "name");
                        String strUrl = JSONUtil.getString(jsonObject, "url");
                        PluginBean bean = new PluginBean(strPkg, strName, strUrl);
                        pluginData.add(bean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        lvPlugin.setAdapter(new QhbPluginAdapter(getContext(), pluginData));

        // Copies the current window attributes first so only width and gravity change. A 1080 px
        // wide screen gives a 918 px dialog.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_btn_close:
                dismiss();
                break;
        }
    }

    private Handler mHandler = new Handler();

    /**
     * Launches the app if installed; otherwise shows the progress bar and starts a download,
     * unless one is still running.
     */
    private void startPlugin(PluginBean plugin) {
        if (AndroidUtil.isInstalled(getContext(), plugin.mPkg)) {
            AndroidUtil.startApp(plugin.mPkg);
        } else {
            progress.setVisibility(View.VISIBLE);
            // A tap during an unfinished download only re-shows the progress bar and starts no
            // second thread.
            if ((threadPlugin == null) || (threadPlugin.isOver())) {
                // Appending the millisecond clock gives each download a new file name instead of
                // overwriting a previous APK.
                String fileName = plugin.mName + System.currentTimeMillis() + ".apk";
                threadPlugin = new DownloadThread(fileName, plugin.mUrl);
                threadPlugin.start();
            }
        }
    }

    /**
     * Caches the row's two child views so recycled rows skip findViewById.
     */
    class PluginItemHolder {
        public TextView mName;
        public TextView mStart;

        PluginItemHolder(View view) {
            mName = (TextView) view.findViewById(R.id.tv_item_plugin_name);
            mStart = (TextView) view.findViewById(R.id.btn_item_plugin_start);
        }
    }

    class QhbPluginAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private List<PluginBean> mData;

        QhbPluginAdapter(Context context, List<PluginBean> data) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mData = data;
        }

        @Override
        public int getCount() {
            return (mData == null) ? 0 : mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PluginItemHolder holder = null;
            // A null view means a new row must be inflated; a recycled row brings its holder back
            // through its tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_item_qhb_plugin, null);
                holder = new PluginItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (PluginItemHolder) view.getTag();
            }
            final PluginBean plugin = mData.get(i);
            if (holder != null) {
                holder.mName.setText(mData.get(i).mName);
            }
            // Set on every getView call because recycled rows must point to the plugin now at
            // position i.
            holder.mStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With type 1 the install check first uses isAppInstalled(pkg). startPlugin
                    // then checks again with isInstalled(context, pkg).
                    if (type == 1) {
                        if (AndroidUtil.isAppInstalled(plugin.mPkg)) {
                            AndroidUtil.startApp(plugin.mPkg);
                        } else {
                            startPlugin(plugin);
                        }
                    } else {
                        startPlugin(plugin);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holds one plugin entry's package, display name and download URL as read from the JSON; the
     * constructor does not set mAct.
     */
    class PluginBean {
        String mPkg;
        String mAct;
        String mName;
        String mUrl;

        PluginBean(String pkg, String name, String url) {
            mPkg = pkg;
            mName = name;
            mUrl = url;
        }
    }

    /**
     * Downloads and installs off the UI thread. over turns true at the end of run whether the
     * download finished, returned a non-200 code or hit an IOException, so startPlugin can begin a
     * new download.
     */
    class DownloadThread extends Thread {
        String name;
        String url;
        private boolean over = false;

        public DownloadThread(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public boolean isOver() {
            return over;
        }

        @Override
        public void run() {
            super.run();

            String path = url;
            // Saves at the root of external storage under the name given by startPlugin.
            String filePath = Environment.getExternalStorageDirectory() + File.separator + name;
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(path);
            HttpResponse ressponse;

            try {
                ressponse = client.execute(httpGet);
                int code = ressponse.getStatusLine().getStatusCode();

                // Only status 200 writes a file and triggers installation; other codes fall
                // through to setting over.
                if (code == 200) {
                    // Stored as double so counter / length yields a fraction instead of integer
                    // division.
                    final double length = ressponse.getEntity().getContentLength();

                    InputStream in = ressponse.getEntity().getContent();
                    OutputStream out = new FileOutputStream(new File(filePath));
                    byte[] b = new byte[1024];
                    int len;
                    float counter = 0;
                    int last = 0;
                    while ((len = in.read(b)) != -1) {
                        out.write(b, 0, len);
                        counter += len;
                        // For example, 51200 bytes read of 102400 gives 50. The bar is posted only
                        // when the integer percent changes, so at most about 100 UI posts happen
                        // however many 1024-byte reads there are.
                        final int now = (int) (counter / length * 100);
                        if (now != last) {
                            last = now;
                            // Views may only be touched on their UI thread, so updates go through
                            // mHandler, created with the dialog on that thread.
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
                    // Resets and hides the bar once both streams are closed, before installation
                    // is requested.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(0);
                            progress.setVisibility(View.GONE);
                        }
                    });

                    // Called from the worker thread after the hide was posted, with the path of
                    // the saved file.
                    AndroidUtil.installApp(getContext(), filePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            over = true;
        }
    }
}
