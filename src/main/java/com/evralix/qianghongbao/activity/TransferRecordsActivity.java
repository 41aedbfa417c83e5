/*
 * Loads the user's cash-out records once, when the screen opens, and shows each one with its
 * status, time and amount. When the server returns no records, a reminder dialog opens instead.
 * The dialog gets mHandler and the code NOEXCHANGERECORDER, and mHandler closes the screen when it
 * receives CLOSE. The response handler fills listRecords, and the adapter reads it after
 * notifyDataSetChanged.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.TransferRecordBean;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现记录: lists the cash-out records (cash.jsp cmd=3).
 */
public class TransferRecordsActivity extends Activity {

	private static final String TAG = "[LM-TransferRecords]";
	/**
	 * This is the only message code mHandler acts on; any other code is ignored.
	 */
	private final int CLOSE = 14344;
	private final int NOEXCHANGERECORDER = 17224;

	/**
	 * Records are only ever appended, never cleared. This is consistent because
	 * queryTransferRecords runs once per screen, from onCreate.
	 */
	private List<TransferRecordBean> listRecords = new ArrayList<TransferRecordBean>();
	private TransferRecordAdapter mAdapter;

	/**
	 * Shows at least one integer digit and exactly two decimals, for example 0.05 shows as "0.05"
	 * and 12.3 as "12.30".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_record_list);
		TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText("提现记录");
		findViewById(R.id.btn_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvRecords = (ListView) findViewById(R.id.lv_record_list);
		mAdapter = new TransferRecordAdapter(this);
		lvRecords.setAdapter(mAdapter);

		queryTransferRecords();
	}

	private void queryTransferRecords() {
		// The user is identified by the open id stored at login. When no user is logged in, an
		// empty string is sent.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id_new", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getTransferRecordsParams(strOpenId);
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://server.example/cash.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						JSONObject[] jsonRecords = JSONUtil.getJSONArray(jsonObject, "data");
						if (jsonRecords != null) {
							// Each entry becomes one bean holding its amount, status and time
							// exactly as the server sent them. The conversion to yuan and the date
							// formatting happen only in getView.
							for (JSONObject jsonObj : jsonRecords) {
								int amount = JSONUtil.getInt(jsonObj, "amount");
								int status = JSONUtil.getInt(jsonObj, "status");
								long time = JSONUtil.getLong(jsonObj, "time");
								listRecords.add(new TransferRecordBean(amount, status, time));
							}
						}
						mAdapter.notifyDataSetChanged();
						// Checked after adding the new records, so the dialog opens only when the
						// server returned no records at all, including when "data" is missing.
						if (listRecords.size() == 0) {
							ExchangeRemindDialog dialog = new ExchangeRemindDialog(TransferRecordsActivity.this, mHandler,
									NOEXCHANGERECORDER);
							dialog.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// A failed request shows only a toast. No dialog opens, so the screen
						// stays open with an empty list.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(TransferRecordsActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TransferRecordsActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_transfer_records");
	}

	// CLOSE comes from the no-records dialog and closes this screen
	private Handler mHandler = new Handler() {
		// Runs on the main thread because the Handler is created with the activity.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CLOSE) {
				finish();
			}
		}
	};

	private class TransferRecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TransferRecordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return listRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_item_record, null);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_record_title);
			TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_record_desc);
			TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_record_money);
			convertView.findViewById(R.id.img_record_icon).setVisibility(View.GONE);

			TransferRecordBean record = listRecords.get(position);
			// Status 0 is pending and 1 is success. Any other value is shown as a failure.
			if (record.getmStatus() == 0) {
				tvTitle.setText("提现处理中");
			} else if (record.getmStatus() == 1) {
				tvTitle.setText("提现成功");
			} else {
				tvTitle.setText("提现失败");
			}
			tvDesc.setText(sdf.format(new Date(record.getmTime())));
			// The amount is divided by 100, so 1234 shows as "12.34元". The division is in float,
			// which is precise enough for the two shown decimals.
			tvMoney.setText(decimalFormat.format(record.getmAmount() / 100.0f) + "元");
			return convertView;
		}
	}
}
