/*
 * Shows the bank-card binding explanation, opened from the add-card screen. onCreate sets up the
 * shared agreement layout, the back glyph and the title "说明", then requests the page for a fixed
 * encrypted category key from the single-page URL. The returned "data"."content" HTML is loaded
 * into the WebView. The back control just finishes, which returns to the card form underneath.
 */
package com.gallador.ztp2p.activity.centeritems.bankcard;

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

/** 绑定银行卡说明 ,从（AddBandCard） 页面跳转 */
public class AddBandCardExplainActivity extends Activity {
	private Activity act;
	private SharedPreferences sp;
	/**
	 * Filled by ViewUtils.inject; null before that call.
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
		// Has to run after setContentView, because injection looks the ids up in the inflated
		// layout.
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// The back control is a text glyph, so it needs the icon font from the assets.
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		user_agreement_detail_BackImage.setTypeface(icon);
		act = this;
		user_agreement_detail_title.setText("说明");
		user_agreement_detail_BackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to the add-card screen, which was left running below this
				// page.
				finish();
			}
		});

		initView();
	}

	private void initView() {
		Map<String, String> map = new HashMap<String, String>();
		// The encrypted category key is the request's only parameter and decides which single page
		// the URL serves back.
		map.put("catdir", RSAUtils.encryptData("yhksm", act));
		CustomHttpRequest chr = new CustomHttpRequest(map, act,
				ConstantUtils.singleHtmlURL);
		chr.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				try {
					// A reply without "data" or "content" throws JSONException and is only logged,
					// so the page stays blank.
					JSONObject data = jsonObject.getJSONObject("data");
					String content = data.getString("content");

					user_agreement_detail_webview.getSettings()
							.setDefaultTextEncodingName("UTF -8");
					// A null encoding stops the content being Base64-decoded; the charset in the
					// MIME type sets how its text is read.
					user_agreement_detail_webview.loadData(content,
							"text/html; charset=UTF-8", null);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			// Business failures leave the WebView empty with no message.
			@Override
			public void businessInvalid(JSONObject jsonObject, int state,
					String msg) {
				
			}
		});

     
	}

}
