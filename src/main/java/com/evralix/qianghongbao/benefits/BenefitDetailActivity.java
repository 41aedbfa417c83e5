package com.evralix.qianghongbao.benefits;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

public class BenefitDetailActivity extends Activity {
	
    private static final String TAG = BenefitDetailActivity.class.getSimpleName();
    
	@Bind(R.id.tv_page_title) TextView pageTitle;
	@Bind(R.id.tv_benefit_title) TextView tvTitle;
    @Bind(R.id.tv_benefit_info) TextView tvInfo;
    @Bind(R.id.img_benefit_qr) NetworkImageView imgQr;
    @Bind(R.id.tv_benefit_desc) TextView tvDesc;
    
    private BenefitBean bean = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = getIntent().getParcelableExtra("extra_benefit");
        if (bean == null) {
            finish();
        }
        setContentView(R.layout.layout_act_benefit_detail);
        ButterKnife.bind(this);
        pageTitle.setText("查看群二维码");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "d37_44");
        tvTitle.setText(bean.mTitle);
        tvInfo.setText(sdf.format(bean.mPublishTime) + "    阅读" + bean.mCount + "人次");
        imgQr.setImageUrl(bean.mQRCode, QianghongbaoApp.getInstance()
                .getVolleyImageLoader());
        tvDesc.setText(bean.mDesc);
        readTheBenefit(bean.mId);
    }
    
    @OnClick(R.id.btn_page_back)
    public void onPageBack(){
        finish();
    }
    
    @OnClick(R.id.btn_benefit_save)
    public void saveToGallery(){
        MobclickAgent.onEvent(this, "d37_46");
        if (!(imgQr.getDrawable() instanceof BitmapDrawable)) {
            Toast.makeText(BenefitDetailActivity.this, "二维码加载中,请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap qr = ((BitmapDrawable) imgQr.getDrawable()).getBitmap();
        File qrDir = new File(Environment.getExternalStorageDirectory(),"福利二维码");
        if (!qrDir.exists()) {
            qrDir.mkdir();
        }
        String qrName = toFileNamePart(bean.mTitle) + "_" + System.currentTimeMillis() + ".jpg" ;
        File mQRFile = new File(qrDir, qrName);
        try {
            FileOutputStream out = new FileOutputStream(mQRFile);
            qr.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        ContentValues values = new ContentValues();  
        values.put(MediaStore.Images.Media.TITLE, bean.mTitle);  
        values.put(MediaStore.Images.Media.DESCRIPTION, bean.mDesc);  
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis()); 
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
        values.put(MediaStore.MediaColumns.DATA, mQRFile.getAbsolutePath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
        Toast.makeText(BenefitDetailActivity.this, "已保存到相册", Toast.LENGTH_SHORT).show();
        
    }
    
    private static String toFileNamePart(String name) {
        return name == null ? null : name.replaceAll("[/\\\\\\u0000]", "_");
    }
    
    private void readTheBenefit(int id) {
        Map<String, String> params = NiuniuRequestUtils.getBenefitReadParams(id);
        NiuniuJSONObjectRequest request = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://api.example/fuli.jsp",
                params, 
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        L.i(TAG, "onResponse" + response.toString());
                        JSONUtil.getInt(response, "result");
                    }
                    
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.w(TAG, "onErrorResponse" + error.toString());
                    }
                    
                });
        QianghongbaoApp.getInstance().addToRequestQueue(request);
    }

}
