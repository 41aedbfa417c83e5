/*
 * Builds and sends the requests for one remote ad service through the app's shared Volley request
 * queue. loadAd assembles a URL-encoded query of device, network and screen values from the
 * private helpers, fetches ad JSON from AD_LINK and hands the parsed MdhtAdResponse list to a
 * LoadMdAdCallback. Callers then report views with exposeAd and clicks with clickAd. clickAd
 * either fires a second request whose result goes to a DownLoadCallback, or opens
 * GeneralWebviewActivity2 on the event link. The class is used through one lazily created instance
 * that reads resources through the application object held in ctx.
 */
package com.evralix.qianghongbao.mdht_ad;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.GeneralWebviewActivity2;
import com.evralix.qianghongbao.signal.CoordinateTouch;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.DensityUtil;
import com.evralix.qianghongbao.util.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MdhtAdMgr {

    private static final String AD_LINK = "http://ad.mindhit.cn/gapi?";

    public static final String AD_POS_SPLASH = "4";
    public static final String AD_POS_INTER = "3";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MdhtAdMgr _INSTANCE;
    /**
     * This field initializer runs when the singleton is built, so QianghongbaoApp.getInstance()
     * must already return the application by then; every resource, network and identifier lookup
     * below goes through it.
     */
    private QianghongbaoApp ctx = QianghongbaoApp.getInstance();

    public static MdhtAdMgr getInstance(){
        if(_INSTANCE == null){
            _INSTANCE = new MdhtAdMgr();
        }
        return _INSTANCE;
    }

    private MdhtAdMgr() {}

    /**
     * 获取请求的参数
     */
    public Map<String, String> getRequestParams() {
        // The pixel sizes feed scrn_w and scrn_h directly, and feed ad_w and ad_h through
        // DensityUtil.px2dip.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", "YOUR_PID");
        params.put("api_ver", "2.10.2");
        params.put("ter_type", Build.MODEL);
        params.put("user_agt", Build.MANUFACTURER);
        params.put("os", Build.VERSION.RELEASE);
        params.put("tid", getUpperMac());
        params.put("net_oper", String.valueOf(getNetOper()));
        params.put("acc_point", String.valueOf(AndroidUtil.getNetWorkStatus(ctx)));
        params.put("sdk_type", "1");
        params.put("serialno", AndroidUtil.getSerialNumber());
        params.put("uuid2", AndroidUtil.getImei(ctx));
        // uuid3 is added only when an IMSI is available; every other key is put unconditionally,
        // even when its helper yields an empty string.
        if (AndroidUtil.getImsi(ctx) != null) {
            params.put("uuid3", AndroidUtil.getImsi(ctx));
        }
        params.put("ip", getHostIP());
        params.put("density", "1");
        params.put("client_agt", getClientagt());
        params.put("scrn_w", String.valueOf(dm.widthPixels));
        params.put("scrn_h", String.valueOf(dm.heightPixels));
        params.put("ad_w", String.valueOf(DensityUtil.px2dip(ctx, dm.widthPixels)));
        // ad_h starts from 85% of the screen height: for a 1920-pixel screen, 1920 * 85 = 163200,
        // divided by 100.0F gives 1632.0; the float divisor keeps any fraction.
        params.put("ad_h", String.valueOf(DensityUtil.px2dip(ctx, dm.heightPixels * 85 / 100.0F)));
        params.put("app_name", ctx.getResources().getString(R.string.app_name));
        params.put("bndl_id", AndroidUtil.getPackageName());

        Log.e("==testAd==", params.toString());

        // Logs the same values as a query string, unencoded and without uuid3, calling each helper
        // a second time.
        Log.e("==testAd==", "pid=YOUR_PID&api_ver=2.10.2&ter_type=" + Build.MODEL + "&user_agt=" + Build.MANUFACTURER + "&os="
                + Build.VERSION.RELEASE + "&tid=" + getUpperMac() + "&net_oper=" + String.valueOf(getNetOper())
                + "&acc_point=" + AndroidUtil.getNetWorkStatus(ctx) + "&sdk_type=1&serialno=" + AndroidUtil.getSerialNumber()
                + "&uuid2=" + AndroidUtil.getImei(ctx)
                +"&ip=" + getHostIP() + "&client_agt=" + getClientagt() + "&scrn_w="
                + String.valueOf(dm.widthPixels) + "&scrn_h=" + String.valueOf(dm.heightPixels) +
                "&ad_w=" + String.valueOf(DensityUtil.px2dip(ctx, dm.widthPixels)) +"&ad_h=" + String.valueOf(DensityUtil.px2dip(ctx, dm.heightPixels * 85 / 100.0F)) +
                "&app_name=" + ctx.getResources().getString(R.string.app_name) +"&bndl_id=" + AndroidUtil.getPackageName() + "&density=1");

        // loadAd builds its own query string and does not read this map.
        return params;
    }

    /**
     * 广告展示
     */
    public void exposeAd(List<String> viewUrls) {
        // Sends one GET per URL, in list order; responses arrive later and are only logged, so the
        // caller never learns whether a report got through. An empty list sends nothing.
        for(String viewUrl:viewUrls){
            final String link = viewUrl;
            Log.e("==expose==", link + "***");
            StringRequest req = new StringRequest(Request.Method.GET, link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("==expose==", s + "***");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("==expose==", volleyError.getMessage() + "***");
                }
            });
            // The app-wide Volley queue runs the request off the caller's thread and calls the
            // listeners once it finishes.
            QianghongbaoApp.getInstance().addToRequestQueue(req);
        }

    }

    /**
     * Single-URL variant; tag only labels the log lines, so click reports and other reports can be
     * told apart.
     */
    public void exposeAd(String viewUrl, final String tag) {
        // Null or empty URLs are skipped without any request or log.
        if(viewUrl != null && !"".equals(viewUrl)) {
            final String link = viewUrl;
            StringRequest req = new StringRequest(Request.Method.GET, link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("==expose==", s + "respons***" + tag + "***" + link);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("==expose==", volleyError.getMessage() + "error***" + tag);
                }
            });
            QianghongbaoApp.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * 广告点击上报
     */
    public void clickAd(MdhtAdResponse response, CoordinateTouch coor, Context context,final DownLoadCallback downLoadCallback) {
        String baseLink;
        // Stays empty unless the ad type is 3; the default path at the end uses baseLink instead.
        String realLink = "";
        // 点击上报
        if(response.getClickList() != null) {
            // Only the first click URL is reported, with "&repo_type=3" appended and "click" as
            // its log tag.
            exposeAd( response.getClickList().get(0)+"&repo_type=3", "click");
        }

        // 点击事件处理
        baseLink = response.getEventList().get(0).getEventValue();
       // For type-3 ads the touch coordinates are overwritten with -999 before being serialized
       // into the link; other ad types open baseLink unchanged.
       if(response.getmAd().getType() == 3) {
           coor.setDown_x(-999);
           coor.setDown_y(-999);
           coor.setUp_x(-999);
           coor.setUp_y(-999);
           Gson gson = new Gson();
           // Gson serializes coor's fields to JSON; in this string the JSON is appended raw,
           // without encordValue.
           String params = "&acttype=1&s=" + gson.toJson(coor);
           realLink = baseLink + params;
           // With event key "2" the link is fetched in the background, and its JSON answer decides
           // what the callback gets; no page is opened.
           if("2".equals(response.getEventList().get(0).getEventKey())) {
               // replace rewrites every "acttype=" in baseLink, e.g. "a?acttype=&s=x" becomes
               // "a?acttype=1&s=x".
               realLink = baseLink.replace("acttype=", "acttype=1");
               // The cut index comes from baseLink while realLink is one character longer, so the
               // '&' before "s=" is cut too: "a?acttype=&s=x" gives index 11, "a?acttype=1&s=x"
               // cut there is "a?acttype=1", and then "&s=" plus the URL-encoded coordinate JSON
               // is appended.
               realLink = realLink.substring(0, baseLink.lastIndexOf("s=")) + "&s=" +
                       encordValue(gson.toJson(coor).toString());
               StringRequest req = new StringRequest(Request.Method.GET, realLink,
                       new Response.Listener<String>() {
                           @Override
                           public void onResponse(String s) {
                               Log.e("==req==", s + "****");
                               JSONObject jsonObject = JSONUtil.getJSON(s);
                               // A null parse result, or JSON without "data", calls neither
                               // callback.
                               if (jsonObject != null && jsonObject.has("data")) {
                                   JSONObject dataObject = JSONUtil.getJSON(jsonObject, "data");
                                   String clickId = JSONUtil.getString(dataObject, "clickid");
                                   String dstlink = JSONUtil.getString(dataObject, "dstlink");
                                   downLoadCallback.onSuccess(clickId, dstlink);
                               }
                           }
                       }, new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError volleyError) {
                       Log.e("==req==", volleyError.getMessage() + "***");
                       // A Volley error is the only path to onFailure in this branch.
                       downLoadCallback.onFailure();
                   }
               });
               QianghongbaoApp.getInstance().addToRequestQueue(req);
               // Returning keeps the web view at the end of the method from also opening.
               return;
           } else {
               // Any other event key opens realLink, which is baseLink plus "&acttype=1&s=" and
               // the raw coordinate JSON, in the in-app web view.
               Intent intent = new Intent(context, GeneralWebviewActivity2.class);
               intent.putExtra("url_to_load", realLink);
               intent.putExtra("title", "广告");
               context.startActivity(intent);
               return;
           }
       }
        // Ads of any type other than 3 open the unmodified first event value.
        Intent intent = new Intent(context, GeneralWebviewActivity2.class);
        intent.putExtra("url_to_load", baseLink);
        intent.putExtra("title", "广告");
        context.startActivity(intent);
    }


    /**
     * 加载广告
     * callback
     */
    public void loadAd(final LoadMdAdCallback callback) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        String terType = Build.MODEL;
        // Holds the same fields as getRequestParams but passes each value through encordValue, and
        // uuid3 is not sent. client_agt is encoded twice because getClientagt already encodes it:
        // "a b" becomes "a+b" and then "a%2Bb".
        String link = "pid=" + encordValue("YOUR_PID") + "&api_ver=" + encordValue("2.10.2") + "&ter_type=" +
                encordValue(terType) + "&user_agt=" + encordValue(Build.MANUFACTURER) + "&os=" +
                encordValue(Build.VERSION.RELEASE) + "&tid=" + encordValue(getUpperMac()) + "&net_oper=" +
                encordValue(String.valueOf(getNetOper())) + "&acc_point=" +
                encordValue(AndroidUtil.getNetWorkStatus(ctx) + "") + "&sdk_type=1&serialno=" +
                encordValue(AndroidUtil.getSerialNumber()) + "&uuid2=" + encordValue(AndroidUtil.getImei(ctx)) +
                "&ip=" + encordValue(getHostIP()) + "&client_agt=" + encordValue(getClientagt()) + "&scrn_w="
                + encordValue(String.valueOf(dm.widthPixels)) + "&scrn_h=" + encordValue(String.valueOf(dm.heightPixels)) +
                "&ad_w=" + encordValue(String.valueOf(DensityUtil.px2dip(ctx, dm.widthPixels))) +"&ad_h=" +
                encordValue(String.valueOf(DensityUtil.px2dip(ctx, dm.heightPixels * 85 / 100.0F))) +
                "&app_name=" + encordValue(ctx.getResources().getString(R.string.app_name)) +"&bndl_id=" +
                encordValue(AndroidUtil.getPackageName()) + "&density=1";
        // AD_LINK already ends with "?", so the query is appended directly.
        final String realLink = AD_LINK + link;

        Log.e("==req==", AD_LINK + link);
        StringRequest req = new StringRequest(Request.Method.GET, realLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("==req==", s + "****");
                        JSONObject jsonObject = null;
                        try {
                            // A body that is not JSON throws JSONException and ends in onFailure.
                            jsonObject = new JSONObject(s);
                            int errorCode = JSONUtil.getInt(jsonObject, "error_code");
                            // Success needs error_code 0 and a "data" key; anything else falls
                            // through to onFailure below.
                            if(errorCode == 0 && jsonObject.has("data")){
                                JSONObject[] datas = JSONUtil.getJSONArray(jsonObject, "data");
                                if (datas.length > 0) {
                                    Gson gson = new Gson();
                                    List<MdhtAdResponse> ads = new ArrayList<MdhtAdResponse>();
                                    for (JSONObject data : datas) {
                                        // Gson maps each element through the @SerializedName keys
                                        // of MdhtAdResponse; unknown keys are ignored, and missing
                                        // ones leave fields null or 0.
                                        MdhtAdResponse response = gson.fromJson(data.toString(), MdhtAdResponse.class);
                                        ads.add(response);
                                    }
                                    // Ads keep the server's order; the return skips the onFailure
                                    // call that follows the block.
                                    callback.onSuccess(ads);
                                    return;
                                }
                            }
                            // Reached for a non-zero error_code, a missing "data" key or an empty
                            // data array.
                            callback.onFailure();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("==req==", volleyError.getMessage() + "***");
                callback.onFailure();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(req);
    }

    /**
     * Result of the background click request in clickAd: onSuccess carries clickid and dstlink
     * from the response's data object, and onFailure follows a Volley error.
     */
    public interface DownLoadCallback {
        void onFailure();
        void onSuccess(String clickId, String dstLink);
    }

    /**
     * Result of loadAd: onSuccess always gets at least one parsed ad, and onFailure covers network
     * errors, unparsable bodies and server error codes.
     */
    public interface LoadMdAdCallback {
        void onFailure();
        void onSuccess(List<MdhtAdResponse> response);
    }

    /**
     * 参数转码
     */
    public String encordValue(String value){
        // Java requires every platform to support UTF-8, so the catch is not expected to run; if
        // it did, the raw value would be returned. URLEncoder.encode throws NullPointerException
        // on a null value, and that is not caught.
        String encodedValue = value;
        try {
            encodedValue = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedValue;
    }

    /**
     * 获取默认 User-Agent 并转码
     */
    private String getClientagt() {
        // Stays empty if encoding fails, so client_agt is then empty rather than the raw agent
        // string.
        String s = "";
        try {
            s = URLEncoder.encode(WebSettings.getDefaultUserAgent(ctx), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**去掉冒号的大写mac*/
    private String getUpperMac(){
        String result = "";
        String strMac = AndroidUtil.getMac(ctx);
        // "aa:bb:cc" becomes "AABBCC". split returns an empty array only for a string made of
        // colons alone, which is the case the else branch covers.
        String[] strs = strMac.split(":");
        if(strs.length > 0) {
            for (String str : strs){
                result += str;
            }
        } else {
            result = strMac;
        }
        return result.toUpperCase();
    }

    /**根据IMSI获取运营商类型*/
    private int getNetOper(){
        // Returns 1 for IMSI prefixes 46000 or 46002, 2 for 46001, 3 for 46003, and 0 for anything
        // else, including a null IMSI; loadAd sends the result as net_oper.
        String iMsi = AndroidUtil.getImsi(ctx);
        if(iMsi != null) {
            if (iMsi.startsWith("46000") || iMsi.startsWith("46002")) {
                return 1;
            } else if (iMsi.startsWith("46001")) {
                return 2;
            } else if (iMsi.startsWith("46003")) {
                return 3;
            }
        }
        return 0;
    }

    /**host ip*/
    private  String getHostIP() {
        String hostIp = "";
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis
                        .nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    // 过滤掉127.0.0.1
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        // This break leaves only the inner loop, and the outer loop goes on, so a
                        // later interface overwrites hostIp. The result is the first such address
                        // on the last interface that has one.
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIp;

    }
}
