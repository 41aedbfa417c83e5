/*
 * Dialog that fetches a list of items from a server and shows the first item's detail page in a
 * WebView. onCreate sizes the window, wires the close label and starts the request. The response
 * listener parses the data array into JokeBean objects in jokeInfos and, when at least one was
 * parsed, signals mHandler. The handler reads the first bean's url and calls initView to load it.
 * Network errors only show a toast and leave the dialog open with an empty page.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.JokeBean;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JokeDialog extends Dialog {

    private Context mContext;

    private WebView wvJoke;
    private TextView close;

    private int windowWidth;

    private final int CLOSE = 10078;

    /**
     * Filled by the response listener; only the element at index 0 is read.
     */
    private List<JokeBean> jokeInfos;
    private String urlDetail;

    private final int JOKEINFOGET = 10086;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that constructs the dialog, and that thread must have one.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case JOKEINFOGET:
                    // Index 0 is present because this message is sent only after at least one bean
                    // has been added.
                    urlDetail = jokeInfos.get(0).getUrlDetail();
                    initView();
                    break;
            }
        }
    };

    public JokeDialog(Context context) {
        super(context, R.style.style_dialog_general);
        jokeInfos = new ArrayList<JokeBean>();
        mContext = context;
    }
    public JokeDialog(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
        jokeInfos = new ArrayList<JokeBean>();
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_joke);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        //宽为屏幕的9/10,高为屏幕的4/5
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision: a 1080x1920 screen gives a 972x1536
        // window.
        lp.width = metric.widthPixels * 9 / 10;
        lp.height = metric.heightPixels * 4 / 5;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        windowWidth = lp.width;

        wvJoke = (WebView)findViewById(R.id.wv_joke);
        close = (TextView)findViewById(R.id.tv_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The request starts on the first show of each instance, and the WebView stays blank until
        // the handler receives the parsed url.
        getRecommendInfo();

    }

    private void initView(){
        WebSettings wvSetting = wvJoke.getSettings();
        wvSetting.setJavaScriptEnabled(true);
        // JavaScript is enabled and is allowed to open windows by itself before any url loads.
        wvSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        wvJoke.setWebChromeClient(new WebChromeClient());
        // An item with a missing or empty url closes the dialog instead of loading a blank page.
        if(urlDetail == null || "".equals(urlDetail)){
            this.dismiss();
        }else{
            wvJoke.loadUrl(urlDetail);
        }

    }



    private void getRecommendInfo(){
        Map<String,String> reqParams = NiuniuRequestUtils.getHongbaoResultRecommedInfo();

        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(com.android.volley.Request.Method.POST, "http://content.example/cmd.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONUtil.getInt(jsonObject, "result");
                        JSONObject[] datas = JSONUtil.getJSONArray(jsonObject,"data");
                        // A missing or empty data array sends no message, so the dialog stays open
                        // with nothing loaded.
                        if(datas!=null && datas.length>0){
                            for(int i =0; i<datas.length; i++){
                                JokeBean bean = new JokeBean();
                                JSONObject data = datas[i];
                                String title = JSONUtil.getString(data,"title");
                                String picUrl = JSONUtil.getString(data,"url_pic");
                                // This local variable shadows the urlDetail field. The field is
                                // set only later, in mHandler, from the first bean.
                                String urlDetail = JSONUtil.getString(data,"url_detail");
                                bean.setTitle(title);
                                bean.setUrlDetail(urlDetail);
                                bean.setUrlPic(picUrl);
                                jokeInfos.add(bean);
                            }
                            mHandler.sendEmptyMessage(JOKEINFOGET);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Timeouts get their own toast text; every other Volley error shows the
                        // generic server-error text.
                        if(volleyError instanceof TimeoutError){
                            Toast.makeText(mContext, mContext.getString(R.string.error_network_timeout),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext,mContext.getString(R.string.error_network_server_error),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }
}
