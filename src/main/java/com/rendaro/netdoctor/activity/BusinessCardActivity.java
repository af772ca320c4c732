/*
 * Shows the BusinessCard passed under "data" as an image and offers save and share. Save writes
 * the currently displayed bitmap as a PNG and scans it into the media store. Share passes the
 * card's image URL to ShareUtil.
 */
package com.rendaro.netdoctor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rendaro.common.helper.MediaScanner;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.BusinessCard;
import com.rendaro.netdoctor.helper.StoragePaths;
import com.rendaro.netdoctor.util.ShareUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BusinessCardActivity extends BaseActivity
{

	private ImageView   cardImage;
	private LinearLayout	shareButton;
	private LinearLayout	saveButton;
	
	private BusinessCard businessCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate because BaseActivity.onCreate calls initViews, which looks up
		// these views.
		setContentView(R.layout.activity_visiting);
		super.onCreate(savedInstanceState);
		showCard();
	}
	
	
	@Override
	protected void initViews()
	{
		showTitle("我的名片");
		enableBackButton();

		
		cardImage = (ImageView) findViewById(R.id.iv_card);
		saveButton = (LinearLayout) findViewById(R.id.ll_save);
		shareButton = (LinearLayout) findViewById(R.id.ll_share);
		
		
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
	}
	
	private void showCard() {

		// The caller must supply a BusinessCard under "data"; the next line dereferences it.
		businessCard = (BusinessCard)getIntent().getSerializableExtra("data");
		// The same drawable serves as placeholder and error image, so a bitmap is displayed even
		// before or without a load.
		new BaseRequest().loadImageInto(MyApplication.getAppContext(), businessCard.getImageUrl(), cardImage, R.drawable.mingpianmaimiao, R.drawable.mingpianmaimiao);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		
		case R.id.ll_save:
			// Saves whatever drawable is showing, which must be a BitmapDrawable for this cast to
			// succeed.
			saveBitmap(((BitmapDrawable) cardImage.getDrawable()).getBitmap());
			
			break;
			
		case R.id.ll_share:
			shareCard();
			break;
		
		default:break;
					
		}
		
	}

	

	private void shareCard() {
		
		ShareUtil.showImageShare(businessCard.getImageUrl(), null);
	}

	public void saveBitmap(Bitmap bitmap) {
		
		// The pictures path is joined directly to "_<millis>.png": with a path P and a time of
		// 1000 ms the file is P_1000.png.
		String imagePath = String.format(StoragePaths.getPicturesDir() + "_%d.png", System.currentTimeMillis());
		File file = new File(imagePath);
        try {
        	
			FileOutputStream fOut = new FileOutputStream(file);
			
			try {
				// PNG is lossless, so the quality value 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				// Closes the stream even when compress or flush throws.
				fOut.close();
			}
			
			// The scan makes the new file visible to gallery apps; the toast appears only when
			// writing succeeded.
			MediaScanner.scanPath(MyApplication.getAppContext(), file);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
 
    }
	
}
