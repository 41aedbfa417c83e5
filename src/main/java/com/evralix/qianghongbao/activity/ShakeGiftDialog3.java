/*
 * Shows a cash reward dialog with the merchant logo, name and amount and a single get-reward
 * button. onCreate sets the layout, lets ButterKnife wire the button to clickGet, finds the views,
 * sizes the window to 75% of the screen width and 60% of its height, and calls initView. clickGet
 * opens the merchant link when there is one and then closes the dialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingReponse;

import java.text.DecimalFormat;

/**
 * 描述：摇一摇领取红包 Dialog
 */
public class ShakeGiftDialog3 extends Dialog{

    private static final String TAG = "[LM-ShakeGift]";

    public static final int GIFT_TYPE_VIP = 1;
    public static final int GIFT_TYPE_CASH = 2;


    private Button btnGet;

    private Button btnShakeAgain;

    private Button btnShakeOnemall;

    private ImageView imgShakeGift;

    private TextView tvGiftCash;

    private TextView tvMoney;

    private ImageView ivAd;

    private ViewGroup vgGiftVip;
    private ViewGroup vgGiftCash;

    private Button btnUpgradeVip;

    private TextView tvGiftBrand;

    private TextView tvGotoMch;

    private int mGiftType = GIFT_TYPE_CASH;
    private int mGiftMoney = 0;

    private String mMchName;
    private String mMchLogo;
    private String mMchLink;

    private final int GETADINFO = 0x2356;
    private Handler mHandler = new Handler();

    private Handler parentHandler;

    public ShakeGiftDialog3(Context context, int type) {
        super(context, R.style.style_dialog_general);
        mGiftType = type;
        mContext = context;
    }


    private Context mContext;
    public ShakeGiftDialog3(Context context, int type, int money, Handler handler) {
        super(context, R.style.style_dialog_general);
        mGiftType = type;
        mGiftMoney = money;
        parentHandler = handler;
        mContext = context;
    }


    /**
     * Constructor for cash reward
     *
     * @param context
     * @param money   in RMB cents
     */
    public ShakeGiftDialog3(Context context, int money, String mchName, String mchLogo, String mchLink, Handler handler) {
        // The only constructor that sets merchant fields; the other two leave them null, so
        // initView skips the logo load and the button gets the no-link text.
        super(context, R.style.style_dialog_general);
        mGiftMoney = money;
        mMchName = mchName;
        mMchLogo = mchLogo;
        mMchLink = mchLink;
        parentHandler = handler;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_shake_gift3);
        // Binding must follow setContentView, because the generated binder looks the get-reward
        // button up in the inflated layout.
        ButterKnife.bind(this);

        imgShakeGift = (ImageView) findViewById(R.id.img_dialog_shake_gift);
        tvGiftCash = (TextView) findViewById(R.id.tv_shake_gift_cash);
        tvGiftBrand = (TextView) findViewById(R.id.tv_shake_gift_brand);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        btnGet = (Button) findViewById(R.id.btn_get_reward);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = (int) (metric.widthPixels * 0.75);
        lp.height = (int) (metric.heightPixels * 0.6);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        initView();
    }


    /**
     * With no link the button label is replaced, matching clickGet, which then only dismisses.
     */
    private void initView() {

        if((mMchLink == null) || "".equals(mMchLink)){
            btnGet.setText("确定");
        }

        // Picasso is called only for a non-empty logo URL; otherwise the image view keeps what the
        // layout gives it.
        if((mMchLogo != null) && !"".equals(mMchLogo)){
            Picasso.with(mContext).load(mMchLogo).into(imgShakeGift);
        }

        tvGiftBrand.setText(mMchName);

        // Cents to yuan with two decimals and no currency sign: 1999 becomes 19.99.
        tvMoney.setText(df.format(mGiftMoney/100f));
    }


    private AdLilupingReponse ad;



    /**
     * Initialized during construction, before onCreate reaches initView.
     */
    private DecimalFormat df = new DecimalFormat("##0.00");




    /**
     * Reached through the binder's debouncing listener; the dialog is dismissed in every case,
     * including when no app can open the link.
     */
    @OnClick(R.id.btn_get_reward)
    public void clickGet(){
        if((mMchLink != null) && !"".equals(mMchLink)){
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mMchLink));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app opens the link: the dialog just closes
            }
        }
        dismiss();

    }



}
