/*
 * Builds a bottom-anchored share sheet that posts a news item to WeChat, either to the timeline or
 * to a chat. When created with a bean, onCreate starts a thumbnail download into bmThumb and a
 * short-URL request into strUrlShort, and keeps the action buttons hidden until the short URL
 * arrives. onClick then reads both fields and checks a per-day share count kept in shared
 * preferences before handing off to WeiXinUtils. The remaining methods are bitmap helpers for QR
 * matrices, size-capped compression and sampled decoding from a file path.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.zxing.common.BitMatrix;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.BonusNewsBean;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.TimeUtil;
import com.evralix.qianghongbao.util.wxapi.WeiXinUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

import org.json.JSONObject;

public class ShareToTimelineDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "[LM-ShareToTimeline]";
	/**
	 * Byte ceiling used by bitmapCompress: 32768 bytes, that is 32 KB.
	 */
	public final static int IMAGE_SIZE = 32768;// 32k
	private ImageButton btnShareToTimeline;
	private ImageButton btnShareToWechat;
	private TextView btnCancel;
	private ViewGroup vgBlockAction;
	private ViewGroup vgShortUrl;
	/**
	 * Set only by the short-URL callbacks: the returned URL on result 0, or "" on a network error;
	 * it stays null until then.
	 */
	private String strUrlShort;
	private File tmpImgFile;
	private Bitmap bmpQr;
	private String tmpImg = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/image.bmp";
	private String tmpQrPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/qr.png";
	private File tmpQrFile;
	/**
	 * Written by the image-request callbacks and read in onClick, so it is null if a share is
	 * pressed before the download finishes or after it fails.
	 */
	private Bitmap bmThumb;
	private BonusNewsBean mBean;
	private String strOpenId;
	private Context mContext;

	public ShareToTimelineDialog(Context context) {
		super(context, R.style.share_to_dialog_new);
		mContext = context;
	}

	public ShareToTimelineDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Only this constructor supplies a bean; with the other two, setNewsBean must be called before
	 * the first show(), because onCreate returns early when mBean is null.
	 */
	public ShareToTimelineDialog(Context context, BonusNewsBean bean) {
		super(context, R.style.share_to_dialog_new);
		mBean = bean;
		mContext = context;
	}

	/**
	 * 设置Bean
	 *
	 * @param bean
	 */
	public void setNewsBean(BonusNewsBean bean) {
		mBean = bean;
	}

	/**
	 * 生成短链接
	 */
	private void generateShortUrl() {
		// Swaps the action block for the short-URL view, so the share buttons cannot be pressed
		// until a successful response swaps them back.
		vgShortUrl.setVisibility(View.VISIBLE);
		vgBlockAction.setVisibility(View.GONE);

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(mBean.getmContent());
		// A bean id of 0 sends the content URL unchanged; otherwise tracking parameters are
		// appended, e.g. "<content>?wx_open_id=abc&news_id=42&package=...&channel=...".
		if (mBean.getmId() != 0) {
			// strOpenId must already be read from preferences, which onCreate does before calling
			// this method; it is "" when no open id has been stored.
			strBuilder.append("?wx_open_id=" + strOpenId);
			strBuilder.append("&news_id=" + mBean.getmId());
			strBuilder.append("&package=" + getContext().getPackageName());
			strBuilder.append("&channel="
					+ AndroidUtil.getUmengChannel(getContext()));
		}

		Map<String, String> reqParams = NiuniuRequestUtils
				.getShortUrlParams(strBuilder.toString());
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "http://news.example/small_url.jsp",
				reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						L.i(TAG, "onResponse" + jsonObj.toString());
						int result = JSONUtil.getInt(jsonObj, "result");
						// Only result 0 shows the buttons again; after result 1 or any other value
						// the short-URL view stays visible and the dialog can only be dismissed.
						if (result == 0) {
							strUrlShort = JSONUtil.getString(jsonObj, "url");
							vgShortUrl.setVisibility(View.GONE);
							vgBlockAction.setVisibility(View.VISIBLE);
						} else if (result == 1) {
							Toast.makeText(getContext(),"加载失败，请重新分享",Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						L.e(TAG, "onErrorResponse"
								+ (volleyError.networkResponse != null
										? volleyError.networkResponse.data : null));
						// On failure the URL becomes empty rather than null, and the views are not
						// switched back, so the share buttons stay hidden.
						strUrlShort = "";
						if (volleyError instanceof TimeoutError)
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						else {
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_share_to_timeline);
		btnShareToTimeline = (ImageButton) findViewById(R.id.btn_share_timeline);
		btnShareToWechat = (ImageButton) findViewById(R.id.btn_share_wechat);
		btnCancel = (TextView) findViewById(R.id.btn_share_cancel);
		btnShareToTimeline.setOnClickListener(this);
		btnShareToWechat.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		vgBlockAction = (ViewGroup) findViewById(R.id.ll_block_action);
		vgShortUrl = (ViewGroup) findViewById(R.id.ll_short_url);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current window attributes first, so only width and gravity change: the sheet
		// spans the full screen width and sits at the bottom.
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		tmpImgFile = new File(tmpImg);
		// The temporary files are created only if absent; a failure is just printed, and onClick
		// still opens a stream on the same path later.
		if (!tmpImgFile.exists()) {
			try {
				tmpImgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tmpQrFile = new File(tmpQrPath);
		if (!tmpQrFile.exists()) {
			try {
				tmpQrFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Without a bean there is nothing to load, so no thumbnail or short URL is requested and
		// both stay unset.
		if (mBean == null) {
			return;
		}
		ImageRequest imgRequest = new ImageRequest(mBean.getmThumb(),
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						bmThumb = bitmap;
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						bmThumb = null;
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(imgRequest);
		if (mBean != null) {
			// Defaults to "" when no WeChat login id has been saved; generateShortUrl below embeds
			// this value, so it must be read first.
			strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
					.getString("lm_login_wx_open_id_new", "");
			//获取图片
			ImageRequest img1Request = new ImageRequest(mBean.getmThumb(),
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							bmThumb = bitmap;
						}
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							bmThumb = null;
						}
					});
			QianghongbaoApp.getInstance().addToRequestQueue(img1Request);
			generateShortUrl();
		}
	}

	@Override
	public void onClick(View v) {
		new StringBuilder();
		if (v.getId() == R.id.btn_share_timeline) {//分享到朋友圈
			// Writes the thumbnail as PNG into the temp image file; the stream is opened first, so
			// the file is truncated even when bmThumb is null.
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(
						tmpImgFile);
				if (null != fileOutputStream) {
					if (bmThumb != null) {
						bmThumb.compress(Bitmap.CompressFormat.PNG, 100,
								fileOutputStream);
					}

				}
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			long currentTimeLong = System.currentTimeMillis();
			// The stored value is the time of the first share on the last recorded day; 0 when
			// none is stored, so the first press always takes the new-day branch.
			long lastTimeLong = QianghongbaoApp.getInstance()
					.getSharedPreferences()
					.getLong("lmsq_free_share_times_record", 0);
			String currentTime = "";
			String lastTime = "";
			try {
				// Both timestamps become yyyy-MM-dd strings, so the limit is per calendar day, not
				// per 24 hours. If parsing throws, both stay "" and compare equal, so the same-day
				// branch runs.
				currentTime = TimeUtil.longToString(currentTimeLong,
						"yyyy-MM-dd");
				lastTime = TimeUtil.longToString(lastTimeLong, "yyyy-MM-dd");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// On a new day this press resets the count, stores the time and shares.
			if (currentTime.equals(lastTime)) {
				int tempTimes = QianghongbaoApp.getInstance()
						.getSharedPreferences()
						.getInt("lmsq_free_share_times", 0);
				// A stored count of 5 or more refuses the share with a toast; with fewer, it
				// shares without changing the count here.
				if (tempTimes >= 5) {
					Toast.makeText(mContext, "今天次数已满，请明天再来",
							Toast.LENGTH_SHORT).show();
				} else {
					// The final argument is true in this branch and false in the chat branch
					// below; otherwise the call matches, passing the title as both title and
					// description.
					WeiXinUtils.getInstence(mContext).sendUrlMsg(mContext,
							strUrlShort, bmThumb,
							mBean.getmTitle(), mBean.getmTitle(), true);
				}
			} else {
				QianghongbaoApp
						.getInstance()
						.getSharedPreferences()
						.edit()
						.putInt("lmsq_free_share_times",
								0)
						.commit();
				QianghongbaoApp
						.getInstance()
						.getSharedPreferences()
						.edit()
						.putLong("lmsq_free_share_times_record",
								System.currentTimeMillis()).commit();
				WeiXinUtils.getInstence(mContext).sendUrlMsg(mContext,
						strUrlShort, bmThumb,
						mBean.getmTitle(), mBean.getmTitle(), true);
			}
			// Dismissed after every outcome, including a refused share.
			dismiss();
		} else if (v.getId() == R.id.btn_share_wechat) {
			// Same per-day gate as the timeline branch, except that no thumbnail file is written
			// first.
			long currentTimeLong = System.currentTimeMillis();
			long lastTimeLong = QianghongbaoApp.getInstance()
					.getSharedPreferences()
					.getLong("lmsq_free_share_times_record", 0);
			String currentTime = "";
			String lastTime = "";
			try {
				currentTime = TimeUtil.longToString(currentTimeLong,
						"yyyy-MM-dd");
				lastTime = TimeUtil.longToString(lastTimeLong, "yyyy-MM-dd");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (currentTime.equals(lastTime)) {
				int tempTimes = QianghongbaoApp.getInstance()
						.getSharedPreferences()
						.getInt("lmsq_free_share_times", 0);
				if (tempTimes >= 5) {
					Toast.makeText(mContext, "今天次数已满，请明天再来",
							Toast.LENGTH_SHORT).show();
				} else {
					WeiXinUtils.getInstence(mContext).sendUrlMsg(mContext,
							strUrlShort, bmThumb,
							mBean.getmTitle(), mBean.getmTitle(), false);
				}
			} else {
				QianghongbaoApp
						.getInstance()
						.getSharedPreferences()
						.edit()
						.putInt("lmsq_free_share_times",
								0)
						.commit();
				QianghongbaoApp
						.getInstance()
						.getSharedPreferences()
						.edit()
						.putLong("lmsq_free_share_times_record",
								System.currentTimeMillis()).commit();
				WeiXinUtils.getInstence(mContext).sendUrlMsg(mContext,
						strUrlShort, bmThumb,
						mBean.getmTitle(), mBean.getmTitle(), false);
			}
			dismiss();
		} else if (v.getId() == R.id.btn_share_cancel) {
			dismiss();
		}
	}

	/**
	 * Turns a boolean matrix into an RGB_565 bitmap: set cells become black and clear cells white.
	 * Pixels are stored row-major at i + j*w, so for w=3 the cell (2,1) lands at index 5.
	 */
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				rawData[i + (j * w)] = color;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 压缩图片
	 *
	 * @param bitmap
	 * @param maxkb
	 */
	private Bitmap bitmapCompress(Bitmap bitmap, int maxkb) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);

		// The PNG is re-encoded with quality 100, 90, … down to 20 while the output exceeds
		// IMAGE_SIZE; the loop stops once options reaches 10, so that quality is never tried.
		while (baos.toByteArray().length > IMAGE_SIZE) {
			if (options == 10)
				break;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
			options -= 10;
		}
		// Recycles the input bitmap, so callers must not use it after this call; the result is a
		// new bitmap decoded from the final bytes.
		bitmap.recycle();
		// An oversized result is still returned; the user only gets a toast and a log line.
		if (baos.toByteArray().length > IMAGE_SIZE) {
			Toast.makeText(mContext, "图片尺寸太大", Toast.LENGTH_SHORT).show();
			Log.e("==share==",
					"图片尺寸太大***" + baos.toByteArray().length);
		}
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
				baos.toByteArray().length);

	}

	/**
	 * Decodes imgPath with an integer sample size chosen from the longer side. For example, a
	 * 1000x600 image with pixelW 480 gives be = (int)(1000/480) = 2.
	 */
	public Bitmap ratio(String imgPath, float pixelW, float pixelH) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读入图片尺寸，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = pixelH;
		float ww = pixelW;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// A square image matches neither branch, and a side already within its limit also leaves
		// be at 1, so such images are decoded at full size.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Guards against a zero or negative ratio, e.g. from a failed bounds read where outWidth
		// is -1, so inSampleSize stays at least 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
		return bitmap;
	}
}
