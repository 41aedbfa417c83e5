package com.evralix.qianghongbao.activity;

/**
 * Members of a red-packet group, opened from LMGroupActivity with the extra "lmgroup_type".
 */
public class LMGroupMemberActivity extends PlainPageActivity {

    @Override
    protected String getPageTitle() {
        return "群成员";
    }

    @Override
    protected String getPageContent() {
        return "红包群类型：" + getIntent().getIntExtra("lmgroup_type", 0);
    }
}
