/*
 * Shows another user's profile, loaded from the server by the open id passed in the "user" extra,
 * and offers ways to contact them or unlock their album photos. onCreate binds the views and
 * starts getUserInfo. Its Volley callback fills curUser and posts GETINFOSUCCESS to mHandler,
 * whose updateUserInfo fills the views, loads the four album thumbnails and starts the voice
 * intro. Clicks and dialog messages all go through curUser, so most actions do nothing or show a
 * toast until the first load succeeds. A successful album unlock reloads the whole profile.
 */
package com.evralix.qianghongbao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.ConvDBHelper;
import com.evralix.qianghongbao.util.DensityUtil;
import com.evralix.qianghongbao.util.FastBlur;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.UserBean;
import com.evralix.qianghongbao.util.UserConversationBean;
import com.evralix.qianghongbao.voice.ChatMainActivity2;
import com.evralix.qianghongbao.voice.ChatNoAnswerDialog;
import com.evralix.qianghongbao.voice.ChatNoNbDialog;
import com.evralix.qianghongbao.voice.ChatUnlockAlbumDialog;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户详细资料
 *
 */
public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes acted on by mHandler and used by the chat dialogs this activity creates.
	 * EXCHANGE opens the ordering screen with item index 7. SEND_LM opens a conversation of type
	 * 3. UNLOCK_ALBUM unlocks the album named by msg.arg1.
	 */
	public static final int MSG_ACTION_CANCEL = 1;   //关闭Dialog
	public static final int MSG_ACTION_EXCHANGE = 2;  //兑换牛币
	public static final int MSG_ACTION_SEND_LM = 3;  //发消息
    public static final int MSG_ACTION_UNLOCK_ALBUM = 4;  //开启一个相册

    /**
     * Request code for the chat screen; onActivityResult reacts only to this code combined with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_CHAT = 5768;

	private ImageView back;
	private AdjustableNetworkImageView imgUserHead;
	private TextView nickName,userDistance;
	private TextView meetNum,meetSuccess;  //被约次数、约成次数
	private ImageView play;
    private TextView tvBirthday,tvGender,tvSignature;
    private ImageView userAlbum1,userAlbum2,userAlbum3,userAlbum4;
    private ImageView imgShadow1,imgShadow2,imgShadow3,imgShadow4;
	private boolean canLoop = true;
    /**
     * What value for the "profile loaded" message; it must differ from the MSG_ACTION_ codes 1 to
     * 4 that share mHandler.
     */
    private final int GETINFOSUCCESS = 10086;
    private Button btnSendMsg,btnChat,btnSendLm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The other user's open id; it is sent to the server as the profile to view.
        String userId = getIntent().getStringExtra("user");
		setContentView(R.layout.layout_activity_account_detail);
		imgUserHead = (AdjustableNetworkImageView) findViewById(R.id.img_userdetail_head);
		nickName = (TextView) findViewById(R.id.tv_nick);
		userDistance = (TextView) findViewById(R.id.tv_distance);
		back = (ImageView) findViewById(R.id.iv_back);
		meetNum = (TextView) findViewById(R.id.tv_meet_num);
		meetSuccess = (TextView) findViewById(R.id.tv_meet_success);
		meetNum.setOnClickListener(this);
		meetSuccess.setOnClickListener(this);
		play = (ImageView) findViewById(R.id.iv_play);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvSignature = (TextView) findViewById(R.id.tv_signature);
        userAlbum1 = (ImageView) findViewById(R.id.img_userdetail_album1);
        userAlbum2 = (ImageView) findViewById(R.id.img_userdetail_album2);
        userAlbum3 = (ImageView) findViewById(R.id.img_userdetail_album3);
        userAlbum4 = (ImageView) findViewById(R.id.img_userdetail_album4);
        imgShadow1 = (ImageView) findViewById(R.id.img_userdetail_lock1);
        imgShadow2 = (ImageView) findViewById(R.id.img_userdetail_lock2);
        imgShadow3 = (ImageView) findViewById(R.id.img_userdetail_lock3);
        imgShadow4 = (ImageView) findViewById(R.id.img_userdetail_lock4);
		back.setOnClickListener(this);
		play.setOnClickListener(this);
        userAlbum1.setOnClickListener(this);
        userAlbum2.setOnClickListener(this);
        userAlbum3.setOnClickListener(this);
        userAlbum4.setOnClickListener(this);
        imgShadow1.setOnClickListener(this);
        imgShadow2.setOnClickListener(this);
        imgShadow3.setOnClickListener(this);
        imgShadow4.setOnClickListener(this);
        btnSendMsg = (Button) findViewById(R.id.btn_userdetail_send_msg);
        btnChat = (Button) findViewById(R.id.btn_userdetail_chat);
        btnSendLm = (Button) findViewById(R.id.btn_userdetail_send_lm);
        btnSendMsg.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnSendLm.setOnClickListener(this);
        // Own open id saved at login; the default is an empty string when none is stored.
        String myOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        getUserInfo(myOpenId,userId);
	}

	/**
	 * Stops the voice intro whenever the screen leaves the foreground, so audio does not keep
	 * playing behind other screens.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopPlay();
	}

    /**
     * After a chat returns RESULT_OK, shows the no-answer dialog and hands it mHandler, the
     * handler that acts on the MSG_ACTION_ codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHAT){
            ChatNoAnswerDialog noAnswerDialog = new ChatNoAnswerDialog(gContext,mHandler);
            noAnswerDialog.show();
        }
    }

    /**
     * 加载单个用户详细资料
     * @param myOpenId 自己的OpenId
     * @param userOpenId 要查看的对方的OpenId
     */
    private void getUserInfo(final String myOpenId, String userOpenId){

        // Builds the POST form from both open ids; the reply is expected to hold a "user" object
        // with profile, album and statistic fields.
        Map<String,String> reqParams = NiuniuRequestUtils.getUserInfoDetailParams(myOpenId,userOpenId);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://server.example/user_info_voice.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONObject jUser = JSONUtil.getJSON(jsonObject,"user");
                        // A missing "user" object means the profile does not exist; curUser keeps
                        // its earlier value, which is null on the first load.
                        if(jUser != null){
                            String wxId=JSONUtil.getString(jUser, "wx_open_id");
                            String strNick=JSONUtil.getString(jUser, "user_name");
                            String strHead=JSONUtil.getString(jUser, "url_head");
                            String strHeadBig=JSONUtil.getString(jUser, "url_head_h");
                            int age = JSONUtil.getInt(jUser, "age");
                            int gender = JSONUtil.getInt(jUser, "gender");
                            String strSignature = JSONUtil.getString(jUser, "signature");
                            String strProvice = JSONUtil.getString(jUser, "province");
                            String strCity = JSONUtil.getString(jUser, "city");
                            String strSound= JSONUtil.getString(jUser, "url_sound");
                            //相册协议信息
                            String strAlbum1s = JSONUtil.getString(jUser, "img1_s");
                            String strAlbum2s = JSONUtil.getString(jUser, "img2_s");
                            String strAlbum3s = JSONUtil.getString(jUser, "img3_s");
                            String strAlbum4s = JSONUtil.getString(jUser, "img4_s");
                            String strAlbum1h = JSONUtil.getString(jUser, "img1_h");
                            String strAlbum2h = JSONUtil.getString(jUser, "img2_h");
                            String strAlbum3h = JSONUtil.getString(jUser, "img3_h");
                            String strAlbum4h = JSONUtil.getString(jUser, "img4_h");
                            int img1 = JSONUtil.getInt(jUser, "img1");
                            int img2 = JSONUtil.getInt(jUser, "img2");
                            int img3 = JSONUtil.getInt(jUser, "img3");
                            int img4 = JSONUtil.getInt(jUser, "img4");
                            int online = JSONUtil.getInt(jUser, "durationOnline");
                            int call = JSONUtil.getInt(jUser, "durationCall");
                            int called = JSONUtil.getInt(jUser, "countCalled");
                            int success = JSONUtil.getInt(jUser, "countCalledOk");
                            // Replaces curUser on every successful load, including the reload
                            // after an album unlock.
                            curUser = new UserBean(wxId, strNick, strHead,strHeadBig, gender,age, strProvice, strCity, strSignature, strSound);
                            curUser.setAlbums(strAlbum1s,strAlbum1h,strAlbum2s,strAlbum2h,strAlbum3s,strAlbum3h,strAlbum4s,strAlbum4h);
                            curUser.setAlbumsLock(img1,img2,img3,img4);
                            curUser.setChatStatistics(online,call,called,success,1);
                            // View updates are posted to mHandler instead of running here;
                            // updateUserInfo then runs from handleMessage.
                            mHandler.sendEmptyMessage(GETINFOSUCCESS);
                        }else{
                            Toast.makeText(UserInfoDetailActivity.this, "您查看的用户不存在", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Timeouts get their own message; every other Volley failure shows the
                        // generic server error.
                        if( volleyError instanceof TimeoutError ) {
                            Toast.makeText(UserInfoDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(UserInfoDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // Queued with an empty tag through the app-wide request queue.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
	}

    /**
     * Copies curUser into the views; it is only called from mHandler after a successful load, so
     * curUser is non-null here.
     */
    private void updateUserInfo(){
        imgUserHead.setImageUrl(curUser.getmUrlHeadBig(), gImgLoader);
        nickName.setText(curUser.getmUserName());
        // Age 0 is shown as "secret" instead of a number.
        if(curUser.getmAge() == 0){
            tvBirthday.setText("保密");
        }else{
            tvBirthday.setText(String.valueOf(curUser.getmAge()));
        }
        meetNum.setText(String.valueOf(curUser.getmCountCalled()));
        meetSuccess.setText(String.valueOf(curUser.getmCountCalledOk()));
        // Gender 1 is male and 2 is female; any other value leaves the text as the layout set it.
        if(curUser.getmGender() == 1){
            tvGender.setText("男");
        }else if(curUser.getmGender() == 2){
            tvGender.setText("女");
        }
        if(curUser.getmSignature().equals("")){
            tvSignature.setText("无");
        }else{
            tvSignature.setText(curUser.getmSignature());
        }

        // An empty thumbnail url leaves the slot and its overlay untouched. Lock state 0 loads a
        // tiny 5dp square, blurred and darkened by GaussBlurTransformation, and shows the lock
        // overlay. State 1 loads a clear 30dp square and hides the overlay. Other states change
        // nothing. Slots 2 to 4 below repeat this logic.
        if(!"".equals(curUser.getmAlbum1s())) {
            if (curUser.getmAlbum1Lock() == 0) {
                Picasso.with(getApplication()).load(curUser.getmAlbum1s()).transform(new GaussBlurTransformation())
                        .resize(DensityUtil.dip2px(this, 5f), DensityUtil.dip2px(this, 5f)).centerCrop().into(userAlbum1);
                imgShadow1.setVisibility(View.VISIBLE);
            } else if (curUser.getmAlbum1Lock() == 1) {
                Picasso.with(getApplication()).load(curUser.getmAlbum1s()).resize(DensityUtil.dip2px(this, 30f), DensityUtil.dip2px(this, 30f)).centerCrop().into(userAlbum1);
                imgShadow1.setVisibility(View.GONE);
            }
        }
        if(!"".equals(curUser.getmAlbum2s())) {
            if (curUser.getmAlbum2Lock() == 0) {
                Picasso.with(getApplication()).load(curUser.getmAlbum2s()).transform(new GaussBlurTransformation())
                        .resize(DensityUtil.dip2px(this, 5f), DensityUtil.dip2px(this, 5f)).centerCrop().into(userAlbum2);
                imgShadow2.setVisibility(View.VISIBLE);
            } else if (curUser.getmAlbum2Lock() == 1) {
                Picasso.with(getApplication()).load(curUser.getmAlbum2s()).resize(DensityUtil.dip2px(this, 30f), DensityUtil.dip2px(this, 30f)).centerCrop().into(userAlbum2);
                imgShadow2.setVisibility(View.GONE);
            }
        }
        if(!"".equals(curUser.getmAlbum3s())) {
            if (curUser.getmAlbum3Lock() == 0) {
                Picasso.with(getApplication()).load(curUser.getmAlbum3s()).transform(new GaussBlurTransformation())
                        .resize(DensityUtil.dip2px(this, 5f), DensityUtil.dip2px(this, 5f)).centerCrop().into(userAlbum3);
                imgShadow3.setVisibility(View.VISIBLE);
            } else if (curUser.getmAlbum3Lock() == 1) {
                Picasso.with(getApplication()).load(curUser.getmAlbum3s()).resize(DensityUtil.dip2px(this, 30f), DensityUtil.dip2px(this, 30f)).centerCrop().into(userAlbum3);
                imgShadow3.setVisibility(View.GONE);
            }
        }
        if(!"".equals(curUser.getmAlbum4s())) {
            if (curUser.getmAlbum4Lock() == 0) {
                Picasso.with(getApplication()).load(curUser.getmAlbum4s()).transform(new GaussBlurTransformation())
                        .resize(DensityUtil.dip2px(this, 5f), DensityUtil.dip2px(this, 5f)).centerCrop().into(userAlbum4);
                imgShadow4.setVisibility(View.VISIBLE);
            } else if (curUser.getmAlbum4Lock() == 1) {
                Picasso.with(getApplication()).load(curUser.getmAlbum4s()).resize(DensityUtil.dip2px(this, 30f), DensityUtil.dip2px(this, 30f)).centerCrop().into(userAlbum4);
                imgShadow4.setVisibility(View.GONE);
            }
        }
        // A voice url starts playback as soon as the profile is shown; without one the play button
        // shows the no-voice icon.
        if(curUser.getmUrlSound() == null || "".equals(curUser.getmUrlSound())){
            play.setImageDrawable(getResources().getDrawable(R.drawable.img_no_voice));
        }else{
            play.setImageDrawable(getResources().getDrawable(R.drawable.img_have_voice));
            playRecord();
        }
    }

	/**
	 * Current profile, null until the first successful load; most click paths check it first.
	 */
	private UserBean curUser;

	/**
	 * Shared voice player; it is created lazily, reset by stopPlay and released and set to null
	 * when playback completes.
	 */
	private MediaPlayer myMediaPlayer;
	/**
	 * Plays the voice intro asynchronously. It reuses or creates the player, resets it so
	 * setDataSource is allowed, switches the button to the animated icon, then starts playback in
	 * onPrepared after prepareAsync.
	 */
	private void playRecord(){
		try {
            canLoop = true;
            if(myMediaPlayer == null){
                myMediaPlayer=new MediaPlayer();
            }
			// Throws NullPointerException if the voice url is null. Callers in this code check the
			// url before calling.
			if(!curUser.getmUrlSound().equals("")){
				myMediaPlayer.reset();
				myMediaPlayer.setDataSource(curUser.getmUrlSound());
                play.setImageResource(R.drawable.anim_voice_intro);
                // When the intro ends, the player is released and set to null, so the next
                // playRecord builds a new one.
                myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        myMediaPlayer.release();
                        playing = false;
                        myMediaPlayer = null;
                        play.setImageDrawable(getResources().getDrawable(R.drawable.img_have_voice));
                    }
                });
                // Set before preparation finishes, so a tap during buffering goes to stopPlay
                // instead of starting a second load.
                playing = true;
                myMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
				myMediaPlayer.prepareAsync();
			}
		} catch (IOException e) {
			Log.e("Exception", e.toString());
			e.printStackTrace();
		}
	}
    /**
     * Decides whether a play-button tap stops or starts the intro.
     */
    private boolean playing = false;
	/**
	 * Resets the player rather than releasing it, so playRecord can reuse the same instance. It
	 * does nothing if no player exists, for example after playback has completed.
	 */
	private void stopPlay(){
		if(myMediaPlayer != null){
			canLoop = false;
			myMediaPlayer.reset();
            playing = false;
            play.setImageDrawable(getResources().getDrawable(R.drawable.img_have_voice));
		}
	}
	@Override
    public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_meet_num:
				Toast.makeText(gContext, "被约次数", Toast.LENGTH_SHORT).show();
				break;
			case R.id.tv_meet_success:
				Toast.makeText(gContext, "约成次数", Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_play:
                // Taps are ignored until a profile with a non-empty voice url is loaded.
                if(curUser != null && curUser.getmUrlSound() != null && !"".equals(curUser.getmUrlSound())) {
                    if (playing) {
                        stopPlay();
                    } else {
                        playRecord();
                    }
                }
				break;
            case R.id.img_userdetail_album1:
                openImageView(1);
                break;
            // All four lock overlays share one branch; the inner switch maps each overlay to album
            // index 1 to 4 for the unlock dialog.
            case R.id.img_userdetail_lock1:
            case R.id.img_userdetail_lock2:
            case R.id.img_userdetail_lock3:
            case R.id.img_userdetail_lock4:
                int index = 0;
                switch (v.getId()){
                    case R.id.img_userdetail_lock1:index = 1;break;
                    case R.id.img_userdetail_lock2:index = 2;break;
                    case R.id.img_userdetail_lock3:index = 3;break;
                    case R.id.img_userdetail_lock4:index = 4;break;
                    default:break;
                }
                ChatUnlockAlbumDialog unlockAlbumDialog = new ChatUnlockAlbumDialog(gContext,mHandler,index);
                unlockAlbumDialog.show();
                break;
            case R.id.img_userdetail_album2:
                openImageView(2);
                break;
            case R.id.img_userdetail_album3:
                openImageView(3);
                break;
            case R.id.img_userdetail_album4:
                openImageView(4);
                break;
            case R.id.btn_userdetail_send_msg:
                // Type 2 opens a conversation for an ordinary message; the other button below
                // passes type 3.
                sendPrivateMessageToUser(2);
                break;
            case R.id.btn_userdetail_chat:
                // Chat needs a balance of at least 100; below that the top-up dialog opens
                // instead. With enough balance but no profile loaded, the tap does nothing.
                if(gConfig.user_balance_nb < 100){
                    ChatNoNbDialog noNbDialog = new ChatNoNbDialog(gContext,mHandler);
                    noNbDialog.show();
                }else if(curUser != null){
                    Intent intent = new Intent(this,ChatMainActivity2.class);
                    // The chat screen receives the other user's open id in the "friend" extra.
                    intent.putExtra("friend",curUser.getmWechatId());
                    startActivityForResult(intent, REQUEST_CODE_CHAT);
                }
                break;
            case R.id.btn_userdetail_send_lm:
                sendPrivateMessageToUser(3);
                break;
		}
	}

    /**
     * Opens the conversation screen with this user, creating a local conversation record stamped
     * with the current time if none exists yet; type is passed on as MSG_TYPE.
     */
    private void sendPrivateMessageToUser(int type){
        if(curUser == null){
            Toast.makeText(this, "对方不允许发消息", Toast.LENGTH_SHORT).show();
            return;
        }
        ConvDBHelper dbHelper = new ConvDBHelper(this);
        UserConversationBean convBean = dbHelper.insertIfNotExistConversation(curUser.getmWechatId(),
                curUser.getmUserName(), curUser.getmGender(), curUser.getmUrlHead(), System.currentTimeMillis());
        // A null record from the local database shows a generic error toast and opens nothing.
        if(convBean != null){
            Bundle bundle = new Bundle();
            bundle.putParcelable("CUR_CONVERSATION", convBean);
            Intent intentConv = new Intent(gContext, UserConversationActivity.class);
            intentConv.putExtras(bundle);
            intentConv.putExtra("MSG_TYPE", type);
            startActivity(intentConv);
        }else{
            Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to unlock one album photo. index becomes the field name "img" plus index,
     * e.g. 3 gives "img3". It expects curUser to be loaded already.
     */
    private void unlockAlbum(int index){
        final String myOpenId = gPref.getString("lm_login_wx_open_id_new","");
        Map<String, String> reqParams = NiuniuRequestUtils.getUnlockAlbumParams(myOpenId,curUser.getmWechatId(),"img"+index);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://server.example/user_info_voice.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int result = JSONUtil.getInt(jsonObject, "result");
                        // Result 0 means success; the profile is reloaded so the slot's lock state
                        // and thumbnail refresh. Any other result opens the top-up dialog.
                        if(result == 0){
                            getUserInfo(myOpenId,curUser.getmWechatId());
                        }else{
                            ChatNoNbDialog noNbDialog = new ChatNoNbDialog(gContext,mHandler);
                            noNbDialog.show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if( volleyError instanceof TimeoutError ) {
                            Toast.makeText(UserInfoDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(UserInfoDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Runs on the main thread and joins the network callbacks and dialogs to the view updates and
     * actions of this activity. Codes without a case are ignored.
     */
    private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
                case GETINFOSUCCESS:
                    updateUserInfo();break;
				case MSG_ACTION_EXCHANGE:
					Intent intentOrder = new Intent(gContext, OrderingActivity.class);
					intentOrder.putExtra("SHOP_ITEM_INDEX", 7);
					startActivity(intentOrder);break;
				case MSG_ACTION_SEND_LM:
                    sendPrivateMessageToUser(3);
					break;
                case MSG_ACTION_UNLOCK_ALBUM:
                    // msg.arg1 carries the album index 1 to 4 chosen in the unlock dialog.
                    unlockAlbum(msg.arg1);
                    break;
			}
		}
	};

    /**
     * Opens the full-size album photo in the image viewer. Nothing happens before a profile loads;
     * an index outside 1 to 4 starts the viewer with no url.
     */
    private void openImageView(int index){
        if(curUser == null){
            return;
        }
        Intent intent = new Intent(gContext, com.evralix.qianghongbao.task.ImageGeneralTaskActivity.class);
        switch (index){
            case 1: intent.putExtra("url_to_load", curUser.getmAlbum1h());break;
            case 2: intent.putExtra("url_to_load", curUser.getmAlbum2h());break;
            case 3: intent.putExtra("url_to_load", curUser.getmAlbum3h());break;
            case 4: intent.putExtra("url_to_load", curUser.getmAlbum4h());break;
            default:break;
        }
        startActivity(intent);
    }

    /**
     * Picasso transformation for locked thumbnails that lowers saturation, darkens the image and
     * blurs it.
     */
    class GaussBlurTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            long startMs = System.currentTimeMillis();
            float radius = 2;
            Log.i("BLUR", "source width/height:"+source.getWidth()+"/"+source.getHeight());
            // The overlay matches the source size; the ARGB_4444 config uses half the memory of
            // ARGB_8888.
            Bitmap overlay = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(overlay);
            Paint paint = new Paint();
            ColorMatrix mColorMatrix = new ColorMatrix();
            // 0.75 keeps three quarters of the color saturation; 1 would leave colors unchanged
            // and 0 would give grey.
            mColorMatrix.setSaturation(0.75f);
            ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(mColorMatrix);
            paint.setColorFilter(mColorFilter);
            canvas.drawBitmap(source, 0, 0, paint);
            // Paints black at alpha 128 of 255 over the image, darkening it by about half.
            canvas.drawARGB(128, 0, 0, 0);
            overlay = FastBlur.doBlur(overlay, (int)radius, false);
            // Picasso requires the source to be recycled when a transformation returns a different
            // bitmap.
            source.recycle();

            Log.i("BLUR", "gauss blur cost:"+(System.currentTimeMillis()-startMs)+"ms");
            return overlay;
        }
        /**
         * Picasso uses this key in its cache key, so bitmaps produced by this transformation are
         * cached under it.
         */
        @Override
        public String key() { return "square()";
        }
    }
}
