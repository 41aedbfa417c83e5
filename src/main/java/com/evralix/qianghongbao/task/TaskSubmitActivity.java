/*
 * Lets the user attach up to three screenshots and a text entry to the task passed in through the
 * intent's "info" extra, then uploads them all in one multipart request. Tapping a screenshot slot
 * opens a camera-or-gallery chooser. The chosen slot number is kept in the static SelectedImg
 * until onActivityResult decodes the returned image, shrinks it toward screen width and stores it
 * in the bitmaps map under that slot. Tapping commit shows a waiting dialog and sends the form.
 * The server's result code then picks a toast or a limit dialog, or, on 0, records the submission
 * time and opens MyTaskActivity. The request is tagged so onDestroy can cancel it if it is still
 * pending.
 */
package com.evralix.qianghongbao.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.VIPHomeActivity;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.MultipartEntity;
import com.evralix.qianghongbao.util.MultipartRequest;
import com.evralix.qianghongbao.util.SharePreUtil;
import com.evralix.qianghongbao.widget.BorderANImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back button, the three screenshot slots, the three sample images
 * and the commit button, dispatching on the view id.
 */
public class TaskSubmitActivity extends Activity implements View.OnClickListener {
	
	private ImageButton btnBack;
	private TextView tvTitle;
	
	private ImageView img1, img2, img3;
	/**
	 * Show up to three example images taken from the task's diagram list; tapping one opens it
	 * full size.
	 */
	private BorderANImageView sample1, sample2, sample3;
	private Button btnCommit;
	
	private SharedPreferences mShare;
	
	private EditText etNumber;
	/**
	 * Deserialized from the launching intent in onCreate before initView runs, and initView
	 * dereferences it at once, so the activity needs the "info" extra.
	 */
	private TaskNewInfo info;
	
	/**
	 * The two request codes tell onActivityResult which branch produced the result: gallery URI or
	 * camera file.
	 */
	private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CAMERA_REQUEST = 161;
    /**
     * The camera writes to this name in the root of external storage, and the camera branch of
     * onActivityResult reads the same path back.
     */
    private static final String IMAGE_FILE_NAME = "head_image.jpg";
    private static final File PHOTO_DIR = new File(Environment
                    .getExternalStorageDirectory() + "/DCIM/Camera");
    
    /**
     * Slot 1 to 3 that is waiting for an image result. Because it is static, every instance of the
     * activity shares it. With 0, the initial value, onActivityResult stores nothing.
     */
    private static int SelectedImg = 0;
    /**
     * Maps a slot number to its decoded bitmap. A new pick for the same slot replaces the old one,
     * and uploadScreenshot sends only the slots present here.
     */
    private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	
    /**
     * Reassigned on every showProgressBar call, so hideProgressBar can only dismiss the most
     * recent dialog.
     */
    private AlertDialog progressDialog;
    private TextView tvProgressInfo;
    /**
     * These codes choose the text in showProgressBar; this activity only passes
     * PROGRESS_TYPE_WAITING.
     */
    public static final int PROGRESS_TYPE_LOGIN = 3;
	public static final int PROGRESS_TYPE_PAYMENT = 4;
	public static final int PROGRESS_TYPE_WAITING = 5;
	
