/*
 * Shows a pull-to-refresh list of goods loaded by one POST to the mall's command endpoint, and
 * opens a tapped row's detail page in GeneralWebviewActivity. onCreate builds the list and calls
 * setRefreshing(true), which the refresh listener answers with queryGoods, so the first load and
 * every later pull take the same path. queryGoods' response listener refills listGoods, the one
 * list that GoodsAdapter draws from and the click handler indexes. The protected getters for the
 * title, request parameters, detail title and price label are the points a subclass overrides to
 * reuse the screen.
 */
package com.evralix.qianghongbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一元商城 (opened from the main screen, the shop and the cash-out banner): the mall's goods
 * (getYyscProductParams, cmd 12), reloaded by a pull from the top; a row opens its page in
 * GeneralWebviewActivity. MiaoshaMainActivity lists the seckill goods the same way.
 */
public class YyscMainActivity extends BaseActivity {

    private static final String TAG = "[LM-Yysc]";

    private PullToRefreshListView ptrGoods;
    /**
     * Filled only by queryGoods' response listener; the adapter's rows and the click handler both
     * index into it, so it must change only together with notifyDataSetChanged.
     */
    private List<GoodsInfo> listGoods = new ArrayList<GoodsInfo>();
    private GoodsAdapter listAdapterGoods;
    /**
     * Always two decimals and at least one integer digit: 0.05 becomes "0.05" and 12.5 becomes
     * "12.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_goods_list);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(getPageTitle());
        ptrGoods = (PullToRefreshListView) findViewById(R.id.ptr_goods);
        // Only a pull from the top refreshes; there is no paging from the bottom, so one answer
        // holds every row.
        ptrGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                queryGoods();
            }
        });
        ptrGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh list's header row.
                Intent intent = new Intent(YyscMainActivity.this, GeneralWebviewActivity.class);
                intent.putExtra("url_to_load", listGoods.get(position - 1).mUrlDetail);
                intent.putExtra("title", getDetailTitle());
                startActivity(intent);
            }
        });
        listAdapterGoods = new GoodsAdapter();
        ptrGoods.getRefreshableView().setAdapter(listAdapterGoods);
        // Shows the spinner and fires the refresh listener, which starts the first queryGoods.
        ptrGoods.setRefreshing(true);
    }

    protected String getPageTitle() {
        return "一元商城";
    }

    /**
     * The open id comes from the saved login, or "" when none is stored; the second argument is
     * the app's versionCode as a string, "0" if it can't be read.
     */
    protected Map<String, String> getGoodsParams() {
        String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        return NiuniuRequestUtils.getYyscProductParams(strOpenId, Integer.toString(AndroidUtil.getVersion(this)));
    }

    /**
     * Passed as the int "title" extra to GeneralWebviewActivity, not as text.
     */
    protected int getDetailTitle() {
        return GeneralWebviewActivity.TITLE_YYSC_GOODS_DETAIL;
    }

    protected String getPriceLabel() {
        return "价值";
    }

    public void goBack(View view) {
        finish();
    }

    private void queryGoods() {
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://mall.example/cmd.jsp", getGoodsParams(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        // A non-zero result keeps the old rows; the lines after the if still run,
                        // so the spinner stops either way.
                        if (JSONUtil.getInt(jsonObject, "result") == 0) {
                            // Clearing first makes a refresh replace the rows instead of appending
                            // to them; a "data" array with no entries leaves the list empty.
                            listGoods.clear();
                            for (JSONObject jsonObj : JSONUtil.getJSONArray2(jsonObject, "data")) {
                                listGoods.add(new GoodsInfo(JSONUtil.getString(jsonObj, "name"),
                                        JSONUtil.getString(jsonObj, "img"), JSONUtil.getInt(jsonObj, "price"),
                                        JSONUtil.getString(jsonObj, "url_detail")));
                            }
                        }
                        listAdapterGoods.notifyDataSetChanged();
                        // Called in both listeners, or the header spinner keeps turning after the
                        // request ends.
                        ptrGoods.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        // The rows already shown stay, so a failed pull keeps the last good list.
                        showNetworkError(volleyError);
                        ptrGoods.onRefreshComplete();
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_goods");
    }

    private class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listGoods.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives back the position itself, not a GoodsInfo; the click handler reads listGoods
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is none to recycle, and keeps its three views in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(YyscMainActivity.this, R.layout.layout_item_goods, null);
                holder = new ViewHolder();
                holder.imgGoods = (NetworkImageView) convertView.findViewById(R.id.img_goods);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodsInfo goods = listGoods.get(position);
            // Every binding sets all three views, so a recycled row never shows the previous
            // goods' image or text.
            holder.imgGoods.setImageUrl(goods.mImg, gImgLoader);
            holder.tvName.setText(goods.mName);
            // The price is in fen: 990 shows as "9.90元".
            holder.tvPrice.setText(getPriceLabel() + decimalFormat.format(goods.mPrice / 100f) + "元");
            return convertView;
        }
    }

    private static class ViewHolder {
        NetworkImageView imgGoods;
        TextView tvName;
        TextView tvPrice;
    }

    /**
     * One row as parsed from an entry of "data": name, image url, price in fen and the detail page
     * url.
     */
    private static class GoodsInfo {
        String mName;
        String mImg;
        int mPrice;
        String mUrlDetail;

        GoodsInfo(String name, String img, int price, String urlDetail) {
            mName = name;
            mImg = img;
            mPrice = price;
            mUrlDetail = urlDetail;
        }
    }
}
