/*
 * Shows a pull-to-refresh list of users in one of two modes, "near" or "online", loaded page by
 * page from a server by POST with the stored open id, the mode and a gender filter. A pull-down
 * resets the server's paging cursor and replaces the rows, and a pull-up sends the saved cursor
 * and appends the next page. Switching mode, or any message reaching mHandler, empties the list
 * and starts a new refresh. onResume shows a binding dialog while no open id is stored; that
 * dialog and the filter dialog report back through mHandler, and the authentication callbacks
 * close the dialogs or the activity. The adapter picks a row layout and view holder from
 * currentType, and near rows show a distance computed at random from a fixed table.
 */
package com.evralix.qianghongbao.voice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.BaseActivity;
import com.evralix.qianghongbao.activity.BindWeixinDialog;
import com.evralix.qianghongbao.activity.UserInfoDetailActivity;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.UserBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ChatListActivity extends BaseActivity implements OnClickListener, IWXAuthentication {

	private static final String TAG = ChatListActivity.class.getSimpleName();
	/**
	 * Static, so one reference is shared by every instance of this activity; showProgressing
	 * replaces it with a new dialog on each call, and hideProgressing and onDestroy dismiss it.
	 */
	private static AlertDialog progressDialog;

	/**
	 * Base distances in metres for near rows, 30 entries, indexed by list position modulo the
	 * length and scaled by a random factor of 0.01 to 0.99 in getDistanceForUser.
	 */
	private static final int[] samples = new int[] 
			                      { 500, 500, 1000, 1500, 1500, 2000, 2000, 5000,
								    5000,  5000,  8000,  8000, 8000, 8000, 8000, 1500,
								    1500, 20000, 20000, 20000, 50000, 60000, 60000, 80000,
								    90000, 100000, 100000, 100000, 100000, 100000 };

	/**
	 * Sent to the server as the list type and used by the adapter to choose the row layout and
	 * view holder.
	 */
	private static final int CHAT_TYPE_NEAR			= 0;
	private static final int CHAT_TYPE_ONLINE		= 1;
	
	private ImageButton 	btnPageBack;
	private Button      	btnPageOption;
	private Button			btnChatNear;
	private Button			btnChatOnline;
	private PullToRefreshListView ptrList;
	
	private int currentType		= CHAT_TYPE_NEAR;
	/**
	 * Gender filter, 0 = all, 1 = male, 2 = female; set by mHandler, sent with every query and
	 * shown on btnPageOption by updateFilterText.
	 */
	private int filterType   	= 0;
	/**
	 * The server's paging cursor: kept from each answer and sent on pull-up; cleared to "" on
	 * pull-down (direction 1) before the request is built.
	 */
	private String callbackReturn = "";
	/**
	 * Both dialogs are created on first need and then reused, and both are given mHandler to
	 * report the user's choice.
	 */
	private BindWeixinDialog bindWeixinDialog;
	private GenderFilterDialog filterDialog;

	private ChatListAdapter adapterChatList;
	/**
	 * Backing list for the adapter, changed only on the main thread: by a successful response, by
	 * a mode switch and by mHandler.
	 */
	private LinkedList<UserBean> dataChatList = new LinkedList<UserBean>();
	
	/**
	 * Set when message 4098 shows the progress dialog; while true, hideProgressing leaves the
	 * dialog up, and only onSuccess clears it before hiding.
	 */
	private boolean wxAuthenticating = false;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_chat_list);
		
		btnPageBack		= (ImageButton)findViewById(R.id.btn_page_back);
		btnPageOption	= (Button)findViewById(R.id.btn_page_option);
		btnChatNear		= (Button)findViewById(R.id.btn_chat_near);
		btnChatOnline	= (Button)findViewById(R.id.btn_chat_online);
		
		btnPageBack.setOnClickListener(this);
		btnPageOption.setOnClickListener(this);
		btnChatNear.setOnClickListener(this);
		btnChatOnline.setOnClickListener(this);

		ptrList = (PullToRefreshListView)findViewById(R.id.ptr_chat_list);
		adapterChatList = new ChatListAdapter(this);
		ptrList.setAdapter(adapterChatList);
		// Direction 1 (pull-down) resets the cursor and replaces the rows; direction 2 (pull-up)
		// requests the page after the saved cursor and appends it.
		ptrList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryChatList(currentType, 1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryChatList(currentType, 2);
			}
		});
		// Starts a refresh so the first page is loaded through the pull-down listener above; the
		// mode switches and mHandler reload the same way.
		ptrList.setRefreshing();
		
		// Registers for the onSuccess, onCancel and onFailure callbacks; onDestroy removes the
		// registration.
		NotificationCenter.subscribeWXAuthentication(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Both the config open id and the stored preference must be non-empty. If either is empty,
		// the binding dialog (made once) is shown on every resume.
		String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
		if (Config.getInstance().user_wx_openid.equals("") || strOpenId.equals("")) {
			if (bindWeixinDialog == null) {
				bindWeixinDialog = new BindWeixinDialog(this, mHandler);
			}
			bindWeixinDialog.show();
		} else {
			// Only a bound account gets its filter label refreshed here.
			updateFilterText();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity that showed it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		NotificationCenter.unSubscribeWXAuthentication(this);
	}

	/**
	 * Shows a centred dialog with a custom progress layout, replacing the shared static reference.
	 */
	private void showProgressing() {
		L.i(TAG, "showProgressBar called in onCreate");

		// custom dialog
		View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
		((TextView)progressView.findViewById(R.id.tv_progress_info)).setText("登录中,请稍候");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog = builder.create();
		progressDialog.show();
		// The custom view is set after show(), since the dialog installs its own layout when first
		// shown and would replace a view set earlier.
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		// 260dp in pixels: density 2.75 gives a width of 715 px.
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
	}

	private void hideProgressing() {
		if (progressDialog != null && !wxAuthenticating) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Acts only when the binding dialog has been created, that is after onResume found no open id;
	 * clearing wxAuthenticating first lets hideProgressing dismiss the progress dialog.
	 */
	@Override
	public void onSuccess() {
		if (bindWeixinDialog != null) {
			wxAuthenticating = false;
			bindWeixinDialog.dismiss();
			hideProgressing();
		}
	}

	@Override
	public void onCancel() {
		hideProgressing();
		finish();
	}

	@Override
	public void onFailure() {
		hideProgressing();
		finish();
	}
	
	/**
	 * Filter values other than 0, 1 and 2 leave the label unchanged.
	 */
	private void updateFilterText() {
		// 0: 不筛选，1：筛选男　２：筛选女
		switch (filterType) {
		case 0:
			btnPageOption.setText("查看全部");
			break;
		case 1:
			btnPageOption.setText("男生");
			break;
		case 2:
			btnPageOption.setText("女生");
			break;
		}
	}

	/**
	 * Reads the open id from the application's shared preferences and not from Config, builds the
	 * POST parameters and queues the request; direction is captured so the callback knows whether
	 * to replace or append.
	 */
	private void queryChatList(final int type, final int direction) {
		SharedPreferences sharedPreferences = QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId = sharedPreferences.getString("lm_login_wx_open_id_new", "");
		if (direction == 1) {
			callbackReturn = "";
		}
		Map<String, String>params = NiuniuRequestUtils.getChatListParams(strOpenId, type, filterType, callbackReturn);
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Method.POST,
			"http://mall.example/user_info_voice.jsp",
			params,
			new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					L.i(TAG, "onResponse" + jsonObject.toString());
					int result = JSONUtil.getInt(jsonObject, "result");
					// A zero result replaces the list on pull-down and adds the next page on
					// pull-up. Any other result keeps the current rows but still ends the refresh
					// animation.
					if (result == 0) {
						if (direction == 1) {
							dataChatList.clear();
						}
						// The cursor is saved only on a zero result, so after a failed page the
						// next pull-up sends the same cursor again.
						callbackReturn = JSONUtil.getString(jsonObject, "callback");
						
						JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
						for (JSONObject data : dataArray) {
							String wxId = JSONUtil.getString(data, "id");
							String strNick = JSONUtil.getString(data, "nick_name");
							int gender = JSONUtil.getInt(data, "gender");
							int age = JSONUtil.getInt(data, "age");
							String strSignature = JSONUtil.getString(data, "signature");
							// Both the small and large head URLs are read from the same url_head
							// key.
							String strHead = JSONUtil.getString(data, "url_head");
							String strHeadBig = JSONUtil.getString(data, "url_head");
							String strSound = JSONUtil.getString(data, "url_sound");
							String strProvice = JSONUtil.getString(data, "province");
							String strCity = JSONUtil.getString(data, "city");
							String strAlbum1s = JSONUtil.getString(data, "img1_s");
							String strAlbum1h = JSONUtil.getString(data, "img1_h");
							String strAlbum2s = JSONUtil.getString(data, "img2_s");
							String strAlbum2h = JSONUtil.getString(data, "img2_h");
							String strAlbum3s = JSONUtil.getString(data, "img3_s");
							String strAlbum3h = JSONUtil.getString(data, "img3_h");
							String strAlbum4s = JSONUtil.getString(data, "img4_s");
							String strAlbum4h = JSONUtil.getString(data, "img4_h");
							int online = JSONUtil.getInt(data, "durationOnline");
							int call = JSONUtil.getInt(data, "durationCall");
							int called = JSONUtil.getInt(data, "countCalled");
							int success = JSONUtil.getInt(data, "countCalledOk");
							UserBean user = new UserBean(wxId, strNick, strHead, strHeadBig, gender, age,
									strProvice, strCity, strSignature, strSound);
							user.setAlbums(strAlbum1s, strAlbum1h, strAlbum2s, strAlbum2h, strAlbum3s, strAlbum3h, strAlbum4s, strAlbum4h);
							user.setChatStatistics(online, call, called, success, 1);
							dataChatList.addLast(user);
						}
					}
					// Runs for every parsed answer, whatever its result, so the pull indicator
					// never stays stuck after a reply.
					adapterChatList.notifyDataSetChanged();
					ptrList.onRefreshComplete();

				}

			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					L.w(TAG, "onErrorResponse" + volleyError.toString());
					// On a network or parse error the rows and the cursor stay as they were; only
					// the refresh animation ends.
					ptrList.onRefreshComplete();
				}
			}
		);
		// The tag groups this request in the app's Volley queue.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_29_ms_mine");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_back:
			finish();
			break;
		// Choosing a gender in the dialog reaches mHandler, which applies the filter and reloads.
		case R.id.btn_page_option:
			if (filterDialog == null) {
				filterDialog = new GenderFilterDialog(this, mHandler);
			}
			filterDialog.show();
			break;
		case R.id.btn_chat_near:
	        queryChatListNear();
			break;
		case R.id.btn_chat_online:
	        queryChatListOnline();
			break;
		}
	}
	
	/**
	 * Does nothing if near mode is already active; otherwise it restyles both tabs, switches the
	 * type, empties the list at once so no rows of the old mode remain, and starts a pull-down
	 * load.
	 */
	private void queryChatListNear() {
		if (currentType != CHAT_TYPE_NEAR) {
			btnChatNear.setBackgroundResource(R.drawable.shape_chat_rr_red_l);
			btnChatNear.setTextColor(getResources().getColor(R.color.white));
			btnChatOnline.setBackgroundColor(getResources().getColor(R.color.transparent));
			btnChatOnline.setTextColor(getResources().getColor(R.color.red_chat));
			currentType = CHAT_TYPE_NEAR;
			dataChatList.clear();
			adapterChatList.notifyDataSetChanged();
			ptrList.setRefreshing();
		}
	}
	
	/**
	 * Mirror of queryChatListNear for online mode, with the tab styles swapped.
	 */
	private void queryChatListOnline() {
		if (currentType != CHAT_TYPE_ONLINE) {
			btnChatNear.setBackgroundColor(getResources().getColor(R.color.transparent));
			btnChatNear.setTextColor(getResources().getColor(R.color.red_chat));
			btnChatOnline.setBackgroundResource(R.drawable.shape_chat_rr_red_r);
			btnChatOnline.setTextColor(getResources().getColor(R.color.white));
			currentType = CHAT_TYPE_ONLINE;
			dataChatList.clear();
			adapterChatList.notifyDataSetChanged();
			ptrList.setRefreshing();
		}
	}
	
	/**
	 * Not taken from the user's data: a new random factor is drawn on each call, so a row shows a
	 * different value each time it is bound. Example: position 37 gives samples[7] = 5000, op1 =
	 * 40 gives 0.40, distance 2000, shown as "2.0km".
	 */
	private String getDistanceForUser(int position) {
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		DecimalFormat df1 = new DecimalFormat("#0");
		DecimalFormat df2 = new DecimalFormat("#0.0");
		// nextInt(99) returns 0 to 98, so op1 is 1 to 99 and the factor never reaches zero or one.
		int op1 = random.nextInt(99) + 1;
		float impact = (float)op1 / 100;
		// wrap around so lists longer than the sample table still get a distance
		float distance = samples[position % samples.length] * impact;
		// Below 1000 the value is shown as whole metres, e.g. 500 × 0.40 = 200 gives "200m"; above
		// that it is divided by 1000 with one decimal place.
		if (distance < 1000) {
			sb.append(df1.format(distance)).append("m");
		} else {
			sb.append(df2.format(distance / 1000)).append("km");
		}
		return sb.toString();
	}
	
	/**
	 * Stored as the row view's tag; getView checks its class to tell whether a recycled row was
	 * built for the current mode.
	 */
	class ViewHolderOnline {
		public ViewGroup background;
		public RoundedImageView imgHead;
		public TextView tvNick;
		public TextView tvAge;
		public TextView tvArea;
		public TextView tvSignature;
	}
	
	class ViewHolderNear {
		public ViewGroup background;
		public RoundedImageView imgHead;
		public TextView tvNick;
		public TextView tvAge;
		public TextView tvDistance;
		public TextView tvArea;
		public TextView tvSignature;
	}
	
	private class ChatListAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		
		public ChatListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataChatList.size();
		}

		/**
		 * Returns the position itself and not the UserBean; rows read dataChatList directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled view is reused only if its tag is the holder class for currentType; otherwise
		 * a new row is inflated. Example: just after switching from near to online, a recycled row
		 * still tagged ViewHolderNear fails the instanceof test and is rebuilt with the online
		 * layout.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			boolean needToRebuild = false;
			ViewHolderOnline vhOnline = null;
			ViewHolderNear vhNear = null;
			if (view == null) {
				needToRebuild = true;
			}
			if (view != null) {
				switch (currentType) {
				case CHAT_TYPE_NEAR:
					Object objHolderNear = view.getTag();
					if (!(objHolderNear instanceof ViewHolderNear)) {
						needToRebuild = true;
					}
					break;
				case CHAT_TYPE_ONLINE:
					Object objHolderOnline = view.getTag();
					if (!(objHolderOnline instanceof ViewHolderOnline)) {
						needToRebuild = true;
					}
					break;
				default:
					break;
				}
			}
			
			if (needToRebuild) {
				switch (currentType) {
				case CHAT_TYPE_NEAR:
					vhNear = new ViewHolderNear();
					view = this.inflater.inflate(R.layout.layout_item_chat_near, null);
					vhNear.background = (ViewGroup)view.findViewById(R.id.rl_item_chat_near);
					vhNear.imgHead = (RoundedImageView)view.findViewById(R.id.img_item_near_head);
					vhNear.tvNick = (TextView)view.findViewById(R.id.tv_item_near_nick);
					vhNear.tvDistance = (TextView)view.findViewById(R.id.tv_item_near_distance);
					vhNear.tvAge = (TextView)view.findViewById(R.id.tv_item_near_age);
					vhNear.tvArea = (TextView)view.findViewById(R.id.tv_item_history_area);
					vhNear.tvSignature = (TextView)view.findViewById(R.id.tv_item_near_sign);
					view.setTag(vhNear);
					break;
				case CHAT_TYPE_ONLINE:
					vhOnline = new ViewHolderOnline();
					view = this.inflater.inflate(R.layout.layout_item_chat_online, null);
					vhOnline.background = (ViewGroup)view.findViewById(R.id.rl_item_chat_online);
					vhOnline.imgHead = (RoundedImageView)view.findViewById(R.id.img_item_online_head);
					vhOnline.tvNick = (TextView)view.findViewById(R.id.tv_item_online_nick);
					vhOnline.tvAge = (TextView)view.findViewById(R.id.tv_item_online_age);
					vhOnline.tvArea = (TextView)view.findViewById(R.id.tv_item_online_area);
					vhOnline.tvSignature = (TextView)view.findViewById(R.id.tv_item_online_sign);
					view.setTag(vhOnline);
					break;
				}
			} else {
				switch (currentType) {
				case CHAT_TYPE_NEAR:
					vhNear = (ViewHolderNear)view.getTag();
					break;
				case CHAT_TYPE_ONLINE:
					vhOnline = (ViewHolderOnline)view.getTag();
					break;
				}
			}
			
			// The icons are fetched on every bind and given bounds from their minimum size,
			// because setCompoundDrawables draws nothing for a drawable without bounds.
			Drawable drawableMale =  ContextCompat.getDrawable(gContext, R.drawable.icon_gender_male);
			Drawable drawableFemale =  ContextCompat.getDrawable(gContext, R.drawable.icon_gender_female);
			drawableMale.setBounds(0, 0, drawableMale.getMinimumWidth(), drawableMale.getMinimumHeight()); 
			drawableFemale.setBounds(0, 0, drawableFemale.getMinimumWidth(), drawableFemale.getMinimumHeight()); 
			
			switch (currentType) {
			case CHAT_TYPE_NEAR:
				final UserBean user = dataChatList.get(position);
				gImgLoader.get(user.getmUrlHead(), ImageLoader.getImageListener(vhNear.imgHead, R.drawable.chat_head_online, R.drawable.chat_head_online));
				vhNear.tvNick.setText(user.getmUserName());
				// Gender 1 gets the male icon and blue age badge, 2 the female ones; any other
				// value changes none of these views.
				if (user.getmGender() == 1) {
					vhNear.tvNick.setCompoundDrawables(null, null, drawableMale, null);
					vhNear.tvAge.setTextColor(getResources().getColor(R.color.blue_chat));
					vhNear.tvAge.setBackgroundResource(R.drawable.shape_chat_male_bg);
				} else if (user.getmGender() == 2) {
					vhNear.tvNick.setCompoundDrawables(null, null, drawableFemale, null);
					vhNear.tvAge.setTextColor(getResources().getColor(R.color.red_chat));
					vhNear.tvAge.setBackgroundResource(R.drawable.shape_chat_female_bg);
				}
				vhNear.tvDistance.setText(getDistanceForUser(position));
				// An age of 0 removes the badge with GONE so it takes no space, while an empty or
				// null province uses INVISIBLE and keeps its space.
				if (user.getmAge() == 0) {
					vhNear.tvAge.setVisibility(View.GONE);
				} else {
					vhNear.tvAge.setText(Integer.toString(user.getmAge()));
					vhNear.tvAge.setVisibility(View.VISIBLE);
				}
				if (user.getmProvince() == null || user.getmProvince().equals("")) {
					vhNear.tvArea.setVisibility(View.INVISIBLE);
				} else {
					vhNear.tvArea.setText(user.getmProvince());
					vhNear.tvArea.setVisibility(View.VISIBLE);
				}
				vhNear.tvSignature.setText(user.getmSignature());
				// The listener is set again on every bind so a recycled row opens the user now at
				// this position; here the user is looked up in dataChatList when clicked.
				vhNear.background.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatListActivity.this, UserInfoDetailActivity.class);
						intent.putExtra("user", dataChatList.get(position).getmWechatId());
						startActivity(intent);
					}
				});
				break;
			case CHAT_TYPE_ONLINE:
				final UserBean userOnline = dataChatList.get(position);
				gImgLoader.get(userOnline.getmUrlHead(), ImageLoader.getImageListener(vhOnline.imgHead, R.drawable.chat_head_online, R.drawable.chat_head_online));
				vhOnline.tvNick.setText(userOnline.getmUserName());
				if (userOnline.getmGender() == 1) {
					vhOnline.tvNick.setCompoundDrawables(null, null, drawableMale, null);
					vhOnline.tvAge.setTextColor(getResources().getColor(R.color.blue_chat));
					vhOnline.tvAge.setBackgroundResource(R.drawable.shape_chat_male_bg);
				} else if (userOnline.getmGender() == 2) {
					vhOnline.tvNick.setCompoundDrawables(null, null, drawableFemale, null);
					vhOnline.tvAge.setTextColor(getResources().getColor(R.color.red_chat));
					vhOnline.tvAge.setBackgroundResource(R.drawable.shape_chat_female_bg);
				}
				if (userOnline.getmAge() == 0) {
					vhOnline.tvAge.setVisibility(View.GONE);
				} else {
					vhOnline.tvAge.setText(Integer.toString(userOnline.getmAge()));
					vhOnline.tvAge.setVisibility(View.VISIBLE);
				}
				if (userOnline.getmProvince() == null || userOnline.getmProvince().equals("")) {
					vhOnline.tvArea.setVisibility(View.INVISIBLE);
				} else {
					vhOnline.tvArea.setText(userOnline.getmProvince());
					vhOnline.tvArea.setVisibility(View.VISIBLE);
				}
				vhOnline.tvSignature.setText(userOnline.getmSignature());
				// Unlike the near branch, this captures the UserBean at bind time rather than
				// looking it up again on click.
				vhOnline.background.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatListActivity.this, UserInfoDetailActivity.class);
						intent.putExtra("user", userOnline.getmWechatId());
						startActivity(intent);
					}
				});
				break;
			}
			
			return view;
		}
		
	}
	
	/**
	 * Receives results from GenderFilterDialog and BindWeixinDialog on the main thread; the three
	 * filter codes set filterType, 4097 closes the activity and 4098 shows the progress dialog.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case GenderFilterDialog.FILTER_GENDER_BOTH:
				if (filterType != 0) {
					filterType = 0;
				}
				break;
			case GenderFilterDialog.FILTER_MALE_ONLY:
				if (filterType != 1) {
					filterType = 1;
				}
				break;
			case GenderFilterDialog.FILTER_FEMALE_ONLY:
				if (filterType != 2) {
					filterType = 2;
				}
				break;
			case 4097:
				finish();
				break;
			case 4098:
				showProgressing();
				wxAuthenticating = true;
				break;
			default:
				break;
			}
			// Runs after every message, including 4097, 4098 and unknown codes: the label is
			// refreshed, the rows are emptied and a pull-down load starts with the cursor reset.
			updateFilterText();
			dataChatList.clear();
			adapterChatList.notifyDataSetChanged();
			ptrList.setRefreshing();
		}
		
	};
	

}
