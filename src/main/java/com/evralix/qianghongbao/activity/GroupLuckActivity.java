/*
 * Loads a paged list from the hongbao.jsp endpoint and shows it in a pull-to-refresh list.
 * onCreate builds the screen from the hooks getPageTitle, getListParams, addRow and createAdapter,
 * then starts the first load. Each pull from the bottom runs queryLuck again, which sends the
 * callbackReturn of the previous answer, stores the new one and appends the rows through addRow.
 * LMGroupMemberActivity overrides the four hooks to run this same flow for another list, so a
 * change to the flow here also changes that screen.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
 * Everyone's luck in one group round, opened from LMGroupActivity with the extras "LM_ID",
 * "LM_TITLE" and "LMGROUP_TYPE": who took a packet of the round and how much, a page at a time
 * (pull up for the next one). LMGroupMemberActivity lists a group's members the same way.
 */
public class GroupLuckActivity extends BaseActivity {
    private static final String TAG = "[LM-GroupLuck]";

    private PullToRefreshListView ptrLuck;
    private List<LuckBean> dataLuck = new ArrayList<LuckBean>();
    private BaseAdapter adapterLuck;
    /**
     * Paging token: empty for the first request, then replaced by each successful answer's
     * "callback" and handed to getListParams for the next request.
     */
    private String callbackReturn = "";
    /**
     * Formats yuan with at least one integer digit and exactly two decimals, e.g. 7 cents gives
     * 0.07.
     */
    DecimalFormat df = new DecimalFormat("##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lm_group_list);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(getPageTitle());
        ptrLuck = (PullToRefreshListView) findViewById(R.id.ptr_lm_group_list);
        // Only a pull up from the end refreshes, which matches the append-only paging; there is no
        // pull-down reload of the first page.
        ptrLuck.setMode(Mode.PULL_FROM_END);
        ptrLuck.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                queryLuck();
            }
        });
        adapterLuck = createAdapter();
        ptrLuck.getRefreshableView().setAdapter(adapterLuck);
        // Puts the list into the refreshing state, which calls the listener above and so loads the
        // first page without a pull from the user.
        ptrLuck.setRefreshing();
    }

    public void goBack(View view) {
        finish();
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("LM_TITLE");
    }

    /**
     * A missing LM_ID extra falls back to 0, and the app version is sent as a decimal string.
     */
    protected Map<String, String> getListParams(String callback) {
        return NiuniuRequestUtils.getLMGroupLuckParams(getIntent().getIntExtra("LM_ID", 0), callback,
                AndroidUtil.getVersion(this) + "");
    }

    /** Keeps one row of the answer's data for the adapter. */
    protected void addRow(JSONObject obj) {
        // Called once for each element of the answer's "data" array; rows are only appended and
        // never cleared, so each page adds below the last.
        dataLuck.add(new LuckBean(JSONUtil.getString(obj, "user"), JSONUtil.getInt(obj, "money")));
    }

    protected BaseAdapter createAdapter() {
        return new LuckAdapter(this);
    }

    private void queryLuck() {
        Map<String, String> reqParams = getListParams(callbackReturn);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Method.POST, "http://api.service.example/hongbao.jsp", reqParams,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        // Only result 0 moves the token and adds rows; any other result leaves
                        // both unchanged and shows no message, but the adapter is still notified
                        // and the pull indicator stopped.
                        if (JSONUtil.getInt(jsonObject, "result") == 0) {
                            callbackReturn = JSONUtil.getString(jsonObject, "callback");
                            for (JSONObject obj : JSONUtil.getJSONArray(jsonObject, "data")) {
                                addRow(obj);
                            }
                        }
                        adapterLuck.notifyDataSetChanged();
                        ptrLuck.onRefreshComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        // The indicator is stopped so the list does not stay in the refreshing
                        // state after a failed request; the token is left as it was, so the next
                        // pull sends the same token again.
                        ptrLuck.onRefreshComplete();
                        showNetworkError(volleyError);
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_group_luck");
    }

    /** One packet taken: the taker's name and the amount in cents. */
    class LuckBean {
        private String mUser;
        private int mMoney;

        LuckBean(String user, int money) {
            this.mUser = user;
            this.mMoney = money;
        }
    }

    class ViewHolder {
        TextView tvUser;
        TextView tvMoney;
    }

    /**
     * Reads dataLuck of the enclosing activity directly, so getCount and getView see rows added by
     * addRow as soon as notifyDataSetChanged runs.
     */
    private class LuckAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LuckAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataLuck.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vHolder;
            // Row views are reused: a new one is inflated and given a ViewHolder only when the
            // list passes none; otherwise the stored holder is taken from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_item_group_luck, null);
                vHolder = new ViewHolder();
                vHolder.tvUser = (TextView) view.findViewById(R.id.tv_luck_user);
                vHolder.tvMoney = (TextView) view.findViewById(R.id.tv_luck_money);
                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }
            LuckBean bean = dataLuck.get(position);
            vHolder.tvUser.setText(bean.mUser);
            // Amounts arrive in cents and are divided by 100 as a float, e.g. 1234 becomes 12.34
            // before the 元 suffix is added.
            vHolder.tvMoney.setText(df.format(bean.mMoney / 100.0f) + "元");
            return view;
        }
    }
}
