/*
 * Fetches a list of benefit items from a server and shows them in a pull-to-refresh list titled
 * "我发布的". onCreate starts the first REFRESH request, then builds the views. The Volley response
 * callback fills the shared mBenefitBeans list, notifies MyAdapter and ends the refresh spinner.
 * MyAdapter draws each bean's head image, title, creation date and a status label, and makes
 * status-0 rows open BenefitPayActivity with the bean's id. A separate helper splits a millisecond
 * duration into two-digit hours, minutes and seconds.
 */
package com.evralix.qianghongbao.benefits;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BenefitMineActivity extends Activity implements
		View.OnClickListener {
	private ImageButton btnBack;
	private TextView tvTitle;
	private PullToRefreshListView ptrTaskContent;
	private int ptrFirstVisible;
	private MyAdapter mAdapter;
	private List<BenefitMineBean> mBenefitBeans = new ArrayList<BenefitMineBean>();

	private final int REFRESH = 10099;
	private final int ADDMORE = 10323;
	/**
	 * Stays -1 until a successful response carries a "callback" value; the pull-up handler tests
	 * it.
	 */
	private int callbackCode = -1;
	private boolean canAddMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_mine);
		// The request runs asynchronously and Volley delivers its result later on the main thread,
		// so by then initView has assigned mAdapter and ptrTaskContent, which the callbacks use.
		initData();
		initView();
	}

	private void initData() {
		getBenefitsMineInfo("", REFRESH);
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_page_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_page_title);
		tvTitle.setText("我发布的");

		ptrTaskContent = (PullToRefreshListView) findViewById(R.id.ptr_task_record);
		mAdapter = new MyAdapter();
		ptrTaskContent.getRefreshableView().setAdapter(mAdapter);
		// Only the pull-down gesture is enabled in this mode, so onPullDownToRefresh is the
		// handler that normally fires.
		ptrTaskContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrTaskContent
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getBenefitsMineInfo("", REFRESH);
						Log.e("==callback==", "refresh=coming");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (callbackCode != -1) {

						}
					}
				});
		ptrTaskContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// ptrFirstVisible holds the previous first visible index, so a smaller value means
				// the list is being scrolled back up; the pull label is then reset.
				if (firstVisibleItem < ptrFirstVisible) {
					ptrTaskContent.getLoadingLayoutProxy().setPullLabel("下拉刷新");
				}
				ptrFirstVisible = firstVisibleItem;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_back:
			finish();
			break;
		}

	}

	/**
	 * Type decides how the list is updated: REFRESH clears mBenefitBeans before adding the parsed
	 * rows, and any other value appends to what is already there.
	 */
	private void getBenefitsMineInfo(String callback, final int Type) {
		SharedPreferences lmPref = QianghongbaoApp.getInstance()
				.getSharedPreferences();
		lmPref.getString("lm_login_wx_open_id_new", "");
		lmPref.getString("lucky_money_user_id_new", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getBenefitsMineParams();
		
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "http://share.service.example/fuli.jsp",
				reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						int result = JSONUtil.getInt(jsonObj, "result");
						// Rows are parsed only when result is 0. Otherwise the list is left as it
						// was, but the adapter is still notified and the spinner still stops.
						if (result == 0) {
							if (jsonObj.has("callback")) {
								callbackCode = JSONUtil.getInt(jsonObj,
										"callback");
							}
							JSONObject[] datas = JSONUtil.getJSONArray2(jsonObj,
									"data");
							// a refresh replaces the list instead of appending to it
							if (Type == REFRESH) {
								mBenefitBeans.clear();
							}
							// A missing or empty "data" array after a REFRESH leaves the list
							// empty.
							if (datas != null && datas.length > 0) {
								// Extract the content
								for (int i = 0; i < datas.length; i++) {
									BenefitMineBean bean = new BenefitMineBean();
									JSONObject data = datas[i];
									int id = JSONUtil.getInt(data, "id");
									bean.setmId(id);
									String title = JSONUtil.getString(data, "title");
									bean.setmTitle(title);
									String decrib = JSONUtil.getString(data, "summary");
									bean.setmDesc(decrib);
									String headUrl = JSONUtil.getString(data, "img_head");
									bean.setmHead(headUrl);
									String qrUrl = JSONUtil.getString(data, "img_qr");
									bean.setmQRCode(qrUrl);
									int readCount = JSONUtil.getInt(data, "read_count");
									bean.setmCount(readCount);
									int position = JSONUtil.getInt(data, "position");
									bean.setmPosition(position);
									int status = JSONUtil.getInt(data, "status");
									bean.setmStatus(status);
									long createdTime = JSONUtil.getLong(data, "created_time");
									bean.setmCreatedTime(createdTime);
									mBenefitBeans.add(bean);
								}
							}

						}
						// Runs for every successful HTTP response, whatever the result code, so
						// the pull-to-refresh indicator never stays spinning.
						mAdapter.notifyDataSetChanged();
						ptrTaskContent.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A timeout gets its own message; every other Volley error shares the
						// server-error message. The list keeps its current contents in both cases.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(
									BenefitMineActivity.this,
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									BenefitMineActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
						ptrTaskContent.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance()
				.addToRequestQueue(objRequest, "AccountFragment");
	}
	/**
	 * Reads mBenefitBeans directly, so getCount follows the list. Any change to the list must be
	 * followed by notifyDataSetChanged, as the response handler does.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBenefitBeans.size();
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
			if (convertView == null) {
				convertView = View.inflate(BenefitMineActivity.this,
						R.layout.layout_item_benefit_mine, null);
			}

			AdjustableNetworkImageView headIcon = (AdjustableNetworkImageView) 
					convertView.findViewById(R.id.img_head);
			// The image is requested only for a non-null, non-empty URL.
			if (mBenefitBeans.get(position).getmHead() != null && !"".equals(mBenefitBeans.get(position).getmHead())) {
				headIcon.setImageUrl(mBenefitBeans.get(position).getmHead(),
						QianghongbaoApp.getInstance().getVolleyImageLoader());
			}

			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			tvTitle.setText(mBenefitBeans.get(position).getmTitle());

			
			
			TextView tvReward = (TextView) convertView
					.findViewById(R.id.tv_reward);
			
			TextView tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			// created_time is treated as epoch milliseconds and shown as yyyy-MM-dd in the device
			// time zone, e.g. 0 becomes 1970-01-01 on a UTC device.
			tvTime.setText(mFormat.format(new Date(mBenefitBeans.get(position).getmCreatedTime())));
						
			
			// Copied into a final local so the anonymous click listener can capture it.
			final int id = mBenefitBeans.get(position).getmId();
			// Views are recycled, so the listener is cleared first. Without this, a status-1 row
			// could reuse a view that still opens the pay screen for another row's id.
			convertView.setOnClickListener(null);
			// Status 0 rows get a label and a click that opens BenefitPayActivity with the id
			// under "SessionPay". Status 1 rows get only a label.
			if (mBenefitBeans.get(position).getmStatus() == 0) {
				tvReward.setText("未发布");
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BenefitMineActivity.this,
								BenefitPayActivity.class);
						intent.putExtra("SessionPay", id);
						startActivity(intent);
					}
				});
				
			} else if(mBenefitBeans.get(position).getmStatus() == 1) {
				tvReward.setText("已推广");
			}
			return convertView;
	}
	}
	
	
	/**
	 * These products fit in int; an hour is 3,600,000 ms.
	 */
	public static final int MILLS_PER_HOUR = 1000 * 60 * 60;
	public static final int MILLS_PER_MIN = 1000 * 60;
	public static final int MILLS_PER_SEC = 1000;

	public static final int MSG_TIME_UP = 0x3;
	private final int CLOSE = 14344;
	private final int TOTASK = 16632;
	/**
	 * Used by MyAdapter.getView on the main thread to format each row's creation date.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Finishes the activity when it receives a CLOSE message; all other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE:
				finish();
				break;

			default:
				break;
			}
		};
	};
	private final int NOTASKRECORDER = 17233;

	private long timeToElapse = 0;
	/**
	 * The pattern "#00" pads to at least two digits, so 5 becomes "05" while 123 stays "123".
	 */
	private DecimalFormat df = new DecimalFormat("#00");

	/**
	 * Works by integer division and remainder. Example: 3,723,000 ms gives 3,723,000 / 3,600,000 =
	 * 1 hour, and the remainder of 123,000 gives 2 minutes. The remaining 3,000 gives 3 seconds,
	 * displayed as "01", "02" and "03". A zero or negative input shows "00" in all three fields.
	 */
	public void updateChronoscope(long timeToElapse, TextView tvH, TextView tvM,
			TextView tvS) {
		long hours = 0;
		long minutes = 0;
		long seconds = 0;

		if (timeToElapse > 0) {
			hours = timeToElapse / MILLS_PER_HOUR;

			long temp = timeToElapse % MILLS_PER_HOUR;
			minutes = temp / MILLS_PER_MIN;

			temp %= MILLS_PER_MIN;
			seconds = temp / MILLS_PER_SEC;
		}
		tvH.setText(df.format(hours));
		tvM.setText(df.format(minutes));
		tvS.setText(df.format(seconds));
	}
}
