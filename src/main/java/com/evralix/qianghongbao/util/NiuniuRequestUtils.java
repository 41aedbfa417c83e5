/*
 * Builds the string-to-string parameter maps that the app's request code sends to its servers,
 * with one static factory per server command. Each factory creates a fresh HashMap and fills in
 * its own fields; most write a "cmd" value. Many then pass the map to one of two private helpers
 * that add shared fields such as token, random, channel and app_version. extendCommonNewParams
 * also writes wx_open_id and user_id, so whether a caller's value for a shared key survives
 * depends on whether it is written before or after the helper call. The class holds no state: each
 * call reads SharedPreferences, AndroidUtil and the clock afresh, and the caller owns the returned
 * map.
 */
package com.evralix.qianghongbao.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.evralix.qianghongbao.QianghongbaoApp;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NiuniuRequestUtils {



    // 模块配置（模块是否开启，缓存时间...）
    public static Map<String, String> getConfigParams(String openId, int version) {
        // The result holds only cmd plus the helper's shared fields, so wx_open_id and app_version
        // come from stored preferences and the installed package.
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "load_config");
        NiuniuRequestUtils.extendCommonNewParams(param);

        return param;
    }

    /**
     * Uses extendCommonParams, which never writes wx_open_id, so the openId argument is what the
     * map carries; token still comes from preferences.
     */
    public static Map<String, String> getUserInfoParams(String openId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "7"); // 获取用户信息
        param.put("wx_open_id", openId);

        NiuniuRequestUtils.extendCommonParams(param);

        return param;
    }

    /**
     * Returns a map holding nothing but cmd "1". No token, channel, version or random key is
     * added.
     */
    public static Map<String, String> getHongbaoResultRecommedInfo() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "1");

        return param;
    }

    /**
     * Signature and birthday go in exactly as given, with no shared fields. A null argument is
     * stored as a null value, which HashMap accepts.
     */
    public static Map<String, String> getUpdateInfoParams(String openId,String signature,String birthday) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "1");
        param.put("wx_open_id", openId);
        param.put("signature",signature);
        param.put("birthday",birthday);
        return param;
    }

    /**
     * The device fields are written first and the shared helper runs after. So user_id in the
     * result is the AndroidUtil device tag, not the userId argument, and wx_open_id is the stored
     * login open id.
     */
    public static Map<String, String> getRegisterUserParams(String userId, String jpushId, String imei,
                                                            String imsi, String mac, String phoneModel,
                                                            String openId, int appVersion) {

        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "submit_device_info");
        param.put("imei", imei);
        param.put("imsi", imsi);
        param.put("mac", mac);
        param.put("phone_model", phoneModel);
        // SDK_INT is the running device's platform API level, sent as its decimal text, e.g. 23
        // becomes "23". The helper never writes this key, so it survives the later call.
        param.put("android_version", android.os.Build.VERSION.SDK_INT + "");

        NiuniuRequestUtils.extendCommonNewParams(param);


        return param;
    }

    /**
     * 封装公共参数
     *
     * @param params
     * @return
     */
    private static Map<String, String> extendCommonNewParams(Map<String, String> params) {
        // Adds token, wx_open_id, user_id, package_name, random, channel and app_version. Any
        // value a caller already put under one of these keys is replaced, so this runs after the
        // caller's own fields where what it writes is what gets sent. Preferences are read on
        // every call, so a token saved after login appears in the next map built. A missing
        // preference comes back as an empty string, not null.
        SharedPreferences pref = QianghongbaoApp.getInstance()
                .getSharedPreferences();
        String myToken = pref.getString("lm_login_wx_at", "");
        String myOpenId = pref.getString("lm_login_wx_open_id_new", "");
        // The device tag, not a login id, becomes user_id for every factory that calls this helper
        // and does not write user_id again afterwards.
        String myUserId = AndroidUtil.getDeviceTag();
        params.put("token", myToken);
        params.put("wx_open_id", myOpenId);
        params.put("user_id", myUserId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        // random is the current time in milliseconds as text. Two maps built within the same
        // millisecond carry the same value.
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        // app_version is the installed version code as an int string. It replaces any version text
        // a caller put under this key earlier.
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        return params;
    }


    /**
     * content is a JSON string of the form {"data":[...]}, with one object per Record in list
     * order. No helper runs, so tag, user_id and app_version are exactly the arguments given.
     */
    public static Map<String, String> getCommitLuckyMoneyParams(String openId, String lmOpenId, int lmVersion,
                                                                List<Record> lmList) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "2");
        param.put("tag", openId);
        param.put("user_id", lmOpenId);
        param.put("app_version", lmVersion + "");

        JSONObject jsonContent = new JSONObject();

        JSONArray jsonData = new JSONArray();
        try {
            // An empty list gives content {"data":[]}. A null list throws NullPointerException,
            // which the JSONException catch below does not handle.
            for (Record record : lmList) {
                JSONObject jsonRecord = new JSONObject();
                jsonRecord.put("friend_name", record.who);
                jsonRecord.put("money", record.money);
                // The epoch-millisecond timestamp is wrapped in java.sql.Date, a subclass of
                // java.util.Date, before StringUtil formats it as data_time.
                jsonRecord.put("data_time", StringUtil.dataFormat(new Date(record.timestamp)));
                // The boolean is sent as the number 1 or 0 rather than as true or false.
                jsonRecord.put("status_qiang", record.statusQiang ? 1 : 0);

                jsonData.put(jsonRecord);
            }
            jsonContent.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        param.put("content", jsonContent.toString());
        return param;
    }

    /**
     * 绑定微信登录
     *
     * @param userId 原始用户id
     * @param openId 微信openid
     * @param unionId
     * @param token
     * @param city
     * @param province
     * @param country
     * @param language
     * @param nickName
     * @param gender
     * @param headImg
     * @param oldUserId 原始用户id选填
     * @return
     */
    public static Map<String, String> getBindWechatParams(String userId,
                                                          String openId, String unionId, String token, String city, String province,
                                                          String country, String language, String nickName, int gender, String headImg,
                                                          String oldUserId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "login_wx");
        // This runs before the fields below, so user_id and wx_open_id are the userId and openId
        // arguments, not the device tag and the stored login open id.
        extendCommonNewParams(param);
        // These keys are written after the helper, so they replace the device tag and the stored
        // open id. The token key keeps the stored preference value, while the token argument goes
        // under wx_token.
        param.put("user_id", userId);
        param.put("wx_open_id", openId);
        param.put("wx_union_id", unionId);
        param.put("wx_token", token);
        param.put("wx_city", city);
        param.put("wx_province", province);
        param.put("wx_country", country);
        param.put("wx_language", language);
        param.put("wx_nickname", nickName);
        param.put("wx_gender", gender + "");
        param.put("wx_headimg_url", headImg);
        // oldUserId may be null when there is no earlier id; HashMap stores the null as a value.
        param.put("user_id_old", oldUserId);
        return param;
    }

    /**
     * @param openId      用户微信openId
     * @param inviteCode  邀请码
     * @param lmVersion   抢红包版本号
     * @return
     */
    public static Map<String, String> getInviteByCodeParams(String openId,String inviteCode, String lmVersion) {
        // Sets its shared fields by hand instead of through a helper. No token or package_name is
        // added, and app_version is the lmVersion string rather than the installed version code.
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "4"); // 邀请码邀请好友
        param.put("wx_open_id", openId);
        param.put("invite_code", inviteCode);


        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        // Concatenating with "" turns a null lmVersion into the text "null" rather than a null
        // value.
        param.put("app_version", lmVersion + "");

        return param;
    }


    /**
     * @param openId    用户微信openId
     * @param loadIndex 查询第几页
     * @param lmVersion 抢红包版本号
     * @return
     */
    public static Map<String, String> getQueryAccountRecordsParams(String openId, String loadIndex,
                                                                   String lmVersion) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "load_trade_record_list"); // 我的交易记录
        // cp carries the page index string as given. wx_open_id and app_version come from the
        // helper, which reads preferences and the installed package.
        param.put("cp", loadIndex);

        extendCommonNewParams(param);
        return param;
    }

    /**
     * @param openId
     * @param aliAccount 收款支付宝账户
     * @param appVer
     * @return
     */
    public static Map<String, String> getOrderForCashParams(String openId, String aliAccount, String appVer) {
        // No helper runs, so user_id is the openId argument, and the map has no token, random or
        // channel key.
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "6"); // 提现
        param.put("user_id", openId);
        param.put("alipay_account", aliAccount);
        param.put("app_version", appVer);

        return param;
    }


    /**
     * @param openId
     * @param mobileNum 流量充值手机号
     * @param appVer
     * @return
     */
    public static Map<String, String> getOrderForLiuliangParams(String openId, String mobileNum, String appVer) {
        // Same shape as the cash order map, with mobile_number in place of the account. Again no
        // shared fields are added.
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "7"); // 流量充值
        param.put("user_id", openId);
        param.put("mobile_number", mobileNum);
        param.put("app_version", appVer);

        return param;
    }

    /**
     * The type key is filled from lmType, and callback carries the caller's current_ids string
     * unchanged.
     */
    public static Map<String, String> getGroupLMParams(String openId, int type, int lmType, String current_ids,
                                                       String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "load_hongbao_list");
        param.put("type", Integer.toString(lmType)); // 红包类型
        param.put("callback", current_ids);

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    /**
     * hongbao_id and hb_type are keys the helper never writes, so both survive the later call. An
     * int such as -1 is sent as "-1".
     */
    public static Map<String, String> getLmGroupOpenParams(String openId,
                                                           int lmId, int lm_type, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "fire");
        param.put("hongbao_id", Integer.toString(lmId));
        param.put("hb_type", Integer.toString(lm_type));

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    /**
     * 查询拼手气提交人员
     *
     * @param lmId
     * @param current_ids
     * @param appVer
     * @return
     */
    public static Map<String, String> getLMGroupLuckParams(int lmId, String current_ids,
                                                           String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        // Same callback pattern as the group list, keyed by the red packet id instead of a type.
        param.put("cmd", "load_hongbao_trace_list");
        param.put("hongbao_id", Integer.toString(lmId));
        param.put("callback", current_ids);

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    /**
     * 查询我的领取人员
     *
     * @param current_id
     * @param type
     * @param appVer
     * @return
     */
    public static Map<String, String> getLMGroupMemberParams(String current_id, int type,
                                                             String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        // In this factory the type argument goes under hb_type. getGroupLMParams puts its packet
        // type under type instead.
        param.put("cmd", "user_list");
        param.put("callback", current_id);
        param.put("hb_type", Integer.toString(type));

        extendCommonNewParams(param);

        return param;
    }


    /**
     * The address argument is stored under alipay_account, the same key the cash order uses. No
     * shared fields are added.
     */
    public static Map<String, String> getOrderProductParams(String openId,
                                                            int pid, String address, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "12");
        param.put("user_id", openId);
        param.put("product_id", Integer.toString(pid));
        param.put("alipay_account", address);
        param.put("app_version", appVer);

        return param;
    }

    /**
     * Shares cmd "12" with getOrderProductParams, but goes through the helper, so this map also
     * carries token, wx_open_id and user_id from storage.
     */
    public static Map<String, String> getYyscProductParams(String openId, String appVer
    ) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "12");

        extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getYyscProductHistoryParams(
            String openId, int gid, int type, String current_id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "13");
        param.put("goods_id", Integer.toString(gid));
        param.put("type", Integer.toString(type));
        param.put("callback", current_id);
        // The helper runs last and rewrites app_version with the installed version code, replacing
        // appVer.
        param.put("app_version", appVer);

        extendCommonNewParams(param);

        return param;
    }

    public static Map<String, String> getYyscProductParticipatesParams(
            String openId, int gid, String current_id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "15");
        // The gid argument is sent as goods_round_id here, whereas the history factory sends it as
        // goods_id.
        param.put("goods_round_id", Integer.toString(gid));
        param.put("callback", current_id);
        param.put("app_version", appVer);

        extendCommonNewParams(param);
        return param;
    }

    /**
     * This factory and the next two build identical maps except for cmd ("17", "19", "20"). Each
     * carries the caller's callback string and the helper's shared fields, and the helper replaces
     * appVer under app_version.
     */
    public static Map<String, String> getYyscMyPendingParams(String openId,
                                                             String current_id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "17");

        param.put("callback", current_id);
        param.put("app_version", appVer);
        extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getYyscMyOpenParams(String openId,
                                                          String current_id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "19");

        param.put("callback", current_id);
        param.put("app_version", appVer);
        extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getYyscMyMineParams(String openId,
                                                          String current_id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "20");

        param.put("callback", current_id);
        param.put("app_version", appVer);
        extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getSubmitUserAddrParams(String openId,
                                                              String pendId, String address, String mobile, String name, int type, String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        // type selects both the command and the key for pendId. 0 gives cmd "21" with
        // goods_round_id, and 1 gives cmd "32" with seckill_round_id. Any other value leaves cmd
        // and the round id out of the map.
        if (type == 0) {
            param.put("cmd", "21");
            param.put("goods_round_id", pendId);
        } else if (type == 1) {
            param.put("cmd", "32");
            param.put("seckill_round_id", pendId);
        }
        // The delivery fields and the shared fields are written for every type, including a type
        // that sets no cmd.
        param.put("express_address", address);
        param.put("express_phone", mobile);
        param.put("express_receiver", name);
        param.put("app_version", appVer);

        extendCommonNewParams(param);
        return param;
    }

    /**
     * type and callback are helper-free keys and pass through unchanged. The helper again replaces
     * appVer under app_version.
     */
    public static Map<String, String> getUserPostsParams(int type, String current_id,
                                                         String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "25");
        param.put("type", Integer.toString(type));

        param.put("callback", current_id);
        param.put("app_version", appVer);

        extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getPaymentVerifyParams(String openId, String detail,
                                                             String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        // No cmd key is written. The map holds the trade number, platform_type "3" and the
        // helper's shared fields.
        param.put("out_trade_no", detail);
        param.put("platform_type", Integer.toString(3));

        extendCommonNewParams(param);
        return param;
    }

    /**
     * Same as getPaymentVerifyParams but without platform_type.
     */
    public static Map<String, String> getPaymentVerifyParams_Normal(String openId, String detail,
                                                                    String appVer) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("out_trade_no", detail);

        extendCommonNewParams(param);
        return param;
    }

    /**
     * This factory and the other MS and bonus-wall factories below add only random, channel and
     * app_version, by hand. They send no token, package_name or user_id, and app_version is the
     * caller's string as given.
     */
    public static Map<String, String> getMSGoodsParams(String openId, String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "26");

        param.put("wx_open_id", openId);
        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version", appVer);

        return param;
    }

    public static Map<String, String> getMSSubmitParams(String openId, int seckill_round_id,
                                                        String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "27");

        param.put("wx_open_id", openId);
        // The int round id is converted with Integer.toString. Other keys match the pattern of
        // getMSGoodsParams.
        param.put("seckill_round_id", Integer.toString(seckill_round_id));
        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version", appVer);

        return param;
    }

    public static Map<String, String> getMSParticipatesParams(String openId, int rid, String current_id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "28");

        param.put("wx_open_id", openId);
        param.put("seckill_round_id", Integer.toString(rid));
        // callback passes the caller's current_id through for the participant list.
        param.put("callback", current_id);

        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version", appVer);

        return param;
    }


    public static Map<String, String> getMSMineParams(String openId, String current_id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "29");

        param.put("wx_open_id", openId);
        param.put("callback", current_id);

        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version", appVer);

        return param;
    }

    public static Map<String, String> getBonusWallParams(String openId, String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "30");

        param.put("wx_open_id", openId);

        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version", appVer);

        return param;
    }

    public static Map<String, String> getCommitBonusParams(String openId, int id, String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "31");

        param.put("wx_open_id", openId);

        // The int id is sent as share_id text, alongside the caller's open id.
        param.put("share_id", Integer.toString(id));
        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version", appVer);

        return param;
    }


    /**
     * Identical to getMSSubmitParams except that cmd is "33".
     */
    public static Map<String, String> getMSSubmitParams1(String openId, int seckill_round_id,
                                                         String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "33");

        param.put("wx_open_id", openId);
        param.put("seckill_round_id", Integer.toString(seckill_round_id));
        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version", appVer);

        return param;
    }

    /**
     * Writes every shared field inline, using the context-taking AndroidUtil overloads, plus
     * android_version and a fixed appId of 6. No token is included, and wx_open_id is the caller's
     * value.
     */
    public static Map<String, String> getRecommendParams(String openId, int category_id, String current_id, int type) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "43");

        param.put("wx_open_id", openId);
        param.put("type", Integer.toString(type));
        param.put("appId", Integer.toString(6));
        param.put("category_id", Integer.toString(category_id));
        param.put("callback", current_id);

        param.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp
                .getInstance()));
        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel",
                AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version",
                Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));

        param.put("android_version", android.os.Build.VERSION.SDK_INT + "");

        // Logs the whole finished map, including wx_open_id, at error level under the tag ==news==
        // on every call.
        Log.e("==news==", param.toString());
        return param;
    }


    public static Map<String, String> getShakeConfigParams(String openId) {
        Map<String, String> param = new HashMap<String, String>();

        // The three shake factories send cmd and the helper's shared fields only; none of them
        // writes openId itself.
        param.put("cmd", "load_shake_data");

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getShakeParams(String openId) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "shake_do");

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getExchangeShakeChanceParams(String openId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "pay_shake_nb");

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getSendMsgToUserParams(String myOpenId,
                                                             String targetOpenId, String strMsg, int msgType, int score, String myToken) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "1");
        param.put("wx_open_id_from", myOpenId);
        param.put("wx_open_id_to", targetOpenId);
        param.put("message_type", Integer.toString(msgType));
        param.put("message", strMsg);
        // The int score is sent under fee as its decimal text.
        param.put("fee", Integer.toString(score));
        param.put("token", myToken);

        // extendCommonParams runs after the token put and rewrites token from preferences. So the
        // stored token, not myToken, ends up in the map; a missing preference gives an empty
        // string.
        extendCommonParams(param);
        return param;
    }

    /**
     * Fills the shared fields inline instead of calling a helper. No token is sent, and wx_open_id
     * is the caller's value.
     */
    public static Map<String, String> getMyMailboxParams(String myOpenId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "2");
        param.put("wx_open_id", myOpenId);

        param.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp
                .getInstance()));
        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel",
                AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version",
                Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));

        param.put("android_version", android.os.Build.VERSION.SDK_INT + "");
        return param;
    }

    public static Map<String, String> getPayForMsgParams(String myOpenId, long msgId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "3");
        param.put("wx_open_id", myOpenId);
        // Long.toString keeps the full long range of the message id, e.g. 4294967296 is sent
        // unchanged.
        param.put("message_id", Long.toString(msgId));

        param.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp
                .getInstance()));
        param.put("random", Long.toString(System.currentTimeMillis()));
        param.put("channel",
                AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        param.put("app_version",
                Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));

        param.put("android_version", android.os.Build.VERSION.SDK_INT + "");
        return param;
    }

    public static Map<String, String> getNBBuyParams(String openId, int num) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "1");
        // count is the int num as text. Identity keys come from the helper.
        param.put("count", Integer.toString(num));

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }


    /**
     * 微信支付，无渠道匹配
     *
     * @param vip_type
     * @return
     */
    public static Map<String, String> getVipBuyParams_Normal(String openId, String token, int vip_type) {
        // Differs from getVipBuyParams only in leaving out platform_type. The helper supplies
        // token and wx_open_id from preferences.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "2");

        param.put("vip_type", Integer.toString(vip_type));
        extendCommonNewParams(param);
        return param;
    }

    /**
     * Takes no arguments: vip_type and platform_type are fixed literals, and everything else comes
     * from the helper.
     */
    public static Map<String, String> getVipBuyParams_Ali() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "2");
        param.put("vip_type", Integer.toString(22));
        param.put("platform_type", Integer.toString(2));

        extendCommonNewParams(param);
        return param;
    }

    /**
     * 微信渠道购买
     *
     * @param openId
     * @param token
     * @param vip_type
     * @return
     */
    public static Map<String, String> getVipBuyParams(String openId, String token, int vip_type) {
        // Same map as getVipBuyParams_Normal plus platform_type "3".
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "2");

        param.put("vip_type", Integer.toString(vip_type));

        param.put("platform_type", Integer.toString(3));

        extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getBuyLuckyNoParams(String openId, int rp_id, int count) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "3");
        param.put("goods_round_id", Integer.toString(rp_id));
        param.put("count", Integer.toString(count));
        // pay_unit is always the literal "1". The round id and count come from the int arguments.
        param.put("pay_unit", "1");

        extendCommonNewParams(param);

        return param;
    }

    /**
     * 发送群红包
     *
     * @param openId
     * @param fee
     * @return
     */
    public static Map<String, String> getSendLMParams(String openId, int fee) {
        // Uses extendCommonParams, which keeps the caller's wx_open_id. fee is the int converted
        // to text.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "4");
        param.put("wx_open_id", openId);
        param.put("fee", Integer.toString(fee));

        extendCommonParams(param);
        return param;
    }

    /**
     * Adds token, package_name, random, channel and app_version, but unlike extendCommonNewParams
     * leaves wx_open_id and user_id as the caller set them. It calls the no-argument AndroidUtil
     * overloads rather than passing the application instance. A token the caller wrote earlier is
     * replaced by the stored one.
     */
    private static Map<String, String> extendCommonParams(Map<String, String> params) {
        SharedPreferences pref = QianghongbaoApp.getInstance().getSharedPreferences();
        // A missing token preference yields an empty string, so the token key is always present
        // and never null.
        String myToken = pref.getString("lm_login_wx_at", "");

        params.put("token", myToken);

        params.put("package_name", AndroidUtil.getPackageName());
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel());
        params.put("app_version", Integer.toString(AndroidUtil.getVersion()));
        return params;
    }

    /**
     * 长链接转短链接
     *
     * @param longUrl
     * @return
     */
    public static Map<String, String> getShortUrlParams(String longUrl) {
        // Holds only cmd "create" and the URL as given; no shared fields are added.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "create");
        param.put("url", longUrl);
        return param;
    }

    public static Map<String, String> getChatListParams(String openId, int page, int gender, String callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "4");
        // gender is sent as its int text and callback as given. extendCommonParams keeps the
        // caller's wx_open_id.
        param.put("gender", Integer.toString(gender));

        param.put("wx_open_id", openId);
        param.put("callback", callback);

        extendCommonParams(param);
        return param;
    }

    public static Map<String, String> getUserInfoDetailParams(String myUploadId, String userOpenId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "5");
        param.put("my_open_id", myUploadId);   // 我的openid
        param.put("wx_open_id", userOpenId);   // 要获取的用户openid

        // extendCommonParams writes neither my_open_id nor wx_open_id, so both ids go out exactly
        // as passed.
        extendCommonParams(param);
        return param;
    }

    public static Map<String, String> getUnlockAlbumParams(String openId, String userOpenId, String imgName) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "6");
        param.put("my_open_id", openId);   // 我的openid
        param.put("wx_open_id", userOpenId);   // 要获取的用户openid
        param.put("img", imgName);   // 图片名

        // Same pattern as the user detail map, with the image name added under img.
        extendCommonParams(param);
        return param;
    }

    /**
     * 取货币
     *
     * @param openId
     * @return
     */
    public static Map<String, String> getExchangeNumParams(String openId) {
        // This factory and the next two currency maps carry no token and no shared fields, only
        // cmd and the caller's open id.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "1");
        param.put("wx_open_id", openId);   // 我的openid

        return param;
    }

    /**
     * 货币转移
     *
     * @param openId
     * @param num
     * @return
     */
    public static Map<String, String> getSubmitNumParams(String openId, String num) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "2");
        param.put("wx_open_id", openId);   // 我的openid
        // amount is passed through as the caller's string, without parsing or range checks.
        param.put("amount", num);   // 转移数量

        return param;
    }

    /**
     * 货币转移记录-- 支出记录
     *
     * @param openId
     * @return
     */
    public static Map<String, String> getTransferRecordsParams(String openId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "3");
        param.put("wx_open_id", openId);   // 我的openid

        return param;
    }


    // 获取上报设备的配置信息
    public static Map<String, String> getDeviceConfigParams() {
        // Sends cmd "0" with the helper's shared fields. The benefit query below uses the same cmd
        // value in its own map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", "0");
        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }


    /**
     * 补签助力
     *
     * @return
     */
    public static Map<String, String> getUnlockAssistParams() {
        // Shares cmd "5" with the benefit publish and unlock factories. The type value, 2 here, is
        // what sets the maps apart.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "5");  // 助力
        param.put("type", Integer.toString(2));
        extendCommonNewParams(param);
        return param;
    }

    /**
     * 福利社-查询
     *
     * @param current_id
     * @return
     */
    public static Map<String, String> getBenefitQueryParams(String current_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "0");
        // callback carries the caller's current_id unchanged.
        param.put("callback", current_id);

        extendCommonNewParams(param);
        return param;
    }

    /**
     * 福利社--点击
     *
     * @param id
     * @return
     */
    public static Map<String, String> getBenefitReadParams(int id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "1");
        // The int id is sent as text next to cmd "1".
        param.put("id", Integer.toString(id));

        extendCommonNewParams(param);
        return param;
    }

    /**
     * 发布福利
     * 微信支付，无渠道匹配
     *
     * @return
     */
    public static Map<String, String> getBenefitPublishPayParams_Normal(int fee) {
        // fuli_qr_id is filled from the fee argument. type is the fixed value 4.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "5");
        param.put("type", Integer.toString(4));
        param.put("fuli_qr_id", Integer.toString(fee));
        extendCommonNewParams(param);
        return param;
    }

    /**
     * 发布福利
     * 微信渠道购买
     * 【购买支付-支付信息】
     *
     * @param fee
     * @return
     */
    public static Map<String, String> getBenefitPublishPayParams(int fee) {
        // Same map as getBenefitPublishPayParams_Normal plus platform_type "3".
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "5");
        param.put("type", Integer.toString(4));
        param.put("fuli_qr_id", Integer.toString(fee));
        param.put("platform_type", Integer.toString(3));

        extendCommonNewParams(param);
        return param;
    }


    /**
     * 福利社查看
     * 【选中福利】
     *
     * @return
     */
    public static Map<String, String> getUnlockBenefitParams() {
        // Same cmd "5" as the other type-keyed factories, with type fixed at 6 and no further
        // arguments.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "5");
        param.put("type", Integer.toString(6));

        extendCommonNewParams(param);
        return param;
    }


    /**
     * 福利社个人主页
     * 【个人信息】
     *
     * @return
     */
    public static Map<String, String> getBenefitsMineParams() {
        // Only cmd "2" and the shared fields are sent; identity comes from preferences and the
        // device tag.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "2");

        extendCommonNewParams(param);
        return param;
    }


    public static Map<String, String> getNewTaskParams(String current_id) {
        Map<String, String> param = new HashMap<String, String>();

        // callback carries the caller's current_id for the task list.
        param.put("cmd", "load_task_list");
        param.put("callback", current_id);

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }


    public static Map<String, String> getTaskDetailParams(String openId, String userId, String taskId) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("cmd", "load_task_detail");
        // Only task_id is taken from the arguments. The helper supplies wx_open_id and user_id
        // from storage and the device tag.
        param.put("task_id", taskId);

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    /**
     * 微信支付，无渠道匹配
     *
     * @return
     */
    public static Map<String, String> getTaskVipBuyParams(String openId, String token, int vip_type) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "2");

        param.put("vip_type", Integer.toString(vip_type));
        // android_version is not a key the helper writes, so it survives the later call. Otherwise
        // this matches getVipBuyParams_Normal.
        param.put("android_version", android.os.Build.VERSION.SDK_INT + "");
        extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getMyTaskRecordParams(String openId, String userId, String current_id) {
        Map<String, String> param = new HashMap<String, String>();

        // Same callback pattern as getNewTaskParams with a different cmd.
        param.put("cmd", "load_task_apply_list");
        param.put("callback", current_id);

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    /**
     * Same bare single-key map as getHongbaoResultRecommedInfo.
     */
    public static Map<String, String> getJokeRecommedInfo() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "1");

        return param;
    }

    public static Map<String, String> getSignParams(String openId, int category_id, int hb_time, String appVer) {
        Map<String, String> param = new HashMap<String, String>();
        // Only cmd and the helper's shared fields are sent; category_id and hb_time are not
        // written to the map.
        param.put("cmd", "sign_in");

        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    /**
     * 获取摇一摇配置参数
     *
     * @return
     */
    public static Map<String, String> getShakeNewParams() {
        // cmd only, plus the shared fields from the helper.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", "load_brand");
        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }

    /**
     * 跳转到任务列表接口传入用户的参数
     *
     * @param callBack
     * @return
     */
    public static Map<String, String> getSponsorTaskParams(String callBack) {
        // callback is written before the helper, which never touches that key, so it survives.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", "load_task_list_user_limit");
        params.put("callback", callBack);
        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }

    public static Map<String, String> getSubmitTaskParams(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", "submit_task_user_limit");
        // The task id string goes in as given; a null id is stored as a null value.
        params.put("task_id", id);
        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }

    public static Map<String, String> getRecommendNewParams(String openId, int category, String callback, int type) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("cmd", "load_recommend_list");
        // category_id is the literal "15" whatever category is passed. callback is the caller's
        // string.
        param.put("category_id", "15");
        param.put("callback", callback);
        NiuniuRequestUtils.extendCommonNewParams(param);
        return param;
    }

    public static Map<String, String> getRewardInfoParams() {
        Map<String, String> params = new HashMap<String, String>();
        // cmd only, plus the helper's shared fields.
        params.put("cmd", "today_transfer_list");
        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }

    /**
     * 提交邀请码
     *
     * @param invite_code 邀请码
     * @return
     */
    public static Map<String, String> getCommitCodeParams(String invite_code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", "invite_bonus_mark");
        // The invite code is written before the helper, which does not write invite_code, so it is
        // kept.
        params.put("invite_code", invite_code);
        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }

    public static Map<String, String> getCodeNumParams() {
        Map<String, String> params = new HashMap<String, String>();
        // This factory and the next one send only cmd plus the helper's shared fields.
        params.put("cmd", "query_invite_bonus_mark_count");

        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }

    public static Map<String, String> getOpenInviteHongbaoParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", "invite_bonus");
        NiuniuRequestUtils.extendCommonNewParams(params);
        return params;
    }

}
