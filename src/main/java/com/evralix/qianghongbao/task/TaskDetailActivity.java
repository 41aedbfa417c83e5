/*
 * Shows one task's details and its numbered steps, lets the user start the task, and sells a VIP
 * upgrade through Alipay, WeChat or a web checkout. onCreate reads the task from the intent and
 * asks the server whether it was already submitted. The reply, dialog clicks and payment results
 * all arrive as messages on one Handler, which updates the submit button, runs a review countdown
 * and starts the payment SDKs. The order beans filled by placeVIPOrder are what onResume checks to
 * verify a payment after the user returns from the payment app. Step attachments can be images,
 * links or APKs that are downloaded once and then installed from the cache.
 */
package com.evralix.qianghongbao.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bfb.Pay;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.VipExplainDialog;
import com.evralix.qianghongbao.activity.YyscPaymentDialog;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.DownloadUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.JshyOrderPaymentStatusBean;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.OrderPaymentStatusWebBean;
import com.evralix.qianghongbao.util.PayUtil;
import com.evralix.qianghongbao.util.SharePreUtil;
import com.evralix.qianghongbao.util.StringUtil;
import com.evralix.qianghongbao.util.WechatPayUtils;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskDetailActivity extends Activity {
	private TextView tvTitle;
	private ImageButton btnBack;
	private AdjustableNetworkImageView ivIcon;
	private TextView taskTitle;
	private Button btnSubmit;
	private TextView tvDesc;
	private ListView lvStep;
	private StepAdapter mAdapter;
	private TaskNewInfo taskInfo;
	private TextView tvOffical, tvSafe, tvRewardDetail,tvReward;
	private DownloadDialog mDialog;
	private SharedPreferences mSharPre;
	private String savePath;
	/**
	 * Milliseconds left in the review countdown, counted from a start time saved per task id; the
	 * countdown ticks only while this is above zero.
	 */
	private long timeStamp;
	/**
	 * Value of "request_status" from the task detail reply; 1 shows the review countdown, 3 shows
	 * done, and any other value leaves the button as it is.
	 */
	private int requestStatus;
	private Handler handler;
	/**
	 * Replaced in onCreate with the task's own steps; StepAdapter reads this list for its rows.
	 */
	private List<TaskNewStep> steps=new ArrayList<TaskNewStep>();
	/**
	 * Comes from the intent; 0 makes the submit button open the pay-or-continue dialog instead of
	 * going straight to submission.
	 */
	private int vipStatus = 0;
	/**
	 * Pay type tags sent in message obj; the Handler compares them with the literals 13364 and
	 * 13621, so the values must stay in step.
	 */
	private final int WECHAT_PAY = 13364;
	private final int ALI_PAY = 13621;
	private AlertDialog progressDialog;
	private TextView tvProgressInfo;
	
	//dialog
	private TaskDetailShowDialog mDetailDialog;
	
	//payUtil
	private YyscPaymentDialog mPaymentDialog;
	/**
	 * Pending order data, set when placeVIPOrder gets result 3 and cleared by the result messages;
	 * onResume verifies the payment only while the matching bean is set.
	 */
	private OrderPaymentStatusBean paymentBean;
	private JshyOrderPaymentStatusBean jshyPaymentBean;
	private OrderPaymentStatusWebBean mPaymentBeanWeb;//web
	
	public static final int MILLS_PER_SEC = 1000;
	public static final int MILLS_PER_MIN = 60 * MILLS_PER_SEC;
	public static final int MILLS_PER_HOUR = 60 * MILLS_PER_MIN;
	
	/**
	 * Message code posted once the submission status has been read from the server.
	 */
	private  final int TASKSTATUSUPDATA = 100345;

	/**
	 * Splits a millisecond span into unpadded hours, minutes and seconds, e.g. 3,725,000 ms gives
	 * 1 h, leaving 125,000, then 2 min, leaving 5,000, then 5 s, so "1:2:5". Zero or negative
	 * input returns "0:0:0".
	 */
	public String getChronoscope(long timeToElapse) {
		long hoursToElapse = 0;
		long minutesToElapse = 0;
		long secondsToElapse = 0;
		if(timeToElapse > 0) {
		    hoursToElapse = timeToElapse / MILLS_PER_HOUR;
		    timeToElapse -= hoursToElapse * MILLS_PER_HOUR;
		    minutesToElapse = timeToElapse % MILLS_PER_HOUR / MILLS_PER_MIN;
		    timeToElapse -= minutesToElapse * MILLS_PER_MIN;
			secondsToElapse = timeToElapse % MILLS_PER_MIN / MILLS_PER_SEC;
		}
		
		return hoursToElapse + ":" + minutesToElapse + ":" + secondsToElapse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_task_detail);
		// The activity needs the "TaskInfo" extra; every later step reads taskInfo.
		taskInfo = (TaskNewInfo)getIntent().getSerializableExtra("TaskInfo");
		vipStatus = getIntent().getIntExtra("VipStatus", 0);
		// Asynchronous: the reply sets requestStatus and posts TASKSTATUSUPDATA to the handler
		// created further down.
		getTaskDetailInfo(String.valueOf(taskInfo.getId()));
		steps = taskInfo.getSteps();
		// APKs from step attachments are stored here, named by the MD5 of their URL.
		savePath  = this.getExternalCacheDir().toString()+File.separator;
		mSharPre =QianghongbaoApp.getInstance().getSharedPreferences();
		mDialog = new DownloadDialog(this);
		
		// Stored entries for this task id hold the time the countdown started, as a millisecond
		// string under the same key.
		List<Map<String, String>> list = SharePreUtil.getList(QianghongbaoApp.getInstance().getSharedPreferences(), String.valueOf(taskInfo.getId()));
		if (list.size() > 0) {
			// Remaining review time is a 24-hour window minus the time since that start; a start
			// two hours ago gives 22 h, 79,200,000 ms. Past the window the value goes negative and
			// no countdown shows.
			timeStamp = 24 * MILLS_PER_HOUR - (System.currentTimeMillis()  - Long.valueOf(list.get(0).get(String.valueOf(taskInfo.getId()))));
 		}
		
		initView();
		
		// Every message for this screen goes through this handler: status updates, clicks from
		// TaskDetailShowDialog, countdown ticks and payment results.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 跟新任务状态
				if (msg.what == TASKSTATUSUPDATA) {
					// Under review: show the remaining time and start the ticking loop handled by
					// message 200.
					if (requestStatus == 1) {
						if (timeStamp > 0) {
							String mTimeStr = getChronoscope(timeStamp);
							btnSubmit.setText("任务审核中 " + mTimeStr);
							
							//发送倒计时消息
							Message msg2 = Message.obtain();
							msg2.what = 200;
							msg2.obj = timeStamp;
							handler.sendMessage(msg2);
						} else {
							btnSubmit.setText("任务审核中");
						}
						
						btnSubmit.setEnabled(false);
						btnSubmit.setClickable(false);
					} else if (requestStatus == 3) {
						btnSubmit.setText("已完成");
						btnSubmit.setEnabled(false);
						btnSubmit.setClickable(false);
					}
				} 
				
				// 跳转到任务提交页
				else if (msg.what == TaskDetailShowDialog.CLICKNORMAL) {
					Intent intent = new Intent(TaskDetailActivity.this, TaskSubmitActivity.class);
					intent.putExtra("info", taskInfo);
					startActivity(intent);
					
					mDetailDialog.dismiss();
				} else if (msg.what == TaskDetailShowDialog.CLICKVIP) {
					VipExplainDialog dialog = new VipExplainDialog(TaskDetailActivity.this);
					dialog.show();
				} 
				
				// 倒计时
				else if (msg.what == 200) {
					if(timeStamp > 0) {
						timeStamp = timeStamp - 1000L;
						String mTimeStr = getChronoscope(timeStamp);
						btnSubmit.setText("任务审核中 " + mTimeStr);
						Message mNewMsg = Message.obtain();
						mNewMsg.what = 200;
						mNewMsg.obj = timeStamp;
						handler.sendMessageDelayed(mNewMsg, 1000);
					} else {
						btnSubmit.setText("任务审核中");
					}
				} 
				
				// 网页支付
				else if (msg.what == TaskDetailShowDialog.CLICKGOLDVIP) {
					// 支付调用
					PayUtil.getInstance().showProgressBar(TaskDetailActivity.this);
					PayUtil.getInstance().placeVIPOrderWeb(23, new PayUtil.WechatGetOrderWebListener() {
						@Override
						public void onPaySuccess() {
							PayUtil.getInstance().hideProgressBar();
							Toast.makeText(TaskDetailActivity.this,"恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onPayFailure() {
							PayUtil.getInstance().hideProgressBar();
							Toast.makeText(TaskDetailActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onPayTimeOut() {
							PayUtil.getInstance().hideProgressBar();
							Toast.makeText(TaskDetailActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onPayRequired(OrderPaymentStatusWebBean bean) {
							mPaymentBeanWeb = bean;
							Intent localIntent = new Intent();
							localIntent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(mPaymentBeanWeb.getmOrderInfo());
							localIntent.setData(content_url);
							startActivity(localIntent);
						}
					});
				} 
				
				// 支付宝支付
				else if (msg.what == 28672) {
					if(AndroidUtil.isAppInstalled("com.eg.android.AlipayGphone"))
					{
						showProgressBar();
						placeVIPOrder(5,ALI_PAY);
					}
					else
					{
						MobclickAgent.onEvent(TaskDetailActivity.this, "d432_2");
						Toast.makeText(TaskDetailActivity.this, "请先安装支付宝才可购买!", Toast.LENGTH_SHORT).show();
					}
				}
				
				// 微信支付
				else if (msg.what == 28928) {
					if(!AndroidUtil.isAppInstalled("com.tencent.mm"))
					{
						MobclickAgent.onEvent(TaskDetailActivity.this, "d432_4");
					}
					showProgressBar();
					placeVIPOrder(5,WECHAT_PAY);
				}
				
				// 请求成功，关闭dialog
				else if (msg.what == 20481) {
					hideProgressBar();
					int payType = 0;
					if(msg.obj!=null)
					{
						payType=(Integer)msg.obj;
					}
					if(payType!=0)
					{
						if(payType==13364)
						{
							paymentBean=null;
						}
						else if(payType==13621)
						{
							jshyPaymentBean=null;
						}
					}
					Toast.makeText(TaskDetailActivity.this,"恭喜升级会员成功", Toast.LENGTH_SHORT).show();
				}
				
				// 请求错误，关闭dialog
				else if (msg.what == 20482) {
					hideProgressBar();
					int payType = 0;
					if(msg.obj!=null)
					{
						payType=(Integer)msg.obj;
					}
					if(payType!=0)
					{
						if(payType==13364)
						{
							paymentBean=null;
						}
						else if(payType==13621)
						{
							jshyPaymentBean=null;
						}
					}
					Toast.makeText(TaskDetailActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
				}
				
				// 网络错误，关闭dialog
				else if (msg.what == 20483) {
					hideProgressBar();
					int payType = 0;
					if(msg.obj!=null)
					{
						payType=(Integer)msg.obj;
					}
					if(payType!=0)
					{
						if(payType==13364)
						{
							paymentBean=null;
						}
						else if(payType==13621)
						{
							jshyPaymentBean=null;
						}
					}
					Toast.makeText(TaskDetailActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
				
				// 调起支付
				else if (msg.what == 24577) {
					Toast.makeText(TaskDetailActivity.this, "正在调起支付", Toast.LENGTH_SHORT).show();
					mDetailDialog.dismiss();
					int payType = (Integer)msg.obj;
					if(payType == 13621){
						tvProgressInfo.setText("调起支付宝支付");
						Pay.startPay(TaskDetailActivity.this, jshyPaymentBean.getmToken(), Integer.valueOf(jshyPaymentBean.getmType()), jshyPaymentBean.getmAppId());
					}else if(payType == 13364){
						tvProgressInfo.setText("调起微信支付");
						WechatPayUtils.pay(paymentBean);
					}
				}
				
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a payment app with the progress dialog still showing and an order
		// pending starts a verification. An Alipay order counts as pending when its trade number
		// is non-zero, a WeChat order when its trade number is non-empty.
		if(progressDialog!=null&&progressDialog.isShowing()&&jshyPaymentBean!=null&&jshyPaymentBean.getmOutTradeNo()!=0)
		{
			verifyPaymentStatus(ALI_PAY);
		}
		if(progressDialog!=null&&progressDialog.isShowing()&&paymentBean!=null&&!"".equals(paymentBean.getmOutTradeNo()))
		{
			verifyPaymentStatus(WECHAT_PAY);
		}
		// The web checkout is verified the same way, using PayUtil's own progress dialog and the
		// bean saved in onPayRequired.
		if(PayUtil.getInstance().progressDialog!=null&&PayUtil.getInstance().progressDialog.isShowing()&&mPaymentBeanWeb!=null&&!"".equals(mPaymentBeanWeb.getmOutTradeNo()))
		{
			PayUtil.getInstance().verifyPaymentStatusWeb(mPaymentBeanWeb.mOutTradeNo, new PayUtil.VerifyPaymentListener() {
				@Override
				public void onPaySuccess(JSONObject obj) {
					// 解析返回的配置
					NetUtil.parseConfig(obj);
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(TaskDetailActivity.this,"恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPayFailure() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(TaskDetailActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPayTimeOut() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(TaskDetailActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued countdown ticks and any payment messages still pending, so nothing touches
		// the views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tv_page_title);
		tvTitle.setText("任务详情");
		btnBack = (ImageButton)findViewById(R.id.btn_page_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		ivIcon = (AdjustableNetworkImageView)findViewById(R.id.img_head);
		taskTitle = (TextView)findViewById(R.id.tv_title);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) {
				
				// Non-VIP users get a dialog to choose between the normal and VIP rewards. It is
				// created once, and its clicks come back to the handler.
				if(vipStatus == 0) {
					if(mDetailDialog==null)
					{
						mDetailDialog=new TaskDetailShowDialog(TaskDetailActivity.this, handler, taskInfo.getPrizeVip(), taskInfo.getPrizeNor());
					}
					mDetailDialog.show();
				} else {
					Intent intent = new Intent(TaskDetailActivity.this, TaskSubmitActivity.class);
					intent.putExtra("info", taskInfo);
					startActivity(intent);
				}
			}
		});
		
		// The header icon loads only for a non-empty URL, through the shared Volley image loader.
		if(taskInfo.getIcon() != null && !"".equals(taskInfo.getIcon())) {
			ivIcon.setImageUrl(taskInfo.getIcon(), QianghongbaoApp.getInstance().getVolleyImageLoader());
		}
		
		taskTitle.setText(taskInfo.getTitle());
		tvDesc = (TextView)findViewById(R.id.tv_desc);
		tvDesc.setText(taskInfo.getDesc());
		lvStep = (ListView)findViewById(R.id.lv_step);
		mAdapter = new StepAdapter();
		lvStep.setAdapter(mAdapter);
		
		
		tvOffical = (TextView) findViewById(R.id.tv_official);
		tvSafe = (TextView) findViewById(R.id.tv_safe);
		tvRewardDetail = (TextView) findViewById(R.id.tv_reward_detail);
		tvReward = (TextView) findViewById(R.id.tv_reward);
	
		tvOffical.setVisibility(View.VISIBLE);
		tvSafe.setVisibility(View.VISIBLE);
		tvRewardDetail.setVisibility(View.VISIBLE);
		tvReward.setVisibility(View.GONE);
		
		// The prize is in hundredths and is divided by 100 as a float before being appended, so a
		// prize of 150 shows the tip followed by "1.5元".
		tvRewardDetail.setText(taskInfo.getPrizeTip()+ taskInfo.getPrize() / 100f +"元");
		
	}
	
	/**
	 * Rows come from the shared steps list. Each row is inflated fresh and does not reuse
	 * convertView.
	 */
	private class StepAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return steps.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(TaskDetailActivity.this, R.layout.layout_item_task_step, null);
			TextView stepTitle = (TextView)view.findViewById(R.id.tv_title);
			stepTitle.setText(steps.get(position).getTitle());
			TextView tvLabel = (TextView)view.findViewById(R.id.tv_label);
			// Step labels count from 1.
			tvLabel.setText(String.valueOf(position+1));
			TextView tvDesc = (TextView)view.findViewById(R.id.tv_desc);
			tvDesc.setText(steps.get(position).getDesc());
			AdjustableNetworkImageView img1 = (AdjustableNetworkImageView)view.findViewById(R.id.iv_task1);
			AdjustableNetworkImageView img2 = (AdjustableNetworkImageView)view.findViewById(R.id.iv_task2);
			AdjustableNetworkImageView img3 = (AdjustableNetworkImageView)view.findViewById(R.id.iv_task3);

			
			if (steps.get(position).getUrls() != null) {
				final List<TaskNewStepUrl> urls = steps.get(position).getUrls(); 
				if(urls.size()>0){
					// Only the first three attachments go to the row's image slots. Later ones go
					// to a fresh view that is never added to the row, so they are not shown.
					for (int i = 0; i < urls.size(); i++) {
					final String url = urls.get(i).getUrl();
					final int type = urls.get(i).getType();
					final String urlMd5 = StringUtil.getMd5Value(url);
					
					AdjustableNetworkImageView tempImg = new AdjustableNetworkImageView(TaskDetailActivity.this) ;

						if (i == 0) {
							tempImg = img1;
						} else if (i == 1) {
							tempImg = img2;
						} else if (i == 2) {
							tempImg = img3;
						}
						tempImg.setVisibility(View.VISIBLE);

						
						if (url != null && !"".equals(url)) {
							// Type 0 loads the image and opens it full screen on tap, type 3 is an
							// APK download, and type 2 opens the URL in a browser. Other types
							// leave the slot visible with nothing set.
							if (type == 0) {
								tempImg.setImageUrl(url, QianghongbaoApp.getInstance().getVolleyImageLoader());
								tempImg.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(TaskDetailActivity.this, ImageGeneralTaskActivity.class);
										intent.putExtra("url_to_load", url);
										intent.putExtra("TagImg","NewTask");
										startActivity(intent);
									}
								});
								
							} else if (type == 3) {
								tempImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_task_new_downlaod));
								
								tempImg.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The file name comes from the URL's MD5 and is also the
										// preference key for the downloaded flag. The progress
										// dialog is skipped when that flag is already set.
										downloadFile(url, savePath+urlMd5+".apk");
										
										if(!mSharPre.getBoolean(savePath+urlMd5+".apk", false))
										{
											mDialog.show();
										}
										
									}
								});
								
							} else if (type == 2) { //链接
								tempImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_task_new_link));
								tempImg.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent localIntent = new Intent();
										localIntent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(url);
										localIntent.setData(content_url);
										startActivity(localIntent);

									}
									
								});
							}
							
						}
					}
				}
			}
			

			
			return view;
		}
	}
	
	/**
	 * Installs straight away when the file exists and its flag is set. Otherwise it downloads to
	 * the destination path, with progress shown in mDialog, then installs.
	 */
	private void downloadFile(String downloadstr,String destinationstr) {
		Uri mDownloadUri = Uri.parse(downloadstr);
		Uri mDedtinationUri = Uri.parse(destinationstr);
		final Uri mUri = Uri.parse("file://"+ destinationstr);
		Log.e("==DownTest==", destinationstr+"DF==");
		File f = new File(destinationstr);
		
		Log.e("==DownTest==", f.exists()+"****"+ mSharPre.getBoolean(destinationstr, false));
		if (f.exists() && mSharPre.getBoolean(destinationstr, false)) {
			
			DownloadUtil.installApp(mUri,TaskDetailActivity.this);
			
		} else {
			DownloadRequest downloadRequest = new DownloadRequest(mDownloadUri)
			.setRetryPolicy(new DefaultRetryPolicy()).setDestinationURI(mDedtinationUri).setPriority(DownloadRequest.Priority.HIGH)
			.setDownloadContext(TaskDetailActivity.this).setDownloadListener(new DownloadStatusListener() {
				@Override
				public void onDownloadComplete(int id) {
					Log.e("==downLoad==", "complete");
					Log.e("==DownTest==", destinationstr+"DF==22");
					// The flag is written only once a download completes, so a partial file never
					// counts as downloaded.
					mSharPre.edit().putBoolean(destinationstr, true).commit();
					mDialog.dismiss();
					DownloadUtil.installApp(mUri,TaskDetailActivity.this);
		
				}

				@Override
				public void onDownloadFailed(int id, int errorCode, String errorMessage) {
					Log.e("==downLoad==", "Failed"+errorMessage.toString());
					mDialog.dismiss();
					Toast.makeText(TaskDetailActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
					Log.e("==downLoad==", "Progress"+progress);
					mDialog.updataPro(progress);
			 
				}
			});
		 // Each download gets its own manager instance.
		 ThinDownloadManager downloadManager = new ThinDownloadManager();
         downloadManager.add(downloadRequest);
		}
	}
	
	/**
	 * 获取任务之前是否提交过
	 * @param taskId
	 */
	private void getTaskDetailInfo(String taskId) {
		// The user's open id and user id come from preferences, defaulting to empty strings.
		SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
		String userId = lmPref.getString("lucky_money_user_id_new", "");
		Log.e("==task_id==", taskId);
		Map<String, String> reqParams = NiuniuRequestUtils.getTaskDetailParams(strOpenId, userId, taskId);
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://share.example/cmd.jsp",
				reqParams,
				new Response.Listener<JSONObject>() 
				{
					@Override
					public void onResponse(JSONObject obj) 
					{
						JSONObject data = JSONUtil.getJSON(obj, "data");
						// The status is applied only when the reply has a "data" object holding
						// "request_status"; otherwise the button keeps its default state.
						if(data!=null&&data.has("request_status"))
						{
							requestStatus = JSONUtil.getInt(data, "request_status");
							handler.sendEmptyMessage(TASKSTATUSUPDATA);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A timeout and any other Volley error show different toasts, using the
						// application context.
						if(error instanceof TimeoutError)
						{
							Toast.makeText(QianghongbaoApp.getInstance(), TaskDetailActivity.this.getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(QianghongbaoApp.getInstance(), QianghongbaoApp.getInstance().getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
	}

	/**
	 * Places a VIP order and reports through the handler. Result 0 gives message 20481, 1 or 2
	 * gives 20482, and 3 gives an order to pay, which is stored and followed by 24577. Other
	 * results send nothing, and a network error gives 20483.
	 */
	public void placeVIPOrder(int type,final int payType) {
		String strUserId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lucky_money_user_id_new", "");
		String strOpenId=QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id_new", "");
		Map<String, String> params = null;
		// WeChat uses the "_Normal" parameter builder; any other pay type uses the other builder.
		if(payType==WECHAT_PAY)
		{
			params=NiuniuRequestUtils.getVipBuyParams_Normal(strUserId,strOpenId,type);
		}
		else
		{
			params=NiuniuRequestUtils.getVipBuyParams(strUserId,strOpenId,type);
		}
		NiuniuJSONObjectRequest placeOrderRequest=new NiuniuJSONObjectRequest(Request.Method.POST, 
				"http://pay1.example/pay.jsp", 
				params, 
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject jsonObject) {
						int result = JSONUtil.getInt(jsonObject, "result");
						if(result == 0) {
							Message msg = handler.obtainMessage(20481);
							msg.sendToTarget();
						} else if(result == 1 || result == 2) {
							Message msg = handler.obtainMessage(20482);
							msg.sendToTarget();
						} else if(result == 3) {
							if(payType == WECHAT_PAY)
							{
								// 解析订单
								String strProductOrderId=JSONUtil.getString(jsonObject, "product_order_id");
								String strTradeOrderId=JSONUtil.getString(jsonObject, "trade_order_id");
								String strPrepareOrderId=JSONUtil.getString(jsonObject, "prepare_order_id");
								String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
								// The WeChat trade number is also copied to an app-wide field, for
								// code outside this activity.
								QianghongbaoApp.getInstance().tmpOutTradeNo=strOutTradeNo;
								String strAppId=JSONUtil.getString(jsonObject, "app_id");
								String strMchId=JSONUtil.getString(jsonObject, "mch_id");
								paymentBean=new OrderPaymentStatusBean(strProductOrderId,strTradeOrderId,strOutTradeNo,strPrepareOrderId,strAppId,strMchId);
							}
							else if(payType==ALI_PAY)
							{
								jshyPaymentBean = new JshyOrderPaymentStatusBean();
								// The Alipay-path reply gives its trade number as an int, while
								// the WeChat one is a string.
								int strOutTradeNo = JSONUtil.getInt(jsonObject, "out_trade_no");
								jshyPaymentBean.setmOutTradeNo(strOutTradeNo);
								String tokenId = JSONUtil.getString(jsonObject, "Token_id");
								jshyPaymentBean.setmToken(tokenId);
								String type = JSONUtil.getString(jsonObject, "Type");
								jshyPaymentBean.setmType(type);
								String appId = JSONUtil.getString(jsonObject, "Appid");
								jshyPaymentBean.setmAppId(appId);
							}
							//通知Handler调起支付
							Message msg = handler.obtainMessage(24577);
							// The pay type goes with the message so the handler knows which bean
							// and SDK to use.
							msg.obj=payType;
							msg.sendToTarget();
						}
					}

				}, 
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Message msg = handler.obtainMessage(20483);
						msg.sendToTarget();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "");
	}
	
	/**
	 * Asks the server whether the pending order for this pay type was paid. ALI_PAY reads the
	 * Alipay bean and any other value reads the WeChat bean, so that bean must be set first. Each
	 * outcome posts the usual result message with the pay type, so the handler clears the matching
	 * bean.
	 */
	private void verifyPaymentStatus(final int payType) {
		Map<String, String> params = null;
		if(payType==ALI_PAY)
		{
			params=NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(),String.valueOf(jshyPaymentBean.getmOutTradeNo()),Integer.toString(AndroidUtil.getVersion(this)));
		}
		else
		{
			params=NiuniuRequestUtils.getPaymentVerifyParams_Normal(getPackageName(),String.valueOf(paymentBean.getmOutTradeNo()),Integer.toString(AndroidUtil.getVersion(this)));
		}
		NiuniuJSONObjectRequest placeOrderRequest=new NiuniuJSONObjectRequest(Request.Method.POST, 
				"http://pay1.example/pay_order_verify.jsp", 
				params, 
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject jsonObject) {
						int nResult = JSONUtil.getInt(jsonObject, "result");
						if(nResult == 0) {
							// 解析返回的配置
							NetUtil.parseConfig(jsonObject);
							Message msg = handler.obtainMessage(20481);
							msg.obj=payType;
							msg.sendToTarget();
						} else {
							Message msg = handler.obtainMessage(20482);
							msg.obj=payType;
							msg.sendToTarget();
						}	
					}

				}, 
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Message msg = handler.obtainMessage(20483);
						msg.obj=payType;
						msg.sendToTarget();
					}
				});
		// These requests get their own queue tag, unlike the other requests here.
		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
	}
	
	
	/**
	 * Creates a new progress dialog on each call and keeps its text view, so message 24577 can
	 * change the text to show which SDK is starting.
	 */
	private void showProgressBar() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
		tvProgressInfo=(TextView)view.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText(getString(R.string.payment_place_order));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog=builder.create();
		progressDialog.show();
		// The custom layout goes in after show(), replacing the content the dialog sets up when it
		// is shown.
		progressDialog.getWindow().setContentView(view);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		// 260 dp converted to pixels; a density of 3.0 gives 780 px.
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Dismisses but keeps the reference, so onResume's isShowing checks see it as closed.
	 */
	private void hideProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
