package com.evralix.qianghongbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * Members of a red-packet group, opened from LMGroupActivity with the extra "lmgroup_type".
 * Plainest form: shows its title and the group type it was given, and goes back.
 */
public class LMGroupMemberActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cd_simple_page);

        int lmGroupType = getIntent().getIntExtra("lmgroup_type", 0);

        findViewById(R.id.btn_page_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_page_title)).setText("群成员");
        ((TextView) findViewById(R.id.tv_page_content)).setText("红包群类型：" + lmGroupType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_page_back) {
            finish();
        }
    }
}
