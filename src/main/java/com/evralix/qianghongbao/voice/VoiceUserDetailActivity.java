/*
 * Shows the profile of a voice-chat user passed in the launching Intent and lets the viewer open
 * photos, play the user's voice clip or try to call them. onCreate binds the views and builds two
 * parallel lists of album URLs, small and large, from the non-empty slots. onResume fills the
 * text, gender styling, avatar and thumbnails from those lists. onClick sends taps to the
 * full-image screen, to playback, or to the call checks. playRecord, stopPlay and the completion
 * listener share the player field and the playing flag.
 */
package com.evralix.qianghongbao.voice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.BaseActivity;
import com.evralix.qianghongbao.task.ImageGeneralTaskActivity;
import com.evralix.qianghongbao.activity.OrderingActivity;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.UserBean;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every listener registered here is this activity, so onClick dispatches on the tapped view's id.
 */
public class VoiceUserDetailActivity extends BaseActivity implements View.OnClickListener {

	private RoundedImageView imgUserHead;
	private TextView tvUserNick;
	private TextView tvUserAge;
	private TextView tvUserArea;
	private TextView tvUserSignature;
	private TextView tvUserOnline;
	private TextView tvUserIncall;
	private TextView tvUserCalled;
	private TextView tvUserCalledOk;
	private NetworkImageView imgUserAlbum1;
	private NetworkImageView imgUserAlbum2;
	private NetworkImageView imgUserAlbum3;
	private NetworkImageView imgUserAlbum4;
	/**
	 * The four album views in screen order; view i shows arrayAlbumUrls.get(i), so at most four
	 * photos are displayed.
	 */
	private ArrayList<NetworkImageView> arrayAlbumImages = new ArrayList<NetworkImageView>();
	private ArrayList<String> arrayAlbumUrls = new ArrayList<String>();//저해상도사진URL
	private ArrayList<String> arrayAlbumUrlsH = new ArrayList<String>();//고해상도사진URL
	private ImageButton btnPageBack;
	private ImageButton btnCall;
	private ImageButton btnUserPlay;

	private MediaPlayer myMediaPlayer;
	/**
	 * Set in playRecord and cleared by stopPlay or on completion; onClick reads it to toggle
	 * between the two.
	 */
	private boolean playing = false;
	/**
	 * Comes from the "user" Parcelable extra; every later method dereferences it, so the launcher
	 * must supply it.
	 */
	private UserBean curUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curUser = getIntent().getParcelableExtra("user");

		setContentView(R.layout.layout_activity_voiceuser_detail);

		btnPageBack = (ImageButton) findViewById(R.id.btn_page_back);
		imgUserHead = (RoundedImageView) findViewById(R.id.img_voiceuser_head);
		imgUserHead.setOnClickListener(this);
		btnUserPlay = (ImageButton) findViewById(R.id.btn_voiceuser_play);
		btnUserPlay.setOnClickListener(this);
		tvUserNick = (TextView) findViewById(R.id.tv_voiceuser_nick);
		tvUserAge = (TextView) findViewById(R.id.tv_voiceuser_age);
		tvUserArea = (TextView) findViewById(R.id.tv_voiceuser_area);
		tvUserSignature = (TextView) findViewById(R.id.tv_voiceuser_signature);
		tvUserOnline = (TextView) findViewById(R.id.tv_voiceuser_online);
		tvUserIncall = (TextView) findViewById(R.id.tv_voiceuser_incall);
		tvUserCalled = (TextView) findViewById(R.id.tv_voiceuser_called);
		tvUserCalledOk = (TextView) findViewById(R.id.tv_voiceuser_calledok);
		imgUserAlbum1 = (NetworkImageView) findViewById(R.id.img_voiceuser_album1);
		imgUserAlbum2 = (NetworkImageView) findViewById(R.id.img_voiceuser_album2);
		imgUserAlbum3 = (NetworkImageView) findViewById(R.id.img_voiceuser_album3);
		imgUserAlbum4 = (NetworkImageView) findViewById(R.id.img_voiceuser_album4);

		// Slots stay hidden until initUserInfo has a URL for them; with two album URLs, views 3
		// and 4 stay invisible and cannot be tapped.
		imgUserAlbum1.setVisibility(View.INVISIBLE);
		imgUserAlbum2.setVisibility(View.INVISIBLE);
		imgUserAlbum3.setVisibility(View.INVISIBLE);
		imgUserAlbum4.setVisibility(View.INVISIBLE);
		arrayAlbumImages.add(imgUserAlbum1);
		arrayAlbumImages.add(imgUserAlbum2);
		arrayAlbumImages.add(imgUserAlbum3);
		arrayAlbumImages.add(imgUserAlbum4);

		btnCall = (ImageButton) findViewById(R.id.btn_voiceuser_call);

		btnPageBack.setOnClickListener(this);
		btnCall.setOnClickListener(this);

