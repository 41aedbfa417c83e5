/*
 * Dialog that reports progress toward two goals using two counters in the Config singleton,
 * taskHongBaoCount and merHongBaoCount, and closes when its button is tapped. onCreate inflates
 * the layout, binds the views, logs an analytics event, sizes the window and then fills the two
 * labels.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

/**
 * 红包数量提醒对话框
 */
public class HongBaoCountRemindDialog extends Dialog{

    private Context mContext;
    private Handler parentHandler;

    @Bind(R.id.tv_task_count)
    TextView tvTaskCount;
    @Bind(R.id.tv_mer_count)
    TextView tvMerCount;

    public HongBaoCountRemindDialog(Context context) {
        super(context, R.style.style_dialog_general);
        mContext = context;
    }


    public HongBaoCountRemindDialog(Context context, int theme) {
        super(context, theme);
    }


    public HongBaoCountRemindDialog(Context context, Handler _parentHandler) {
        super(context, R.style.style_dialog_general);
        parentHandler = _parentHandler;
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hongbao_count_remind);
        // Binding must come before init, because tvTaskCount and tvMerCount stay null until the
        // generated binder fills them.
        ButterKnife.bind(this);

        MobclickAgent.onEvent(getContext(),"d37_47");

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        //宽度为屏幕的85%
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The cast truncates, so on a screen 1080 pixels wide the dialog is 918 pixels wide.
        lp.width = (int) (dm.widthPixels * 0.85);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The counts are read only once, here. Dialog.onCreate runs only on the first show of an
        // instance, so showing the same dialog again keeps the old numbers.
        tvTaskCount.setText("1.通过8个任务红包(已通过"+Config.getInstance().taskHongBaoCount+"个)");
        tvMerCount.setText("2.领取8个试玩红包(已领取"+Config.getInstance().merHongBaoCount+"个)");
    }

    @OnClick(R.id.btn_get)
    void get(){
        this.dismiss();
    }

}
