/*
 * Shows a centered dialog with a task's reward amounts and reports which of three areas the user
 * tapped by sending a message code to the Handler supplied by its creator. The constructors store
 * that handler and two amounts held in hundredths. onCreate sizes the window and binds the views,
 * then initView places and formats the text.
 */
package com.evralix.qianghongbao.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralix.qianghongbao.R;

import java.text.DecimalFormat;

public class TaskDetailShowDialog extends Dialog {

    /**
     * These are the what codes sent to parentHandler; the receiving handler must switch on these
     * same constants.
     */
    public static final int CLICKNORMAL = 19922;
    public static final int CLICKVIP = 18823;
    public static final int CLICKGOLDVIP = 14723;
    private Context mContext;
    private Handler parentHandler;
    @Bind(R.id.tv_reward)
    TextView tvReward;
    @Bind(R.id.btn_normal)
    Button btnNormal;
    @Bind(R.id.btn_vip)
    Button btnVIp;
    /**
     * Both prize amounts are in hundredths and are divided by 100 only when shown.
     */
    private int prizeVip;
    private int prizeNor;
    private int mHeight;

    /**
     * reward is the amount tv_reward and the VIP button show (prizeVip), score the one the upload
     * button shows (prizeNor).
     */
    public TaskDetailShowDialog(Context context, int score, int reward,Handler handler) {
        super(context, R.style.dialog_style_base);
        parentHandler = handler;
        mContext = context;
        this.prizeVip = reward;
        this.prizeNor = score;

    }
    /**
     * Same as the first constructor, but the VIP amount comes before the normal amount here.
     */
    public TaskDetailShowDialog(Context context,Handler handler, int prizeVip, int nor) {
        super(context, R.style.dialog_style_base);
        mContext = context;
        parentHandler = handler;
        this.prizeVip = prizeVip;
        this.prizeNor = nor;
    }

    private DecimalFormat df = new DecimalFormat("##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_task_detail_show);
        // Binding must follow setContentView so the views exist; until then tvReward and the
        // buttons are null.
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // Width is 90% of the screen and height keeps a 598:740 ratio, e.g. a 1080 px screen gives
        // width 972 and height 972*740/598 = 1202 after integer division.
        lp.width = (int) (metric.widthPixels * 0.9);
        lp.height = lp.width*740/598;
        lp.gravity = Gravity.CENTER;
        // Saved so initView can push the reward text a quarter of the window height down, so
        // initView must run after this.
        mHeight = lp.height;
        getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvReward.getLayoutParams();
        params.setMargins(0,mHeight/4,0,0);
        tvReward.setLayoutParams(params);
        // Float division prints without padding, e.g. prizeVip 1250 shows 12.5, not 12.50.
        tvReward.setText("￥"+prizeVip/100.0f+"元");
        btnNormal.setText("上传任务截图 +"+prizeNor/100.0f+"元");
        btnVIp.setText("VIP额外任务奖励+"+prizeVip/100.0f+"元");
    }

    @OnClick(R.id.btn_normal)
    public void clickNormal(){
        parentHandler.sendEmptyMessage(CLICKNORMAL);
    }

    @OnClick(R.id.btn_vip)
    public void clickVip(){
        parentHandler.sendEmptyMessage(CLICKVIP);
    }

    @OnClick(R.id.rl_main)
    public void clickToVip(){
        parentHandler.sendEmptyMessage(CLICKGOLDVIP);
    }


}