		/*앨범이미지배렬*/
		if (curUser.getmAlbum1s() != null && !curUser.getmAlbum1s().equals("")) {
			// A slot is kept only if its small URL is non-empty, and its large URL is added at the
			// same time, so index i matches in both lists. With album 1 empty and album 2 set,
			// album 2 lands at index 0 and fills the first view.
			arrayAlbumUrls.add(curUser.getmAlbum1s());
			arrayAlbumUrlsH.add(curUser.getmAlbum1h());
		}
		if (curUser.getmAlbum2s() != null && !curUser.getmAlbum2s().equals("")) {
			arrayAlbumUrls.add(curUser.getmAlbum2s());
			arrayAlbumUrlsH.add(curUser.getmAlbum2h());
		}
		if (curUser.getmAlbum3s() != null && !curUser.getmAlbum3s().equals("")) {
			arrayAlbumUrls.add(curUser.getmAlbum3s());
			arrayAlbumUrlsH.add(curUser.getmAlbum3h());
		}
		if (curUser.getmAlbum4s() != null && !curUser.getmAlbum4s().equals("")) {
			arrayAlbumUrls.add(curUser.getmAlbum4s());
			arrayAlbumUrlsH.add(curUser.getmAlbum4h());
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the screen is refilled from curUser each time it comes back to
		// the front.
		initUserInfo();

	}

	private void initUserInfo() {
		tvUserNick.setText(curUser.getmUserName());

		Drawable drawableGender = null;
		// Only gender codes 1 and 2 get an icon and colours. Any other value leaves drawableGender
		// null, which removes the right-hand drawable from the nickname.
		if (curUser.getmGender() == 1) {
			drawableGender = ContextCompat.getDrawable(this, R.drawable.icon_gender_male);
			drawableGender.setBounds(0, 0, drawableGender.getIntrinsicWidth(), drawableGender.getIntrinsicHeight());
			tvUserAge.setBackgroundResource(R.drawable.shape_chat_male_bg);
			tvUserAge.setTextColor(getResources().getColor(R.color.blue_chat));
		} else if (curUser.getmGender() == 2) {
			drawableGender = ContextCompat.getDrawable(this, R.drawable.icon_gender_female);
			drawableGender.setBounds(0, 0, drawableGender.getIntrinsicWidth(), drawableGender.getIntrinsicHeight());
			tvUserAge.setBackgroundResource(R.drawable.shape_chat_female_bg);
			tvUserAge.setTextColor(getResources().getColor(R.color.red_chat));
		}

		/*음성*/
		if (curUser.getmUrlSound() == null || curUser.getmUrlSound().equals("")) {
			// With no voice URL the button shows the unavailable icon and is disabled, so
			// playRecord is never reached with an empty source.
			btnUserPlay.setImageResource(R.drawable.chat_sound_na);
			btnUserPlay.setEnabled(false);
		}


		tvUserNick.setCompoundDrawables(null, null, drawableGender, null);
		// An age of 0 counts as unknown and hides the badge instead of showing "0".
		if (curUser.getmAge() != 0) {
			tvUserAge.setText(Integer.toString(curUser.getmAge()));
		} else {
			tvUserAge.setVisibility(View.GONE);
		}

		if (curUser.getmProvince() != null && !curUser.getmProvince().equals("")) {
			tvUserArea.setText(curUser.getmProvince());
		} else {
			tvUserArea.setVisibility(View.GONE);
		}
		tvUserSignature.setText(curUser.getmSignature());
		// Integer division truncates, so 125 becomes "2"; the call duration on the next line is
		// treated the same way.
		tvUserOnline.setText(Integer.toString(curUser.getmDurationOnline() / 60) + "分");
		tvUserIncall.setText(Integer.toString(curUser.getmDurationCall() / 60) + "分");
		tvUserCalled.setText(Integer.toString(curUser.getmCountCalled()) + "次");
		tvUserCalledOk.setText(Integer.toString(curUser.getmCountCalledOk()) + "次");


		// Volley loads the avatar asynchronously, showing the default head while loading and again
		// if loading fails.
		gImgLoader.get(curUser.getmUrlHead(), ImageLoader.getImageListener(imgUserHead, R.drawable.chat_head_default, R.drawable.chat_head_default));

		// Loops only over the URLs found in onCreate, so the views after the last URL keep their
		// hidden state.
		for (int i = 0; i < arrayAlbumUrls.size(); i++) {
			arrayAlbumImages.get(i).setDefaultImageResId(R.drawable.img_album_default);
			arrayAlbumImages.get(i).setImageUrl(arrayAlbumUrls.get(i), gImgLoader);
			arrayAlbumImages.get(i).setVisibility(View.VISIBLE);
			arrayAlbumImages.get(i).setOnClickListener(this);
		}

		// The stored open id is an empty string when nothing was saved under this key.
		String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
		// Offline users and the logged-in user themselves get the disabled call button
		if (curUser.getmOnlineStatus() != 1 || curUser.getmWechatId().equals(strOpenId)) {
			btnCall.setImageResource(R.drawable.chat_btn_offline);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_page_back:
				finish();
				break;
			case R.id.img_voiceuser_head:
				// The head view opens the full-image screen with the large avatar URL, not the one
				// shown here.
				Intent intentHead = new Intent(gContext, ImageGeneralTaskActivity.class);
				intentHead.putExtra("url_to_load", curUser.getmUrlHeadBig());
				startActivity(intentHead);
				break;
			case R.id.btn_voiceuser_play://개인정보화면 재생버튼
				if (playing) {
					stopPlay();
				} else {
					playRecord();
				}
				break;
			case R.id.img_voiceuser_album1:
				// Each album case checks the list size before indexing the large-URL list at that
				// slot's position.
				if (arrayAlbumUrls.size() >= 1) {
					Intent intent = new Intent(gContext, ImageGeneralTaskActivity.class);
					intent.putExtra("url_to_load", arrayAlbumUrlsH.get(0));
					startActivity(intent);
				}
				break;
			case R.id.img_voiceuser_album2:
				if (arrayAlbumUrls.size() >= 2) {
					Intent intent = new Intent(gContext, ImageGeneralTaskActivity.class);
					intent.putExtra("url_to_load", arrayAlbumUrlsH.get(1));
					startActivity(intent);
				}
				break;
			case R.id.img_voiceuser_album3:
				if (arrayAlbumUrls.size() >= 3) {
					Intent intent = new Intent(gContext, ImageGeneralTaskActivity.class);
					intent.putExtra("url_to_load", arrayAlbumUrlsH.get(2));
					startActivity(intent);
				}
				break;
			case R.id.img_voiceuser_album4:
				if (arrayAlbumUrls.size() >= 4) {
					Intent intent = new Intent(gContext, ImageGeneralTaskActivity.class);
					intent.putExtra("url_to_load", arrayAlbumUrlsH.get(3));
					startActivity(intent);
				}
				break;
			case R.id.btn_voiceuser_call:
				// The analytics event is sent on every tap of the call button, before any check.
				MobclickAgent.onEvent(this, "lt_06");
				
				if (curUser.getmOnlineStatus() != 1) {
					Toast.makeText(gContext, "用户不在线，暂时无法呼叫", Toast.LENGTH_SHORT).show();
				} else if (curUser.getmWechatId().equals(Config.getInstance().user_wx_openid)) {
					Toast.makeText(gContext, "真调皮，不许呼叫自己", Toast.LENGTH_SHORT).show();
				} else {
					// Below 10 on the balance, a toast appears and the ordering screen opens with
					// shop item index 7.
					if (Config.getInstance().user_balance_nb < 10) {
						Toast.makeText(gContext, "牛币不足，请充值后呼叫", Toast.LENGTH_SHORT).show();
						Intent intentCharge = new Intent(gContext, OrderingActivity.class);
						intentCharge.putExtra("SHOP_ITEM_INDEX", 7);
						startActivity(intentCharge);
					}

				}


				break;
		}
	}

