/*
 * Loads the URL from the "url_to_load" extra in a WebView under a fixed payment title, with
 * JavaScript enabled and a default WebChromeClient attached. The back button finishes the activity
 * and the options button is hidden. The title codes match those of GeneralWebviewActivity.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * 说明:微信支付页面
 */
public class GeneralWebviewPayActivity extends Activity
{

    public static final int TITLE_NIUNIU_HELP = 0;
    public static final int TITLE_YYSC_HELP = 1;
    public static final int TITLE_MS_HELP = 2;
    public static final int TITLE_BRAND_TITLE = 3;
    public static final int TITLE_YYSC_GOODS_DETAIL = 17;
    public static final int TITLE_MS_GOODS_DETAIL = 18;
    public static final int TITLE_NEWS_DETAIL = 33;

    private RelativeLayout rlMain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_general_webview);

        ImageButton btnPageBack = (ImageButton)findViewById(R.id.btn_page_back);
        btnPageBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Back finishes directly, without stepping through WebView history.
                GeneralWebviewPayActivity.this.finish();
            }
        });

        TextView tvPageTitle = (TextView)findViewById(R.id.tv_page_title);

        ImageButton btnPageOption = (ImageButton)findViewById(R.id.btn_page_option);
        btnPageOption.setVisibility(View.GONE);

        final String strUrl = getIntent().getStringExtra("url_to_load");
        getIntent().getIntExtra("title", TITLE_YYSC_HELP);
        // The title is fixed whatever the "title" extra holds.
        tvPageTitle.setText("微信支付");

        WebView wvGeneral = (WebView)findViewById(R.id.webview_general);
        WebSettings webSettings = wvGeneral.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvGeneral.setWebChromeClient(new WebChromeClient(){});
        wvGeneral.loadUrl(strUrl);

    }
}
