/*
 * Shows a web page whose URL comes from the launching Intent's "url_to_load" extra, with a title
 * chosen from the int "title" extra. The back button finishes the activity and the options button
 * is hidden. When the title extra is absent, the default TITLE_YYSC_HELP gives the help title.
 * JavaScript is enabled and a default WebChromeClient is attached before the page loads.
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

public class GeneralWebviewActivity extends Activity
{

    /**
     * Codes for the "title" extra. 0, 1 and 2 share the help title, 17 and 18 share the
     * goods-detail title, and 33 gives the news title. TITLE_BRAND_TITLE and any other value match
     * no case, so the layout's title text remains.
     */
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
                // Back closes the activity directly, without stepping through WebView history.
                GeneralWebviewActivity.this.finish();
            }
        });

        TextView tvPageTitle = (TextView)findViewById(R.id.tv_page_title);

        ImageButton btnPageOption = (ImageButton)findViewById(R.id.btn_page_option);
        btnPageOption.setVisibility(View.GONE);

        final String strUrl = getIntent().getStringExtra("url_to_load");
        int titleType = getIntent().getIntExtra("title", TITLE_YYSC_HELP);
        switch (titleType)
        {
            case TITLE_NIUNIU_HELP:
            case TITLE_YYSC_HELP:
            case TITLE_MS_HELP:
            {
                tvPageTitle.setText(R.string.yysc_title_help);
            }
            break;
            case TITLE_YYSC_GOODS_DETAIL:
            case TITLE_MS_GOODS_DETAIL:
            {
                tvPageTitle.setText(R.string.yysc_title_goods_detail);
            }
            break;
            case TITLE_NEWS_DETAIL:
            {
                tvPageTitle.setText("新闻详情");
            }
            break;

        }

        WebView wvGeneral = (WebView)findViewById(R.id.webview_general);
        WebSettings webSettings = wvGeneral.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // An empty WebChromeClient subclass, so every callback keeps its default behaviour.
        wvGeneral.setWebChromeClient(new WebChromeClient(){});
        wvGeneral.loadUrl(strUrl);

    }
}
