/*
 * Shows a cash reward dialog with the merchant logo, name and amount, and one button that first
 * shares the merchant link through WeiXinUtils and, after upDataStauts, acts as a shake-again
 * button. onCreate finds the views, sizes the window and calls initializeGift, which fills the
 * views and registers the click listeners. The logo is loaded through a Volley ImageLoader backed
 * by the inner VollyBitmapCache, whose size hook records the last measured bitmap in tepBitmap;
 * the share action passes that bitmap as the thumbnail. On shake-again the parent Handler may
 * receive an exchange request.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.wxapi.WeiXinUtils;

import java.text.DecimalFormat;

public class ShakeGiftDialog2 extends Dialog implements View.OnClickListener {

    private static final String TAG = "[LM-ShakeGift]";

    public static final int GIFT_TYPE_VIP = 1;
    public static final int GIFT_TYPE_CASH = 2;

    private ImageButton btnClose;
    private NetworkImageView imgShakeGift;
    private Button btnShare;
    private TextView tvExplain;
    private TextView tvCash;
    private TextView tvGiftBrand;

    /**
     * Two modes for btnShare: it starts as a share button and upDataStauts switches it to
     * shake-again; nothing switches it back.
     */
    private final int SHARETOTIMELINE = 0x3894;
    private final int SHAKEAGAIN = 0x4355;
    private int clickType = SHARETOTIMELINE;

    private int mGiftMoney = 0;

    private String mMchName;
    private String mMchLogo;
    private String mMchLink;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private Handler parentHandler;

    public ShakeGiftDialog2(Context context, int type) {
        super(context, R.style.style_dialog_general);
        mContext = context;
    }


    private Context mContext;
    /**
     * Merchant name, logo and link stay null here, so the brand text is empty and the default gift
     * image shows.
     */
    public ShakeGiftDialog2(Context context, int type, int money, Handler handler) {
        super(context, R.style.style_dialog_general);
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
    public ShakeGiftDialog2(Context context, int type, int money, String mchName, String mchLogo, String mchLink, Handler handler) {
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
        setContentView(R.layout.layout_dialog_shake_gift2);

        imgShakeGift = (NetworkImageView) findViewById(R.id.img_dialog_shake_gift);
        tvGiftBrand = (TextView) findViewById(R.id.tv_shake_gift_brand);
        tvCash = (TextView) findViewById(R.id.tv_cash);
        btnShare = (Button) findViewById(R.id.btn_share);
        btnClose = (ImageButton) findViewById(R.id.btn_dialog_shake_close);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = (int) (metric.widthPixels * 0.75);
        // Height follows the width rather than the screen height, keeping a 1.15 ratio: 810 pixels
        // wide on a 1080-wide screen gives 931 pixels high after truncation.
        lp.height = (int) (lp.width * 1.15);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        // Runs last, after every view it uses has been found.
        initializeGift();
    }

    /**
     * Registers onClick for the gift image, the share button and the close button.
     */
    public void initializeGift() {
        imgShakeGift.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        imgShakeGift.setDefaultImageResId(R.drawable.img_gift_shake);
        // Each call builds a new ImageLoader with its own cache, so no bitmap is shared across
        // calls or dialogs; the bitmap loaded here also becomes tepBitmap through the cache's
        // sizeOf.
        imgShakeGift.setImageUrl(mMchLogo, new ImageLoader(QianghongbaoApp.getInstance().getRequestQueue(), new VollyBitmapCache()));
        tvGiftBrand.setText(mMchName);
        // Amount in yuan without a currency sign: 250 cents gives 2.50.
        tvCash.setText(df.format(mGiftMoney / 100f));
        imgShakeGift.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    /**
     * Switches the dialog to its post-credit state: it changes the explanation and button texts
     * and makes later share-button clicks take the shake-again path.
     */
    public void upDataStauts(){
        tvExplain.setText("已存入余额");
        btnShare.setText("再摇一次");
        clickType = SHAKEAGAIN;
    }

    private DecimalFormat df = new DecimalFormat("##0.00");

    /**
     * Last bitmap measured by VollyBitmapCache; null until the logo has been put into that cache,
     * and passed to the share call as it is.
     */
    private Bitmap tepBitmap;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_shake_close:
                dismiss();
                break;
            case R.id.img_dialog_shake_gift:
                // The shorter constructors leave the link unset; the image opens nothing then.
                if (mMchLink != null) {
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
                Message msg = parentHandler.obtainMessage(ShakeMainActivity.MSG_SHAKE_UPGRADE);
                msg.sendToTarget();
                dismiss();
                break;
                // 分享
            case R.id.btn_share:
                if(clickType == SHARETOTIMELINE){
                    // Title and description are the same text built from the merchant name;
                    // tepBitmap and mMchLink are passed as they are.
                    WeiXinUtils.getInstence(mContext).shareWebToTimeline(mMchName + "正在派发现金红包", mMchName + "正在派发现金红包", tepBitmap, mMchLink);
                }else if(clickType == SHAKEAGAIN){
                    // Same rule as the first dialog: close if more than one shake is left,
                    // otherwise notify the parent (when given one) with MSG_SHAKE_EXCHANGE_REQUEST
                    // first.
                    if (Config.getInstance().user_shake_left > 1 || parentHandler == null) {
                        dismiss();
                    } else {
                        Message msg1 = parentHandler.obtainMessage(ShakeMainActivity.MSG_SHAKE_EXCHANGE_REQUEST);
                        msg1.sendToTarget();
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    //缓存图片
    private class VollyBitmapCache implements ImageLoader.ImageCache{
        private LruCache<String, Bitmap> mCache;
        public VollyBitmapCache(){
            // The limit is in bytes because sizeOf returns byte counts: 20 * 1024 * 1024 =
            // 20971520 bytes.
            int maxSize = 20 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Side effect: each bitmap LruCache measures, which it does on put and on
                    // removal, is kept in tepBitmap for the share thumbnail.
                    tepBitmap = bitmap;
                    // For example a 200 by 200 bitmap at 4 bytes per pixel has 800 row bytes,
                    // giving 800 * 200 = 160000 bytes.
                    return bitmap.getRowBytes() * bitmap.getHeight(); // 每行的字节数乘高为每张图片的大小 getByteCount()
                }
            };
        }
        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }
}
