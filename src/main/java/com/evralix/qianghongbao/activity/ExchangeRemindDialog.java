/*
 * Shows a reminder dialog whose title, message and two button labels are picked by the type code
 * given to the three-argument constructor. Button presses go back to the caller's Handler as empty
 * messages. onCreate stretches the window to the full display width and stores that width, then
 * calls initView, which sizes the inner panel from it and fills in the texts. onClick reads the
 * same type code to choose which message code to send and whether to dismiss. The other two
 * constructors leave the Handler unset and the type at 0, which matches no case in initView.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.DensityUtil;

public class ExchangeRemindDialog extends Dialog implements View.OnClickListener {

    private LinearLayout llRemind;
    private TextView title;
    private TextView content;
    private TextView btn1;
    private TextView btn2;

    /**
     * Display width in pixels; it is set in onCreate before initView reads it to size the panel.
     */
    private int windowWidth;
    /**
     * Type code chosen by the caller. The default 0 matches none of the cases below, so the
     * layout's own texts remain.
     */
    private int mType = 0;
    /**
     * Dialog types and Handler message codes share one set of values. CONTINUE, CLOSE, EXIT and
     * TOTASK are the values onClick sends as Message.what.
     */
    private final int SUBMITSUCESS = 17894;
    private final int SUBMITFAILD = 17124;
    private final int NOBALANCE = 17324;
    private final int CONTINUE = 16124;
    private final int CLOSE = 14344;
    private final int NOEXCHANGERECORDER = 17224;
    private final int NOTASKRECORDER = 17233;
    private final int EXIT = 16624;
    private final int SYSTEMBUSY = 154677;
    private final int PRAISE = 177890;
    private final int TOTASK = 16632;

    private Handler mHandler;

    public ExchangeRemindDialog(Context context, int theme) {
        super(context, theme);
    }

    public ExchangeRemindDialog(Context context){
        super(context,R.style.style_dialog_general);
    }
    /**
     * Use this constructor when the buttons must report back: type picks the texts and the onClick
     * branch, and mHandler receives the codes.
     */
    public ExchangeRemindDialog(Context context,Handler mHandler, int type){
        super(context,R.style.style_dialog_general);
        mType = type;
        this.mHandler = mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_exchange_remind);

        llRemind = (LinearLayout) findViewById(R.id.ll_exchange_remind);
        title = (TextView)findViewById(R.id.tv_title);
        content = (TextView)findViewById(R.id.tv_content);
        btn1 = (TextView)findViewById(R.id.tv_btn1);
        btn2 = (TextView)findViewById(R.id.tv_btn2);

        // Copies the current window attributes so only width and gravity change. Width becomes the
        // full display width, e.g. 1080 px on a 1080-wide screen.
        WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = metric.widthPixels;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        // Must be stored before initView runs, because initView scales the panel from this value.
        windowWidth = lp.width;

        initView();
    }

    private void initView(){
        // Panel width is 540/644 of the window and height is 5/9 of that width. On a 1080 px
        // window, 1080*540/644 = 905 in integer division, and 905*5/9 = 502. Multiplying before
        // dividing keeps the integer result from truncating early.
        ViewGroup.LayoutParams params = llRemind.getLayoutParams();
        params.width = windowWidth * 540 / 644;
        params.height = params.width * 5 / 9;
        // Each handled case sets the title, message and button labels. CONTINUE, CLOSE and any
        // unlisted code leave the texts untouched.
        switch(mType){
            case SUBMITSUCESS:
                title.setText("恭喜您！提现成功！");
                content.setText("提现金额会在3个工作日内转账到您已绑\n定的微信号上，请耐心等待。");
                btn1.setText("继续赚钱");
                btn2.setText("关闭");
                break;
            case NOBALANCE:
                title.setText("提现失败！");
                content.setText("您的不足！");
                btn1.setText("继续赚钱");
                btn2.setText("关闭");
                break;
            case SUBMITFAILD:
                title.setText("提现失败！");
                content.setText("您的本月机会已用完，请下个月再来体现吧！");
                btn1.setText("继续赚钱");
                btn2.setText("关闭");
                break;
            case CONTINUE:
                break;
            case CLOSE:
                break;
            // Single-button variant: btn1 gets equal 10 dp side margins, converted to pixels by
            // DensityUtil, and btn2 is set to GONE, so only btn1 stays visible.
            case NOEXCHANGERECORDER:
                title.setText("提现记录");
                content.setText("您暂时没有提现纪录！");
                btn1.setText("关闭");
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)btn1.getLayoutParams();
                params1.setMargins(DensityUtil.dip2px(QianghongbaoApp.getInstance(), 10),0,DensityUtil.dip2px(QianghongbaoApp.getInstance(),10),0);
                btn1.setLayoutParams(params1);
                btn2.setVisibility(View.GONE);
                break;
            case NOTASKRECORDER:
                title.setText("任务记录");
                content.setText("您还没有领取任务,现在就去做任务赚钱！");
                btn1.setText("做任务");
                btn2.setText("关闭");
                break;
            case EXIT:
                title.setText("退出登录");
                content.setText("您确定要退出吗？");
                btn1.setText("继续赚钱");
                btn2.setText("退出登录");
                break;
            case SYSTEMBUSY:
                title.setText("提现失败");
                content.setText("兑换的人太多啦，客官明天再来试试吧！");
                btn1.setText("继续赚钱");
                btn2.setText("关闭");
                break;
            case PRAISE:
                title.setText("提示");
                content.setText("请去应用市场留下五星好评可开启此功能");
                btn1.setText("继续赚钱");
                btn2.setText("关闭");
                break;
        }
        // Listeners are attached for every type, including when btn2 is hidden.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by view id.
        switch (v.getId()){
            case R.id.tv_btn1:
                // For btn1, the exchange-record type sends CLOSE and dismisses. The task-record
                // type sends TOTASK and leaves the dialog open. Every other type sends CONTINUE
                // and dismisses.
                if(mType == NOEXCHANGERECORDER){
                    mHandler.sendEmptyMessage(CLOSE);
                    dismiss();
                }else if(mType == NOTASKRECORDER){
                    mHandler.sendEmptyMessage(TOTASK);
                }else{
                    mHandler.sendEmptyMessage(CONTINUE);
                    dismiss();
                }
                break;
            case R.id.tv_btn2:
                // For btn2, the exit type sends EXIT and the task-record type sends CLOSE; other
                // types send nothing. In every case the dialog is dismissed afterwards.
                if(mType == EXIT){
                    mHandler.sendEmptyMessage(EXIT);
                }else if(mType == NOTASKRECORDER){
                    mHandler.sendEmptyMessage(CLOSE);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
