package com.evralix.qianghongbao.activity;

/**
 * Everyone's luck in one group round, opened from LMGroupActivity with the extras "LM_ID",
 * "LM_TITLE" and "LMGROUP_TYPE".
 */
public class GroupLuckActivity extends PlainPageActivity {

    @Override
    protected String getPageTitle() {
        return "大家的手气";
    }

    @Override
    protected String getPageContent() {
        return "红包：" + getIntent().getStringExtra("LM_TITLE") + "\n编号：" + getIntent().getIntExtra("LM_ID", 0)
                + "\n红包群类型：" + getIntent().getIntExtra("LMGROUP_TYPE", 0);
    }
}
