/*
 * Shows a ringing call screen for the user id passed in the "friend" intent extra. Each time it
 * resumes, it posts a user-info request through the app's Volley queue. A successful response that
 * holds a "user" object fills the profile views, starts the ring sound and schedules
 * notifyRunnable ten seconds later. That runnable returns RESULT_OK with the launching intent and
 * closes the screen. The hang-up button and onPause both cancel the pending runnable first, so a
 * hang-up finishes without that result.
 */
package com.evralix.qianghongbao.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.BaseActivity;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.UserBean;
import com.evralix.qianghongbao.widget.WaterWaveView;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class ChatMainActivity2 extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "[Max]" + ChatMainActivity2.class.getName();
    
    private Intent mIntent;
    private Context mContext;
    
    private ImageButton btnHangup;
    private ImageButton btnReject;
    private ImageButton btnAnswer;
    
    // Closes the screen with RESULT_OK once the ring delay has passed
    private Runnable notifyRunnable = new Runnable() {
    	public void run() {
    		setResult(Activity.RESULT_OK, mIntent);
    		finish();
    	}
    };
    
    /**
     * Main-thread handler used here only as a timer for notifyRunnable; handleMessage adds nothing
     * to the default behaviour.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
    };
    /**
     * Pads each time part to at least two digits, so 5 becomes "05" and 123 stays "123".
     */
    private DecimalFormat df = new DecimalFormat("##00");
    
    /**
     * User id read from the "friend" extra and sent as the query key on every resume.
     */
    private String friend;
	private ImageView imgBackground;
	private WaterWaveView wwvFriendHead;
	private RoundedImageView imgFriendHead;
	private TextView tvFriendNick;
	private TextView tvFriendAge;
	private TextView tvFriendGeo;
	private TextView tvFriendSignature;
	private TextView tvCallTips;
	private TextView tvCallStatus;
	private TextView tvCallStats;
	private TextView tvCallDuration;
	private ViewGroup vgActionCaller; // 主动呼叫布局
	private ViewGroup vgActionCallee; // 我被呼叫布局
	
	private SoundPool soundPool;
	private int ringTone;
	/**
	 * Stream id returned by play(); onPause stops this stream, so it must hold the latest play()
	 * result.
	 */
	private int ringStream;

	/**
	 * 
	 * {@inheritDoc}
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIntent = getIntent();		
		
		friend = getIntent().getStringExtra("friend");
		mContext = this;
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.layout_activity_chat);
    	
    	imgBackground = (ImageView)findViewById(R.id.img_chat_bg);
    	
    	wwvFriendHead = (WaterWaveView)findViewById(R.id.wwv_chat_head);
    	imgFriendHead = (RoundedImageView)findViewById(R.id.img_chat_head);
    	tvFriendNick = (TextView)findViewById(R.id.tv_chat_nick);
    	tvFriendAge = (TextView)findViewById(R.id.tv_chat_age);
    	tvFriendGeo = (TextView)findViewById(R.id.tv_chat_geo);
    	tvFriendSignature = (TextView)findViewById(R.id.tv_chat_signature);
    	tvCallTips = (TextView)findViewById(R.id.tv_chat_tips);
    	tvCallStatus = (TextView)findViewById(R.id.tv_chat_status);
    	tvCallStats = (TextView)findViewById(R.id.tv_chat_stats);
    	
    	btnHangup = (ImageButton)findViewById(R.id.btn_chat_hangup);
    	btnReject = (ImageButton)findViewById(R.id.btn_chat_reject);
    	btnAnswer = (ImageButton)findViewById(R.id.btn_chat_answer);
    	
    	btnHangup.setOnClickListener(this);
    	btnReject.setOnClickListener(this);
    	btnAnswer.setOnClickListener(this);
    	
    	vgActionCaller = (ViewGroup) findViewById(R.id.ll_action_caller);
    	vgActionCallee = (ViewGroup) findViewById(R.id.ll_action_callee);
    	
    	// Allows up to 10 simultaneous streams on the system stream; load() is asynchronous and
    	// returns the sound id that play() uses later.
    	soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    	ringTone = soundPool.load(gContext, R.raw.ring_caller, 0);
	}
	
	/* (non-Javadoc)
	 * @see com.evralix.qianghongbao.activity.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning to this screen fetches again and, on success,
		// restarts the ring and the ten second timer.
		queryFriendInfo(friend);
	}
	
	/* (non-Javadoc)
	 * @see com.evralix.qianghongbao.activity.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// Both steps undo what initUIInfor started. Without them the runnable would still fire and
		// finish with RESULT_OK after the screen leaves the foreground, and the ring would keep
		// playing.
		mHandler.removeCallbacks(notifyRunnable);
		soundPool.stop(ringStream);
	}

	/* (non-Javadoc)
	 * @see com.evralix.qianghongbao.activity.BaseActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/* (non-Javadoc)
	 * @see com.evralix.qianghongbao.activity.BaseActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Posts the user id with parameters built by NiuniuRequestUtils. Volley delivers both
	 * listeners on the main thread, which lets onResponse update views directly.
	 */
	private void queryFriendInfo(final String userId) {
		Map<String, String> reqParams = NiuniuRequestUtils.getUserInfoParams(userId);
		
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://api.example/user_info.jsp", reqParams, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());
				// A response without a "user" object is only logged: no views change, and neither
				// the ring nor the timer starts.
				JSONObject userObj = JSONUtil.getJSON(jsonObject, "user");
				if(userObj != null) {
					String friendNick = JSONUtil.getString(userObj, "user_name");
					String friendHead = JSONUtil.getString(userObj, "url_head");
					String friendHeadH = JSONUtil.getString(userObj, "url_head_h");
					int friendGender = JSONUtil.getInt(userObj, "gender");
					int friendAge = JSONUtil.getInt(userObj, "age");
					String province = JSONUtil.getString(userObj, "province");
					String city = JSONUtil.getString(userObj, "city");
					String signature = JSONUtil.getString(userObj, "signature");
					String sound = JSONUtil.getString(userObj, "url_sound");
					UserBean friend = new UserBean(userId, friendNick, friendHead, friendHeadH, friendGender, friendAge, province, city, signature, sound);
					initUIInfor(friend);
				}	
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.w(TAG, "onErrorResponse" + volleyError.toString());
			}
			
		});
		
		// The request is queued under a tag string, which Volley can use to cancel requests as a
		// group.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_29_ms_mine");
	}
	
	/**
	 * Fills the profile views from the parsed user, then starts the ring and the ten second
	 * auto-close; call it on the main thread.
	 */
	private void initUIInfor(UserBean friend) {
		
    	// The default head drawable is shown both while the image loads and if loading fails.
    	gImgLoader.get(friend.getmUrlHead(), 
    			ImageLoader.getImageListener(imgFriendHead, 
        				R.drawable.chat_head_default, R.drawable.chat_head_default));
    	tvFriendNick.setText(friend.getmUserName());
    	// Gender 1 and 2 select the male or female icon and age-badge colours; any other value
    	// keeps the layout defaults.
    	if(friend.getmGender() == 1) {
    		Drawable drawableMale = ContextCompat.getDrawable(this, R.drawable.icon_gender_male);
    		tvFriendNick.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableMale, null);
    		
    		tvFriendAge.setBackgroundResource(R.drawable.shape_chat_male_bg);
    		tvFriendAge.setTextColor(this.getResources().getColor(R.color.blue_chat));
    	}
    	else if(friend.getmGender() == 2) {
    		Drawable drawableFemale = ContextCompat.getDrawable(this, R.drawable.icon_gender_female);
    		tvFriendNick.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableFemale, null);
    		
    		tvFriendAge.setBackgroundResource(R.drawable.shape_chat_female_bg);
    		tvFriendAge.setTextColor(this.getResources().getColor(R.color.red_chat));
    	}
    	
    	// An age of 0 hides the badge instead of showing "0".
    	if(friend.getmAge() == 0) {
    		tvFriendAge.setVisibility(View.GONE);
    	}
    	else {
    		tvFriendAge.setText(Integer.toString(friend.getmAge()));
    	}
    	
    	// Only the province is shown: a null or empty province hides the location view, and the
    	// city is never displayed.
    	if(friend.getmProvince() == null || friend.getmProvince().equals("")) {
    		tvFriendGeo.setVisibility(View.GONE);
    	}
    	else {
    		tvFriendGeo.setText(friend.getmProvince());
    	}   	
    	
    	tvFriendSignature.setText(friend.getmSignature());
    	
    	wwvFriendHead.setWaveColor(this.getResources().getColor(R.color.red_chat));
    	wwvFriendHead.setFillWaveSourceShapeRadius(50);
    	
    	// Both volumes are 1, priority 0, loop 1 (one repeat, so two plays in all), rate 1; the
    	// stream id is kept so onPause can stop it.
    	ringStream = soundPool.play(ringTone, 1, 1, 0, 1, 1);
    	
    	// 10 * 1000 ms: the screen closes itself ten seconds after the profile loads unless
    	// hang-up or onPause cancels it.
    	mHandler.postDelayed(notifyRunnable, 10 * 1000);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_chat_hangup:
			Log.w(TAG, "onClick() on view:R.id.btn_chat_hangup");
			
            // The runnable is removed before finish() and no result is set, so the caller gets the
            // default RESULT_CANCELED.
            mHandler.removeCallbacks(notifyRunnable);
            
			this.finish();
			break;
		
		// Reject and answer only log; they change no state.
		case R.id.btn_chat_reject:
			Log.w(TAG, "onClick() on view:R.id.btn_chat_reject");
			break;
			
		case R.id.btn_chat_answer:
			Log.w(TAG, "onClick() on view:R.id.btn_chat_answer");
			break;
			
		default:
			break;
		}
		
	}
	
    /**
     * Formats a seconds count as [HH:]MM:SS. For 3725: hours 1, minutes 3725 % 3600 / 60 = 2,
     * seconds 5, giving "01:02:05". For 125 the result is "02:05", because the hour part is
     * skipped when zero. For non-negative input the minute and second parts are always appended.
     */
    private String getCallDuration(long callDuration) {
    	long disHours = callDuration / 3600;
    	long disMinutes = callDuration % 3600 / 60;
    	long disSeconds = callDuration % 60;
    	
    	StringBuilder sb = new StringBuilder();
    	if(disHours > 0) {
    		sb.append(df.format(disHours)).append(":");
    	}
    	if(disMinutes >= 0) {
    		sb.append(df.format(disMinutes)).append(":");
    	}
    	if(disSeconds >= 0) {
    		sb.append(df.format(disSeconds));
    	}
		return sb.toString();
	}

}
