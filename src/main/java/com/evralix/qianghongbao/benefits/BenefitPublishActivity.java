/*
 * Lets the user publish an entry with a title, a summary and two images, and then pay for it, in
 * two panels of one screen. onActivityResult decodes the gallery images, and publishBenefitNow
 * uploads everything; on success mHandler stores the returned id in sessionPendingPay and switches
 * to the pay panel. payForPublish requests a pay order for that id, and mHandler launches the
 * payment app while the progress dialog stays open. When the screen resumes with that dialog
 * showing and an order bean set, verifyPaymentStatus checks the order. On every outcome mHandler
 * then clears the bean, closes the dialog and finishes.
 */
package com.evralix.qianghongbao.benefits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bfb.Pay;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.YyscPaymentDialog;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.JshyOrderPaymentStatusBean;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MultipartEntity;
import com.evralix.qianghongbao.util.MultipartRequest;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BenefitPublishActivity extends Activity {
    /**
     * Request codes for the gallery picker; onActivityResult uses them to decide whether the
     * picked image fills the head slot or the QR slot.
     */
    private static final int PICK_PHOTO_FROM_GALLERY = 0x111;
    private static final int PICK_QR_FROM_GALLERY = 0x222;
    private static final String TAG = BenefitPublishActivity.class.getSimpleName();
    /**
     * The what-code posted to mHandler after a successful upload; the message carries the server's
     * qr_id in arg1.
     */
    private static final int MSG_POST_SUBMIT_OK = 0x01;

    @Bind(R.id.tv_page_title) TextView pageTitle;
    @Bind(R.id.img_publish_head) ImageView imgPublishHead;
    @Bind(R.id.img_publish_qr) ImageView imgPublishQr;
    @Bind(R.id.et_publish_title) EditText etPublishTitle;
    @Bind(R.id.et_publish_desc) EditText etPublishDesc;
    @Bind(R.id.ll_page_publish) ViewGroup vgPublish;
    @Bind(R.id.ll_page_pay) ViewGroup vgPublishPay;

    /**
     * Order data for the WECHAT_PAY path, set from the pay order response. onResume starts
     * verification only while it is non-null with a non-empty out_trade_no, and every verification
     * outcome sets it back to null.
     */
    OrderPaymentStatusBean paymentBean;
    /**
     * Set only from a successful decode in onActivityResult; publishBenefitNow refuses to upload
     * while either bitmap is null.
     */
    private Bitmap bitmapHead;
    private Bitmap bitmapQr;

    /**
     * Shared by both dialog helpers. Each show replaces this reference, so the hide helpers
     * dismiss whichever dialog was opened last, and onResume treats a showing dialog as a sign
     * that a payment is in progress.
     */
    private AlertDialog progressDialog;
    /**
     * Kept so mHandler can change the text of the payment dialog when the payment app is launched;
     * showProgressing uses its own local view and leaves this field alone.
     */
    private TextView              tvProgressInfo;
    private YyscPaymentDialog     mPaymentDialog;
    /**
     * Order data for the ALI_PAY path; its out_trade_no is an int, so onResume checks it against 0
     * rather than against an empty string.
     */
    private JshyOrderPaymentStatusBean jshyPaymentBean;
    /**
     * Payment type tags. They choose the request parameters and which fields of the order response
     * are read, and they travel in msg.obj so mHandler knows which bean to use or clear.
     */
    private final int WECHAT_PAY = 0x3434;
    private final int ALI_PAY = 0x3535;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_publish);
        // Fills the @Bind fields; every later method relies on them being non-null.
        ButterKnife.bind(this);
        pageTitle.setText("发布我的二维码");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 支付进行中返回页面时校验订单支付状态
        if ((progressDialog != null && progressDialog.isShowing())
                && jshyPaymentBean != null && jshyPaymentBean.getmOutTradeNo() != 0)
            verifyPaymentStatus(ALI_PAY);

        // The WECHAT_PAY bean stores out_trade_no as a string, so an empty string rather than 0
        // means there is no order.
        if ((progressDialog != null && progressDialog.isShowing())
                && paymentBean != null && !"".equals(paymentBean.getmOutTradeNo()))
            verifyPaymentStatus(WECHAT_PAY);
    }

    @OnClick(R.id.btn_page_back)
    public void onPageBack() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled picker, leaves both images and both bitmaps
        // unchanged.
        if (resultCode == RESULT_OK) {

            Uri uri = data.getData();
            // The image is decoded before the request code is checked. A failed decode returns
            // null, and the slot then keeps its old image.
            Bitmap bitmapG = decodeBitmapStream(uri);

            if (requestCode == PICK_PHOTO_FROM_GALLERY) {
                // Pic from gallery
                if (bitmapG != null) {
                    bitmapHead = bitmapG;
                    imgPublishHead.setImageBitmap(bitmapG);
                }
            } else if (requestCode == PICK_QR_FROM_GALLERY) {
                // Pic from gallery
                if (bitmapG != null) {
                    bitmapQr = bitmapG;
                    imgPublishQr.setImageBitmap(bitmapG);
                }
            }
        }
    }

    /**
     * 跳页支付界面
     */
    private void transmitToPay() {
        // Called from mHandler once the upload has succeeded. The pay panel's visibility set here
        // is what onBackPressed later tests.
        MobclickAgent.onEvent(BenefitPublishActivity.this, "d37_41");
        pageTitle.setText("还差一步即可推广");
        vgPublish.setVisibility(View.GONE);
        vgPublishPay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 支付界面返回直接返回到上一个页面
        if (vgPublishPay.getVisibility() == View.VISIBLE) {
            finish();
        }

    }

    @OnClick(R.id.btn_publish_pay)
    public void payForPublish() {
        MobclickAgent.onEvent(this, "d37_42");
        // The dialog opened here stays up until the order fails or verification ends, which is
        // what lets onResume detect a pending payment.
        showProgressBar();
        payPublish(WECHAT_PAY);
    }

    private void payPublish(final int payType) {
        Map<String, String> requestParams;
        // The two paths build different parameter sets, both keyed by sessionPendingPay, which
        // stays 0 until an upload has succeeded.
        if (payType == WECHAT_PAY)
            requestParams = NiuniuRequestUtils.getBenefitPublishPayParams_Normal(sessionPendingPay);
        else
            requestParams = NiuniuRequestUtils.getBenefitPublishPayParams(sessionPendingPay);
        // Volley delivers both callbacks on the main thread, so they can close the dialog and show
        // toasts directly.
        NiuniuJSONObjectRequest request = new NiuniuJSONObjectRequest(Request.Method.POST, "https://pay1.example/pay.jsp", requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(TAG, "onResponse" + jsonObject.toString());
                try {
                    int result = jsonObject.getInt("result");
                    // The server answers 3 when the order was created. Any other value, a parse
                    // error or a network error closes the progress dialog and says so instead.
                    if (result == 3) {
                        if (payType == WECHAT_PAY) {
                            // getString throws if any of these six keys is absent, so a partial
                            // answer ends in the catch below and no bean is stored.
                            String strProductOrderId = jsonObject.getString("product_order_id");
                            String strTradeOrderId = jsonObject.getString("trade_order_id");
                            String strPrepareOrderId = jsonObject.getString("prepare_order_id");
                            String strOutTradeNo = jsonObject.getString("out_trade_no");
                            String strAppId = jsonObject.getString("app_id");
                            String strMchId = jsonObject.getString("mch_id");

                            paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                        } else if (payType == ALI_PAY) {
                            jshyPaymentBean = new JshyOrderPaymentStatusBean();
                            // The ALI_PAY path reads its keys through JSONUtil instead, with
                            // out_trade_no as an int and the other keys spelled with capitals.
                            int strOutTradeNo = JSONUtil.getInt(jsonObject, "out_trade_no");
                            jshyPaymentBean.setmOutTradeNo(strOutTradeNo);
                            String tokenId = JSONUtil.getString(jsonObject, "Token_id");
                            jshyPaymentBean.setmToken(tokenId);
                            String type = JSONUtil.getString(jsonObject, "Type");
                            jshyPaymentBean.setmType(type);
                            String appId = JSONUtil.getString(jsonObject, "Appid");
                            jshyPaymentBean.setmAppId(appId);
                        }
                        // 下单成功, 调起支付
                        Message msg = mHandler.obtainMessage(0x6001);
                        // The pay type goes in obj as a boxed Integer. The progress dialog is left
                        // open for the payment step.
                        msg.obj = payType;
                        msg.sendToTarget();
                    } else {
                        Log.e(TAG, "Get pay order failed." + jsonObject.toString());
                        hideProgressBar();
                        Toast.makeText(BenefitPublishActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    Toast.makeText(BenefitPublishActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w(TAG, "onErrorResponse" + volleyError.toString());
                hideProgressBar();
                Toast.makeText(BenefitPublishActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
            }
        });

        QianghongbaoApp.getInstance().addToRequestQueue(request);
    }

    /**
     * Precondition: the bean for payType must be non-null, because its out_trade_no is read at
     * once; onResume checks this before calling.
     */
    private void verifyPaymentStatus(final int payType) {
        Map<String, String> reqParams;
        if (payType == WECHAT_PAY)
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams_Normal(getPackageName(), String.valueOf(paymentBean.getmOutTradeNo()), Integer.toString(AndroidUtil.getVersion(this)));
        else
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(), String.valueOf(jshyPaymentBean.getmOutTradeNo()), Integer.toString(AndroidUtil.getVersion(this)));
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "https://pay1.example/pay_order_verify.jsp", reqParams, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());

                        // Only result 0 counts as paid, and it also passes the whole response to
                        // NetUtil.parseConfig before posting 0x5001. Any other value posts 0x5002,
                        // and a network error posts 0x5003.
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if (result == 0) {
                            L.i(TAG, "should not come here");
                            NetUtil.parseConfig(jsonObject);
                            Message msg = mHandler.obtainMessage(0x5001);
                            msg.obj = payType;
                            msg.sendToTarget();
                        } else {
                            L.w(TAG, "payment failed.");
                            Message msg = mHandler.obtainMessage(0x5002);
                            msg.obj = payType;
                            msg.sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = mHandler.obtainMessage(0x5003);
                msg.obj = payType;
                msg.sendToTarget();
            }
        });

        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
    }

    private void showProgressBar() {
        // Inflated with no parent, so the layout's root size settings do not apply; the window's
        // width and gravity are set by hand below instead.
        final View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);

        tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.payment_place_order));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        progressDialog = dialogBuilder.create();
        progressDialog.show();
        // The window content is replaced only after show, because the dialog installs its own
        // content when it is first shown.
        progressDialog.getWindow().setContentView(progressView);
        //need set width and gravity right after dialog.show
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // 260dp in pixels: at density 1.5 the width is 390 px, at 2.0 it is 520 px, and at 3.0 it
        // is 780 px.
        lp.width = ((int) (dm.density * 260));
        progressDialog.getWindow().setAttributes(lp);
    }

    private void hideProgressBar() {
        // Does nothing while no dialog has been created yet.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @OnClick(R.id.btn_publish_now)
    public void publishBenefitNow() {
        // All four inputs are required. If any one is missing, the method only shows a toast and
        // sends nothing.
        if (etPublishTitle.getText().length() <= 0
                    || etPublishDesc.getText().length() <= 0
                    || bitmapHead == null
                    || bitmapQr == null) {
            Toast.makeText(this, "信息填写不完整", Toast.LENGTH_SHORT).show();
            return;
        }

        MultipartRequest postRequest = new MultipartRequest("https://share.example/fuli_upload.jsp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        L.i(TAG, "onResponse : " + s);
                        JSONObject jsonObj = JSONUtil.getJSON(s);
                        // The dialog closes on every answer before result is read. Any result
                        // other than 0 leaves the form as it is and shows a toast.
                        hideProgressing();
                        if (JSONUtil.getInt(jsonObj, "result") == 0) {
                            int publishId = JSONUtil.getInt(jsonObj, "qr_id");

                            // Handler view update
                            Message msg = mHandler.obtainMessage(MSG_POST_SUBMIT_OK);
                            // The qr_id travels in arg1 so the handler can store it as the id to
                            // pay for.
                            msg.arg1 = publishId;
                            msg.sendToTarget();
                        } else {
                            Toast.makeText(BenefitPublishActivity.this, "请先到我的帐户绑定微信", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse : " + volleyError.toString());
                        hideProgressing();
                        // Timeouts get their own message; every other Volley error shows the
                        // generic server error text.
                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(BenefitPublishActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BenefitPublishActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );
        MultipartEntity entity = postRequest.getMultiPartEntity();

        SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
        // Both values default to empty strings when nothing is stored, and they are sent as they
        // are.
        String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
        String strToken = lmPref.getString("lm_login_wx_at", "");
        String userId = AndroidUtil.getDeviceTag();
        entity.addStringPart("wx_open_id", strOpenId);
        entity.addStringPart("user_id", userId);
        entity.addStringPart("token", strToken);
        entity.addStringPart("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        // Current time in milliseconds, so each upload carries a different value.
        entity.addStringPart("random", Long.toString(System.currentTimeMillis()));

        entity.addStringPart("title", etPublishTitle.getText().toString());
        entity.addStringPart("summary", etPublishDesc.getText().toString());
        entity.addStringPart("channel", AndroidUtil.getUmengChannel(this));
        entity.addStringPart("app_version", "" + AndroidUtil.getVersion(this));
        // The bytes come from the ImageViews, not from bitmapHead and bitmapQr. The cast holds
        // because onActivityResult fills both views with setImageBitmap, which wraps the bitmap in
        // a BitmapDrawable.
        entity.addBinaryPart("img_head", bitmapToBytes(((BitmapDrawable)imgPublishHead.getDrawable()).getBitmap()));
        entity.addBinaryPart("img_qr", bitmapToBytes(((BitmapDrawable)imgPublishQr.getDrawable()).getBitmap()));

        // 60 s initial timeout with 3 retries. With the default multiplier of 1 each retry doubles
        // the timeout, so the four attempts wait at most 60, 120, 240 and 480 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Opened just before the request is queued, so both listeners can close it.
        showProgressing();
        QianghongbaoApp.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * The qr_id of the last successful upload; payPublish sends it as the entry to pay for.
     */
    private int sessionPendingPay = 0;
    /**
     * Created on the main thread along with the activity, so every branch runs there and may touch
     * views. msg.what chooses the branch, and the payment branches read the pay type from msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_POST_SUBMIT_OK) {

                sessionPendingPay = msg.arg1;
                transmitToPay();
            } else if (msg.what == 0x5001) {
                // 支付校验成功
                if (msg.obj != null){
                    // The same clean-up runs for 0x5001, 0x5002 and 0x5003: clear the bean of the
                    // given type, close the dialog, show a toast and finish. Only the toast text
                    // differs.
                    int type = (Integer) msg.obj;
                    if (type == WECHAT_PAY)
                        paymentBean = null;
                    else if (type == ALI_PAY)
                        jshyPaymentBean = null;
                }
                hideProgressBar();
                Toast.makeText(BenefitPublishActivity.this, "恭喜您推广成功", Toast.LENGTH_SHORT).show();
                BenefitPublishActivity.this.finish();
            } else if (msg.what == 0x5002) {
                // 支付校验失败
                if (msg.obj != null){
                    int type = (Integer) msg.obj;
                    if (type == WECHAT_PAY)
                        paymentBean = null;
                    else if (type == ALI_PAY)
                        jshyPaymentBean = null;
                }
                hideProgressBar();

                Toast.makeText(BenefitPublishActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();

                BenefitPublishActivity.this.finish();
            } else if (msg.what == 0x5003) {
                // 支付校验请求出错
                if (msg.obj != null){
                    int type = (Integer) msg.obj;
                    if (type == WECHAT_PAY)
                        paymentBean = null;
                    else if (type == ALI_PAY)
                        jshyPaymentBean = null;
                }
                hideProgressBar();

                Toast.makeText(BenefitPublishActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();

                BenefitPublishActivity.this.finish();
            } else if (msg.what == 0x6001) {
                // payPublish sets obj to the pay type before sending this message.
                int type = (Integer) msg.obj;
                if (type == ALI_PAY) {
                    tvProgressInfo.setText("调起支付宝支付");
                    // The ALI_PAY path starts payment only when the package is installed.
                    // Otherwise it logs an analytics event and shows a toast, and the progress
                    // dialog stays open.
                    if (AndroidUtil.isAppInstalled("com.eg.android.AlipayGphone")) {
                        Pay.startPay(BenefitPublishActivity.this, jshyPaymentBean.getmToken(), Integer.valueOf(jshyPaymentBean.getmType()), jshyPaymentBean.getmAppId());
                    }
                    else {
                        MobclickAgent.onEvent(BenefitPublishActivity.this,
                                "d432_2");

                        Toast.makeText(BenefitPublishActivity.this, "请先安装支付宝才可购买!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else if (type == WECHAT_PAY) {
                    // The WECHAT_PAY path only records an analytics event when the package is
                    // missing, and it calls WechatPayUtils.pay either way.
                    if (!AndroidUtil
                            .isAppInstalled("com.tencent.mm")) {
                        MobclickAgent.onEvent(BenefitPublishActivity.this,
                                "d432_4");
                    }
                    WechatPayUtils.pay(paymentBean);
                }
            } else if (msg.what == 0x7000) {
                // 0x7000 and 0x7100 open a new progress dialog and place an ALI_PAY or a
                // WECHAT_PAY order, in that order.
                showProgressBar();
                payPublish(ALI_PAY);
            } else if (msg.what == 0x7100) {
                showProgressBar();
                payPublish(WECHAT_PAY);
            }
        }
    };

    @OnClick({R.id.img_publish_qr, R.id.img_publish_head})
    public void pickImageFromGallery(View v) {

        // Defaults to the head slot, so a view with any other id picks a head image.
        int pickCode = PICK_PHOTO_FROM_GALLERY;
        if(v.getId() == R.id.img_publish_qr ) {
            pickCode = PICK_QR_FROM_GALLERY;
        } else if (v.getId() == R.id.img_publish_head) {
            pickCode = PICK_PHOTO_FROM_GALLERY;
        }

        try {
            //启动图片选择,并将返回的图片进行裁切
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
            intent.setType("image/*");
            // These extras ask the picker to crop the image to a 300 by 300 square JPEG.
            // onActivityResult reads only the returned URI, not any inline data.
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, pickCode);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(this, "系统中没有安装有相册应用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes in two passes over the same URI. The first pass reads only the size; the second
     * decodes the pixels, scaled down to about the screen width. Returns null on an IO error or on
     * data that cannot be decoded.
     */
    private Bitmap decodeBitmapStream(Uri uri) {
        Bitmap bitmap=null;
        try
        {
            BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.inJustDecodeBounds=true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null,opts);
            in.close();

            Display display = getWindowManager().getDefaultDisplay();
            int s_width=display.getWidth();
            int multipleW=0;//图片的宽度要截取的倍数
            // Example: a 3000 px wide image on a 1080 px screen gives 3000 / 1080 = 2, so it
            // decodes at half size, and a 1000 px image gives 1. The decoder may round other
            // factors down to a power of two, so a factor of 3 may act as 2.
            if (opts.outWidth>s_width)
                multipleW=opts.outWidth/s_width;
            else
                multipleW=1 ;

            opts.inJustDecodeBounds=false;
            opts.inSampleSize=multipleW;
            in = getContentResolver().openInputStream(uri);
            bitmap=BitmapFactory.decodeStream(in, null,opts);
            in.close();

        }catch (IOException e) {
            L.e(TAG, "IOException :" + e.getMessage());
        }
        return bitmap;
    }

    public byte[] bitmapToBytes( Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG as close to the bitmap as the format allows, which also makes
        // the upload larger.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Same layout and 260 dp width as showProgressBar, but with a publishing message. It stores
     * the dialog in the same progressDialog field that hideProgressing dismisses.
     */
    private void showProgressing() {
        L.i(TAG, "showProgressBar called in onCreate");
        final View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);

        TextView tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText("发布中,请稍候");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        progressDialog = dialogBuilder.create();
        progressDialog.show();
        progressDialog.getWindow().setContentView(progressView);
        //need set width and gravity right after dialog.show
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        lp.width = ((int) (dm.density * 260));
        progressDialog.getWindow().setAttributes(lp);
    }

    /**
     * Same as hideProgressBar; both dismiss whatever progressDialog currently holds.
     */
    private void hideProgressing() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
