/*
 * Opens the URL from the "url_to_load" extra in a WebView, titled by the "title" string extra.
 * When that title is null or empty, a string resource is used instead. An absent or empty URL
 * finishes the activity at once, before any WebView setup. Pages load inside the WebView through a
 * plain WebViewClient, and downloads are passed to other apps. The back button steps through the
 * WebView history before closing.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.qianghongbao.R;

public class GeneralWebviewActivity2 extends Activity {

    private static final String TAG = "[SE-GeneralWV]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_general_webview);

        final ImageButton btnPageLeft = (ImageButton)findViewById(R.id.btn_page_back);
        btnPageLeft.setVisibility(View.VISIBLE);

        TextView tvPageTitle = (TextView)findViewById(R.id.tv_page_title);
        String title = getIntent().getStringExtra("title");
        if (title != null && !"".equals(title)){
            tvPageTitle.setText(title);
        }else{
            tvPageTitle.setText(R.string.title_page_default);
        }

        final String strUrl = getIntent().getStringExtra("url_to_load");

        // Returning right after finish keeps the rest of the setup from running for an activity
        // that is closing.
        if (strUrl == null || (strUrl != null && strUrl.equals(""))){
            finish();
            return;
        }

        final WebView wvGeneral = (WebView)findViewById(R.id.webview_general);
        WebSettings webSettings = wvGeneral.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows through window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser.
        wvGeneral.setWebViewClient(new WebViewClient());
        wvGeneral.loadUrl(strUrl);

        wvGeneral.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an ACTION_VIEW intent so another app fetches the file; when
                // no app takes the url, a toast says so.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(GeneralWebviewActivity2.this, R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnPageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With history, goBack moves to the previous page; with none, the activity
                // finishes.
                if (!wvGeneral.canGoBack()){
                    finish();
                }
                wvGeneral.goBack();
            }
        });
    }
}
