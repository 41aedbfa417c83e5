/*
 * Shows one user's profile from the server and, in the two self modes, lets the signed-in user
 * edit text fields, gender and up to five photos and send them back. onCreate wires the views and
 * calls getUserInfo; its response builds curUser and calls updateUserInfo to fill the screen,
 * while onResume enables or hides controls according to typeView. Photo slots share curImageIndex:
 * clickImage records the slot, pickPhotoAction starts the camera or gallery, and onActivityResult
 * decodes the result into the matching bitmapUp field, which upDateInfo attaches as a multipart
 * part. Voice playback runs through playRecord, with mHandler counting down seconds taken from
 * recorderTime and with isEnd and isPause carrying state between taps on the play button.
 */
package com.evralix.qianghongbao.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.ConvDBHelper;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MultipartEntity;
import com.evralix.qianghongbao.util.MultipartRequest;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.PermissionsCheckerUtil;
import com.evralix.qianghongbao.util.UserBean;
import com.evralix.qianghongbao.util.UserConversationBean;
import com.evralix.qianghongbao.widget.LocalNetworkImageView;
import com.evralix.qianghongbao.widget.LocalRoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * One screen serves three modes, chosen by the TYPE_VIEW extra, and receives its own clicks and
 * gender radio changes directly instead of through separate listener objects.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	private static final String TAG = "[LM-User]";
	
	/**
	 * Values of the TYPE_VIEW extra: browse shows another user read-only with album viewing, self
	 * view shows the user's own profile, and self update turns on editing, photo picking and the
	 * voice row.
	 */
	public static final int TYPE_BROWSE_VIEW = 0;
	public static final int TYPE_SELF_VIEW = 1;
	public static final int TYPE_SELF_UPDATE = 2;
	
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell a
	 * gallery pick from a camera shot.
	 */
	private static final int PHOTO_PICK_FROM_GALLERY = 1;
	private static final int PHOTO_TAKE_FROM_CAMERA = 2;
	/**
	 * Directory for camera output, under the external storage root; doTakePhoto creates it on
	 * demand before each shot.
	 */
	private static final File PHOTO_DIR = new File( Environment.getExternalStorageDirectory() + "/DCIM/Camera" );
	/**
	 * Set by doTakePhoto before the camera starts and read back in onActivityResult, because the
	 * camera case decodes this file instead of reading a URI from the result intent.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Slot the next picked photo fills: 0 is the head icon and 1 to 4 are the album images. It
	 * stays -1 until clickImage sets it, and with -1 onActivityResult matches no slot and decodes
	 * nothing.
	 */
	private int curImageIndex = -1;
	
	/**
	 * Stays null until a getUserInfo response yields a "user" object; updateUserInfo, clickImage,
	 * playRecord and the head icon click all do nothing while it is null.
	 */
	private UserBean curUser = null;
	private int typeView = TYPE_BROWSE_VIEW;
	private String strOpenId = null;
	
	/**
	 * Static, so it is shared by every instance of this activity; hideProgressing dismisses only
	 * the dialog that showProgressing created most recently.
	 */
	private static AlertDialog progressDialog;
	private TextView tvProgressInfo;
	
	private ImageButton btnPageBack;
	private TextView tvPageTitle;
	private Button btnPageOption;
	
	private LocalRoundedImageView imgUserHead;
	private EditText tvUserSignature;
	

	private TextView tvUserNick;
	private EditText tvUserAge;
	
	private TextView tvUserDist;

	private RadioGroup rgGender;
	private RadioButton rbMale;
	private RadioButton rbFemale;
	private TextView tvUserGender;
	
	private RelativeLayout icon;
	private RelativeLayout accountVoice;
	
	private TextView time;
	
	private ImageView recorder;
	private ImageView play;
	
	private NetworkImageView imgAlbum0;
	
	private LocalNetworkImageView imgAlbum1;
	private LocalNetworkImageView imgAlbum2;
	private LocalNetworkImageView imgAlbum3;
	private LocalNetworkImageView imgAlbum4;
	
	/**
	 * Decoded photos waiting for upload, one per slot with the same index as curImageIndex; only
	 * the non-null ones are added to an upload request.
	 */
	private Bitmap bitmapUp0;
	private Bitmap bitmapUp1;
	private Bitmap bitmapUp2;
	private Bitmap bitmapUp3;
	private Bitmap bitmapUp4;
	/**
	 * A new player is created for each playback in playRecord and is released when playback
	 * completes or fails.
	 */
	private MediaPlayer myMediaPlayer;
	
	private ViewGroup vgUserActions;
	private Button btnSayHello;
	private Button btnSendMsg;
	private Button btnSendLM;
	private String[] strGender={"保密","男","女"};
	/**
	 * Length of the saved recording in seconds, read from preferences in updateUserInfo; it is
	 * shown while idle and is the starting value of each countdown.
	 */
	private int recorderTime=0;
	/**
	 * True while playback is paused; a tick that arrives while paused schedules no next tick, so
	 * resuming has to post a new message.
	 */
	private boolean isPause=false;
	/**
	 * Seconds still to show during playback; playRecord resets it to recorderTime and each tick
	 * decrements it.
	 */
	private int recelen;
	private final int REQUEST_CODE = 0;
	/**
	 * Permission checked before playback on API 23 and later; REQUEST_CODE is the code passed with
	 * the request.
	 */
	private final  String[] PERMISSIONS = {Manifest.permission.INTERNET};
	// Counts down the remaining playback seconds once per second
	Handler mHandler=new Handler(  ){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage( msg );
			// The countdown is a chain of self-posted messages with code 10086, each one
			// scheduling the next a second later.
			if (msg.what==10086){
				Log.e("recelen",""+"" +recelen);
				if(isPause==false) {
					// Example: with recorderTime 3, ticks show 3, 2 and 1 one second apart, and
					// the fourth tick finds recelen 0 and shows the full length 3 again.
					if(recelen>0) {
						time.setText( recelen + "秒" );
						mHandler.sendEmptyMessageDelayed( 10086, 1000 );
						recelen--;
					}else {
						time.setText( recorderTime+ "秒" );
					}
				}

			}
		}
	};
	/**
	 * True when no player is active: a play tap then creates a new player, while false makes the
	 * tap toggle pause and resume on the current one.
	 */
	private boolean isEnd=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra the screen falls back to browse mode, which is read-only.
		typeView = getIntent().getIntExtra( "TYPE_VIEW", TYPE_BROWSE_VIEW );
		strOpenId = getIntent().getStringExtra( "USER_ID" );
		setContentView( R.layout.layout_activity_user_detail );
		
		btnPageBack = (ImageButton)findViewById( R.id.btn_page_back );
		btnPageBack.setOnClickListener( this );
		
		tvPageTitle = (TextView)findViewById( R.id.tv_page_title );
		tvPageTitle.setText( "详细资料" );
		
		imgUserHead = (LocalRoundedImageView)findViewById( R.id.img_user_head );
		tvUserSignature = (EditText) findViewById( R.id.tv_user_signature );

		tvUserNick = (TextView) findViewById( R.id.tv_user_nick );
		tvUserAge = (EditText) findViewById( R.id.tv_user_age );
		
		tvUserDist = (TextView)findViewById( R.id.tv_user_dist );
		icon=(RelativeLayout)findViewById( R.id.rl_icon );
		icon.setOnClickListener( this );
		btnPageOption = (Button)findViewById( R.id.btn_page_option );
		btnPageOption.setOnClickListener( this );
		
		rgGender = (RadioGroup) findViewById( R.id.rg_gender );
		rgGender.setOnCheckedChangeListener( this );
		rbMale = (RadioButton)findViewById( R.id.rb_male );
		rbFemale = (RadioButton) findViewById(R.id.rb_female);

		time = (TextView) findViewById( R.id.tv_time );
		accountVoice = (RelativeLayout)findViewById( R.id.rl_account_voice );
		recorder = (ImageView)findViewById( R.id.iv_record );
		play = (ImageView)findViewById( R.id.iv_play );
		recorder.setOnClickListener( this );
		play.setOnClickListener( this );
		
		imgAlbum1 = (LocalNetworkImageView)findViewById( R.id.img_user_album_1 );
		imgAlbum2 = (LocalNetworkImageView)findViewById( R.id.img_user_album_2 );
		imgAlbum3 = (LocalNetworkImageView)findViewById( R.id.img_user_album_3 );
		imgAlbum4 = (LocalNetworkImageView)findViewById( R.id.img_user_album_4 );
		
		imgAlbum1.setDefaultImageResId( R.drawable.img_album_update );
		imgAlbum2.setDefaultImageResId( R.drawable.img_album_update );
		imgAlbum3.setDefaultImageResId( R.drawable.img_album_update );
		imgAlbum4.setDefaultImageResId( R.drawable.img_album_update );
		
		imgAlbum1.setOnClickListener( this );
		imgAlbum2.setOnClickListener( this );
		imgAlbum3.setOnClickListener( this );
		imgAlbum4.setOnClickListener( this );
		
		vgUserActions = (ViewGroup)findViewById( R.id.ll_user_actions );
		
		btnSayHello = (Button)findViewById( R.id.btn_user_hello );
		btnSendLM = (Button)findViewById( R.id.btn_user_send_lm );
		btnSendMsg = (Button)findViewById( R.id.btn_user_send_msg );
		
		btnSayHello.setOnClickListener( this );
		btnSendLM.setOnClickListener( this );
		btnSendMsg.setOnClickListener( this );
		
		// Without a USER_ID no request is sent, so curUser stays null and the fields keep their
		// layout defaults.
		if( strOpenId != null ){
			showProgressing();
			getUserInfo( strOpenId );
		}else{
			Toast.makeText( gContext, "无效用户", Toast.LENGTH_SHORT ).show();
		}
		
		// The prompt asking the user to complete the profile appears once, on creation, in update
		// mode only.
		if(typeView == TYPE_SELF_UPDATE){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请完善个人资料，吸引更多人关注。")
									.setPositiveButton("确定", null)
									.show();
		}
	}

	@Override
	protected void onResume(){
		L.i(TAG, "onResume() ...");
		super.onResume();
        Log.e( "typeView", typeView+"" );
		if(typeView == TYPE_SELF_UPDATE){
			tvUserNick.setEnabled( true );
			tvUserSignature.setEnabled( true );
			// In update mode a positive age from the cached config is shown at once, before the
			// server response arrives.
			if(gConfig.user_age > 0)tvUserAge.setText(Integer.toString(gConfig.user_age));
			tvUserAge.setEnabled( true );
			btnPageOption.setVisibility( View.VISIBLE );
			findViewById( R.id.ll_btn_browse ).setVisibility( View.GONE );
			btnSendMsg.setVisibility( View.GONE );
			accountVoice.setVisibility( View.VISIBLE );
		}else if ( typeView == TYPE_BROWSE_VIEW ){
			tvUserNick.setEnabled( false );
			tvUserSignature.setEnabled( false );
			tvUserAge.setEnabled( false );
		}else if(typeView ==TYPE_SELF_VIEW){
			tvUserNick.setEnabled( false );
			btnPageOption.setVisibility( View.VISIBLE );
			vgUserActions.setVisibility( View.GONE );
			accountVoice.setVisibility( View.GONE );
			// In self view this refreshes the fields from curUser; on the first resume the
			// response has usually not arrived yet, so the call does nothing.
			updateUserInfo();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Copies curUser into the views. A new ImageLoader with its own VollyBitmapCache is built on
	 * every call, so that cache is not kept from one call to the next.
	 */
	private void updateUserInfo(){
		if( curUser != null ){
			ImageLoader loader = new ImageLoader( QianghongbaoApp.getInstance().getRequestQueue(), new VollyBitmapCache() );
			loader.get( curUser.getmUrlHead(), ImageLoader.getImageListener( imgUserHead, R.drawable.chat_head_default, R.drawable.chat_head_default  ) );
			
			
			tvUserNick.setText( curUser.getmUserName() );
			// An age of 0 is treated as unknown and leaves whatever text the field already has,
			// such as the config age set in onResume.
			if( curUser.getmAge() != 0 ){
				tvUserAge.setText(Integer.toString( curUser.getmAge() )) ;
			}
			
			if( curUser.getmProvince().equals( "" ) && ( ! curUser.getmCity().equals( "" ) )){
				
				
			}
			
			
			tvUserSignature.setText( curUser.getmSignature() );
			// Gender codes are 0 for unset, 1 for male and 2 for female. Checking a radio button
			// also fires onCheckedChanged, which sets the same value in gender. Code 0 clears both
			// buttons and leaves gender at its previous value.
			if (curUser.getmGender() ==0){
				rbFemale.setChecked( false );
				rbMale.setChecked( false );
			
			}else if (1  ==  curUser.getmGender() ){
				gender=1;
				rbMale.setChecked( true );
				rbFemale.setChecked( false );
			}else if (2 ==  curUser.getmGender()  ){
				gender=2;
				rbMale.setChecked( false );
				rbFemale.setChecked( true );
			}

			// The recording length is kept under the key "time" in the private "RecordTime"
			// preferences; 0 or a missing key leaves the time label unchanged.
			SharedPreferences sp = QianghongbaoApp.getInstance().getSharedPreferences("RecordTime", 0) ;
			 recorderTime = sp.getInt("time",0);
			if (recorderTime>0) {
				time.setText( recorderTime + "秒" );
			}

			// Album thumbnails for the user's own profile come from the cached config, and those
			// for another user come from curUser. An empty URL keeps the upload placeholder set in
			// onCreate.
			if( typeView == TYPE_SELF_UPDATE || typeView == TYPE_SELF_VIEW ){
				if(!gConfig.user_album_1s.equals( "" )){
					Log.e("IMG1===",gConfig.user_album_1s);
					imgAlbum1.setImageUrl( gConfig.user_album_1s, gImgLoader );
				}
				if(!gConfig.user_album_2s.equals( "" )){
					imgAlbum2.setImageUrl( gConfig.user_album_2s, gImgLoader );
				}
				if(!gConfig.user_album_3s.equals( "" )){
					imgAlbum3.setImageUrl( gConfig.user_album_3s, gImgLoader );
				}
				if(!gConfig.user_album_4s.equals( "" )){
					imgAlbum4.setImageUrl( gConfig.user_album_4s, gImgLoader );
				}
			}else if( typeView == TYPE_BROWSE_VIEW ){
				if( curUser.getmAlbum1s() != null && !curUser.getmAlbum1s().equals( "" ) ){
					imgAlbum1.setImageUrl( curUser.getmAlbum1s(), gImgLoader );
				}
				if( curUser.getmAlbum2s() != null && !curUser.getmAlbum2s().equals( "" )  ){
					imgAlbum2.setImageUrl( curUser.getmAlbum2s(), gImgLoader );
				}
				if( curUser.getmAlbum3s() != null && !curUser.getmAlbum3s().equals( "" ) ){
					imgAlbum3.setImageUrl( curUser.getmAlbum3s(), gImgLoader );
				}
				if( curUser.getmAlbum4s() != null && !curUser.getmAlbum4s().equals( "" ) ){
					imgAlbum4.setImageUrl( curUser.getmAlbum4s(), gImgLoader );
				}
			}
				
			
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		L.i(TAG, "onActivityResult() ...");
		// A cancelled or failed pick leaves every slot unchanged.
		if(resultCode != RESULT_OK)return;
		
		switch(requestCode){
		case PHOTO_PICK_FROM_GALLERY:
			// A gallery pick returns a content URI in the result intent, which decodeBitmapStream
			// opens through the content resolver.
			final Uri pickUri = data.getData();
			Log.e("Bitmap", pickUri+"");
			try {
				if(this.curImageIndex == 1){
					bitmapUp1 = decodeBitmapStream(pickUri);
					imgAlbum1.setImageBitmap(bitmapUp1);
				}else if(this.curImageIndex == 2){
					bitmapUp2 = decodeBitmapStream(pickUri);
					imgAlbum2.setImageBitmap(bitmapUp2);
				}else if(this.curImageIndex == 3){
					bitmapUp3 = decodeBitmapStream(pickUri);
					imgAlbum3.setImageBitmap(bitmapUp3);
				}else if(this.curImageIndex == 4){
					bitmapUp4 = decodeBitmapStream(pickUri);
					imgAlbum4.setImageBitmap(bitmapUp4);
				}else if(this.curImageIndex == 0){
					bitmapUp0 = decodeBitmapStream(pickUri);
					imgUserHead.setLocalImageBitmap(bitmapUp0);
				}
			} catch (Exception e) {
				L.e(TAG, "getBitmap() return:" + e.getMessage());
			}
			
			break;
		case PHOTO_TAKE_FROM_CAMERA:
			// The camera wrote its image to mCurrentPhotoFile as set in doTakePhoto, so the file
			// URI is rebuilt here instead of read from data.
			Uri tmpUri = Uri.fromFile(mCurrentPhotoFile);
			Log.e("Bitmap", tmpUri+"");
			try {
				if(this.curImageIndex == 1){
					bitmapUp1 = decodeBitmapStream(tmpUri);
					imgAlbum1.setImageBitmap(bitmapUp1);
				}else if(this.curImageIndex == 2){
					bitmapUp2 = decodeBitmapStream(tmpUri);
					imgAlbum2.setImageBitmap(bitmapUp2);
				}else if(this.curImageIndex == 3){
					bitmapUp3 = decodeBitmapStream(tmpUri);
					imgAlbum3.setImageBitmap(bitmapUp3);
				}else if(this.curImageIndex == 4){
					bitmapUp4 = decodeBitmapStream(tmpUri);
					imgAlbum4.setImageBitmap(bitmapUp4);
				}else if(this.curImageIndex == 0){
					bitmapUp0 = decodeBitmapStream(tmpUri);
					imgUserHead.setImageBitmap(bitmapUp0);
				}
			} catch (Exception e) {
				L.e(TAG, "getBitmap() return:" + e.getMessage());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the params from NiuniuRequestUtils for openId and, on a response with a "user" object,
	 * replaces curUser with a UserBean built from its fields. Both the success and error callbacks
	 * hide the progress dialog that onCreate opened.
	 */
	private void getUserInfo( final String openId ){
		Map<String, String> reqParams = NiuniuRequestUtils.getUserInfoParams( openId ); 
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(  Request.Method.POST,
																			"http://api.example/user_info.jsp",
																			reqParams, new Response.Listener<JSONObject>() {
																				@Override
																				public void onResponse(JSONObject jsonObject) { 
																					L.i( TAG, "onResponse" + jsonObject.toString());
																					JSONObject userObj = JSONUtil.getJSON( jsonObject, "user" );
																					if(userObj != null ){
																						String userName = JSONUtil.getString(userObj, "user_name");
																						String userHead = JSONUtil.getString(userObj, "url_head");
																						String userHeadBig = JSONUtil.getString(userObj, "url_head_h");
																						int age = JSONUtil.getInt( userObj, "age" );
																						int gender = JSONUtil.getInt( userObj, "gender" );
																						String signature = JSONUtil.getString( userObj, "signature" );
																						String province = JSONUtil.getString(userObj, "province");
																						String city = JSONUtil.getString( userObj, "city" );
																						String sound=JSONUtil.getString(userObj,"url_sound");
																						String album1s = JSONUtil.getString(userObj, "img1_s");
																						String album1h = JSONUtil.getString(userObj, "img1_h");
																						String album2s = JSONUtil.getString(userObj, "img2_s");
																						String album2h = JSONUtil.getString(userObj, "img2_h");
																						String album3s = JSONUtil.getString(userObj, "img3_s");
																						String album3h = JSONUtil.getString(userObj, "img3_h");
																						String album4s = JSONUtil.getString(userObj, "img4_s");
																						String album4h = JSONUtil.getString(userObj, "img4_h");
																						// openId is stored as the user's id in the bean, and
																						// sayHelloToUser and sendPrivateMessageToUser later
																						// read it back through getmWechatId.
																						curUser = new UserBean( openId, userName, userHead, userHeadBig,gender, age, province, city, signature,sound );
																						curUser.setAlbums(album1s, album1h, album2s, album2h, album3s, album3h, album4s, album4h);																					
																					}
																					
																					// When the response has no "user" object, curUser
																					// keeps its previous value, so on the first load it
																					// is still null and the error toast shows.
																					if( curUser != null ){
																						
																						updateUserInfo();
																						// The action row is made visible for every mode and
																						// then hidden again for self view, so it stays
																						// visible in browse and update modes.
																						vgUserActions.setVisibility( View.VISIBLE );
																						if(typeView == TYPE_SELF_VIEW){
																							vgUserActions.setVisibility( View.GONE );
																						}
																					}else{
																						Toast.makeText( UserDetailActivity.this, "服务器返回错误", Toast.LENGTH_SHORT ).show();
																					}
																					hideProgressing();
																				}
																			}, 
																			new Response.ErrorListener(){
																				@Override
																				public void onErrorResponse(VolleyError volleyError) {
																					L.e(TAG, "onErrorResponse" + volleyError.toString());
																					hideProgressing();
																					if( volleyError instanceof TimeoutError ){
																						Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT);
																						t.show();
																					}else{
																						Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT );
																						t.show();
																					}
																				}
																			});

		// Every request in this screen is queued with one of a few shared tags, so cancelling by
		// tag affects all requests with that tag.
		QianghongbaoApp.getInstance().addToRequestQueue( objRequest, "http_tag_5_account_balance" );
		
	}
	
	/**
	 * Sends a greeting from the signed-in open id, read from preferences, to curUser's id. curUser
	 * must be non-null here, because its id is read directly. A result_code of 0 means success;
	 * any other code shows the server's error_message.
	 */
	private void sayHelloToUser(){
		String strOpenId = gPref.getString( "lm_login_wx_open_id_new", "" );
		Map<String,String> reqParams = NiuniuRequestUtils.getSendMsgToUserParams(strOpenId, curUser.getmWechatId(), "", 1, 0, "");
		
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(  Request.Method.POST,
																			"http://message.example/message.jsp",
																			reqParams, new Response.Listener<JSONObject>() {
																				@Override
																				public void onResponse(JSONObject jsonObject) {
																					L.i( TAG, "onResponse" + jsonObject.toString());
																					int result = JSONUtil.getInt( jsonObject, "result_code" );
																					if( result == 0 ){
																						Toast.makeText( UserDetailActivity.this, "打招呼成功", Toast.LENGTH_SHORT ).show();
																					}else{
																						String message = JSONUtil.getString( jsonObject, "error_message" );
																						Toast.makeText( UserDetailActivity.this, message, Toast.LENGTH_SHORT ).show();
																					}
																				}
																			}, 
																			new Response.ErrorListener(){
																				@Override
																				public void onErrorResponse(VolleyError volleyError) {
																					L.e(TAG, "onErrorResponse" + volleyError.toString());
																					if( volleyError instanceof TimeoutError ){
																						Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT);
																						t.show();
																					}else{
																						Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT );
																						t.show();
																					}
																				}
																			});
		QianghongbaoApp.getInstance().addToRequestQueue( objRequest, "http_tag_5_account_balance" );
	}
	
	
	/**
	 * Finds or creates the local conversation row for curUser and opens UserConversationActivity
	 * with it. type travels as MSG_TYPE: 2 from the send-message button in browse mode and 3 from
	 * the other send button.
	 */
	private void sendPrivateMessageToUser( int type ){
		if(curUser == null){
			Toast.makeText(this, "对方不允许发消息", Toast.LENGTH_SHORT).show();
		}else{
			ConvDBHelper dbHelper = new ConvDBHelper( this );
			UserConversationBean convBean = dbHelper.insertIfNotExistConversation( curUser.getmWechatId(), 
				            												curUser.getmUserName(),   
				            												curUser.getmGender(),
				            												curUser.getmUrlHead(),
				            												System.currentTimeMillis() );
			// A null bean from the database helper shows a generic error instead of opening an
			// empty conversation.
			if(convBean != null){
				Bundle bundle = new Bundle();
				bundle.putParcelable( "CUR_CONVERSATION", convBean );
				Intent intentConv = new Intent( this, UserConversationActivity.class );
				intentConv.putExtras( bundle );
				intentConv.putExtra( "MSG_TYPE", type );
				startActivity( intentConv );
			}else{
				Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Builds a centred loading dialog with a custom view. show() must run before setContentView on
	 * its window, because AlertDialog sets up its own content when first shown. The width is 260
	 * dp turned into pixels, so a density of 3.0 gives 780 px.
	 */
	private void showProgressing(){
		L.i(TAG, "showProgressBar called in onCreate");
		
		View progressView = LayoutInflater.from( this ).inflate( R.layout.layout_dialog_progressbar, null );
		tvProgressInfo = (TextView)progressView.findViewById( R.id.tv_progress_info );
		tvProgressInfo.setText( "正在加载,请稍候" );
		
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		progressDialog = builder.create();
		progressDialog.show();
		progressDialog.getWindow().setContentView( progressView );
		
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        lp.width = (int)(dm.density * 260);
        progressDialog.getWindow().setAttributes( lp );
	}
	
	
	/**
	 * Does nothing if no dialog has been created yet; dismissing an already dismissed dialog has
	 * no further effect.
	 */
	private void hideProgressing(){
		if( progressDialog != null ){ 
			progressDialog.dismiss();
		}
	}

	/**
	 * Sends command 6 as a multipart POST with the age and signature text, request metadata and
	 * any pending album bitmaps 1 to 4; the head bitmap is not included.
	 */
	private void saveMyProfile(){
		MultipartRequest postRequest =  new MultipartRequest( "http://api.example/user_info.jsp", 
															  new Response.Listener<String>() {
																@Override
																public void onResponse(String s) {
																	L.i( TAG, "onResponse : " + s );
																	JSONObject jsonObj = JSONUtil.getJSON( s );
																	hideProgressing();
																	
																	if( JSONUtil.getInt( jsonObj, "result" ) == 0 ){
																		NetUtil.parseConfig( jsonObj );
																	}else{
																		Toast.makeText( UserDetailActivity.this, R.string.error_post_failure, Toast.LENGTH_SHORT ).show();
																	}
																	
																}
															  }, 
															  new Response.ErrorListener() {
																@Override
																public void onErrorResponse(VolleyError volleyError) {
																	L.e(TAG, "onErrorResponse : " + volleyError.toString());
																	hideProgressing();
																	
																	if( volleyError instanceof TimeoutError ){
																		Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT);
																		t.show();
																	}else{
																		Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT );
																		t.show();
																	}
																}
															  });
		MultipartEntity entity = postRequest.getMultiPartEntity();
		String strOpenId = gPref.getString( "lm_login_wx_open_id_new", "" );
		entity.addStringPart( "cmd", "6" );
		entity.addStringPart( "wx_open_id", strOpenId );

		entity.addStringPart( "age", String.valueOf( tvUserAge.getText() ));
		
		entity.addStringPart( "signature", String.valueOf( tvUserSignature.getText() ));

		
		
		// The current time in milliseconds is sent as the random part, so each request carries a
		// different value.
		entity.addStringPart( "random", Long.toString( System.currentTimeMillis() ) );
		entity.addStringPart( "package_name", AndroidUtil.getPackageName() );
		entity.addStringPart( "channel",  AndroidUtil.getUmengChannel() );
		entity.addStringPart( "app_version", Integer.toString( AndroidUtil.getVersion() ) );

		if(bitmapUp1 != null)entity.addBinaryPart( "img1", bitmapToBytes( bitmapUp1 ) );
		if(bitmapUp2 != null)entity.addBinaryPart( "img2", bitmapToBytes( bitmapUp2 ) );
		if(bitmapUp3 != null)entity.addBinaryPart( "img3", bitmapToBytes( bitmapUp3 ) );
		if(bitmapUp4 != null)entity.addBinaryPart( "img4", bitmapToBytes( bitmapUp4 ) );
		
		showProgressing();
		// Allows 60 seconds per attempt with up to 3 retries; each retry sends the whole multipart
		// body again, photos included.
		postRequest.setRetryPolicy( new DefaultRetryPolicy( 60000, 
															3, 
															DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		QianghongbaoApp.getInstance().addToRequestQueue( postRequest, "http_tag_25_user_posts" );
		
	}
	
	private void uploadHeadIcon(){
		MultipartRequest postRequest =  new MultipartRequest( "http://api.example/fileupload.jsp",
				                                              new Response.Listener<String>() {
																@Override
																public void onResponse(String s) {
																	L.i( TAG, "onResponse : " + s );
																	JSONObject jsonObj = JSONUtil.getJSON( s );
																	hideProgressing();
																	
																	if( JSONUtil.getInt( jsonObj, "result" ) == 0 ){
																		NetUtil.parseConfig( jsonObj );
																	}else{
																		Toast.makeText( UserDetailActivity.this, R.string.error_post_failure, Toast.LENGTH_SHORT ).show();
																	}
																	
																}
															  }, 
															  new Response.ErrorListener() {
																@Override
																public void onErrorResponse(VolleyError volleyError) {
																	L.e(TAG, "onErrorResponse : " + volleyError.toString());
																	hideProgressing();
																	
																	if( volleyError instanceof TimeoutError ){
																		Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT);
																		t.show();
																	}else{
																		Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT );
																		t.show();
																	}
																}
															  });
		MultipartEntity entity = postRequest.getMultiPartEntity();
		String strOpenId = gPref.getString( "lm_login_wx_open_id_new", "" );
		entity.addStringPart( "wx_open_id", strOpenId );

		if( bitmapUp0 != null ) entity.addBinaryPart( "headimg", bitmapToBytes( bitmapUp0 ) );
		
		showProgressing();
		postRequest.setRetryPolicy( new DefaultRetryPolicy( 60000, 
															3, 
															DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		QianghongbaoApp.getInstance().addToRequestQueue( postRequest, "http_tag_25_user_posts" );
		
	}
	
	/**
	 * In browse mode a tap opens the full-size album image for slots 1 to 4; in either self mode
	 * it records the slot and shows the camera or gallery picker. Nothing happens while curUser is
	 * null.
	 */
	private void clickImage(final int index){
		if( curUser != null ){
			if( typeView == TYPE_BROWSE_VIEW ){
				Intent intent = new Intent( gContext, com.evralix.qianghongbao.task.ImageGeneralTaskActivity.class );
				switch(index){
				case 1:
					intent.putExtra( "url_to_load", curUser.getmAlbum1h() );
					break;
				case 2:
					intent.putExtra( "url_to_load", curUser.getmAlbum2h() );
					break;
				case 3:
					intent.putExtra( "url_to_load", curUser.getmAlbum3h() );
					break;
				case 4:
					intent.putExtra( "url_to_load", curUser.getmAlbum4h() );
					break;
				// Any other index launches the viewer with no url_to_load extra.
				default:
					
				}
				startActivity( intent );
			}else if(typeView == TYPE_SELF_VIEW){
				curImageIndex = index;
				pickPhotoAction();
			}else if(typeView == TYPE_SELF_UPDATE){
				curImageIndex = index;
				pickPhotoAction();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.btn_user_hello:
			sayHelloToUser();
			break;

		case R.id.iv_play:

			// isEnd decides between starting a new playback and pausing or resuming the current
			// player. On API 23 and later a missing permission triggers a request instead of
			// playback, so nothing plays on that tap.
			if(isEnd==true){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Log.e("VERSION6.0","coming");
					if (PermissionsCheckerUtil.lacksPermissions(PERMISSIONS, this)) {
						ActivityCompat.requestPermissions(this,PERMISSIONS, REQUEST_CODE);
						Log.e("coming","coming");
					} else {
						playRecord();
					}
				} else {
					playRecord();
				}
			}else {

				if(myMediaPlayer.isPlaying()){
					myMediaPlayer.pause();
					isPause=true;

					play.setImageDrawable( this.getResources().getDrawable(R.drawable.btn_accountplay_pink) );
				}else {
					// Resuming posts a fresh tick, because the chain stopped while isPause was
					// true; the countdown then continues from the current recelen.
					myMediaPlayer.start();
					isPause=false;
					Message  msg=Message.obtain();
					msg.what=10086;
					mHandler.sendMessage( msg );
					play.setImageDrawable( this.getResources().getDrawable(R.drawable.btn_accountpause_pink) );
				}

			}
			break;

		case R.id.btn_page_back:
			finish();
			break;
			
		case R.id.btn_page_option:
			// Saves the nickname, signature, age text and gender field, plus every pending photo
			// including the head, through upDateInfo, which closes the screen on success.
			String strOpenId = gPref.getString( "lm_login_wx_open_id_new", "" );
			upDateInfo(strOpenId,
					   String.valueOf(tvUserSignature.getText()),
					   String.valueOf(tvUserAge.getText()),
					   String.valueOf(tvUserNick.getText()),
					  String.valueOf(gender),String.valueOf(tvUserAge.getText()));
			break;

		case R.id.iv_record:
			Intent toRecord=new Intent( this,RecordActivity.class );
			startActivity( toRecord );
			break;
		case R.id.rl_icon:
			// In update mode the head icon opens the picker for slot 0; otherwise it opens the
			// large head image, or the small one when the large URL is empty.
			if( typeView == TYPE_SELF_UPDATE ){
				clickImage(0);
			}else if( curUser != null ){
				Intent intent = new Intent( this, com.evralix.qianghongbao.task.ImageGeneralTaskActivity.class );
				if( ! curUser.getmUrlHeadBig().equals( "" ) ){
					intent.putExtra( "url_to_load", curUser.getmUrlHeadBig() );
				}else{
					intent.putExtra( "url_to_load", curUser.getmUrlHead() );
				}
				startActivity( intent );
			}
			
			break;
		case R.id.img_user_album_1:
			clickImage(1);
			break;
		case R.id.img_user_album_2:
			clickImage(2);
			break;
		case R.id.img_user_album_3:
			clickImage(3);
			break;
		case R.id.img_user_album_4:
			clickImage(4);
			break;
		case R.id.btn_user_send_lm:
			sendPrivateMessageToUser(3);
			break;
		case R.id.btn_user_send_msg:
			if( typeView == TYPE_BROWSE_VIEW ){
				sendPrivateMessageToUser(2);
			}else if( typeView == TYPE_SELF_UPDATE ){
				
				MobclickAgent.onEvent( this, "lt_03" );
				saveMyProfile();
			}
			
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Decodes in two passes. The first reads only the bounds, and the second downsamples by the
	 * integer ratio of image width to screen width. Example: 4000 px on a 1080 px screen gives
	 * 4000/1080 = 3, which BitmapFactory rounds down to a power of two, 2. The stream is opened
	 * twice because the first decode uses it up. It returns null if the URI cannot be opened.
	 */
	private Bitmap decodeBitmapStream(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int scale = 1;
			Display display = getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int windowWidth = display.getWidth();
			
			// Images no wider than the screen keep scale 1 and decode at full size.
			if (opts.outWidth > windowWidth) {
				scale = opts.outWidth / windowWidth;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (FileNotFoundException e) {
			L.e(TAG, "FileNotFoundException :" + e.getMessage());
		} catch (IOException e) {
			L.e(TAG, "IOException :" + e.getMessage());
		}
		return bitmap;
	}
	
	/**
	 * Item 0 takes a photo and needs external storage mounted, because the camera writes to
	 * PHOTO_DIR; item 1 picks an existing image. Either choice dismisses the dialog first.
	 */
	private void pickPhotoAction(){

		String cancel = "返回";
		

		String[] choices = new String[2];
		choices[0] = "拍照";
		choices[1] = "从相册中选择";
		ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.layout_item_simple_list, choices);
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.style_dialog_general);
		builder.setTitle("选项");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						doTakePhoto();
					}else{
						Toast.makeText(UserDetailActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					doPickPhotoFromGallery();
					break;
				}
			}
		});

		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	/**
	 * The literal IMG prefix is followed by the date and time to the second, with a space and
	 * colons, so two shots in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy_MM_dd HH:mm:ss");
		return dateFormat.format(date) + ".jpg";
	}
	
	private void doTakePhoto() {
		try {
			// mkdirs does nothing if the directory already exists, and its result is not checked.
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
			// EXTRA_OUTPUT makes the camera write the full image to this file, which is why the
			// result handler decodes the file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, PHOTO_TAKE_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "系统中没有安装有相机应用", Toast.LENGTH_LONG).show();
		}
	}

	private void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
			intent.setType("image/*");
			// The result is still read from the returned URI in onActivityResult, not from any
			// returned bitmap data.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICK_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "系统中没有安装有相册应用", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Encodes as JPEG at quality 100, the highest setting; bm must be non-null, and every caller
	 * checks this before calling.
	 */
	public byte[] bitmapToBytes(final Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Sends command 6 with the given text fields and every pending bitmap, including the head
	 * image under "headimg". On result 0 it applies the returned config through
	 * NetUtil.parseConfig and closes the activity; other results keep the screen open with a
	 * toast.
	 */
	private void upDateInfo( String openId,String signature,String birthday,
							 String nick_name,String gender,String age) {
		MultipartRequest postRequest =  new MultipartRequest( "http://api.example/user_info.jsp",
															  new Response.Listener<String>() {
																@Override
																public void onResponse(String s) {
																	L.e( "respose===", s );
																	JSONObject jsonObj = JSONUtil.getJSON( s );
																	hideProgressing();
																	
																	if( JSONUtil.getInt( jsonObj, "result" ) == 0 ){
																		NetUtil.parseConfig( jsonObj );
																	    UserDetailActivity.this.finish();
																	}else{
																		Toast.makeText( UserDetailActivity.this, "服务器返回错误", Toast.LENGTH_SHORT ).show();
																	}
																	
																}
															  },
															  new Response.ErrorListener() {
																@Override
																public void onErrorResponse(VolleyError volleyError) {
																	L.e(TAG, "onErrorResponse : " + volleyError.toString());
																	hideProgressing();

																	if( volleyError instanceof TimeoutError ){
																		Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT);
																		t.show();
																	}else{
																		Toast t = Toast.makeText( UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT );
																		t.show();
																	}
																}
															  });
		MultipartEntity entity = postRequest.getMultiPartEntity();
		entity.addStringPart( "cmd", "6" );
		entity.addStringPart( "wx_open_id",openId );
		entity.addStringPart( "signature", signature );
		entity.addStringPart( "birthday",birthday);
		entity.addStringPart( "nick_name",nick_name);
		entity.addStringPart( "gender",gender );
		entity.addStringPart( "age",age );


		if(bitmapUp0 != null)entity.addBinaryPart( "headimg", bitmapToBytes( bitmapUp0 ) );
		if(bitmapUp1 != null)entity.addBinaryPart( "img1", bitmapToBytes( bitmapUp1 ) );
		if(bitmapUp2 != null)entity.addBinaryPart( "img2", bitmapToBytes( bitmapUp2 ) );
		if(bitmapUp3 != null)entity.addBinaryPart( "img3", bitmapToBytes( bitmapUp3 ) );
		if(bitmapUp4 != null)entity.addBinaryPart( "img4", bitmapToBytes( bitmapUp4 ) );

		showProgressing();
		postRequest.setRetryPolicy( new DefaultRetryPolicy( 60000,
				3,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		QianghongbaoApp.getInstance().addToRequestQueue( postRequest, "http_tag_25_user_posts" );

	}


	/**
	 * Gender code sent by upDateInfo: 0 unset, 1 male and 2 female, set by updateUserInfo and by
	 * the radio listener.
	 */
	private int gender=0;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id, including -1 when the group is cleared, leaves gender unchanged.
		switch (checkedId)	{
			case R.id.rb_male:
				gender=1;
				break;
			case R.id.rb_female:
				gender=2;
				break;

		}
	}
	/**
	 * Image cache for the per-call ImageLoader in updateUserInfo, bounded by bitmap bytes instead
	 * of entry count.
	 */
	private class VollyBitmapCache implements ImageLoader.ImageCache{
		private LruCache<String, Bitmap> mCache;
		
		public VollyBitmapCache(){
			// The limit is 20 MiB, 20,971,520 bytes. A 1080x1920 ARGB_8888 bitmap counts 4320 x
			// 1920 = 8,294,400 bytes, so two such bitmaps fit before the least recently used one
			// is evicted.
			int maxSize = 20*1024*1024;
			mCache = new LruCache<String, Bitmap>( maxSize ){
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return null;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			
			mCache.put(url, bitmap);
		}
	}

	/**
	 * Returns with no state change when there is no user or no sound URL. Otherwise it marks
	 * playback as active, prepares the player synchronously, starts it, resets recelen to
	 * recorderTime and starts the countdown chain.
	 */
	private void playRecord(){
		if( curUser == null || curUser.getmUrlSound().equals( "" ) ){
			return;
		}
		try {
			isEnd=false;
			myMediaPlayer=new MediaPlayer();
			curUser.getmUrlSound();
			Log.e("SoundUrl", curUser.getmUrlSound());
			myMediaPlayer.setDataSource( curUser.getmUrlSound());
			// On completion the play icon comes back, the player is released, and isEnd lets the
			// next tap build a new player.
			myMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					play.setImageDrawable( getResources().getDrawable(R.drawable.btn_accountplay_pink) );
					myMediaPlayer.release();
					isEnd=true;
				}
			} );
			myMediaPlayer.prepare();
			myMediaPlayer.start();

			Message  msg=Message.obtain();
			recelen=recorderTime;
			msg.what=10086;
			mHandler.sendMessage( msg );
			play.setImageDrawable( getResources().getDrawable(R.drawable.btn_accountpause_pink) );
			Toast.makeText(UserDetailActivity.this,"播放录音", Toast.LENGTH_SHORT).show();
		}catch (IOException e){
			Log.e("Exception", e.toString());
			e.printStackTrace();
			myMediaPlayer.release();
			isEnd=true;
			Toast.makeText(UserDetailActivity.this,"播放失败", Toast.LENGTH_SHORT).show();
		}
	}
}
