/*
 * Fetches a list of in-app ads as JSON through Volley and opens an ad's landing address in a
 * viewing app. A lazily created single instance keeps the application object, which both queues
 * the request and starts the activity. loadAd turns each object in the response's ad_api array
 * into an OwnAdResponse with Gson, then reports either that list or a failure through a
 * LoadAdCallback.
 */
package com.evralix.qianghongbao.own_ad;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OwnAdMgr {

    /**
     * Fixed configuration address. loadAd requests it with GET because the request body passed to
     * JsonObjectRequest is null.
     */
    private static final String AD_LINK = "http://data.adconfig.example/mp/lmsq_config.txt";
    private QianghongbaoApp ctx;
    private static OwnAdMgr _INSTANCE;

    /**
     * The instance is created on the first call, so QianghongbaoApp.getInstance() must already
     * return the application object at that point.
     */
    public static OwnAdMgr getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new OwnAdMgr();
        }
        return _INSTANCE;
    }

    private OwnAdMgr() {
        ctx = QianghongbaoApp.getInstance();
    }

    public interface LoadAdCallback {
        void onSuccess(List<OwnAdResponse> list);

        void onFailure();
    }

    public interface DownLoadCallback {
        void onSuccess(List<OwnAdResponse> list);

        void onFailure();
    }


    /**
     * Asynchronous: loadAd only queues the request, and the callback runs later from Volley's
     * listeners. A response with three objects under ad_api gives onSuccess a list of three. An
     * empty ad_api array, a missing key, a null response or any Volley error gives onFailure.
     */
    public void loadAd(final LoadAdCallback callback) {
        final Gson gson = new Gson(); //转换服务器的返回值

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(AD_LINK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        if (response != null && response.has("ad_api")) {
                            JSONObject[] data = JSONUtil.getJSONArray(response, "ad_api");
                            if (data.length > 0) {
                                List<OwnAdResponse> reponseList = new ArrayList<>();

                                for (int i = 0; i < data.length; i++) {

                                    // Each array element is converted back to text and parsed on
                                    // its own, so every element must match the OwnAdResponse
                                    // shape.
                                    OwnAdResponse reponse = gson.fromJson(
                                            data[i].toString(), OwnAdResponse.class);
                                    reponseList.add(reponse);

                                }
                                callback.onSuccess(reponseList);
                            }else{
                                callback.onFailure();
                            }
                        }else{
                            callback.onFailure();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        });

        ctx.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Asks the system to open landing with whatever app handles a browsable ACTION_VIEW of that
     * URI.
     */
    public void clickAd(String landing) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Each setFlags call replaces the earlier flags, so only FLAG_ACTIVITY_NEW_TASK from the
        // last call remains. Starting an activity from the application context needs that flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(landing);

        intent.setData(content_url);
        QianghongbaoApp.getInstance().startActivity(intent);
    }

}
