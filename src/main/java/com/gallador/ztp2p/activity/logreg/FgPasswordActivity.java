/*
 * Lets the user choose how to reset a forgotten password. Tapping the phone row opens
 * UpdatePasswordActivity, tapping the email row opens UpdatePasswordByEmailActivity, and the back
 * icon finishes the screen. These taps never finish this screen, so it stays on the back stack
 * beneath the one that opens.
 */
package com.gallador.ztp2p.activity.logreg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;

/**
 * 忘记密码_选择重置密码的方式
 */
public class FgPasswordActivity extends Activity {
	private TextView fgBackImageView; // 返回icon
	private TextView tel_image; // 手机icon
	private TextView email_image; // email图片icon
	private LinearLayout telLinearLayout; // 手机整个布局
	private LinearLayout emailLinearLayout; // email整个布局
	/**
	 * Holds this activity so the anonymous click listeners can build their Intents from it.
	 */
	private Context act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fgpassword);
		telLinearLayout = (LinearLayout) this
				.findViewById(R.id.telLinearLayout);
		emailLinearLayout = (LinearLayout) this
				.findViewById(R.id.emailinearLayout);
		fgBackImageView = (TextView) this.findViewById(R.id.reback_textView);
		tel_image = (TextView) this.findViewById(R.id.tel_image);
		email_image = (TextView) this.findViewById(R.id.email_image);
		act = this;

		// The back, phone and email icons are TextViews drawn with this asset font, so all three
		// must get it.
		Typeface icon = Typeface.createFromAsset(this.getAssets(),
				ConstantUtils.iconPath);
		fgBackImageView.setTypeface(icon);
		tel_image.setTypeface(icon);
		email_image.setTypeface(icon);

		/**
		 * 通过手机重置密码
		 */
		telLinearLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(act,
						UpdatePasswordActivity.class);
				startActivity(intent);
			}
		});

		/**
		 * 通过email重置密码
		 */
		emailLinearLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(act,
						UpdatePasswordByEmailActivity.class);
				startActivity(intent);

			}
		});

		/**
		 * 返回箭头
		 */
		fgBackImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishing returns to the screen that opened this one, such as the login page.
				FgPasswordActivity.this.finish();
			}
		});
	}
}
