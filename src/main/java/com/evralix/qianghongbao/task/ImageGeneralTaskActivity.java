/*
 * Loads one image, named by the "url_to_load" extra, full screen through the app's Volley image
 * loader. When the "TagImg" extra equals "NewTask", the save button is made visible. Tapping it
 * writes the view's rendered bitmap to the gallery, shows a toast and closes the activity.
 */
package com.evralix.qianghongbao.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;

public class ImageGeneralTaskActivity extends Activity {
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String imgUrl = getIntent().getStringExtra("url_to_load");
		String tag = getIntent().getStringExtra("TagImg");
		setContentView(R.layout.layout_general_image_task);
		final NetworkImageView imgFull = (NetworkImageView) findViewById(R.id.img_fullscreen);
		// The drawing cache must be on for getDrawingCache in the click handler to return the
		// rendered bitmap.
		imgFull.setDrawingCacheEnabled(true);
		imgFull.setImageUrl(imgUrl,
				QianghongbaoApp.getInstance().getVolleyImageLoader());
		btnSave = (Button) findViewById(R.id.btn_save);
		// Only the "NewTask" tag changes the visibility here; otherwise the button keeps the
		// visibility set in the layout.
		if (tag != null && "NewTask".equals(tag)) {
			btnSave.setVisibility(View.VISIBLE);
		}
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				Bitmap bitmap = imgFull.getDrawingCache();
				// If no bitmap is available yet, the click does nothing and the activity stays
				// open.
				if (bitmap != null) {
					AndroidUtil.saveImageToGallery2(
							ImageGeneralTaskActivity.this, bitmap);
					Toast.makeText(ImageGeneralTaskActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

	}

}
