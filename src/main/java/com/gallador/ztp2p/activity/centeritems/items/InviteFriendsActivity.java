/*
 * Shows the user's invite link three ways: as a QR code image, as text that is copied on long
 * press, and next to an HTML guide in a WebView. onCreate injects the views with xUtils and then
 * starts two separate requests whose callbacks fill the screen in whatever order they return. One
 * request takes data.qrcode and feeds it to both the QR image and the link text. The other asks
 * for the page with catdir "invite" and loads data.content into the WebView.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.CustomHttpRequest.DealJsonInterface;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends Activity {

	@ViewInject(R.id.invite_BackImage)
	private TextView invite_BackImage;
	@ViewInject(R.id.invite_title)
	private TextView invite_title;
	@ViewInject(R.id.QRCodeImage)
	private ImageView QRCodeImage;
	@ViewInject(R.id.strategy)
	private WebView strategy;
	@ViewInject(R.id.linkUrl)
	private TextView linkUrl;

	private SharedPreferences sp;
	private Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", 0);
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		invite_BackImage.setTypeface(icon);
		act = this;
		invite_title.setText("邀请好友");
		// Both requests start only after inject, because their callbacks write to the injected
		// views.
		getQRCodeData();
		getStrategyData();
		invite_BackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFriendsActivity.this.finish();

			}
		});
		linkUrl.setOnLongClickListener(new OnLongClickListener() {

			@SuppressWarnings("deprecation")
			public boolean onLongClick(View v) {
				// Copies the trimmed link text. Before the QR request succeeds, this text is
				// whatever the layout holds.
				ClipboardManager cmb = (ClipboardManager) act
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(linkUrl.getText().toString().trim());
				MyUtils.showToast(act, "已复制");
				return true;
			}
		});
	}

	

	private void getStrategyData() {
		final Map<String, String> map = new HashMap<String, String>();
		// The category name is RSA-encrypted with RSAUtils before it is sent, like other request
		// values in these screens.
		map.put("catdir", RSAUtils.encryptData("invite", act));
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.singleHtmlURL);
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObj, String message) {
				JSONObject dataJson;
				try {
					// Expects data.content to hold an HTML string. A JSON error is only logged,
					// which leaves the WebView empty.
					dataJson = jsonObj.getJSONObject("data");
					String content = dataJson.getString("content");
					strategy.getSettings().setDefaultTextEncodingName("UTF -8");
					// Loaded as HTML text in UTF-8, so a "#" or "%" in the page is kept as it is.
					strategy.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObj, int code,
					String message) {

			}
		});
	}

	private void QRCodeGenerate(String linkURL) {
		// QRGen turns the link string into a bitmap at the library's default size; nothing is
		// scaled here.
		Bitmap myBitmap = QRCode.from(linkURL).bitmap();
		QRCodeImage.setImageBitmap(myBitmap);

	}

	private void getQRCodeData() {
		final Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.inviteUrl);
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObj, String message) {
				JSONObject dataJson;
				try {
					dataJson = jsonObj.getJSONObject("data");
					// The same string is used both as the QR payload and as the copyable link
					// text, so the two always match.
					String QRcodeLocal = dataJson.getString("qrcode");
					QRCodeGenerate(QRcodeLocal);
					linkUrl.setText(QRcodeLocal);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Empty, so a business error from the server leaves the QR image and the link blank
			// with no message to the user.
			@Override
			public void businessInvalid(JSONObject jsonObj, int code,
					String message) {

			}
		});

	}

}
