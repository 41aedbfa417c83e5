/*
 * Shows benefit entries in a pull-to-refresh grid that is loaded page by page from the server, and
 * opens the detail, publishing or own-list screens from it. queryBenefits is the single loader.
 * Pulling down resets the server's continuation token and replaces the list; pulling up sends the
 * saved token and appends. Volley delivers responses on the main thread, where they update
 * dataBenefits, which the adapter reads directly, and then notify the grid. Tapping a cell passes
 * its BenefitBean as a Parcelable extra to BenefitDetailActivity.
 */
package com.evralix.qianghongbao.benefits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BenefitHomeActivity extends Activity {

    private static final String TAG = BenefitHomeActivity.class.getSimpleName();

    @Bind(R.id.tv_page_title)
    TextView pageTitle;
    @Bind(R.id.ptr_benefit)
    PullToRefreshGridView ptrBenefits;
    @Bind(R.id.tv_right)
    TextView tvRight;

    private BenefitAdapter adapter;

    /**
     * Backing list for the adapter, changed only in the response handler on the main thread.
     */
    private List<BenefitBean> dataBenefits = new ArrayList<BenefitBean>();
    /**
     * Continuation token from the last successful response, sent with the next query and reset to
     * empty for a reload.
     */
    private String callbackReturn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "d37_40");
        setContentView(R.layout.layout_act_benefit_home);
        ButterKnife.bind(this);
        pageTitle.setText("群二维码大全");
        tvRight.setText("我发布的");
        tvRight.setTextColor(getResources().getColor(R.color.black));
        tvRight.setBackground(getResources().getDrawable(R.drawable.shape_rr_white));
        tvRight.setVisibility(View.VISIBLE);

        // init refreshable gridview data
        adapter = new BenefitAdapter(this);
        ptrBenefits.getRefreshableView().setAdapter(adapter);
        // OnRefreshListener2 gives separate callbacks for the two pull directions, which map to
        // the codes queryBenefits expects.
        ptrBenefits.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                queryBenefits(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                queryBenefits(2);
            }

        });
        // Requests the first page directly; setRefreshing shows the loading indicator until a
        // response calls onRefreshComplete.
        queryBenefits(1);
        ptrBenefits.setRefreshing();
    }

    @OnClick(R.id.tv_right)
    public void toMine() {
        Intent intent = new Intent(this, BenefitMineActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_page_back)
    public void onPageBack() {
        finish();
    }

    @OnClick(R.id.btn_benefit_publish)
    public void iWantToPublish() {
        Intent mIntent = new Intent(this, BenefitPublishActivity.class);
        startActivity(mIntent);
    }

    // direction: 1 reloads from the top, 2 appends the next page
    private void queryBenefits(final int direction) {
        // Only a reload clears the token; any other direction keeps it and, on success, appends
        // like direction 2.
        if (direction == 1) {
            callbackReturn = "";
        }
        // The current token goes out with this request, and the next successful response replaces
        // it.
        Map<String, String> params = NiuniuRequestUtils.getBenefitQueryParams(callbackReturn);
        NiuniuJSONObjectRequest request = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://api.example/fuli.jsp",
                params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        L.i(TAG, "onResponse" + response.toString());
                        int result = JSONUtil.getInt(response, "result");
                        // A non-zero result leaves both the list and the token untouched.
                        if (result == 0) {
                            // The list is cleared only after a reload succeeds, so a failed
                            // pull-down keeps the old entries on screen.
                            if (direction == 1) {
                                dataBenefits.clear();
                            } else if (direction == 2) {
                                // append, DO NOT CLEAR
                            }
                            // Saved before the data is read, so the token advances even when the
                            // page holds no entries.
                            callbackReturn = JSONUtil.getString(response, "callback");
                            JSONObject[] array = JSONUtil.getJSONArray(response, "data");
                            if (array == null) {
                                return;
                            }

                            // Server keys map onto bean fields, for example summary to the
                            // description and img_head to the image shown in the grid.
                            for (JSONObject data : array) {
                                int id = JSONUtil.getInt(data, "id");
                                String title = JSONUtil.getString(data, "title");
                                String desc = JSONUtil.getString(data, "summary");
                                String headUrl = JSONUtil.getString(data, "img_head");
                                String qrUrl = JSONUtil.getString(data, "img_qr");
                                long create = JSONUtil.getLong(data, "created_time");
                                int readCount = JSONUtil.getInt(data, "read_count");
                                int position = JSONUtil.getInt(data, "position");
                                BenefitBean postBean = new BenefitBean(id, title, desc, headUrl, qrUrl, create,
                                        readCount, position);
                                dataBenefits.add(postBean);
                            }
                            // A single notify after the whole page is added redraws the grid once,
                            // not once per entry.
                            adapter.notifyDataSetChanged();
                        }

                        // Reached after a non-zero result as well as after a page is added, so the
                        // pull indicator stops in both cases.
                        ptrBenefits.onRefreshComplete();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.w(TAG, "onErrorResponse" + error.toString());
                        // A network or parse failure keeps the list and token as they were and
                        // only stops the indicator.
                        ptrBenefits.onRefreshComplete();
                    }

                });
        QianghongbaoApp.getInstance().addToRequestQueue(request);
    }

    /**
     * Its generated binder finds the image and title inside the given cell view.
     */
    class ViewHolder {
        @Bind(R.id.img_item_benefit)
        NetworkImageView mQr;
        @Bind(R.id.tv_item_benefit)
        TextView mTitle;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Reads the activity's own list rather than a copy, so changes show only after
     * notifyDataSetChanged.
     */
    private class BenefitAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public BenefitAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataBenefits == null ? 0 : dataBenefits.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and id 0 for every position; getView reads dataBenefits by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final BenefitBean benefitObj = dataBenefits.get(position);
            ViewHolder vh;
            // A new cell inflates the layout and keeps its holder in the tag; a recycled cell
            // reuses that holder, so the view lookups happen once per cell.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_benefit, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The grid cell shows the head image; the QR image is loaded only on the detail
            // screen.
            vh.mQr.setImageUrl(benefitObj.mHead, QianghongbaoApp.getInstance()
                    .getVolleyImageLoader());
            vh.mTitle.setText(benefitObj.mTitle);
            // The listener is set again on every bind so that a recycled cell opens the entry it
            // now shows, not the one it first held.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BenefitHomeActivity.this, BenefitDetailActivity.class);
                    // The key must match the one BenefitDetailActivity reads; that activity calls
                    // finish when the extra is absent.
                    intent.putExtra("extra_benefit", benefitObj);
                    BenefitHomeActivity.this.startActivity(intent);
                }

            });
            return convertView;
        }

    }

}
