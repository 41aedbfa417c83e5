/*
 * Builds the exit-confirmation dialog. On creation it logs an analytics event and reads the JSON
 * stored under "key_config_ads" in shared preferences. It picks one random entry from its
 * "exit_ads" array and shows that entry's name, icon, url and type, then docks an 85%-wide window
 * at the bottom of the screen. onClick reads the url and type back from their text views to build
 * the message for the parent Handler. Each button logs its own analytics event before acting.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.widget.LocalNetworkImageView;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:退出应用的对话框，附带一条随机广告
 */
public class ExitAppDialog extends Dialog implements View.OnClickListener
{

    private LocalNetworkImageView imgAdsIcon;
    private ViewGroup llAds;

    private TextView tvAdsName;
    private TextView tvAdsEnter;
    /**
     * Holds the chosen ad's url; onClick reads it back as the message payload.
     */
    private TextView tvAdsUrl;
    /**
     * Holds the ad's type string, which onClick maps to arg1.
     */
    private TextView tvAdsType;
    private TextView tvExitCancel;
    private TextView tvExitConfirm;

    /**
     * Receives the open-url and go-to-background messages. It stays null with the first two
     * constructors; then the ad button does nothing and confirm only logs.
     */
    private Handler parentHandler;

    public ExitAppDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public ExitAppDialog(Context context)
    {
        super(context, R.style.share_to_dialog_new);
    }

    public ExitAppDialog(Context context, Handler parentHandler)
    {
        super(context,R.style.share_to_dialog_new);
        this.parentHandler = parentHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_exitapp);

        // Logged once each time the dialog is created, before any view lookup.
        MobclickAgent.onEvent(getContext(),"d37_1");

        llAds = (ViewGroup)findViewById(R.id.ll_exit_ads);
        tvAdsName = (TextView)findViewById(R.id.tv_exit_name);
        imgAdsIcon = (LocalNetworkImageView)findViewById(R.id.img_exit_icon);
        tvAdsEnter = (TextView)findViewById(R.id.btn_exit_enter);
        tvAdsUrl = (TextView)findViewById(R.id.tv_exit_url);
        tvAdsType = (TextView)findViewById(R.id.tv_exit_type);
        tvExitCancel = (TextView)findViewById(R.id.btn_exit_cancel);
        tvExitConfirm = (TextView)findViewById(R.id.btn_exit_confirm);

        tvAdsEnter.setOnClickListener(this);
        tvExitCancel.setOnClickListener(this);
        tvExitConfirm.setOnClickListener(this);

        // With no stored config the default is returned and parsing is skipped, so llAds is not
        // made visible here.
        String strAds = QianghongbaoApp.getInstance().getSharedPreferences().getString("key_config_ads","");
        if(!strAds.equals(""))
        {
            try
            {
                JSONObject objAds = new JSONObject(strAds);
                JSONArray arrAds = objAds.getJSONArray("exit_ads");
                int arrLength = arrAds.length();

                // An empty array skips the pick, since Random.nextInt throws on a bound of zero.
                if (arrLength > 0)
                {
                    //随机选取一条广告的下标，范围0到arrLength-1

                    Random random = new Random();
                    int randomNum = random.nextInt(arrLength);

                    // A missing key throws JSONException, which is caught below. llAds is made
                    // visible only after all four fields have been read.
                    JSONObject objAd = (JSONObject) arrAds.get(randomNum);
                    tvAdsName.setText(objAd.getString("name"));
                    imgAdsIcon.setImageUrl(objAd.getString("icon"), QianghongbaoApp.getInstance()
                            .getVolleyImageLoader());
                    tvAdsUrl.setText(objAd.getString("url"));
                    tvAdsType.setText(objAd.getString("type"));
                    llAds.setVisibility(View.VISIBLE);
                }
            }
            catch (JSONException e)
            {
                // Malformed JSON or a missing "exit_ads" array is only printed. The dialog still
                // opens, without llAds being made visible.
                e.printStackTrace();
            }
        }


        // Width is 85% of the display: 1080 px gives (int)918.0 = 918. BOTTOM gravity places the
        // window at the screen's lower edge.
        WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width = (int)(dm.widthPixels * 0.85);
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_exit_enter:
            {
                // Without a parent Handler, the ad tap neither logs nor dismisses.
                if(parentHandler != null)
                {
                    MobclickAgent.onEvent(getContext(),"d37_2");

                    // MSG_OPEN_URL carries the ad url in obj; arg1 is 1 for "apk", 2 for "html",
                    // and stays 0 for any other type.
                    Message msg = parentHandler.obtainMessage(StartActivity.MSG_OPEN_URL);
                    msg.obj = tvAdsUrl.getText().toString();
                    String strAdsType = tvAdsType.getText().toString();
                    if (null != strAdsType && strAdsType.equals("apk"))
                    {
                        msg.arg1 = 1;
                    }
                    else if(null != strAdsType && strAdsType.equals("html"))
                    {
                        msg.arg1 = 2;
                    }
                    msg.sendToTarget();
                    this.dismiss();
                }
            }
            break;
            case R.id.btn_exit_cancel:
            {
                MobclickAgent.onEvent(getContext(), "d37_3");

                // Cancel only logs and closes; the parent receives no message.
                this.dismiss();
            }
            break;
            case R.id.btn_exit_confirm:
            {
                MobclickAgent.onEvent(getContext(), "d37_4");

                // MSG_GOTO_BACKGROUND asks the parent to exit; without a Handler the event is still logged
                // but the dialog stays open.
                if(parentHandler != null)
                {
                    Message msg = parentHandler.obtainMessage(StartActivity.MSG_GOTO_BACKGROUND);
                    msg.sendToTarget();
                    this.dismiss();
                }
            }
            break;
        }
    }
}
