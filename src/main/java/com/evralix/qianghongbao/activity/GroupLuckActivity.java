package com.evralix.qianghongbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * Everyone's luck in one group round, opened from LMGroupActivity with the extras "LM_ID",
 * "LM_TITLE" and "LMGROUP_TYPE". Plainest form: shows its title and the extras it was given, and
 * goes back.
 */
public class GroupLuckActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cd_simple_page);

        int lmId = getIntent().getIntExtra("LM_ID", 0);
        String lmTitle = getIntent().getStringExtra("LM_TITLE");
        int lmGroupType = getIntent().getIntExtra("LMGROUP_TYPE", 0);

        findViewById(R.id.btn_page_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_page_title)).setText("大家的手气");
        ((TextView) findViewById(R.id.tv_page_content)).setText("红包：" + lmTitle + "\n编号：" + lmId
                + "\n红包群类型：" + lmGroupType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_page_back) {
            finish();
        }
    }
}
