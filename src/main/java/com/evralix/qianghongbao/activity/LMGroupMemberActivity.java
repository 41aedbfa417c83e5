package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Members of a red-packet group, opened from LMGroupActivity with the extra "lmgroup_type": head
 * and name of each, a page at a time (pull up for the next one).
 */
public class LMGroupMemberActivity extends BaseActivity {
    private static final String TAG = "[LM-GroupMember]";

    private int lmGroupType;
    private PullToRefreshListView ptrMember;
    private List<MemberBean> dataMember = new ArrayList<MemberBean>();
    private MemberAdapter adapterMember;
    private String callbackReturn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lm_group_list);
        lmGroupType = getIntent().getIntExtra("lmgroup_type", LMGroupActivity.REQUEST_TYPE_LM_HISTORY);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("群成员");
        ptrMember = (PullToRefreshListView) findViewById(R.id.ptr_lm_group_list);
        ptrMember.setMode(Mode.PULL_FROM_END);
        ptrMember.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                queryMembers();
            }
        });
        adapterMember = new MemberAdapter(this);
        ptrMember.getRefreshableView().setAdapter(adapterMember);
        ptrMember.setRefreshing();
    }

    public void goBack(View view) {
        finish();
    }

    private void queryMembers() {
        Map<String, String> reqParams = NiuniuRequestUtils.getLMGroupMemberParams(callbackReturn, lmGroupType,
                AndroidUtil.getVersion(this) + "");
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Method.POST, "http://api.service.example/hongbao.jsp", reqParams,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        if (JSONUtil.getInt(jsonObject, "result") == 0) {
                            callbackReturn = JSONUtil.getString(jsonObject, "callback");
                            for (JSONObject obj : JSONUtil.getJSONArray(jsonObject, "data")) {
                                dataMember.add(new MemberBean(JSONUtil.getString(obj, "nick_name"),
                                        JSONUtil.getString(obj, "url_head")));
                            }
                        }
                        adapterMember.notifyDataSetChanged();
                        ptrMember.onRefreshComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        ptrMember.onRefreshComplete();
                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(LMGroupMemberActivity.this, getString(R.string.error_network_timeout),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LMGroupMemberActivity.this, getString(R.string.error_network_server_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_group_member");
    }

    class MemberBean {
        private String mNickName;
        private String mUrlHead;

        MemberBean(String nickName, String urlHead) {
            this.mNickName = nickName;
            this.mUrlHead = urlHead;
        }
    }

    class ViewHolder {
        NetworkImageView imgHead;
        TextView tvNick;
    }

    private class MemberAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataMember.size();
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
            if (view == null) {
                view = inflater.inflate(R.layout.layout_item_group_member, null);
                vHolder = new ViewHolder();
                vHolder.imgHead = (NetworkImageView) view.findViewById(R.id.img_member_head);
                vHolder.imgHead.setDefaultImageResId(R.drawable.img_account_head_default);
                vHolder.tvNick = (TextView) view.findViewById(R.id.tv_member_nick);
                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }
            MemberBean bean = dataMember.get(position);
            vHolder.imgHead.setImageUrl(bean.mUrlHead, gImgLoader);
            vHolder.tvNick.setText(bean.mNickName);
            return view;
        }
    }
}