    /**
     * Tag shared by addToRequestQueue and cancelPendingRequests so the upload can be found again
     * in onDestroy.
     */
    private final String TASKSUBMIT = "Task_submit";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_activity_submit_task);
		info = (TaskNewInfo) getIntent().getSerializableExtra("info");
		mShare = QianghongbaoApp.getInstance().getSharedPreferences();
		initView();
	}

    private void initView() {
		img1 = (ImageView) findViewById(R.id.img_ss_1);
		img2 = (ImageView) findViewById(R.id.img_ss_2);
		img3 = (ImageView) findViewById(R.id.img_ss_3);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		
		sample1 = (BorderANImageView) findViewById(R.id.iv_sample1);
		sample2 = (BorderANImageView) findViewById(R.id.iv_sample2);
		sample3 = (BorderANImageView) findViewById(R.id.iv_sample3);
		
		sample1.setOnClickListener(this);
		sample2.setOnClickListener(this);
		sample3.setOnClickListener(this);
		// Each sample loads only when the list is long enough and that entry is non-empty. For
		// example, a two-URL list fills sample1 and sample2 and leaves sample3 as laid out.
		if (info.getDiagram().size() != 0) {
			if (info.getDiagram().get(0) != null && !"".equals(info.getDiagram().get(0))) {
				sample1.setImageUrl(info.getDiagram().get(0), 
						QianghongbaoApp.getInstance().getVolleyImageLoader());
			}
		}
		if (info.getDiagram().size() >= 2) {
			if (info.getDiagram().get(1) != null && !"".equals(info.getDiagram().get(1))) {
				sample2.setImageUrl(info.getDiagram().get(1), 
						QianghongbaoApp.getInstance().getVolleyImageLoader());
			}
		}
			
		if (info.getDiagram().size() >= 3) {
			if (info.getDiagram().get(2) != null && !"".equals(info.getDiagram().get(2))) {
				sample3.setImageUrl(info.getDiagram().get(2), 
						QianghongbaoApp.getInstance().getVolleyImageLoader());
			}
		}
		
		btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(this);
		etNumber = (EditText) findViewById(R.id.et_number);
		
		tvTitle = (TextView) findViewById(R.id.tv_page_title);
		tvTitle.setText("提交任务");
		
		btnBack = (ImageButton) findViewById(R.id.btn_page_back);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_back:
			this.finish();
			break;
		// The 1-based slot number passes through pickPhotoAction to the camera or gallery method,
		// which records it in SelectedImg.
		case R.id.img_ss_1:
			pickPhotoAction(1);
			
			break;
		case R.id.img_ss_2:
			pickPhotoAction(2);
			
			break;
		case R.id.img_ss_3:
			pickPhotoAction(3);
			
			break;
		// Repeats initView's size and emptiness checks, so a sample with no URL opens nothing when
		// tapped.
		case R.id.iv_sample1:
			if (info.getDiagram().size() >0) {
				if (info.getDiagram().get(0) != null
						&& !"".equals(info.getDiagram().get(0))) {
					Intent intent = new Intent(TaskSubmitActivity.this, ImageGeneralTaskActivity.class);
					intent.putExtra("url_to_load", info.getDiagram().get(0));
					intent.putExtra("TagImg", "NewTask");
					startActivity(intent);
				}
				
			}
			
			break;
		case R.id.iv_sample2:
			if (info.getDiagram().size() > 1) {
				if (info.getDiagram().get(1) != null
						&& !"".equals(info.getDiagram().get(1))) {
					Intent intent = new Intent(TaskSubmitActivity.this, ImageGeneralTaskActivity.class);
					intent.putExtra("url_to_load", info.getDiagram().get(1));
					intent.putExtra("TagImg", "NewTask");
					startActivity(intent);
				}
				
			}
			
			break;
		case R.id.iv_sample3:
			if (info.getDiagram().size() > 2) {
				if (info.getDiagram().get(2) != null
						&& !"".equals(info.getDiagram().get(2))) {
					Intent intent = new Intent(TaskSubmitActivity.this, ImageGeneralTaskActivity.class);
					intent.putExtra("url_to_load", info.getDiagram().get(2));
					intent.putExtra("TagImg", "NewTask");
					startActivity(intent);
				}
				
			}
			
			break;
		// The dialog is dismissed by the response handler for result codes 0 to 5 and by the error
		// listener.
		case R.id.btn_commit:
			showProgressBar(PROGRESS_TYPE_WAITING);
			uploadScreenshot();
			break;
		default:
			break;
		}
	}
	
	//从相册选取
		private void choseHeadImageFromGallery(int i) {
			// Recorded before launching, because the result arrives later in onActivityResult,
			// which has no other way to learn the slot.
			SelectedImg = i;
			try {
				// Asks any app handling ACTION_GET_CONTENT for an image. If none exists,
				// startActivityForResult throws ActivityNotFoundException, which is caught to show
				// a toast.
				Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
				innerIntent.setType("image/*");
				innerIntent.putExtra("return-data", true);
				
				startActivityForResult(innerIntent, CODE_GALLERY_REQUEST);
				
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "系统中没有安装有相册应用", Toast.LENGTH_LONG)
						.show();
			}
		}
		
		// 使用相机获取新的图片
		private void choseHeadImageFromCamerCapture(int i) {
			SelectedImg = i;
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可用，存储照片文件
			if (hasSdcard()) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			}
	
			startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
		}
		
		/**
		 * True only when the external storage state equals MEDIA_MOUNTED.
		 */
		public static boolean hasSdcard() {
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled result only shows a toast and skips the super call at the end.
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
			} else {
				switch (requestCode) {
				case CODE_GALLERY_REQUEST:
						// The URI comes from the returned intent. The break inside each slot
						// branch leaves the switch directly, and a slot outside 1 to 3 stores
						// nothing.
						Uri PicUri = data.getData();
						Log.e("==PicUri==", "Uri***" + (PicUri == null));
						Bitmap bitmapG = decodeBitmapStream(PicUri);
						if (SelectedImg == 1) {
							bitmaps.put(SelectedImg, bitmapG);
							img1.setImageBitmap(bitmapG); 
							break;
						}
						else if (SelectedImg == 2) {
							bitmaps.put(SelectedImg, bitmapG);
							img2.setImageBitmap(bitmapG); 
							break;
						}
						else if (SelectedImg == 3) {
							bitmaps.put(SelectedImg, bitmapG);
							img3.setImageBitmap(bitmapG); 
							break;
						}
	
					break;
				case CODE_CAMERA_REQUEST:
					//保存图片
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
	                Uri tmpUri = Uri.fromFile(tempFile);
	                Bitmap bitmap = decodeBitmapStream(tmpUri);
	                if (SelectedImg == 1) {
	                	bitmaps.put(SelectedImg, bitmap);
	                	img1.setImageBitmap(bitmap); 
					}
					else if (SelectedImg == 2) {
						bitmaps.put(SelectedImg, bitmap);
						img2.setImageBitmap(bitmap); 
					}
					else if (SelectedImg == 3) {
						bitmaps.put(SelectedImg, bitmap);
						img3.setImageBitmap(bitmap); 
					}
					
	                // Runs for every slot value, including one that stored nothing, and copies the
	                // decoded bitmap into the gallery through AndroidUtil.
	                AndroidUtil.saveImageToGallery(this, bitmap);
					break;
				}
	
				// Reached only for non-cancelled results.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
		/**
		 * 选择图片操作
		 */
		private void pickPhotoAction(final int i) {
			// Builds a two-item single-choice dialog: index 0 uses the camera and index 1 the
			// gallery, both receiving the same slot i.
			String cancel = "返回";
			String[] choices;
			choices = new String[2];
			choices[0] = "拍照"; // 拍照
			choices[1] = "从相册中选择"; // 从相册中选择
			ListAdapter adapter = new ArrayAdapter<String>(this,
					R.layout.layout_item_simple_list, choices);
	
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.style_dialog_general);
			alertDialog.setTitle("选项");
			// With -1, no item is preselected. A pick first dismisses the dialog, then routes on
			// the item index.
			alertDialog.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:// 拍照
								// The camera path requires mounted external storage because the
								// photo is written there; otherwise only a toast is shown.
								String status = Environment.getExternalStorageState();
								if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
									choseHeadImageFromCamerCapture(i);
								} else {
									Toast.makeText(TaskSubmitActivity.this, "没有SD卡",
											Toast.LENGTH_SHORT).show();
								}
								break;
							case 1:// 从相册中选择
								choseHeadImageFromGallery(i);
								break;
							default:
								break;
							}
						}
					});
			alertDialog.setNegativeButton(cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	
			AlertDialog dialog = alertDialog.create();
			dialog.show();
		}
		
		/**
		 * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
		 * outHeight without allocating pixels. That pass consumes the stream, so a second stream
		 * is opened for the real decode.
		 */
		private Bitmap decodeBitmapStream(Uri uri) {

			Bitmap bitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inJustDecodeBounds = true;
				InputStream in = getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(in,
						null, options);
				in.close();

				Display display = getWindowManager().getDefaultDisplay();
				int windowWidth = display.getWidth();
				// The scale is the integer quotient of image width by screen width. For example, a
				// 3000 px image on a 1080 px screen gives 2, so it decodes at about 1500 px wide.
				// An image no wider than the screen keeps scale 1.
				int scale = 1;

				// 计算图片缩放比例
				if (options.outWidth > windowWidth) {
					scale = options.outWidth / windowWidth;
				}

				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;

				in = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();

			} catch (IOException e) {

			}

			// Stays null if opening or reading the URI throws IOException. Callers store that
			// null, setImageBitmap(null) clears the slot, and the upload then skips it.
			return bitmap;
		}
		
		/**
		 * Creates the request with both listeners first, then fills its multipart entity and only
		 * afterwards queues it. Every part must be added before addToRequestQueue.
		 */
		private void uploadScreenshot() {
			MultipartRequest postRequest = new MultipartRequest(
					"https://server.example/cmd.jsp",
						new Response.Listener<String>() {
	
							@Override
							public void onResponse(String response) {
								Log.e("==onResponse==", response);
								try {
									JSONObject jsonObject = new JSONObject(response);
									int result = JSONUtil.getInt(jsonObject, "result");
									// Each result code from 0 to 5 hides the dialog and gets its
									// own toast or action. Any other code leaves the dialog
									// showing.
									if (result == 0) {
										hideProgressBar();
										Intent intent = new Intent(TaskSubmitActivity.this, MyTaskActivity.class);
										startActivity(intent);
										Toast.makeText(TaskSubmitActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
										// Stores a one-entry list mapping the task id to the
										// submission time in milliseconds, under the task id as
										// key. For example, task 42 saved at time t gives [{"42":
										// "t"}] under "42".
										long timeStatus = System.currentTimeMillis();
										Map<String, String> map = new HashMap<String, String>();
										map.put(String.valueOf(info.getId()), String.valueOf(timeStatus));
										List<Map<String, String>> list = new ArrayList<Map<String, String>>();
										list.add(map);
										SharePreUtil.saveList(mShare, String.valueOf(info.getId()), list);
										// Finishing after starting MyTaskActivity means Back from
										// there does not return to this form.
										finish();
									}
									else if (result == 1) {
										hideProgressBar();
										Toast.makeText(TaskSubmitActivity.this, "上传失败,请将数据填写完整", Toast.LENGTH_SHORT).show();
									}
									else if (result == 2) {
										hideProgressBar();
										Toast.makeText(TaskSubmitActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
									}
									else if (result == 3) {
										hideProgressBar();
										Toast.makeText(TaskSubmitActivity.this, "任务不存在", Toast.LENGTH_SHORT).show();
									}
									else if (result == 4) {
										hideProgressBar();
										Toast.makeText(TaskSubmitActivity.this, "请不要重复提交", Toast.LENGTH_SHORT).show();
									}
									else if (result == 5) {
										hideProgressBar();
										// Gets the handler so the dialog can post TOVIP back,
										// which opens VIPHomeActivity.
										TaskCountLimitDialog dialog = new TaskCountLimitDialog(
												TaskSubmitActivity.this, handler);
										dialog.show();
									}
								} catch (JSONException e) {
									// A response that is not valid JSON is only printed, and the
									// progress dialog stays open.
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
	
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Every Volley error hides the dialog. Timeouts get their own
								// message and all other errors the server-error message.
								hideProgressBar();
								if (volleyError instanceof TimeoutError) {
									Toast.makeText(
											TaskSubmitActivity.this,
											TaskSubmitActivity.this.getString(R.string.error_network_timeout),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											TaskSubmitActivity.this,
											TaskSubmitActivity.this.getString(R.string.error_network_server_error),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			MultipartEntity entity = postRequest.getMultiPartEntity();
			// 构建待提交的参数数据
			SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
			String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
			String channel = AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance());
			String userId = AndroidUtil.getDeviceTag();
			
			// String.valueOf on the field's text gives its current contents, possibly empty.
			String summary = String.valueOf(etNumber.getText());
			String token = lmPref.getString("lm_login_wx_at", "");
			
			entity.addStringPart("cmd", "submit_task_apply");
			entity.addStringPart("wx_open_id", strOpenId);
			entity.addStringPart("task_id", String.valueOf(info.getId()));
			entity.addStringPart("summary", String.valueOf(summary));
			entity.addStringPart("channel", channel);
			entity.addStringPart("user_id", userId);
			entity.addStringPart("token", token);
			entity.addStringPart("package_name",
				AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
			entity.addStringPart("random",
					Long.toString(System.currentTimeMillis()));
			entity.addStringPart("channel",
					AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
			entity.addStringPart("app_version",
					Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
			
			// Slots 1 to 3 become parts file1 to file3. Missing slots are omitted, so a submission
			// with no screenshots sends only the text parts.
			if (bitmaps.get(1) != null) {
				entity.addBinaryPart("file1", bitmapToBytes(bitmaps.get(1)));
			}
			if (bitmaps.get(2) != null) {
				entity.addBinaryPart("file2", bitmapToBytes(bitmaps.get(2)));
			}
			if (bitmaps.get(3) != null) {
				entity.addBinaryPart("file3", bitmapToBytes(bitmaps.get(3)));
			}
			
			
			// Volley adds the current timeout times the multiplier on each retry. With 60000 ms, 3
			// retries and multiplier 1, the attempts wait 60, 120, 240 and 480 seconds.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(
					60000, 3, 1f));
			QianghongbaoApp.getInstance().addToRequestQueue(postRequest, TASKSUBMIT);

		}
		
		
		/**
		 * Compresses to JPEG at quality 100 in memory, and the bytes become a file part's body. A
		 * null bitmap would throw, which is why uploadScreenshot checks each slot first.
		 */
		public byte[] bitmapToBytes(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return baos.toByteArray();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancelling by tag keeps the response listeners from running after the activity is
			// gone.
			QianghongbaoApp.getInstance().cancelPendingRequests(TASKSUBMIT);
		}
		
		/**
		 * Builds a fresh dialog on each call. The text is set before showing, and the window
		 * content is replaced after show(), because the dialog sets up its own layout when first
		 * shown.
		 */
		private void showProgressBar(int progressType) {

			View contentView = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_progressbar, null);

			tvProgressInfo = (TextView)contentView.findViewById(R.id.tv_progress_info);

			// 根据需要的进度条类型，设置文本提示信息
			if (progressType == PROGRESS_TYPE_LOGIN) {
				tvProgressInfo.setText("登录中,请稍候");

			} else if (progressType == PROGRESS_TYPE_PAYMENT) {
				tvProgressInfo.setText(getString(R.string.payment_place_order));
			} else if (progressType == PROGRESS_TYPE_WAITING) {
				tvProgressInfo.setText("请稍侯");
			}

			// 创建dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			progressDialog = builder.create();
			progressDialog.show();
			progressDialog.getWindow().setContentView(contentView);
			WindowManager.LayoutParams lp = progressDialog.getWindow()
					.getAttributes();
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			lp.gravity = Gravity.CENTER;
			// 260dp in pixels: density 2.0 gives 520 px, and 1.5 gives 390 px.
			lp.width = (int) (dm.density * 260); // 宽度
			progressDialog.getWindow().setAttributes(lp);
		}
		
		/**
		 * The null check covers a call before any dialog was ever shown.
		 */
		private void hideProgressBar() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		
		/**
		 * Created during field initialization on the main thread, so messages from
		 * TaskCountLimitDialog run there. Only TOVIP is acted on and other values are ignored.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TaskCountLimitDialog.TOVIP:
					Intent intent = new Intent(TaskSubmitActivity.this, VIPHomeActivity.class);
					startActivity(intent);
					break;
				}
			}
		
	
		};

}
