/*
 * Lists my conversations, one row per partner, built from the server's mailbox answer. Each
 * partner is recorded through ConvDBHelper, and its bean is what the detail screen receives.
 * Tapping a row opens UserConversationActivity directly when all its messages are paid. If one is
 * unpaid, a pay request is sent first, and the screen opens only if that succeeds. If the pay
 * request fails, a dialog offers to go to the shop through mHandler. The list reloads on every
 * onResume, so returning from a conversation or the shop shows fresh data.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.ConvDBHelper;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.UserConversationBean;
import com.evralix.qianghongbao.voice.ChatNoNbDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息 (mailbox), opened from the main screen and the account page: my conversations from the server
 * (message.jsp cmd 2), one row per partner, newest first. A row opens UserConversationActivity; a
 * message not paid for yet is paid for first (cmd 3).
 */
public class UserConversationMainActivity extends BaseActivity {

	private static final String TAG = "[LM-Mailbox]";

	private PullToRefreshListView ptrConversation;
	private ConversationAdapter adapterConversation;
	/**
	 * Rebuilt on each successful mailbox load and read by ConversationAdapter after
	 * notifyDataSetChanged.
	 */
	private List<ConversationRow> dataConversation = new ArrayList<ConversationRow>();
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_user_conversation_main);
		((TextView) findViewById(R.id.tv_page_title)).setText("消息");
		ptrConversation = (PullToRefreshListView) findViewById(R.id.ptr_conversation_list);
		ptrConversation.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrConversation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryMailbox();
			}
		});
		adapterConversation = new ConversationAdapter(this);
		ptrConversation.setAdapter(adapterConversation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not once in onCreate, keeps the rows current after paying,
		// sending or visiting the shop.
		ptrConversation.setRefreshing(true);
	}

	public void goBack(View v) {
		finish();
	}

	private void queryMailbox() {
		String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getMyMailboxParams(strOpenId);
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://message.example/message.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// On an error result, the old rows stay and the server's error message is
						// toasted.
						if (JSONUtil.getInt(jsonObject, "result_code") == 0) {
							fillConversations(jsonObject);
						} else {
							Toast.makeText(gContext, JSONUtil.getString(jsonObject, "error_message"), Toast.LENGTH_SHORT).show();
						}
						adapterConversation.notifyDataSetChanged();
						ptrConversation.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						showNetworkError(volleyError);
						ptrConversation.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_mailbox");
	}

	/** One row per partner of the answer, kept as ConvDBHelper's conversation with them. */
	private void fillConversations(JSONObject jsonObject) {
		// Cleared at the start, so partners missing from the new answer disappear from the list.
		dataConversation.clear();
		ConvDBHelper dbHelper = new ConvDBHelper(this);
		for (JSONObject data : JSONUtil.getJSONArray(jsonObject, "data")) {
			JSONObject[] messages = JSONUtil.getJSONArray(data, "messages");
			// The last element of the array is taken as the latest message. Its time is stored
			// with the conversation and shown in the row.
			JSONObject last = messages[messages.length - 1];
			UserConversationBean conv = dbHelper.insertIfNotExistConversation(JSONUtil.getString(data, "wx_open_id"),
					JSONUtil.getString(data, "user_name"), JSONUtil.getInt(data, "gender"),
					JSONUtil.getString(data, "url_head"), JSONUtil.getLong(last, "time"));
			// A partner for whom ConvDBHelper returns null gets no row.
			if (conv != null) {
				long unpaidId = 0;
				// Scans all messages, so unpaidId ends up as the id of the last unpaid one in
				// array order. It stays 0 when every message is paid, and 0 is what the click
				// handler treats as nothing to pay.
				for (JSONObject msg : messages) {
					if (JSONUtil.getInt(msg, "paid") == 0) {
						unpaidId = JSONUtil.getLong(msg, "message_id");
					}
				}
				dataConversation.add(new ConversationRow(conv, last, unpaidId));
			}
		}
	}

	private void payForMessage(final ConversationRow row) {
		String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
		// Pays for only the one message recorded in the row, identified by its id.
		Map<String, String> reqParams = NiuniuRequestUtils.getPayForMsgParams(strOpenId, row.unpaidId);
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://message.example/message.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// Any non-zero result is treated as not having enough balance and opens
						// ChatNoNbDialog. A network error only shows the error and opens nothing.
						if (JSONUtil.getInt(jsonObject, "result_code") == 0) {
							openConversation(row.conv);
						} else {
							ChatNoNbDialog noNbDialog = new ChatNoNbDialog(gContext, mHandler);
							noNbDialog.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						showNetworkError(volleyError);
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_mailbox");
	}

	private void openConversation(UserConversationBean conv) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("CUR_CONVERSATION", conv);
		Intent intentConv = new Intent(this, UserConversationActivity.class);
		intentConv.putExtras(bundle);
		// Conversations opened from this list always use type 2, so the NB field stays hidden
		// there.
		intentConv.putExtra("MSG_TYPE", 2);
		startActivity(intentConv);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ChatNoNbDialog's exchange, to the shop
			if (msg.what == UserInfoDetailActivity.MSG_ACTION_EXCHANGE) {
				Intent intentOrder = new Intent(gContext, OrderingActivity.class);
				intentOrder.putExtra("SHOP_ITEM_INDEX", 7);
				startActivity(intentOrder);
			}
		}
	};

	private class ConversationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ConversationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataConversation.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_item_conversation, null);
				holder = new ViewHolder();
				holder.imgHead = (RoundedImageView) convertView.findViewById(R.id.img_item_conv_head);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_conv_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_conv_time);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_item_conv_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ConversationRow row = dataConversation.get(position);
			// The default head image is used both while loading and on error.
			gImgLoader.get(row.conv.getmUrlHead(), ImageLoader.getImageListener(holder.imgHead,
					R.drawable.chat_head_default, R.drawable.chat_head_default));
			holder.tvName.setText(row.conv.getmUserName());
			holder.tvTime.setText(sdf.format(new Date(JSONUtil.getLong(row.lastMsg, "time"))));
			holder.tvMessage.setText(UserConversationActivity.textOf(row.lastMsg));
			// The listener is set on every bind because rows are recycled. It captures this
			// position's row, so a reused view never acts on its previous row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-zero unpaidId means the conversation still has an unpaid message,
					// which must be paid before it opens.
					if (row.unpaidId != 0) {
						payForMessage(row);
					} else {
						openConversation(row.conv);
					}
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		RoundedImageView imgHead;
		TextView tvName;
		TextView tvTime;
		TextView tvMessage;
	}

	/**
	 * Holds what one row needs: the stored conversation bean, the last message shown as its
	 * preview and time, and the id of a message still to pay, or 0 if there is none.
	 */
	private class ConversationRow {
		public UserConversationBean conv;
		public JSONObject lastMsg;
		public long unpaidId;

		public ConversationRow(UserConversationBean conv, JSONObject lastMsg, long unpaidId) {
			this.conv = conv;
			this.lastMsg = lastMsg;
			this.unpaidId = unpaidId;
		}
	}
}
