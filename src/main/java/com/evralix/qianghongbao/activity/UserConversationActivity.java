/*
 * Shows the messages exchanged with one partner and sends new ones. The full mailbox is fetched,
 * and only the entries whose open id matches the partner's are kept. Sending posts the text, and
 * for type 3 also the amount entered in the NB field. On success it clears both inputs and
 * triggers a pull-to-refresh, which fetches the mailbox again. The adapter reads dataMessage
 * directly, and textOf is shared with the mailbox list screen.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.UserConversationBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One-to-one conversation with a user, opened with the Parcelable "CUR_CONVERSATION" and the int
 * "MSG_TYPE" (2 message, 3 LM: sent with the NB given). Shows the messages with the partner from my
 * mailbox (message.jsp cmd 2) and sends one (cmd 1).
 */
public class UserConversationActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "[LM-Conv]";

	private UserConversationBean curConversation;
	private int msgType;
	private PullToRefreshListView ptrMessages;
	private EditText etMessage;
	private EditText etNb;
	private MessageAdapter adapterMessage;
	private List<JSONObject> dataMessage = new ArrayList<JSONObject>();
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The conversation extra is required: it is read without a null check for the title here,
		// for the filter in queryMessages and for each row.
		curConversation = getIntent().getParcelableExtra( "CUR_CONVERSATION" );
		msgType = getIntent().getIntExtra( "MSG_TYPE", 2 );
		L.i(TAG, "onCreate() type:" + msgType);
		setContentView( R.layout.layout_activity_user_conversation );

		ImageButton btnPageBack = (ImageButton)findViewById( R.id.btn_page_back );
		btnPageBack.setOnClickListener( this );
		((TextView)findViewById( R.id.tv_page_title )).setText( curConversation.getmUserName() );

		etMessage = (EditText)findViewById( R.id.et_conversation_msg );
		etNb = (EditText)findViewById( R.id.et_conversation_nb );
		// The NB field is shown only for type 3, matching sendMessage, which reads it only for
		// that type.
		etNb.setVisibility( msgType == 3 ? View.VISIBLE : View.GONE );
		findViewById( R.id.btn_conversation_send ).setOnClickListener( this );

		ptrMessages = (PullToRefreshListView)findViewById( R.id.ptr_conversation_msgs );
		// Only pull-down is enabled, because each refresh reloads the whole conversation rather
		// than paging.
		ptrMessages.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
		ptrMessages.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryMessages();
			}
		});
		adapterMessage = new MessageAdapter( this );
		ptrMessages.setAdapter( adapterMessage );
		// Triggers the refresh listener, so the first queryMessages runs with the indicator
		// showing.
		ptrMessages.setRefreshing();
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.btn_page_back:
			finish();
			break;
		case R.id.btn_conversation_send:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/** A message as the lists show it. */
	static String textOf(JSONObject msg) {
		if( JSONUtil.getInt( msg, "paid" ) == 0 ){
			return "[付费消息]";
		}
		switch( JSONUtil.getInt( msg, "message_type" ) ){
		case 1:
			return "[打招呼]";
		case 3:
			return "[LM " + JSONUtil.getInt( msg, "fee" ) + "牛币] " + JSONUtil.getString( msg, "message" );
		default:
			return JSONUtil.getString( msg, "message" );
		}
	}

	private void queryMessages(){
		String strOpenId = gPref.getString( "lm_login_wx_open_id_new", "" );
		Map<String,String> reqParams = NiuniuRequestUtils.getMyMailboxParams( strOpenId );
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest( Request.Method.POST,
				"http://message.example/message.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i( TAG, "onResponse" + jsonObject.toString() );
						if( JSONUtil.getInt( jsonObject, "result_code" ) == 0 ){
							// The list is rebuilt from scratch only on a successful result. An
							// error result keeps the previous messages and shows the server's
							// error text.
							dataMessage.clear();
							for( JSONObject data : JSONUtil.getJSONArray( jsonObject, "data" ) ){
								// The mailbox returns one entry per partner. Only the entry whose
								// open id equals this partner's contributes messages, in the
								// server's order.
								if( curConversation.getmWechatId().equals( JSONUtil.getString( data, "wx_open_id" ) ) ){
									for( JSONObject msg : JSONUtil.getJSONArray( data, "messages" ) ){
										dataMessage.add( msg );
									}
								}
							}
						}else{
							Toast.makeText( gContext, JSONUtil.getString( jsonObject, "error_message" ), Toast.LENGTH_SHORT ).show();
						}
						// The adapter is notified and the indicator cleared on both branches, so a
						// failed result does not leave the spinner running.
						adapterMessage.notifyDataSetChanged();
						ptrMessages.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e( TAG, "onErrorResponse" + volleyError.toString() );
						showNetworkError( volleyError );
						ptrMessages.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue( objRequest, "http_tag_mailbox" );
	}

	private void sendMessage(){
		String strOpenId = gPref.getString( "lm_login_wx_open_id_new", "" );
		int score = 0;
		// A non-numeric or empty NB entry falls back to 0: "50" sends 50 and "abc" sends 0. For
		// type 2, the field is not read at all.
		if( msgType == 3 ){
			try {
				score = Integer.parseInt( etNb.getText().toString() );
			} catch (NumberFormatException e) {
				score = 0;
			}
		}
		// The saved token is sent along with the sender's and partner's ids.
		Map<String,String> reqParams = NiuniuRequestUtils.getSendMsgToUserParams( strOpenId, curConversation.getmWechatId(),
				etMessage.getText().toString(), msgType, score, gPref.getString( "lm_login_wx_at", "" ) );
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest( Request.Method.POST,
				"http://message.example/message.jsp", reqParams, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i( TAG, "onResponse" + jsonObject.toString() );
						// Clearing the inputs only on success keeps the typed text for a retry
						// after a failure. setRefreshing then reloads the list so the sent message
						// appears.
						if( JSONUtil.getInt( jsonObject, "result_code" ) == 0 ){
							etMessage.setText( "" );
							etNb.setText( "" );
							ptrMessages.setRefreshing();
						}else{
							Toast.makeText( gContext, JSONUtil.getString( jsonObject, "error_message" ), Toast.LENGTH_SHORT ).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e( TAG, "onErrorResponse" + volleyError.toString() );
						showNetworkError( volleyError );
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue( objRequest, "http_tag_mailbox" );
	}

	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MessageAdapter(Context context) {
			inflater = LayoutInflater.from( context );
		}

		@Override
		public int getCount() {
			return dataMessage.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the message; getView reads dataMessage itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if( convertView == null ){
				convertView = inflater.inflate( R.layout.layout_item_conversation_msg, null );
				holder = new ViewHolder();
				holder.tvName = (TextView)convertView.findViewById( R.id.tv_item_msg_name );
				holder.tvTime = (TextView)convertView.findViewById( R.id.tv_item_msg_time );
				holder.tvMessage = (TextView)convertView.findViewById( R.id.tv_item_msg_text );
				convertView.setTag( holder );
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			JSONObject msg = dataMessage.get( position );
			// A message addressed to the partner must have been sent by me, so it is labelled "我".
			// Otherwise it gets the partner's name.
			boolean mine = curConversation.getmWechatId().equals( JSONUtil.getString( msg, "wx_open_id_to" ) );
			holder.tvName.setText( mine ? "我" : curConversation.getmUserName() );
			// The "time" value is used directly as epoch milliseconds.
			holder.tvTime.setText( sdf.format( new Date( JSONUtil.getLong( msg, "time" ) ) ) );
			holder.tvMessage.setText( textOf( msg ) );
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvMessage;
	}
}
