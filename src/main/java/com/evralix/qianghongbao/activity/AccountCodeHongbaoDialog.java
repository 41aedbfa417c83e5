/*
 * Dialog that shows how many invite red packets the user can open and lets them open one. onCreate
 * binds the views, sizes the window, asks the server for the count and shows the invite code from
 * Config. Network callbacks store the count in mCount and post to mHandler, which updates the two
 * count views. After a successful open, a result dialog appears and message 3000 makes the handler
 * fetch the count again. clickOpen uses mCount locally to decide whether to send the open request.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class AccountCodeHongbaoDialog extends Dialog {
    private static final String TAG = "[LM-ShakeGift]";
    /**
     * Holds the count the server last reported. It starts at 0, so taps before the first response
     * are refused.
     */
    private int mCount;
    private Context mContext;
    private Handler parentHandler;
    /**
     * Message 3000 starts a new count request. Every other code, including the 200 sent after a
     * count arrives, repaints the count views from mCount.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3000) {
                getInviteCodeNumb();
            } else {
                // For example, an mCount of 2 shows "您有2个邀请红包未领取" in the text line and "2" on the
                // image badge.
                tvNum.setText("您有"+mCount+"个邀请红包未领取");
                tvImgNum.setText(String.valueOf(mCount));
            }
        }
    };
    @Bind(R.id.tv_num)
    TextView tvNum;
    @Bind(R.id.tv_img_num)
    TextView tvImgNum;
    @Bind(R.id.tv_invite_code)
    TextView tvInviteCode;

    private DecimalFormat df = new DecimalFormat("##0.00");

    public AccountCodeHongbaoDialog(Context context) {
        super(context, R.style.style_dialog_general);
        mContext = context;
    }

    public AccountCodeHongbaoDialog(Context context, Handler handler) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_account_code_hongbao);
        ButterKnife.bind(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = (int) (metric.widthPixels * 0.75);
        lp.height = (int) (metric.heightPixels * 0.60);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // The count request starts after ButterKnife.bind, so the views exist when a later
        // response repaints them.
        getInviteCodeNumb();
        initView();
    }

    private void initView() {
        // Shows "邀请码 " followed by the code held in Config.
        tvInviteCode.setText("邀请码 "+Config.getInstance().user_invite_code);
    }

    @OnClick(R.id.rl_hongbao)
    public void clickOpen(){
        // The check uses the cached count, not a fresh one; the server's reply still decides
        // whether the open succeeds.
        if (mCount > 0) {
            openHongbao();
        } else {
            Toast.makeText(mContext, "红包次数不够", Toast.LENGTH_SHORT).show();
        }
    }

    private void getInviteCodeNumb() {
        Map<String, String> reqParams = NiuniuRequestUtils.getCodeNumParams();
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://api.example/cmd.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        int result = JSONUtil.getInt(jsonObj, "result");
                        // A non-zero result or a missing count leaves mCount and the views
                        // unchanged, and no message is posted.
                        if (result == 0 && jsonObj.has("count")) {
                            int count = JSONUtil.getInt(jsonObj, "count");
                            mCount = count;
                            mHandler.sendEmptyMessage(200);
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("==volleyError==", String.valueOf(volleyError.getMessage()));
                // Errors here only show a toast. Unlike the add-code dialog, this dialog stays
                // open.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            mContext.getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            mContext.getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "AccountFragment");
    }

    private void openHongbao() {
        Map<String, String> reqParams = NiuniuRequestUtils.getOpenInviteHongbaoParams();
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://api.example/cmd.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        int result = JSONUtil.getInt(jsonObj, "result");
                        // A result dialog appears only for a zero result that carries an amount;
                        // in every other case nothing is shown.
                        if (result == 0 && jsonObj.has("amount")) {
                            int amount = JSONUtil.getInt(jsonObj, "amount");
                            GroupLMOpenDialog2 dialog2 = new GroupLMOpenDialog2(mContext, amount, mHandler, 512);
                            dialog2.show();
                            // The count is fetched again after each successful open, so the number
                            // shown follows the server's value instead of being decremented
                            // locally.
                            mHandler.sendEmptyMessage(3000);
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("==volleyError==", String.valueOf(volleyError.getMessage()));
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            mContext.getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            mContext.getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "AccountFragment");
    }
}
