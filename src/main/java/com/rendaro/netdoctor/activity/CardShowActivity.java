/*
 * Shows a BusinessCard image full screen with share and close buttons, and finishes at once when
 * no card is passed under "data".
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.BusinessCard;
import com.rendaro.netdoctor.util.ShareUtil;

public class CardShowActivity extends BaseActivity
{

	private ImageView   cardImage;
	private ImageView	shareButton;
	private ImageView	closeButton;
	
	private BusinessCard businessCard;
	
	@Override
	protected void initViews()
	{
		cardImage = (ImageView) findViewById(R.id.iv_card);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		
		shareButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so initViews, called from BaseActivity.onCreate, finds these
		// views.
		setContentView(R.layout.activity_cardshow);
		super.onCreate(savedInstanceState);
		businessCard = (BusinessCard)getIntent().getSerializableExtra("data");
		
		if (businessCard != null) {
			// The same drawable serves as placeholder and error image.
			new BaseRequest().loadImageInto(MyApplication.getAppContext(), businessCard.getImageUrl(), cardImage, R.drawable.mingpianmaimiao, R.drawable.mingpianmaimiao);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		
		case R.id.iv_share:
			shareCard();
			break;
		
		case R.id.iv_close:
			finish();
			break;

		
		default:break;
					
		}
		
	}

	

	private void shareCard() {
		
		// Relies on onCreate having finished the activity when no card arrived.
		ShareUtil.showImageShare(businessCard.getImageUrl(), null);
	}


	
	
}
