/*
 * First step of changing the trade password. It collects a code in the grid view and, if
 * MyUtils.checkDealPassword accepts it, opens ResetUpdateDealPasswordActivity for confirmation.
 * The code is passed on together with the idcard and mcode extras this screen received.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.paypasswd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.view.GridPasswordView;

public class UpdateDealPasswordActivity extends Activity 
{
	@ViewInject(R.id.band_cancel)
	private TextView band_cancel;
	@ViewInject(R.id.dealup_textViewshow)
	private TextView dealup_textViewshow;
	@ViewInject(R.id.gpv_normal)
	private GridPasswordView gpvNormal;
	/**
	 * Holds the activity as the context for the intents and toasts built inside the listeners.
	 */
	private Activity act;
	private String idcard,mcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setdealpassword);
		// The @ViewInject fields stay null until this call, so it must come before any of them is
		// used.
		ViewUtils.inject(this);
		act=this;
		Typeface icon = Typeface.createFromAsset(this.getAssets(), ConstantUtils.iconPath);
		band_cancel.setTypeface(icon);
		dealup_textViewshow.setVisibility(View.GONE);	
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		// These are not used here and are only forwarded to the confirmation screen.
		idcard=bundle.getString("idcard");
		mcode=bundle.getString("mcode");
		band_cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				UpdateDealPasswordActivity.this.finish();
			}
		});
		passwordEditDeal();
    }
	
	private void passwordEditDeal() 
	{
		gpvNormal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() 
		{
			@Override
			public void onTextChanged(String psw) 
			{				
			}
			@Override
			public void onInputFinish(String psw) 
			{					
				// A rejected entry only shows the toast; nothing is stored, so the user simply
				// types again.
				if(MyUtils.checkDealPassword(psw))
				{
					Intent intent=new Intent(act,ResetUpdateDealPasswordActivity.class);
					// The plain code goes to the next screen, which compares it with the second
					// entry.
					intent.putExtra("passwd", psw);
					intent.putExtra("mcode", mcode);
					intent.putExtra("idcard", idcard);
					startActivity(intent);
				}
				else
				{
					MyUtils.showToast(act, "交易密码为6位数字");
				}
				
			}
		});	
	}

}
