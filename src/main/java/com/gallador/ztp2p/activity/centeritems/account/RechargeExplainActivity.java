/*
 * Shows a recharge help page whose HTML comes from the server. onCreate inflates the shared
 * agreement layout, injects the annotated views, sets the icon font on the back control and the
 * title, and then calls initView. initView posts an encrypted category key to the single-page URL.
 * When the reply arrives, the "content" string under "data" is loaded into the WebView; a JSON
 * parse failure only prints a stack trace, and the page stays blank.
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

/** 充值说明 */
public class RechargeExplainActivity extends Activity {
	private Activity act;
	private SharedPreferences sp;
	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject, so they stay null until
	 * onCreate has made that call.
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
		// Must run after setContentView and before any injected view is touched, or the views used
		// below are still null.
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// The back control is a TextView that shows a glyph from the icon font asset, so the font
		// must be set for it to render.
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

		// Runs last so the request starts only once the WebView has been injected.
		initView();

	}

	private void initView() {
		Map<String, String> map = new HashMap<String, String>();
		// The only request parameter is the fixed category key, which is encrypted with RSAUtils
		// before it is sent.
		map.put("catdir", RSAUtils.encryptData("czts", act));
		CustomHttpRequest chr = new CustomHttpRequest(map, act,
				ConstantUtils.singleHtmlURL);
		chr.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					String content = data.getString("content");

					user_agreement_detail_webview.getSettings()
							.setDefaultTextEncodingName("UTF -8");
					// With a null encoding argument the content is not Base64-decoded; the charset
					// in the MIME type tells the WebView how to read the markup.
					user_agreement_detail_webview.loadData(content,
							"text/html; charset=UTF-8", null);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			// Business-level failures are ignored here, so the WebView simply stays empty.
			@Override
			public void businessInvalid(JSONObject jsonObject, int state,
					String msg) {
				
			}
		});

     
	}

}
