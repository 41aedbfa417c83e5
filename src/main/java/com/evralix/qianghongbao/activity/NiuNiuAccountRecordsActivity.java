/*
 * Shows a paged list of account records for the WeChat open id stored in shared preferences. Each
 * pull from the list's end, and each resume, sends a POST carrying the paging cursor. The Volley
 * success callback hands the JSON text to mHanlder, which appends the parsed records to
 * listAccountBalance, refreshes the adapter and ends the refresh animation. Errors show a toast
 * and end the refresh instead. The adapter reads that same list, and records are only ever
 * appended, so rows pile up across requests.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NiuNiuAccountRecordsActivity extends Activity {

	private static final String TAG = "[LM-AccountRecords]";

	private PullToRefreshListView ptrAccountBalance;
	/**
	 * Shared by the parser, which only appends, and the adapter, which reads by position; rows
	 * stay in server order page after page.
	 */
	private List<NiuniuRecord> listAccountBalance = new ArrayList<NiuniuRecord>();
	private AccountBalanceAdapter listAdapterAccountBalance;
	/**
	 * Paging cursor: empty on the first request, then replaced by each response's "cp" value and
	 * sent with the next query, so successive refreshes fetch successive pages.
	 */
	private String callbackReturn = "";
	private TextView tvPageTitle;
	private TextView tvAccountHistory;

	/**
	 * Turns a cent amount into two decimals with at least one integer digit, e.g. 5 cents gives
	 * 0.05 and 1234 gives 12.34.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_records);
		tvPageTitle = (TextView)findViewById(R.id.tv_page_title);
		tvPageTitle.setText(R.string.title_niuniu_account_records);
		ptrAccountBalance = (PullToRefreshListView) findViewById(R.id.ptr_account_balance);
		// Only pulling up from the bottom triggers a refresh, which fits appending the next page
		// below the current rows.
		ptrAccountBalance.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrAccountBalance.getRefreshableView().setSelector(android.R.color.transparent);
		ptrAccountBalance.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryAccountBalanceRecords();
			}
		});

		listAdapterAccountBalance = new AccountBalanceAdapter(this);
		ptrAccountBalance.getRefreshableView().setAdapter(listAdapterAccountBalance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i(TAG, "onResume..." + Config.getInstance().user_wx_openid);
		// Puts the list into its refreshing state, which through the listener above issues a
		// query, so each return to this screen loads one more page.
		ptrAccountBalance.setRefreshing(true);
	}

	public void goBack(View v) {
		finish();
	}

	private void queryAccountBalanceRecords() {
		// With no stored open id this falls back to an empty string, and the request is still
		// sent.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id_new", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getQueryAccountRecordsParams(strOpenId, callbackReturn,
				Integer.toString(AndroidUtil.getVersion(this)));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://uc.gateway.example/cmd.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// Message 1000 carries the raw JSON text so that parsing and the list
						// update happen in handleMessage.
						Message msg = mHanlder.obtainMessage(1000);
						msg.obj = jsonObject.toString();
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// Timeouts get their own message; every other Volley error is reported as
						// a server error.
						if(volleyError instanceof TimeoutError) {
							Toast.makeText(NiuNiuAccountRecordsActivity.this, NiuNiuAccountRecordsActivity.this.getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NiuNiuAccountRecordsActivity.this, NiuNiuAccountRecordsActivity.this.getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
						}
						// Without this the list would stay in its refreshing state after a failed
						// request.
						ptrAccountBalance.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_5_account_balance");
	}

	private void fillAccountRecordsList(String result) {
		if (result != null) {
			L.i(TAG, result);
			JSONObject jsonData = JSONUtil.getJSON(result);
			// The cursor is updated before the records are parsed, so it advances even if parsing
			// this page throws.
			callbackReturn = JSONUtil.getString(jsonData, "cp");
			try {
				// Applies any configuration the response carries; an exception here also skips
				// this page's records, since both share one try block.
				NetUtil.parseConfig(jsonData);
				JSONObject[] jsonRecords = JSONUtil.getJSONArray(jsonData, "data");
				// A response without "data" appends nothing but still moves the cursor.
				if (jsonRecords != null) {
					synchronized (listAccountBalance) {
						for (JSONObject jsonObj : jsonRecords) {
							String strDesc = JSONUtil.getString(jsonObj, "desc");
							String strDate = JSONUtil.getString(jsonObj, "date");
							int money = JSONUtil.getInt(jsonObj, "money");
							int unit = JSONUtil.getInt(jsonObj, "unit");
							NiuniuRecord record = new NiuniuRecord(strDesc, strDate, money, unit);
							listAccountBalance.add(record);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// 1000: server response with the next page of records
			if (msg.what == 1000) {
				fillAccountRecordsList((String) msg.obj);
				// Notifying after the append lets the ListView pick up the new count from
				// getCount.
				listAdapterAccountBalance.notifyDataSetChanged();
				ptrAccountBalance.onRefreshComplete();
			}
		}
	};

	private class AccountBalanceAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		public AccountBalanceAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return listAccountBalance.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; getView reads the record from
			// listAccountBalance itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when there is no recycled row; a reused row is refilled below.
				convertView = inflater.inflate(R.layout.layout_item_balance, null);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.text_balance_task);
			TextView tvEarning = (TextView) convertView.findViewById(R.id.text_balance_earning);
			TextView tvTimeStamp = (TextView) convertView.findViewById(R.id.text_balance_timestamp);

			NiuniuRecord record = listAccountBalance.get(position);
			tvTitle.setText(record.strDesc);
			tvTimeStamp.setText(record.strDate);
			// Unit 1 treats money as cents with a 元 suffix, e.g. 1234 gives "12.34元"; unit 2
			// appends 个, e.g. 3 gives "3个"; any other unit shows the bare number.
			String strMoney = Integer.toString(record.money);
			if (record.unit == 1) {
				strMoney = decimalFormat.format(record.money / 100.0f) + "元";
			} else if (record.unit == 2) {
				strMoney += "个";
			}
			SpannableString spanText = new SpannableString(strMoney);
			// Both spans cover every character except the last, which leaves the unit suffix in
			// the default size and colour.
			spanText.setSpan(new AbsoluteSizeSpan(28, true), 0, strMoney.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new ForegroundColorSpan(0xFFFF3342), 0, strMoney.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvEarning.setText(spanText);

			return convertView;
		}
	}

	private class NiuniuRecord {
		public String strDesc;
		public String strDate;
		public int money;
		public int unit;

		public NiuniuRecord(String desc, String date, int money, int unit) {
			this.strDesc = desc;
			this.strDate = date;
			this.money = money;
			this.unit = unit;
		}
	}
}
