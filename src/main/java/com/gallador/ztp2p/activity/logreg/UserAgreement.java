/*
 * Shows the useragrenment layout and sets the icon font from ConstantUtils.iconPath on
 * agreement_cancel, which xUtils fills in from its @ViewInject id.
 */
package com.gallador.ztp2p.activity.logreg;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;

public class UserAgreement extends Activity {
	@ViewInject(R.id.agreement_cancel)
	private TextView agreement_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.useragrenment);
		// ViewUtils.inject must run after setContentView and before the field is used, because it
		// finds the view in the inflated layout.
		ViewUtils.inject(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		agreement_cancel.setTypeface(font);

	}

}
