/*
 * Loads today's cash-out list once when the screen opens and shows each entry with its icon, nick
 * name and amount. queryRewardInfo converts each element of the answer's "data" array to a
 * RewardInfo with Gson, appends it to listRewards and refreshes RewardAdapter, which reads that
 * list directly. There is no paging or reload; a failed request leaves the list empty and shows a
 * toast.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.RewardInfo;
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
 * 今日提现: today's cash-outs (cmd=today_transfer_list), reached from the ticker on the main screen.
 */
public class RewardActivity extends Activity {

	private static final String TAG = "[LM-RewardActivity]";

	/**
	 * Filled only from the answer's rows; it starts empty, so the list shows nothing until the
	 * answer arrives.
	 */
	private List<RewardInfo> listRewards = new ArrayList<RewardInfo>();
	private RewardAdapter mAdapter;

	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_record_list);
		TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText("今日提现");
		findViewById(R.id.btn_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvRewards = (ListView) findViewById(R.id.lv_record_list);
		mAdapter = new RewardAdapter(this);
		lvRewards.setAdapter(mAdapter);

		queryRewardInfo();
	}

	private void queryRewardInfo() {
		Map<String, String> reqParams = NiuniuRequestUtils.getRewardInfoParams();
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://uc.gateway.example/cmd.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// A null array skips the loop, but the adapter is still notified.
						JSONObject[] jsonRewards = JSONUtil.getJSONArray(jsonObject, "data");
						if (jsonRewards != null) {
							// Each row is turned back into a string and mapped by Gson onto
							// RewardInfo.
							Gson gson = new Gson();
							for (JSONObject jsonObj : jsonRewards) {
								listRewards.add(gson.fromJson(jsonObj.toString(), RewardInfo.class));
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// Uses the same split as BaseActivity.showNetworkError: a timeout gets its
						// own message, and every other error gets the server-error message.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(RewardActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RewardActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_reward_info");
	}

	private class RewardAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RewardAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listRewards.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the RewardInfo itself, where the group lists return the position.
			return listRewards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, but their child views are looked up again on every call
			// because no holder is stored.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_item_record, null);
			}
			NetworkImageView imgIcon = (NetworkImageView) convertView.findViewById(R.id.img_record_icon);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_record_title);
			TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_record_desc);
			TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_record_money);

			RewardInfo info = listRewards.get(position);
			// Each row loads its icon through the app's shared Volley image loader.
			imgIcon.setImageUrl(info.getIconLink(), QianghongbaoApp.getInstance().getVolleyImageLoader());
			tvTitle.setText(info.getmNick());
			tvDesc.setText("成功提现");
			// Amounts are in cents: 250 is shown as 2.50元.
			tvMoney.setText(decimalFormat.format(info.getmMoney() / 100.0f) + "元");
			return convertView;
		}
	}
}
