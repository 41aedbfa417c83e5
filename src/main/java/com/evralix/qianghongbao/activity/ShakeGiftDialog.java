/*
 * Shows a modal dialog for a shake reward in one of two layouts: a VIP gift pack, or a cash amount
 * with a merchant and an inserted ad. The constructors only store the type, amount, merchant
 * fields and parent Handler. onCreate inflates the layout, wires the clickable views to onClick
 * and calls initializeGift, which picks the layout branch. For cash gifts initializeGift starts an
 * ad request whose callback posts the response to mHandler, which loads the ad image and reports
 * the exposure; the stored response is used again when the ad is clicked. Clicks open the merchant
 * link, start another screen, or message parentHandler and dismiss.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Picasso;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingMgr;
import com.evralix.qianghongbao.ad.AdLilupingReponse;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

public class ShakeGiftDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "[LM-ShakeGift]";

    /**
     * Values accepted for type; initializeGift acts only on these two, so any other value leaves
     * the inflated layout as it is.
     */
    public static final int GIFT_TYPE_VIP = 1;
    public static final int GIFT_TYPE_CASH = 2;

    private ImageButton btnClose;
    private NetworkImageView imgShakeGift;
    private ViewGroup vgGiftVip;
    private ViewGroup vgGiftCash;
    private TextView tvGiftCash;
    private Button btnShakeAgain;
    private Button btnUpgradeVip;
    private Button btnShakeOnemall;
    private TextView tvGiftBrand;
    private TextView tvGotoMch;
    private ImageView ivAd;

    private int mGiftType = GIFT_TYPE_CASH;
    /**
     * Amount in cents, as the cash constructor documents; stays 0 when the two-argument
     * constructor is used.
     */
    private int mGiftMoney = 0;

    private String mMchName;
    private String mMchLogo;
    private String mMchLink;

    /**
     * Tag that marks messages from initAd's callback so mHandler can pick them out.
     */
    private final int GETADINFO = 0x2356;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the dialog; the ad callback posts here so the image load and exposure report
     * happen on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GETADINFO:
                    // The previous response is replaced, so a click on the ad uses the most
                    // recently loaded one.
                    ad = null;
                    ad = (AdLilupingReponse) msg.obj;
                    // Only the first image URL is shown, and only when it is present and
                    // non-empty; otherwise ivAd keeps what the layout gave it.
                    if((ad != null) && (ad.imgurls != null) && (ad.imgurls.length > 0) && !"".equals(ad.imgurls[0])){
                        Picasso.with(mContext).load(ad.imgurls[0]).into(ivAd);
                    }
                    // Exposure is reported once the response arrives, whether or not an image was
                    // loaded above.
                    if((ad.viewUrls != null) && (ad.viewUrls.length > 0)){
                        AdLilupingMgr.getInstance().exposeAd(ad.viewUrls);
                    }
                    break;
            }
        }
    };

    /**
     * Receives MSG_SHAKE_UPGRADE and MSG_SHAKE_EXCHANGE_REQUEST from onClick; onClick checks it
     * for null before sending.
     */
    private Handler parentHandler;

    /**
     * This constructor leaves money at 0, the merchant fields null and parentHandler null. The
     * upgrade and shake-again clicks send through parentHandler; without one they only close.
     */
    public ShakeGiftDialog(Context context, int type) {
        super(context, R.style.style_dialog_general);
        mGiftType = type;
        mContext = context;
    }


    private Context mContext;
    /**
     * Like the type-only constructor but with an amount and a parent handler; the merchant name,
     * logo and link stay null.
     */
    public ShakeGiftDialog(Context context, int type, int money, Handler handler) {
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
     * @param type
     * @param money   in RMB cents
     */
    public ShakeGiftDialog(Context context, int type, int money, String mchName, String mchLogo, String mchLink, Handler handler) {
        super(context, R.style.style_dialog_general);
        mGiftType = type;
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
        // The layout must be set first, because every findViewById below searches it.
        setContentView(R.layout.layout_dialog_shake_gift);

        btnClose = (ImageButton) findViewById(R.id.btn_dialog_shake_close);
        btnClose.setOnClickListener(this);

        imgShakeGift = (NetworkImageView) findViewById(R.id.img_dialog_shake_gift);
        imgShakeGift.setOnClickListener(this);

        vgGiftVip = (ViewGroup) findViewById(R.id.ll_shake_content_vip);
        vgGiftCash = (ViewGroup) findViewById(R.id.ll_shake_content_cash);
        tvGiftCash = (TextView) findViewById(R.id.tv_shake_gift_cash);
        btnShakeOnemall = (Button) findViewById(R.id.btn_dialog_shake_onemall);
        btnShakeAgain = (Button) findViewById(R.id.btn_dialog_shake_again);
        btnUpgradeVip = (Button) findViewById(R.id.btn_dialog_shake_upgrade);
        btnShakeAgain.setOnClickListener(this);
        btnUpgradeVip.setOnClickListener(this);
        btnShakeOnemall.setOnClickListener(this);
        tvGiftBrand = (TextView) findViewById(R.id.tv_shake_gift_brand);
        tvGotoMch = (TextView) findViewById(R.id.label_shake_goto_mch);
        tvGotoMch.setOnClickListener(this);
        ivAd = (ImageView) findViewById(R.id.iv_insert_ad);
        ivAd.setOnClickListener(this);
        initializeGift(mGiftType);

        // The window is sized from the screen, not the layout: 75% of the width and 60% of the
        // height, each truncated to int, so a 1080 by 1920 screen gives 810 by 1152 pixels.
        // Copying the current attributes first keeps the style's other settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = (int) (metric.widthPixels * 0.75);
        lp.height = (int) (metric.heightPixels * 0.6);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    /**
     * Requests an ad from the shared AdLilupingMgr with fixed arguments; a success is handed to
     * mHandler as a GETADINFO message, while a failure is only logged and leaves ad as it was.
     */
    private void initAd() {
        AdLilupingMgr.getInstance().loadAd(2, "149673137620300", new AdLilupingMgr.LoadAdCallback() {

            @Override
            public void onSuccess(AdLilupingReponse ad) {
                Log.e("==adtest==", ad.toString());
                    Message msg = Message.obtain();
                    msg.what = GETADINFO;
                    msg.obj = ad;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
                Log.e("==adtest==", "===errr===");
            }
        });
    }


    private AdLilupingReponse ad;

    /**
     * Needs onCreate to have found the views first. Each branch sets the visibility of both
     * content groups, the ad view, the gift image and the brand text, so calling it again fully
     * replaces the other branch's state.
     */
    public void initializeGift(int giftType) {

        if (giftType == GIFT_TYPE_VIP) {
            imgShakeGift.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            imgShakeGift.setDefaultImageResId(R.drawable.img_gift_shake);
            // The logo URL is null unless the merchant constructor was used; NetworkImageView then
            // shows the default image set on the line above.
            imgShakeGift.setImageUrl(mMchLogo, QianghongbaoApp.getInstance().getVolleyImageLoader());
            tvGiftBrand.setText("摇一摇大礼包");
            vgGiftVip.setVisibility(View.VISIBLE);
            vgGiftCash.setVisibility(View.GONE);
            ivAd.setVisibility(View.GONE);
            imgShakeGift.setVisibility(View.VISIBLE);
            tvGiftBrand.setVisibility(View.VISIBLE);
        } else if (giftType == GIFT_TYPE_CASH) {
            // Cash gifts show the inserted ad in place of the gift image and brand; the image and
            // brand are still filled in below although hidden.
            initAd();
            ivAd.setVisibility(View.VISIBLE);
            imgShakeGift.setVisibility(View.GONE);
            tvGiftBrand.setVisibility(View.GONE);
            imgShakeGift.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            imgShakeGift.setDefaultImageResId(R.drawable.img_gift_shake);
            imgShakeGift.setImageUrl(mMchLogo, QianghongbaoApp.getInstance().getVolleyImageLoader());
            tvGiftBrand.setText(mMchName);
            vgGiftVip.setVisibility(View.GONE);
            vgGiftCash.setVisibility(View.VISIBLE);
            // Converts cents to yuan with at least one integer digit and exactly two decimals:
            // 1234 becomes ¥12.34, 5 becomes ¥0.05 and 0 becomes ¥0.00.
            tvGiftCash.setText("¥" + df.format(mGiftMoney / 100.00f));
        }

    }

    /**
     * Although declared below the constructors, this initializer runs during construction, so df
     * is ready before onCreate calls initializeGift.
     */
    private DecimalFormat df = new DecimalFormat("##0.00");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_insert_ad:
                // The click is forwarded only after an ad response with a non-empty landing page
                // has arrived; before that it does nothing.
                if((ad != null) && (ad.landingPageUrl != null) && !"".equals(ad.landingPageUrl)){
                    AdLilupingMgr.getInstance().clickAd(ad.landingPageUrl);
                }
                break;
            case R.id.btn_dialog_shake_close:
                dismiss();
                break;
            case R.id.img_dialog_shake_gift:
                // The gift image and the merchant label open mMchLink only for cash gifts that have
                // one. For VIP gifts they do nothing.
                if (mGiftType == GIFT_TYPE_CASH && mMchLink != null) {
                    Intent it = new Intent("android.intent.action.VIEW",
                            Uri.parse(mMchLink));
                    try {
                        getContext().startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // no app opens the link
                    }
                }
                break;
            case R.id.btn_dialog_shake_upgrade:
                // The parent is sent MSG_SHAKE_UPGRADE before dismissing; what it means is up to
                // the parent's handler.
                if (parentHandler != null) {
                    Message msg = parentHandler.obtainMessage(ShakeMainActivity.MSG_SHAKE_UPGRADE);
                    msg.sendToTarget();
                }
                dismiss();
                break;
            case R.id.label_shake_goto_mch:
                if (mGiftType == GIFT_TYPE_CASH && mMchLink != null) {
                    Intent it = new Intent("android.intent.action.VIEW",
                            Uri.parse(mMchLink));
                    try {
                        getContext().startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // no app opens the link
                    }
                }
                break;
            case R.id.btn_dialog_shake_onemall:
                // Opens the mall screen without dismissing this dialog.
                Intent intent = new Intent(getContext(), YyscMainActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.btn_dialog_shake_again:
                // With more than one shake left the dialog just closes. At 1 or fewer, the parent
                // (when given one) is sent MSG_SHAKE_EXCHANGE_REQUEST first.
                if (Config.getInstance().user_shake_left > 1 || parentHandler == null) {
                    dismiss();
                } else {
                    Message msg1 = parentHandler.obtainMessage(ShakeMainActivity.MSG_SHAKE_EXCHANGE_REQUEST);
                    msg1.sendToTarget();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

}
