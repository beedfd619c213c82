/*
 * Shows a titled HTML page fetched from singleHtmlURL. The title comes from the "title" extra. The
 * "url" extra is encrypted with RSAUtils and sent as the "catdir" parameter, and the returned
 * data.content is loaded into a WebView. Subclasses supply both extras by putting them on the
 * intent before calling this onCreate.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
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

/** 帮助详情：标题和页面关键字来自 extra "title"、"url" */
public class HelpDetailActivity extends Activity {
	/**
	 * Filled by ViewUtils.inject from these annotation ids; they are null until onCreate has run
	 * the injection.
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
		// Must come after setContentView, since injection looks the annotated ids up in the
		// inflated layout.
		ViewUtils.inject(this);
		user_agreement_detail_BackImage.setTypeface(Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath));
		user_agreement_detail_BackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_agreement_detail_title.setText(getIntent().getStringExtra("title"));

		Map<String, String> map = new HashMap<String, String>();
		map.put("catdir", RSAUtils.encryptData(getIntent().getStringExtra("url"), this));
		new CustomHttpRequest(map, this, ConstantUtils.singleHtmlURL).handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				try {
					String content = jsonObject.getJSONObject("data").getString("content");
					// The charset is given in the MIME type and the encoding is null, so the
					// string is loaded as plain UTF-8 HTML, not base64.
					user_agreement_detail_webview.loadData(content, "text/html; charset=UTF-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int state, String msg) {
			}
		});
	}
}
