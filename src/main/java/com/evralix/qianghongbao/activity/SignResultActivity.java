/*
 * Shows the outcome of a daily sign-in. onCreate reads three Intent extras: the reward amount in
 * cents, the consecutive-day count and a list of SignUserInfo rows. initView then fills the header
 * labels and attaches ResultAdapter, which reads userList directly to build one row per entry. The
 * back row only finishes the activity.
 */
package com.evralix.qianghongbao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.SignUserInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SignResultActivity extends BaseActivity {
    private final String TAG = "SignResultActivity";

    @Bind(R.id.ptr_sign_result_content)
    PullToRefreshListView mResultContent;
    private ResultAdapter mAdapter;

    @Bind(R.id.tv_sign_time)
    TextView tvSingTime;
    @Bind(R.id.tv_lm_result_money)
    TextView tvMoney;
    @Bind(R.id.tv_unit)
    TextView tvUnit;

    /**
     * Reward in cents from the "amount" extra; 0 means no money was awarded and switches the
     * header to its text-only form.
     */
    private int mMoney;
    /**
     * Number of consecutive sign-in days from the "persistent_day" extra; it defaults to 0 when
     * absent.
     */
    private int mSignTime;

    /**
     * This empty list is replaced in onCreate by the Intent's list; ResultAdapter reads this field
     * on every call.
     */
    private ArrayList<SignUserInfo> userList = new ArrayList<>();
    /**
     * The pattern always prints two decimals and at least one integer digit: 1234 cents gives
     * "12.34" and 5 cents gives "0.05".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_sign_result);

        // Must follow setContentView, because the binder looks the views up in the layout just
        // set.
        ButterKnife.bind(this);

        mMoney = getIntent().getIntExtra("amount",0);
        mSignTime = getIntent().getIntExtra("persistent_day",0);
        // The caller must pass "user_list"; the size() call on the next line and the adapter both
        // dereference it.
        userList = (ArrayList<SignUserInfo>) getIntent().getSerializableExtra("user_list");
        Log.e("==info==", userList.size() + "**");

        initView();
    }

    private void initView() {
        // With no reward, the unit label is hidden and the money label shows a text saying the
        // user has already signed in today. The day-count line is the same in both branches.
        if (mMoney == 0) {
            tvUnit.setVisibility(View.GONE);
            tvMoney.setText("今日已签到");
            tvSingTime.setText("已连续签到"+mSignTime+"天");
        } else {
            // Float division keeps the cents: 250 becomes 2.5f, which is formatted as "2.50".
            tvMoney.setText(df.format(mMoney/100f));
            tvUnit.setVisibility(View.VISIBLE);
            tvSingTime.setText("已连续签到"+mSignTime+"天");
        }

        mAdapter = new ResultAdapter();
        // DISABLED turns off both pull gestures, so the list acts as a plain static list.
        mResultContent.setMode(PullToRefreshBase.Mode.DISABLED);
        mResultContent.setAdapter(mAdapter);
    }

    private class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a layout is inflated only when no convertView is offered. The
            // child views are looked up again on every call, because no holder is stored.
            SignUserInfo comp = userList.get(position);
            if (convertView == null) {
                convertView = View.inflate(SignResultActivity.this, R.layout.layout_item_sign_lucky, null);
            }
            ImageView iconHead = (ImageView) convertView.findViewById(R.id.img_head);
            TextView tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            Log.e("==info==", (tvNick == null) + "***" + (iconHead == null));
            tvNick.setText(comp.getNick());
            tvDate.setText(comp.getDate());
            // Amounts are in cents, like the header: 88 is shown as "0.88" followed by the yuan
            // suffix.
            tvMoney.setText(df.format(comp.getMoney()/100f)+"元");
            // A null or empty link takes the else branch, so a recycled row never keeps another
            // user's picture.
            if (comp.getIconLink() != null && !"".equals(comp.getIconLink()))
            Picasso.with(SignResultActivity.this).load(comp.getIconLink()).into(iconHead);
            else // a reused row: clears the earlier user's avatar and drops its pending load
            Picasso.with(SignResultActivity.this).load((String) null).into(iconHead);
            return convertView;
        }
    }


    @OnClick(R.id.ll_back)
    public void clickBack() {
        finish();
    }

    /**
     * 异步的消息处理者
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
}
