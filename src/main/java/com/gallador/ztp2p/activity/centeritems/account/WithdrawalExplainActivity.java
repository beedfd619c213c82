/*
 * Shows a withdrawal help page fetched from the server. onCreate sets up the shared agreement
 * layout, the back glyph and the title, and then calls initView. initView sends its own encrypted
 * category key to the single-page URL. The callback loads the "data"."content" HTML into the
 * WebView. A malformed reply only logs a stack trace.
 */
package com.gallador.ztp2p.activity.centeritems.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 提现说明 */
public class WithdrawalExplainActivity extends Activity {
	private Activity act;
	private SharedPreferences sp;
	/**
	 * These three views are null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.user_agreement_detail_BackImage)
	private TextView user_agreement_detail_BackImage;
	@ViewInject(R.id.user_agreement_detail_title)
	private TextView user_agreement_detail_title;
	@ViewInject(R.id.user_agreement_detail_webview)
	private WebView user_agreement_detail_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// Injection must follow setContentView and come before the views are used.
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// The back control is text drawn with the icon font asset, so it needs this typeface to
		// display correctly.
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		user_agreement_detail_BackImage.setTypeface(icon);
		act = this;
		user_agreement_detail_title.setText("充值提示");
		user_agreement_detail_BackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Started only after every view is ready, because the callback writes into the WebView.
		initView();

	}

	private void initView() {
		Map<String, String> map = new HashMap<String, String>();
		// Only the category key differs between the help pages that use singleHtmlURL. It is
		// RSA-encrypted before it is posted.
		map.put("catdir", RSAUtils.encryptData("txts", act));
		CustomHttpRequest chr = new CustomHttpRequest(map, act,
				ConstantUtils.singleHtmlURL);
		chr.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				try {
					// getJSONObject and getString throw if "data" or "content" is missing, which
					// jumps to the catch and leaves the page empty.
					JSONObject data = jsonObject.getJSONObject("data");
					String content = data.getString("content");
				
					user_agreement_detail_webview.getSettings()
							.setDefaultTextEncodingName("UTF -8");
					// A null encoding means the string is not treated as Base64; the charset in
					// the MIME type controls how its characters are decoded.
					user_agreement_detail_webview.loadData(content,
							"text/html; charset=UTF-8", null);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			// Nothing is shown to the user on a business failure; the page keeps its blank
			// WebView.
			@Override
			public void businessInvalid(JSONObject jsonObject, int state,
					String msg) {
				
			}
		});

     
	}

}
