/*
 * A dialog that shows an amount, given in hundredths, as a two-decimal number, and closes when its
 * reward button is tapped. A constructor stores the amount; onCreate inflates the layout, lets
 * ButterKnife fill tvMoney and wire the button through the generated binder, sizes the window and
 * then writes the text. NbBonusWallActivity opens it with today's share bonus.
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

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingReponse;

import java.text.DecimalFormat;

public class NbWallAmountDialog extends Dialog {
    @Bind(R.id.tv_money)
    TextView tvMoney;

    private static final String TAG = "[LM-ShakeGift]";
    public static final int GIFT_TYPE_VIP = 1;
    public static final int GIFT_TYPE_CASH = 2;

    private Handler parentHandler;
    private Context mContext;

    private final int GETADINFO = 9046;
    private int mMoney;
    private Handler mHandler = new Handler();
    private AdLilupingReponse ad;
    private DecimalFormat df = new DecimalFormat("##0.00");

    public NbWallAmountDialog(Context context) {
        super(context, R.style.style_dialog_general);
        mContext = context;
    }
    public NbWallAmountDialog(Context context, int money) {
        super(context, R.style.style_dialog_general);
        mContext = context;
        this.mMoney = money;
    }


    public NbWallAmountDialog(Context context, int money, String name, String iconLink, String clickLink, Handler handler) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
        mContext = context;
        this.mMoney = money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_nb_wall_amount);
        // Must follow setContentView so the views exist, and precede initView, which reads
        // tvMoney.
        ButterKnife.bind(this);

        //设置dialog属性
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so only size and gravity change.
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // The window takes 75% of the screen width and 60% of its height: a 1080×1920 screen gives
        // 810×1152.
        lp.width = (int) (metric.widthPixels * 0.75);
        lp.height = (int) (metric.heightPixels * 0.6);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        initView();
    }

    private void initView() {
        // An amount of 1234 shows as "12.34"; 0 shows as "0.00" because the pattern keeps one
        // integer digit and two decimals.
        tvMoney.setText(df.format(mMoney/100F));
    }

    @OnClick(R.id.btn_get_reward)
    public void clickGet() {
        // The reward button only closes the dialog.
        dismiss();
    }

}
