/*
 * Shows a cash-withdrawal screen with a row of selectable amount options, a scrolling
 * congratulation marquee, a banner and a grid of joke items. onCreate binds the views. It then
 * calls initExchangeNum to build the fixed amount options, initData to build the marquee text, and
 * initView to wire clicks, size the banner and attach the grid adapter. Selection state lives in
 * beSelectedNum and tvNums, which the option listeners, updatetvNum, getExchangeNum and
 * submitTransferRequest all share. Both POST requests read the stored open id, and
 * submitTransferRequest turns the server's result code into a reminder dialog that carries
 * mHandler.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.signal.JokeBean;
import com.evralix.qianghongbao.util.DensityUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.StringUtil;
import com.evralix.qianghongbao.widget.AdjustableNetworkImageView;
import com.evralix.qianghongbao.widget.MarqueeTextView2;
import com.evralix.qianghongbao.widget.MyGidView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class WechatExchangeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Codes handed to ExchangeRemindDialog to choose which reminder it shows; CONTINUE is the only
	 * code mHandler reacts to.
	 */
	private final int SUBMITSUCESS=17894;
	private final int SUBMITFAILD=17124;
	private final int NOBALANCE=17324;
	private final int SYSTEMBUSY=154677; 
	private final int CONTINUE=16124;

	private Button btnExchange;
	private LinearLayout llContent;
	private RelativeLayout rlTitle,rlUpgrade;
	private TextView tvTitle,exchangeRecord;
	private ImageView ivBanner;
	private MarqueeTextView2 mTvReward;
	private MyGidView gvJoke;
	/**
	 * Tag of the currently highlighted amount option, on the same scale as the option tags (100
	 * times the shown yuan figure); 0 means nothing has been chosen yet, and submitTransferRequest
	 * sends the value as it stands.
	 */
	private int beSelectedNum=0;
	
	/**
	 * Every amount option created so far, from both the fixed row and the server response;
	 * updatetvNum scans it to un-highlight the old choice.
	 */
	private List<TextView> tvNums=new ArrayList<TextView>();
	
	private MyAdapter mAdapter;
	
	private List<JokeBean> jokeInfos=new ArrayList<JokeBean>();
	private String[] rewardNames={"喂！你还欠我一个拥抱","晨曦","小枫","欧阳少修","厕所歌王@","一马当先","清风不及你的笑",
			"不懂得沉默","有谁爱过我","柠檬爱人",
			"杨柳","暮然回首","飛奔呢蝸牛","夕颜","陌然浅笑*^o^*","浅夏じ初雨ゞ","姐的霸气《无人能敌》","梦里红袖夜添香","_唯你懂我心",
			"新系未来","林小雨","黑丝小白","药药切克闹我说孙子你说到","硪一定♂赢","蹲在角落畫圈圈ら","晓霜","四爷","鸡仔","捷","陈一帆"};
	private Integer[] rewardNums={100,200,300};
	/**
	 * Built up by initData with +=, so initData must run only once per activity or the marquee
	 * text would repeat.
	 */
	String rewardInfo="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_wechat_exchange);
		
		rlTitle=(RelativeLayout)findViewById(R.id.rl_title);
		tvTitle=(TextView)findViewById(R.id.tv_page_title);
		btnExchange=(Button)findViewById(R.id.btn_exchange);
		llContent=(LinearLayout)findViewById(R.id.ll_content);
		ivBanner=(ImageView)findViewById(R.id.iv_banner);
		exchangeRecord=(TextView)findViewById(R.id.tv_exchange_record);
		mTvReward=(MarqueeTextView2)findViewById(R.id.tv_marquee);
		gvJoke=(MyGidView)findViewById(R.id.gv_joke);
		
		// initData has to come before initView, because initView copies rewardInfo into the
		// marquee.
		initExchangeNum();
		initData();
		initView();
	}

	private void initExchangeNum() {
		// Builds three options for i = 5, 6, 7, labelled 500元, 600元 and 700元 with tags 50000,
		// 60000 and 70000, matching the amount/100 labelling used for server amounts.
		for(int i=5;i<8;i++){
			TextView tvNum=new TextView(this);
			tvNum.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_hollow_conner_blue));
			tvNum.setText(i*100+"元");
			tvNum.setTag(i*10000);
			tvNum.setGravity(Gravity.CENTER);
			tvNum.setTextSize(StringUtil.getFontSize(this, 16));
			tvNum.setTextColor(getResources().getColor(R.color.lightblue));
			tvNum.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the option that is already selected does nothing. Otherwise
					// updatetvNum must run while beSelectedNum still holds the old tag, since it
					// finds the option to reset by that tag; only then is the new tag stored.
					if(beSelectedNum!=(Integer)v.getTag()){
						updatetvNum();
						TextView view=(TextView)v;
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_solid_conner_blue));
						view.setTextColor(getResources().getColor(R.color.white));
						beSelectedNum=(Integer) v.getTag();
					}					
				}
			});
			llContent.addView(tvNum);
			// The cast holds because addView on a LinearLayout gives the child
			// LinearLayout.LayoutParams, and every option gets a 20dp left gap.
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tvNum.getLayoutParams();
			// the last option also gets a right margin
			if(i==7){
				params.setMargins(DensityUtil.dip2px(this, 20), 0, DensityUtil.dip2px(this, 20), 0);	
			}else{
				params.setMargins(DensityUtil.dip2px(this, 20), 0, 0, 0);				
			}				
			tvNum.setLayoutParams(params);
			tvNums.add(tvNum);
		}
	}
	
	// builds the scrolling text of withdrawals from the shuffled name list
	private void initData() {
		// Copies the names into a list so the shuffle leaves rewardNames in its declared order.
		List<String> names=new ArrayList<String>();
		for(String  name:rewardNames){
			names.add(name);
		}
		Collections.shuffle(names);
		for(String name:names){
			// Each entry is padded with leading spaces so consecutive entries stay apart as the
			// marquee scrolls.
			rewardInfo+="            "+"恭喜\""+name+"\"提现"+rewardNums[new Random().nextInt(2)]+"元成功";
		}
	}
	
	private void initView() {
		mTvReward.setText(rewardInfo);
		tvTitle.setText("提现兑换");
		// setFlags replaces the paint's whole flag set with the underline flag alone, so any flags
		// set on the paint earlier are dropped.
		exchangeRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		btnExchange.setOnClickListener(this);
		ivBanner.setOnClickListener(this);
		exchangeRecord.setOnClickListener(this);
		
		// banner spans the screen width with a 17:4 aspect ratio
		WindowManager windowManager = getWindowManager();
        // For example, a 1080 px wide display gives a banner height of 1080*4/17 = 254 px after
        // integer division.
        int width = windowManager.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params=ivBanner.getLayoutParams();
        params.width=width;
        params.height=params.width*4/17;
        ivBanner.setLayoutParams(params);

		mAdapter=new MyAdapter(this);
		gvJoke.setAdapter(mAdapter);
	}
	
	
	private void getExchangeNum(){
		 SharedPreferences prefs=QianghongbaoApp.getInstance().getSharedPreferences();
		 // Falls back to an empty string when no open id has been saved.
		 String strOpenId=prefs.getString("lm_login_wx_open_id_new", "");
	        
        Map<String, String> reqParams=NiuniuRequestUtils.getExchangeNumParams(strOpenId);
	    
        // The request is tagged ExchangeFragment in the shared queue, the same tag the submit
        // request uses.
        NiuniuJSONObjectRequest objRequest=new NiuniuJSONObjectRequest(Request.Method.POST, "http://server.example/cash.jsp", reqParams,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject jsonObj) {
		                String result=jsonObj.toString();
		                Log.e("Result===",result);
		                JSONUtil.getInt(jsonObj, "result");
		                // Each data entry carries an amount and a status, and only entries with
		                // status 0 become options. Each is labelled amount/100 and tagged with the
		                // raw amount; for example, amount 30000 shows 300元 with tag 30000. New
		                // options are appended after the fixed ones in both llContent and tvNums.
		                JSONArray datas=JSONUtil.getJSONArray1(jsonObj, "data");
		                if(datas.length()>0){
		                	for(int index=0;index<datas.length();index++){
		                		  JSONObject data=JSONUtil.getJSONByIndex(datas, index);
				                  int ammount=JSONUtil.getInt(data, "amount");
				                  int status=JSONUtil.getInt(data, "status");     
				                  if(status==0){
				                	  TextView tvNum=new TextView(WechatExchangeActivity.this);
									tvNum.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_hollow_conner_blue));
									tvNum.setText(ammount/100+"元");
									tvNum.setTag(ammount);
									tvNum.setGravity(Gravity.CENTER);
									tvNum.setTextSize(StringUtil.getFontSize(WechatExchangeActivity.this, 16));
									tvNum.setTextColor(getResources().getColor(R.color.lightblue));
									tvNum.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Uses the same selection rule as the fixed options,
											// so fixed and server options share a single
											// selection.
											if(beSelectedNum!=(Integer)v.getTag()){
												updatetvNum();
												TextView view=(TextView)v;
												view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_solid_conner_blue));
												view.setTextColor(getResources().getColor(R.color.white));
												beSelectedNum=(Integer) v.getTag();
											}					
										}
									});
									llContent.addView(tvNum);
									LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tvNum.getLayoutParams();
									// The right margin goes on the option built from the last
									// array index.
									if(index==datas.length()-1){
										params.setMargins(DensityUtil.dip2px(WechatExchangeActivity.this, 20), 0, DensityUtil.dip2px(WechatExchangeActivity.this, 20), 0);	
									}else{
										params.setMargins(DensityUtil.dip2px(WechatExchangeActivity.this, 20), 0, 0, 0);				
									}				
									tvNum.setLayoutParams(params);
									tvNums.add(tvNum);
				                  }
		                	}
		                }
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError volleyError) {
		                // A timeout gets its own message; any other Volley error shows the generic
		                // server-error message.
		                if (volleyError instanceof TimeoutError) {                    
		                    Toast.makeText(WechatExchangeActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
		                } else {    
		                	Toast.makeText(WechatExchangeActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
		                }
		            }
		        }
		);
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "ExchangeFragment");
	}
	
	// resets the previously selected amount to the unselected look
	private void updatetvNum(){
		for(TextView tvNum:tvNums){
			// Matches by tag, so if two options share a tag, both are reset.
			if(beSelectedNum==(Integer)tvNum.getTag()){
				tvNum.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_hollow_conner_blue));
				tvNum.setTextColor(getResources().getColor(R.color.lightblue));
			}
		}
	}
	
	private void submitTransferRequest() {
		SharedPreferences prefs=QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId=prefs.getString("lm_login_wx_open_id_new", "");
        // The amount is sent on the tag scale, for example 50000 for the 500元 option.
        Map<String, String> reqParams=NiuniuRequestUtils.getSubmitNumParams(strOpenId, String.valueOf(beSelectedNum));
	    
        NiuniuJSONObjectRequest objRequest=new NiuniuJSONObjectRequest(Request.Method.POST, "http://server.example/cash.jsp", reqParams,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject jsonObj) {
		                String result=jsonObj.toString();
		                Log.e("Result===",result);
		                int resultCode=JSONUtil.getInt(jsonObj, "result");
		                // Codes 0, 1, 2 and 4 open an ExchangeRemindDialog with SUBMITSUCESS,
		                // SUBMITFAILD, NOBALANCE and SYSTEMBUSY respectively, passing mHandler so
		                // the dialog can send messages back. Code 3 only shows a toast, and any
		                // other code is ignored.
		                switch (resultCode) {
						case 0:
							ExchangeRemindDialog dialog=new ExchangeRemindDialog(WechatExchangeActivity.this, mHandler,SUBMITSUCESS);
							dialog.show();    
							break;
						case 1:
							ExchangeRemindDialog dialog1=new ExchangeRemindDialog(WechatExchangeActivity.this, mHandler,SUBMITFAILD);
							dialog1.show();  							
							break;
						case 2:
							ExchangeRemindDialog dialog2=new ExchangeRemindDialog(WechatExchangeActivity.this, mHandler,NOBALANCE);
							dialog2.show(); 
							break;
							
						case 3:
							Toast.makeText(WechatExchangeActivity.this, "订单提交错误", Toast.LENGTH_SHORT).show();
							break;
							
						case 4:
							ExchangeRemindDialog dialog3=new ExchangeRemindDialog(WechatExchangeActivity.this, mHandler,SYSTEMBUSY);
							dialog3.show(); 
							break;
							
						default:
							break;
						}
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError volleyError) {
		                if (volleyError instanceof TimeoutError) {                    
		                    Toast.makeText(WechatExchangeActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
		                } else {    
		                	Toast.makeText(WechatExchangeActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
		                }
		            }
		        }
		);
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "ExchangeFragment");
	}


	/**
	 * Public with a single View argument, the signature a click handler needs; it simply closes
	 * the screen.
	 */
	public void goBack(View view){
		finish();
	}
	
	/**
	 * Grid adapter over jokeInfos; getItem and getItemId return null and 0, so the grid is driven
	 * only by getCount and getView.
	 */
	private class MyAdapter extends BaseAdapter{
        private Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return jokeInfos.size();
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
        	// Inflates a new row only when no recycled row is passed in; a recycled row keeps its
        	// views and receives new text and a new listener.
        	if(convertView==null){
        		convertView=View.inflate(mContext, R.layout.layout_item_joke, null);
        	}  
        	AdjustableNetworkImageView img=(AdjustableNetworkImageView) convertView.findViewById(R.id.iv_icon);
        	TextView description=(TextView)convertView.findViewById(R.id.tv_descrition);
        	// The image is requested only when the picture URL is non-null and non-empty.
        	if(jokeInfos.get(position).getUrlPic()!=null&&!("").equals(jokeInfos.get(position).getUrlPic())){
        		img.setImageUrl(jokeInfos.get(position).getUrlPic(),QianghongbaoApp.getInstance().getVolleyImageLoader());
        	}    
        	
        	description.setText(jokeInfos.get(position).getTitle());
        	// A fresh listener is set on every bind, so a click opens the detail URL of the row's
        	// current position in GeneralWebviewActivity.
        	convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(WechatExchangeActivity.this, GeneralWebviewActivity.class);
					intent.putExtra("url_to_load",jokeInfos.get(position).getUrlDetail());
					intent.putExtra("title", "内容详情");
					startActivity(intent);					
				}
			});
            return convertView;
        }
        
    }
	
	@Override
	public void onClick(View v) {
		// The banner opens YyscMainActivity, the exchange button shows ExchangeQcodeRemindDialog,
		// and the record link opens TransferRecordsActivity.
		switch(v.getId()){
		   case R.id.iv_banner:
			   Intent omIntent=new Intent(this,YyscMainActivity.class);
			   startActivity(omIntent);
			   break;
			   
		   case R.id.btn_exchange:
			   ExchangeQcodeRemindDialog dialog=new ExchangeQcodeRemindDialog(this);
			   dialog.show();
			   break;   	   
			   
		   case R.id.tv_exchange_record:
			   Intent intentTransferRecords=new Intent(this, TransferRecordsActivity.class);
			   startActivity(intentTransferRecords);
			   break;	  
				   
		   default:
			   break;
				
		}
	}
	// restarts at StartActivity when a dialog reports CONTINUE
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case CONTINUE:
				Intent intent=new Intent(WechatExchangeActivity.this, StartActivity.class);
				// NEW_TASK combined with CLEAR_TASK clears the activities of the existing task,
				// this one included, before StartActivity starts, so Back cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};
}
