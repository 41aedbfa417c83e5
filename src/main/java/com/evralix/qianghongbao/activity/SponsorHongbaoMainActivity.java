/*
 * Shows a pull-to-refresh list of sponsor tasks fetched page by page from the server, and opens a
 * task's detail screen when its row is tapped. Pulling down resets the paging cursor and replaces
 * the list. Pulling up sends the cursor the server last returned and appends the next page. The
 * response handler and the adapter share dataSponsorTask, and the adapter only re-reads it after
 * notifyDataSetChanged is called.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.SponsorTaskInfo;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Sponsor red packets: the list of sponsor app trials (cmd load_task_list_user_limit). A row opens
 * SponsorHongbaoDetatilActivity with the extra "info" (the SponsorTaskInfo of that row).
 */
public class SponsorHongbaoMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "[LM-SponsorMain]";

    private PullToRefreshListView ptrSponsorTask;
    /**
     * Filled only by the response handler on the main thread. The adapter reads it directly, so
     * every change is followed by notifyDataSetChanged.
     */
    private List<SponsorTaskInfo> dataSponsorTask;
    private SponsorTaskAdapter adapterSponsorTask;
    /**
     * Paging cursor: empty for a fresh load, otherwise the last "callback" of the server.
     */
    private String callbackReturn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_sponsor_main);

        findViewById(R.id.btn_page_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_page_title)).setText("赞助商红包");

        ptrSponsorTask = (PullToRefreshListView) findViewById(R.id.ptr_sponsor_task);
        dataSponsorTask = new LinkedList<>();
        adapterSponsorTask = new SponsorTaskAdapter(this);
        ptrSponsorTask.getRefreshableView().setAdapter(adapterSponsorTask);
        // The parent resolves the position through the list's own adapter, so any header rows the
        // pull-to-refresh list adds are accounted for. The instanceof check skips rows that are
        // not tasks.
        ptrSponsorTask.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof SponsorTaskInfo) {
                    Intent intent = new Intent(SponsorHongbaoMainActivity.this, SponsorHongbaoDetatilActivity.class);
                    intent.putExtra("info", (SponsorTaskInfo) item);
                    startActivity(intent);
                }
            }
        });

        // A two-way listener, so pulling down and pulling up can be told apart by the direction
        // passed to querySponsorTaskList.
        ptrSponsorTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                querySponsorTaskList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                querySponsorTaskList(2);
            }
        });

        // Starts the first load through the refresh listener instead of calling
        // querySponsorTaskList directly, so the refresh indicator shows and is later cleared by
        // onRefreshComplete.
        ptrSponsorTask.setRefreshing();
    }

    /**
     * direction 1 reloads from the start and replaces the list; direction 2 appends the next page.
     */
    private void querySponsorTaskList(final int direction) {
        // The cursor must be cleared before the params are built, or a pull-down would send the
        // old cursor and fetch a later page instead of the first.
        if (direction == 1) {
            callbackReturn = "";
        }
        Map<String, String> reqParams = NiuniuRequestUtils.getSponsorTaskParams(callbackReturn);

        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://api.example/cmd.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                L.i(TAG, "onResponse:" + jsonObject.toString());
                int result = JSONUtil.getInt(jsonObject, "result");
                if (result == 0) {
                    // If an answer has no "callback", the previous cursor is kept, so the next
                    // pull-up asks for the same position again.
                    if (jsonObject.has("callback")) {
                        callbackReturn = JSONUtil.getString(jsonObject, "callback");
                    }
                    JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
                    // The old rows are dropped only once a successful answer arrives. A failed
                    // reload or a non-zero result leaves the current list on screen.
                    if (direction == 1) {
                        dataSponsorTask.clear();
                    }
                    // A missing "data" array adds nothing. On a reload that leaves the list empty,
                    // because it was already cleared.
                    if (dataArray != null) {
                        Gson gson = new Gson();
                        for (int i = 0; i < dataArray.length; i++) {
                            dataSponsorTask.add(gson.fromJson(dataArray[i].toString(), SponsorTaskInfo.class));
                        }
                    }
                    adapterSponsorTask.notifyDataSetChanged();
                }
                // Runs for both zero and non-zero results, so the indicator never stays stuck on a
                // server-side failure.
                ptrSponsorTask.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                if (volleyError instanceof TimeoutError) {
                    // A timeout gets its own message. Every other Volley error shows the generic
                    // server error.
                    Toast.makeText(QianghongbaoApp.getInstance(), getString(R.string.error_network_timeout),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QianghongbaoApp.getInstance(), getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();
                }
                ptrSponsorTask.onRefreshComplete();
            }
        });
        // The tag groups this request in the app's shared queue under a fixed name.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_sponsor_task_list");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_page_back) {
            finish();
        }
    }

    private class SponsorTaskAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SponsorTaskAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataSponsorTask.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSponsorTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so every field is rebound below, including the icon, to avoid
            // showing data from the row's previous task.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_item_sponsor_task, null);
            }
            SponsorTaskInfo info = dataSponsorTask.get(position);
            NetworkImageView imgIcon = (NetworkImageView) view.findViewById(R.id.img_sponsor_icon);
            // The default drawable is shown while the icon URL loads or when it cannot be loaded.
            imgIcon.setDefaultImageResId(R.drawable.img_gift_shake);
            imgIcon.setImageUrl(info.getmIcon(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            ((TextView) view.findViewById(R.id.tv_sponsor_title)).setText(info.getmTitle());
            ((TextView) view.findViewById(R.id.tv_sponsor_desc)).setText(info.getmDesc());
            return view;
        }
    }
}
