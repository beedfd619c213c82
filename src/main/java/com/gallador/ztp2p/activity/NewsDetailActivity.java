/*
 * Shows one announcement. It encrypts the "recid" extra with RSAUtils and sends it to
 * newsDetailURL through CustomHttpRequest. On success it fills the title, formatted publish time
 * and HTML body views from the response's data object. The back view is drawn with the icon font
 * from ConstantUtils.iconPath and only finishes the activity.
 */
package com.gallador.ztp2p.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 公告详情：按 extra "recid" 取公告的标题、时间和内容 */
public class NewsDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageremind_detail);
		TextView back = (TextView) findViewById(R.id.message_detail_BackImage);
		// Final so the anonymous callback below can write into these views when the response
		// arrives.
		final TextView title = (TextView) findViewById(R.id.message_detail_title);
		final TextView time = (TextView) findViewById(R.id.message_detail_ctime);
		final TextView content = (TextView) findViewById(R.id.message_detail_msginfo);
		back.setTypeface(Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Map<String, String> map = new HashMap<String, String>();
		map.put("recid", RSAUtils.encryptData(getIntent().getStringExtra("recid"), this));
		new CustomHttpRequest(map, this, ConstantUtils.newsDetailURL).handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					title.setText(data.getString("title"));
					// ptime goes through RSAUtils.formatTime instead of being shown as received.
					time.setText(RSAUtils.formatTime(data.getString("ptime")));
					// Html.fromHtml turns the content's markup into styled text the TextView can
					// show.
					content.setText(Html.fromHtml(data.getString("content")));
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
