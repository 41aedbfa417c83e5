package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * A plain screen: a title bar with a back button, the screen's title and the extras it was given.
 */
public abstract class PlainPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(getPageTitle());
        TextView tvPageContent = (TextView) findViewById(R.id.tv_page_content);
        tvPageContent.setText(getPageContent());
    }

    protected abstract String getPageTitle();

    /** The extras the screen was given, as text. */
    protected String getPageContent() {
        return "";
    }

    public void goBack(View view) {
        finish();
    }
}
