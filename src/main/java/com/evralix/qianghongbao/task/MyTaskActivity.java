/*
 * Lists the user's task records in a pull-to-refresh list, fetched page by page with a POST
 * request built from the stored open id and user id. Pulling down asks again from an empty cursor
 * and replaces the list. Pulling up sends the last "callback" value from the server to append the
 * next page. The adapter labels each record by its status. A record under review that has a saved
 * start time gets a 24-hour countdown: what-200 messages on mHandler each redraw it and queue the
 * next one a second later, until the time runs out.
 */
package com.evralix.qianghongbao.task;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.ExchangeRemindDialog;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.SharePreUtil;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyTaskActivity extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private TextView tvTitle;
	private PullToRefreshListView ptrTaskContent;
	private MyAdapter mAdapter;

	/**
	 * Filled by the response listener and read by MyAdapter. It is cleared only when a REFRESH
	 * response succeeds.
	 */
	private List<TaskNewRecord> taskRecords = new ArrayList<TaskNewRecord>();

	/**
	 * REFRESH and ADDMORE are passed as Type to getNewTaskRecord. Type decides whether a page
	 * replaces or extends the list, and whether an empty page opens the no-record dialog.
	 */
	private final int REFRESH = 10099;
	private final int ADDMORE = 10323;

	/**
	 * Stays -1 until a successful response carries "callback". After that it holds the latest
	 * value, which becomes the cursor for the next pull-up.
	 */
	private int callbackCode = -1;

	private boolean canAddMore = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_mytask);

		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every queued message, including pending countdown ticks, which would otherwise
		// keep updating views after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initData() {

		// The first page is requested with an empty cursor. The listener uses mAdapter and
		// ptrTaskContent, which initView sets.
		getNewTaskRecord("", REFRESH);

	}

	private void initView() {

		btnBack = (ImageButton) findViewById(R.id.btn_page_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_page_title);
		tvTitle.setText("我的任务");

		ptrTaskContent = (PullToRefreshListView) findViewById(R.id.ptr_task_record);
		mAdapter = new MyAdapter();
		ptrTaskContent.getRefreshableView().setAdapter(mAdapter);
		ptrTaskContent
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getNewTaskRecord("", REFRESH);
						Log.e("==callback==", "refresh=coming");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With no cursor known yet, pull-up just ends the refresh animation
						// without a request.
						if (callbackCode != -1) {
							Log.e("==callback==", "addMore=true");
							getNewTaskRecord(String.valueOf(callbackCode),
									ADDMORE);
						} else {
							ptrTaskContent.onRefreshComplete();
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

				// The first visible index is compared with its last value. A larger index switches
				// the pull label to the load-more text, and a smaller one switches it to the
				// refresh text. An unchanged index keeps the current label.
				if (firstVisibleItem > ptrFirstVisible) {
					ptrTaskContent.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(
									R.string.str_pullup_load));
				} else if (firstVisibleItem < ptrFirstVisible) {
					ptrTaskContent.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(
									R.string.str_pullup_refresh));
				}
				ptrFirstVisible = firstVisibleItem;
			}
		});
	}

	/**
	 * The firstVisibleItem seen in the previous onScroll call; it starts at 0.
	 */
	private int ptrFirstVisible;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_back: {
			finish();
			break;
		}
		}
	}

	private void getNewTaskRecord(String callback, final int Type) {
		SharedPreferences lmPref = QianghongbaoApp.getInstance()
				.getSharedPreferences();
		// Both ids fall back to "" when they are not stored.
		String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
		String userId = lmPref.getString("lucky_money_user_id_new", "");
		Map<String, String> reqParams = NiuniuRequestUtils
				.getMyTaskRecordParams(strOpenId, userId, callback);

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Method.POST, "http://service.example/cmd.jsp", reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject jsonObj) {

						int result = JSONUtil.getInt(jsonObj, "result");
						// Any other result skips the parsing but still reaches
						// notifyDataSetChanged and onRefreshComplete, so the spinner stops and the
						// list stays as it was.
						if (result == 0) {
							// If the key is missing, the previous cursor is kept.
							if (jsonObj.has("callback")) {
								callbackCode = JSONUtil.getInt(jsonObj,
										"callback");
							}
							Log.e("==callback==", callbackCode + "***"
									+ jsonObj.toString());
							JSONObject[] datas = JSONUtil.getJSONArray2(jsonObj,
									"data");
							// Only an empty REFRESH page opens the dialog, which receives mHandler
							// and NOTASKRECORDER. An empty ADDMORE page changes nothing.
							if ((datas == null || datas.length == 0)
									&& Type == REFRESH) {
								ExchangeRemindDialog dialog = new ExchangeRemindDialog(
										MyTaskActivity.this, mHandler,
										NOTASKRECORDER);
								dialog.show();
							}

							// The list is cleared after the empty-page check, so an empty refresh
							// also leaves the list empty.
							if (Type == REFRESH) {
								taskRecords.clear();
							}

							if (datas != null && datas.length > 0) {
								// Each JSON object becomes one TaskNewRecord, appended in the
								// server's order.
								for (int i = 0; i < datas.length; i++) {
									JSONObject data = datas[i];
									TaskNewRecord taskRecord = new TaskNewRecord();
									int id = JSONUtil.getInt(data, "id");
									taskRecord.setId(id);
									int prizeVip = JSONUtil.getInt(data,
											"prize_vip");
									taskRecord.setPrizeVip(prizeVip);
									String icon = JSONUtil.getString(data,
											"icon");
									taskRecord.setIcon(icon);
									String title = JSONUtil.getString(data,
											"title");
									taskRecord.setTitle(title);
									String desc = JSONUtil.getString(data,
											"desc");
									taskRecord.setDesc(desc);
									int prizeNormal = JSONUtil.getInt(data,
											"prize_normal");
									taskRecord.setPrizeNormal(prizeNormal);
									int status = JSONUtil.getInt(data, "status");
									taskRecord.setStatus(status);
									String prizeTip = JSONUtil.getString(data,
											"prize_tip");
									taskRecord.setPrizeTip(prizeTip);
									int prize = JSONUtil.getInt(data, "prize");
									taskRecord.setPrize(prize);
									taskRecords.add(taskRecord);
								}
							}
						}
						// This runs for every response, whatever its result.
						mAdapter.notifyDataSetChanged();
						ptrTaskContent.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

						// Timeouts get their own message; every other VolleyError shows the
						// server-error text.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(
									MyTaskActivity.this,
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									MyTaskActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
						ptrTaskContent.onRefreshComplete();
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"AccountFragment");

	}

	/**
	 * These millisecond sizes are used by updateChronoscope to split a duration into hours,
	 * minutes and seconds.
	 */
	public static final int MILLS_PER_SEC = 1000;

	public static final int MILLS_PER_MIN = 60 * 1000;

	public static final int MILLS_PER_HOUR = 60 * 60 * 1000;

	public static final int MSG_TIME_UP = 3;

	/**
	 * Reads taskRecords directly by position and reuses convertView, so each row must reset the
	 * state it may have inherited from an earlier record.
	 */
	private class MyAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return taskRecords.size();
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
				convertView = View.inflate(MyTaskActivity.this,
						R.layout.layout_item_task_two, null);
			}

			AdjustableNetworkImageView headIcon = (AdjustableNetworkImageView) convertView
					.findViewById(R.id.img_head);
			if (taskRecords.get(position).getIcon() != null
					&& !"".equals(taskRecords.get(position).getIcon())) {
				headIcon.setImageUrl(
						taskRecords.get(position).getIcon(),
						QianghongbaoApp.getInstance().getVolleyImageLoader());
			}

			final TextView tvCountDownHours = (TextView) convertView
					.findViewById(R.id.tv_ms_main_hours);
			final TextView tvCountDownMins = (TextView) convertView
					.findViewById(R.id.tv_ms_main_mins);
			final TextView tvCountDownSecs = (TextView) convertView
					.findViewById(R.id.tv_ms_main_secs);
			final LinearLayout llchronoscope = (LinearLayout) convertView
					.findViewById(R.id.ll_chronoscope);
			// Hidden by default, so a reused view does not keep showing the countdown of the
			// record it displayed before.
			llchronoscope.setVisibility(View.GONE);
			// A view keeps one countdown: the one it ran for the record it showed before stops.
			if (llchronoscope.getTag() != null) {
				// removeMessages matches on the MyTaskInfo object itself, so only this view's tick
				// chain is cancelled and other rows keep counting.
				mHandler.removeMessages(200, llchronoscope.getTag());
			}

			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			tvTitle.setText(taskRecords.get(position).getTitle());
			TextView tvReward = (TextView) convertView
					.findViewById(R.id.tv_reward);
			// Status 0 to 3 each set their own label. Any other value leaves tvReward as it was.
			if (taskRecords.get(position).getStatus() == 0) {
				tvReward.setText("未知");
			} else if (taskRecords.get(position).getStatus() == 1) {
				tvReward.setText("审核中");
				// The preferences are looked up under the record id. The first map's entry for
				// that same id holds the start time as a millisecond timestamp string.
				List<Map<String, String>> list = SharePreUtil.getList(
						QianghongbaoApp.getInstance().getSharedPreferences(),
						String.valueOf(taskRecords.get(position).getId()));
				if (list.size() > 0) {
					llchronoscope.setVisibility(View.VISIBLE);
					tvCountDownHours.setVisibility(View.VISIBLE);
					tvCountDownMins.setVisibility(View.VISIBLE);
					tvCountDownSecs.setVisibility(View.VISIBLE);
					String timeStr = list.get(0).get(
							String.valueOf(taskRecords.get(position).getId()));
					// Remaining time is 24 hours minus the time elapsed since the start. Started
					// an hour ago: 86,400,000 − 3,600,000 = 82,800,000 ms, shown as 23:00:00. If
					// more than a day has passed, the value is negative and the first tick hides
					// the text views.
					long timeToElapse = 24 * 60 * 60 * 1000
							- (System.currentTimeMillis() - Long
									.valueOf(timeStr));

					MyTaskInfo taskInfo = new MyTaskInfo();
					taskInfo.setTime(timeToElapse);
					taskInfo.setTvCountDownHours(tvCountDownHours);
					taskInfo.setTvCountDownMins(tvCountDownMins);
					taskInfo.setTvCountDownSecs(tvCountDownSecs);
					// The tag lets a later getView call on this view find and cancel these ticks.
					llchronoscope.setTag(taskInfo);
					Message msg = Message.obtain();
					msg.what = 200;
					msg.obj = taskInfo;
					// The first tick is sent at once, so the time appears without a one-second
					// wait.
					mHandler.sendMessage(msg);

				}
			} else if (taskRecords.get(position).getStatus() == 2) {
				tvReward.setText("拒绝");
			} else if (taskRecords.get(position).getStatus() == 3) {
				tvReward.setText("通过");
			}

			return convertView;
		}
	}

	/**
	 * Runs on the main thread. Message 200 is a countdown tick, CLOSE finishes the activity, and
	 * TOTASK opens TaskMainActivity before finishing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				MyTaskInfo info = (MyTaskInfo) msg.obj;

				// Each tick draws the time, takes 1000 ms off the same MyTaskInfo and queues
				// itself again. Starting from 2500: 00:00:02, then 1500 → 00:00:01, then 500 →
				// 00:00:00, then −500 hides the views.
				if (info.getTime() > 0) {
					updateChronoscope(info.getTime(),
							info.getTvCountDownHours(),
							info.getTvCountDownMins(),
							info.getTvCountDownSecs());
					info.setTime(info.getTime() - 1000);
					Message message = Message.obtain();
					message.what = 200;
					message.obj = info;
					mHandler.sendMessageDelayed(message, 1000);
				} else {
					// 倒计时结束
					info.getTvCountDownHours().setVisibility(View.GONE);
					info.getTvCountDownMins().setVisibility(View.GONE);
					info.getTvCountDownSecs().setVisibility(View.GONE);

				}
				break;
			case CLOSE:
				finish();
				break;
			case TOTASK: {
				Intent intent = new Intent(MyTaskActivity.this,
						TaskMainActivity.class);
				startActivity(intent);
				finish();
			}
				break;
			}
		}

	};

	/**
	 * These codes for mHandler are kept apart from the tick code 200.
	 */
	private final int CLOSE = 14344;
	private final int TOTASK = 16632;
	private final int NOTASKRECORDER = 17233;

	private long timeToElapse = 0;

	/**
	 * Zero or negative input shows 00:00:00. For example, 3,725,000 ms gives 1 hour,
	 * 125,000/60,000 = 2 minutes and 5,000/1,000 = 5 seconds, shown as 01:02:05.
	 */
	public void updateChronoscope(long timeToElapse, TextView tvH,
			TextView tvM, TextView tvS) {
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		if (timeToElapse > 0) {
			// milliseconds
			hours = timeToElapse / MILLS_PER_HOUR;
			minutes = (timeToElapse % MILLS_PER_HOUR) / MILLS_PER_MIN;
			seconds = (timeToElapse % MILLS_PER_MIN) / MILLS_PER_SEC;

		}
		tvH.setText(df.format(hours));
		tvM.setText(df.format(minutes));
		tvS.setText(df.format(seconds));
	}

	/**
	 * The pattern pads to at least two digits, so 5 becomes "05" and 123 stays "123".
	 */
	private DecimalFormat df = new DecimalFormat("#00"); // 格式化为分分秒秒

}
