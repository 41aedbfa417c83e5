package com.evralix.qianghongbao.activity;

import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

/**
 * 秒杀 (seckill), opened from the shop: the seckill goods (getMSGoodsParams, cmd 26), listed as the
 * one-yuan mall lists its goods; a row opens its page.
 */
public class MiaoshaMainActivity extends YyscMainActivity {

    @Override
    protected String getPageTitle() {
        return "秒杀";
    }

    @Override
    protected Map<String, String> getGoodsParams() {
        String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        return NiuniuRequestUtils.getMSGoodsParams(strOpenId, Integer.toString(AndroidUtil.getVersion(this)));
    }

    @Override
    protected int getDetailTitle() {
        return GeneralWebviewActivity.TITLE_MS_GOODS_DETAIL;
    }

    @Override
    protected String getPriceLabel() {
        return "秒杀价";
    }
}
