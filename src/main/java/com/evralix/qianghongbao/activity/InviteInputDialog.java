/*
 * Dialog where the user types an invite code and sends it to the server. onClick dispatches on the
 * id of the tapped view: the submit button checks the code and posts it with Volley, the close
 * button dismisses the dialog, and the help label shows a hint toast. Progress reaches the caller
 * only through the optional parent Handler. It gets a start message when the request is queued,
 * then either a success message carrying the response JSON as a string or a failure message.
 * Without a handler the request is still sent, but nothing is notified.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

public class InviteInputDialog extends Dialog implements View.OnClickListener {

    private ImageButton btnCloseDialog;
    private EditText inputInviteCode;
    private TextView labelNoInviteCode;

    /**
     * Stays null unless the constructor taking a Context and a Handler is used; every send below
     * checks for this.
     */
    private Handler parentHandler;
    private static final String TAG = "[LM-InviteDialog]";

    public InviteInputDialog(Context context, int theme) {
        super(context, theme);
    }
    public InviteInputDialog(Context context) {
        super(context,R.style.style_dialog_general);
    }

    public InviteInputDialog(Context context,Handler handler) {
        super(context,R.style.style_dialog_general);
        parentHandler = handler;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_invite);

        ImageButton btnFresherOpen = (ImageButton)findViewById(R.id.btn_fresher_open);
        btnFresherOpen.setOnClickListener(this);

        inputInviteCode = (EditText) findViewById(R.id.et_invite_code);
        btnCloseDialog = (ImageButton)findViewById(R.id.btn_close_dialog);
        labelNoInviteCode = (TextView) findViewById(R.id.tv_no_invite_code);

        btnCloseDialog.setOnClickListener(this);
        labelNoInviteCode.setOnClickListener(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

    }


    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if(nId ==R.id.btn_fresher_open){
            String strCode = inputInviteCode.getText().toString();
            // Only the length is checked, with no trimming. "1234" shows the prompt toast and
            // sends no request, while any five characters, spaces included, are sent.
            if(strCode.length()<5){
                Toast.makeText(getContext(), "请输入邀请码", Toast.LENGTH_SHORT).show();
            }
            else{
                // Falls back to an empty open id when none is stored, and the request is still
                // sent with it.
                String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id_new", "");
                Map<String, String> reqParams = NiuniuRequestUtils.getInviteByCodeParams(strOpenId,strCode,""+ AndroidUtil.getVersion(getContext()));
                NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://api.example/user_info.jsp", reqParams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // 把返回结果交给上层处理
                                L.i(TAG, "onResponse" + jsonObject.toString());
                                // The raw JSON text is passed up unparsed, so the parent decides
                                // what counts as success.
                                if (parentHandler != null) {
                                    Message msg = parentHandler.obtainMessage(28674);
                                    msg.obj = jsonObject.toString();
                                    msg.sendToTarget();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // 通知上层请求失败
                                L.e(TAG, "onErrorResponse"+ volleyError.toString());
                                if (parentHandler != null) {
                                    // The failure message carries no payload; the error itself is
                                    // only logged.
                                    Message msg = parentHandler.obtainMessage(28675);
                                    msg.sendToTarget();
                                }
                            }
                        });

                QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_by_invite");
                // Sent right after the request is queued. The dialog does not dismiss itself, so
                // it stays open while the request runs.
                if (parentHandler != null) {
                    Message msg = parentHandler.obtainMessage(28673);
                    msg.sendToTarget();
                }
            }
        }
        else if(nId==R.id.btn_close_dialog){

            this.dismiss();
        }
        else if(nId==R.id.tv_no_invite_code){
            // The help label only shows a hint toast and changes no state.
            Toast.makeText(getContext(), "把牛牛分享到朋友圈即可获得邀请码", Toast.LENGTH_SHORT).show();
        }

    }


}
