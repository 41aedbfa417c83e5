/*
 * Dialog where the user types an invite code and submits it to the server. onCreate inflates the
 * layout, binds the views through ButterKnife and then sizes the window. clickCommit checks the
 * text, and commitInviteCode posts it through the shared Volley queue in QianghongbaoApp. The
 * dialog closes on a zero result and on any network error. On a non-zero result it stays open and
 * shows the server's error_info.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class AccountAddCodeDialog extends Dialog {
    private static final String TAG = "[LM-ShakeGift]";
    private Context mContext;
    private Handler parentHandler;
    private Handler mHandler = new Handler();
    @Bind(R.id.et_invite_code)
    EditText etCode;

    private DecimalFormat df = new DecimalFormat("##0.00");

    public AccountAddCodeDialog(Context context) {
        super(context, R.style.style_dialog_general);
        mContext = context;
    }

    public AccountAddCodeDialog(Context context, Handler handler) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_account_add_code);
        // Must run after setContentView so the bound ids already exist in the view tree; otherwise
        // the required lookups throw.
        ButterKnife.bind(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only width, height and gravity
        // change.
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // For example, on a 1080x1920 screen the dialog is 810 by 1152 pixels.
        lp.width = (int) (metric.widthPixels * 0.75);
        lp.height = (int) (metric.heightPixels * 0.60);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {

    }

    @OnClick(R.id.btn_commit)
    public void clickCommit() {
        // Null or empty text shows a toast and sends nothing. Text made only of spaces passes this
        // check and is sent.
        if (etCode.getText() == null || "".equals(String.valueOf(etCode.getText()))) {
            Toast.makeText(mContext, "邀请码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            commitInviteCode(String.valueOf(etCode.getText()));
        }
    }

    private void commitInviteCode(String code) {
        Map<String, String> reqParams = NiuniuRequestUtils.getCommitCodeParams(code);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://api.example/cmd.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        // Any non-zero result counts as a failure: the error_info text is shown
                        // and the dialog stays open for another try.
                        int result = JSONUtil.getInt(jsonObj, "result");
                        if (result != 0) {
                            Toast.makeText(mContext, JSONUtil.getString(jsonObj, "error_info"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(mContext, "发红包成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("==volleyError==", String.valueOf(volleyError.getMessage()));
                // Timeouts get their own message, and every other Volley error gets the generic
                // server error message. The toasts use the application context so they can still
                // be shown while the dialog is being dismissed.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            mContext.getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QianghongbaoApp.getInstance(),
                            mContext.getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        // The AccountFragment tag puts this request in the group that cancelPendingRequests with
        // that tag cancels.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "AccountFragment");
    }
}