	/**
	 * A new player is built for each play; it starts once prepareAsync() has the source ready.
	 */
	private void playRecord() {

		try {
			// A new player is made on each call because stopPlay and the completion listener
			// release the previous one.
			myMediaPlayer = new MediaPlayer();

			// If setDataSource throws, the catch is reached before the icon and the flag change,
			// so the button stays in its play state.
			myMediaPlayer.setDataSource(curUser.getmUrlSound());

			// The pause icon and the playing flag are set before preparation finishes, so a tap
			// while buffering goes to stopPlay.
			btnUserPlay.setImageResource(R.drawable.btn_pause);

			myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releasing on completion frees the player, and clearing the flag makes the
					// next tap start a new playRecord.
					myMediaPlayer.release();
					playing = false;
					btnUserPlay.setImageResource(R.drawable.btn_selector_sound_play);
				}
			});

			playing = true;

			myMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// prepareAsync returns at once; playback begins only when onPrepared calls start.
			myMediaPlayer.prepareAsync();

		} catch (IOException e) {
			Log.e("Exception", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases the player; the next tap builds a fresh player in playRecord.
	 */
	private void stopPlay() {
		// The player is null only before the first playRecord, and a tap then does nothing.
		if (myMediaPlayer != null) {
			myMediaPlayer.release();
			playing = false;
			btnUserPlay.setImageResource(R.drawable.btn_selector_sound_play);
		}
	}

	/**
	 * Builds a VoiceUser for the logged-in user from the profile fields in gConfig, passed in the
	 * constructor's argument order.
	 */
	private VoiceUser assembleMySelf() {
		return new VoiceUser(
				gConfig.user_wx_openid,
				gConfig.user_name,
				gConfig.user_headimg,
				gConfig.user_gender,
				gConfig.user_age,
				gConfig.user_province,
				gConfig.user_city,
				gConfig.user_signature);
	}

}
