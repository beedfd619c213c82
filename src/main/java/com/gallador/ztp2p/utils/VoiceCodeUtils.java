package com.gallador.ztp2p.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallador.ztp2p.net.HttpPostUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows a clickable link that posts a signed, encrypted voice-code request for the entered phone
 * number. The reply's message is shown as a toast when it arrives; textVoiceSpanResponce returns
 * before any tap, so it returns null.
 */
public class VoiceCodeUtils {

	private static JSONObject jsonObject;
	private static String state;
	private static String msg;
	private static String result;

	//语音验证码
	public static String textVoiceSpanResponce(String str, final int len,
			TextView tv_voice, final String url,
			final EditText edt_username, final Activity activity) {
		result = null;
		final SpannableString sp = new SpannableString(str);
		ClickableSpan clickSpan = new ClickableSpan() {
			public void onClick(View widget) {
				String timestamp = RSAUtils.getCurrentTime();
				String nonce = RSAUtils.getCustomData();

					// If signing throws, signature stays null and is still put in the request.
					String signature = null;
					try {
						signature = RSAUtils.sign(MD5Utils.encode(timestamp + nonce).getBytes(),
                                activity);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String rsaKey = RSAUtils.readRsaKey(activity);

					String phone = edt_username.getText().toString().trim();

					// An empty phone number stops here, before anything is encrypted or sent.
					if (TextUtils.isEmpty(phone)) {
						MyUtils.showToast(activity,"请输入手机号");
						return;
					}

					final String mobile = RSAUtils.encryptData(phone, activity);
					final String flg = RSAUtils.encryptData("2",
                            activity);

					final Map<String, String> map = new HashMap<String, String>();
					// The signature covers the MD5 of timestamp followed by nonce, in that order.
					map.put("timestamp", timestamp);
					map.put("nonce", nonce);
					map.put("signature", signature);
					map.put("rsaKey", rsaKey);
					map.put("mobile", mobile);
					map.put("flg", flg);
					// The post runs off the main thread, since Android rejects network calls on
					// it.
					new Thread() {
						public void run() {
							try {
								jsonObject = HttpPostUtils
										.submintDataByHttpClientDoPost(map,
                                                url);
								// state and msg are static, so every call shares them.
								state = jsonObject.getString("state");
								msg = jsonObject.getString("msg");
								System.out.println(jsonObject);
								// The reply comes after the method has returned, so it is shown here.
								MyUtils.showToast(activity, msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				result = msg;
			}
		};
		// Only the last len characters are clickable; len must be from 0 to str's length or
		// setSpan throws.
		sp.setSpan(clickSpan, sp.length() - len, sp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.BLUE),
                sp.length() - len, sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_voice.setText(sp);
		// A ClickableSpan gets no taps without this movement method.
		tv_voice.setMovementMethod(LinkMovementMethod.getInstance());
		return result;
	}

}
