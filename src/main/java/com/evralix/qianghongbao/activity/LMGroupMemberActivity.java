/*
 * Reuses GroupLuckActivity's request, paging and refresh flow and changes only its hooks: a fixed
 * title, the member-list parameters, rows of nick name and head URL, and an adapter that loads
 * each head image through the shared image loader.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Members of a red-packet group, opened from LMGroupActivity with the extra "lmgroup_type": head
 * and name of each, a page at a time (pull up for the next one), as GroupLuckActivity lists a round's takers.
 */
public class LMGroupMemberActivity extends GroupLuckActivity {

    /**
     * Initialized when the activity is constructed, so it exists before the inherited onCreate
     * calls createAdapter and, later, addRow; the parent's dataLuck stays empty on this screen.
     */
    private List<MemberBean> dataMember = new ArrayList<MemberBean>();

    @Override
    protected String getPageTitle() {
        return "群成员";
    }

    @Override
    protected Map<String, String> getListParams(String callback) {
        // When the "lmgroup_type" extra is missing, the type falls back to the history constant,
        // so the screen still requests a list.
        return NiuniuRequestUtils.getLMGroupMemberParams(callback,
                getIntent().getIntExtra("lmgroup_type", LMGroupActivity.REQUEST_TYPE_LM_HISTORY),
                AndroidUtil.getVersion(this) + "");
    }

    @Override
    protected void addRow(JSONObject obj) {
        dataMember.add(new MemberBean(JSONUtil.getString(obj, "nick_name"), JSONUtil.getString(obj, "url_head")));
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new MemberAdapter(this);
    }

    class MemberBean {
        private String mNickName;
        private String mUrlHead;

        MemberBean(String nickName, String urlHead) {
            this.mNickName = nickName;
            this.mUrlHead = urlHead;
        }
    }

    /**
     * This screen's own holder, with an image view; it is separate from
     * GroupLuckActivity.ViewHolder, which holds two text views.
     */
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
                // Set once when the row is inflated; NetworkImageView shows this head while the
                // URL loads and when the URL is empty.
                vHolder.imgHead.setDefaultImageResId(R.drawable.img_account_head_default);
                vHolder.tvNick = (TextView) view.findViewById(R.id.tv_member_nick);
                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }
            MemberBean bean = dataMember.get(position);
            // gImgLoader comes from BaseActivity.onCreate; setting a new URL on a reused row
            // replaces the image it showed for the previous member.
            vHolder.imgHead.setImageUrl(bean.mUrlHead, gImgLoader);
            vHolder.tvNick.setText(bean.mNickName);
            return view;
        }
    }
}
