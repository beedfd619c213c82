/*
 * Lets the user choose how to start changing the mobile number: one row opens CheckTelActivity,
 * the other opens CheckEmailActivity, and the back icon closes the screen.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.telmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;

/**更换手机号或者邮箱的选择界面**/
public class UpdateTelActivity extends Activity {
	private Activity act;
	@ViewInject(R.id.reback_textView)
	private TextView reback_textView;
	@ViewInject(R.id.telLinearLayout)
	private LinearLayout telLinearLayout;
	@ViewInject(R.id.emailinearLayout)
	private LinearLayout emailinearLayout;
	@ViewInject(R.id.tel_image)
	private TextView tel_image;
	@ViewInject(R.id.email_image)
	private TextView email_image;
	@ViewInject(R.id.title_textView)
	private TextView title_textView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fgpassword);
		// Fills the @ViewInject fields from the layout set just above, so it has to come after
		// setContentView.
		ViewUtils.inject(this);
		
		act = this;
		
		// Loads the icon font from assets; the back, phone and email text views draw their glyphs
		// with it.
		Typeface typeFace=Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		reback_textView.setTypeface(typeFace);
		tel_image.setTypeface(typeFace);//设置图表业务图标
		email_image.setTypeface(typeFace);//设置图表业务图标
		title_textView.setText("修改手机号");
		
		reback_textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		telLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new screen and leaves this one on the back stack, so Back
				// returns here.
				startActivity(new Intent(act, CheckTelActivity.class));
			}
		});
		emailinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, CheckEmailActivity.class));
			}
		});
		
	}

}
