package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

/**
 * Base of the app's activities: gives them the app's preferences (lucky_money_settings) and an editor,
 * the server config, the activity as a context and the shared Volley image loader; showNetworkError is the list
 * screens' toast for a request that got no answer.
 */
public class BaseActivity extends Activity {

    protected SharedPreferences gPref;
    protected SharedPreferences.Editor gEditor;
    protected Config gConfig;
    protected Context gContext;
    protected ImageLoader gImgLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gContext = this;
        gPref = QianghongbaoApp.getInstance().getSharedPreferences();
        gEditor = gPref.edit();
        gConfig = Config.getInstance();
        gImgLoader = QianghongbaoApp.getInstance().getVolleyImageLoader();
    }

    /** The app's usual toast for a failed request: a timeout, or any other error as a server error. */
    protected void showNetworkError(VolleyError volleyError) {
        if (volleyError instanceof TimeoutError) {
            Toast.makeText(this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
        }
    }
}
