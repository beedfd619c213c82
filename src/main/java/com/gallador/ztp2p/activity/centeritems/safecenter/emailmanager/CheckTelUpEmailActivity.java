/*
 * Confirms the account's mobile number with a text or voice code before opening NewEmailActivity
 * to change the email. getAccountData stores mobile and email and shows the number in a disabled
 * field. The text-send button starts a countdown, posts the encrypted number and flag "1" to
 * sendMCodeUrl, and in dealJsonImpl sets cliable, shows the message and reveals the voice row
 * hidden in onCreate. The voice button posts flag "2" to the same URL. The commit button needs
 * cliable and a valid code, posts to checkMcodeUrl, and in dealJsonImpl forwards the encrypted
 * number and code with type "0".
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.emailmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTelUpEmailActivity extends Activity {
	private TextView fg_reBackImage,fg_textView_voice;
	private EditText fg_smsCode;
	private EditText fg_username;
	private String mobile,email;
	private Button commit,fg_count_down,fgGetVoice;
	private Context ctx;
	private LinearLayout fgLinearLayout;
	private int bankcnt;
	private SharedPreferences sp;
	protected TimeCountUtil timer;
	/**
	 * Set to true only by the text-send callback, never reset here. A voice send alone does not
	 * unlock commit.
	 */
	private boolean cliable;
	private Activity act;
	private String mCodeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		act = this;
		ctx = this;
		fg_username = (EditText) findViewById(R.id.fg_username);
		fg_smsCode = (EditText) findViewById(R.id.fg_smsCode);
		fg_count_down = (Button) findViewById(R.id.fg_count_down);
		commit = (Button) findViewById(R.id.tel_next);
		fg_textView_voice = (TextView) findViewById(R.id.fg_textView_voice);
		fg_reBackImage = (TextView) findViewById(R.id.fg_telBackImage);
		fgGetVoice = (Button) findViewById(R.id.fg_getVoice);
		fgLinearLayout = (LinearLayout) findViewById(R.id.fg_linearLayout);
		// The phone keypad is used for both fields. The number field is disabled, so it only shows
		// what getAccountData writes.
		fg_username.setInputType(InputType.TYPE_CLASS_PHONE);
		fg_username.setEnabled(false);
		fg_smsCode.setInputType(InputType.TYPE_CLASS_PHONE);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// 根据字体样式设置图标
		Typeface face = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		fg_reBackImage.setTypeface(face);
		// Caps typed codes at 4 characters; MyUtils.checkCode then decides whether the value is
		// acceptable.
		InputFilter[] filters = { new InputFilter.LengthFilter(4) };
		fg_smsCode.setFilters(filters);
		// The voice row stays hidden until a text-send request reaches dealJsonImpl, so a voice
		// code can only be requested after a text code.
		fgLinearLayout.setVisibility(View.GONE);

		buttonResponce();
		getAccountData();
	}

	/**
	 * 获取信息
	 */
	private void getAccountData() {
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.accountViewUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				JSONObject jsonData;
				try {
					jsonData = jsonObject.getJSONObject("data");
					mobile = jsonData.getString("mobile");
					email = jsonData.getString("email");
					// Only mobile is displayed. email is stored but not read anywhere else in this
					// class.
					fg_username.setText(mobile);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int status, String message) {
			}
		});
	}

	/**
	 * 
	 * 方法概述：主页面按钮的点击响应事件 返回按钮， 获取语音验证码按钮， 获取验证码按钮，下一步按钮
	 */
	private void buttonResponce() {

		// 点击返回按钮
		fg_reBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckTelUpEmailActivity.this.finish();
			}
		});

		// 按钮监听
		fg_count_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 60000 ms total in 1000 ms ticks gives 60 ticks on fg_count_down. The countdown
				// starts before the request, whatever the reply.
				timer = new TimeCountUtil(act, 60000, 1000, fg_count_down, 0);
				timer.start();
				String flg = RSAUtils.encryptData("1", act);
				// Encrypts the mobile field set by getAccountData rather than the view text.
				// Unlike the voice button, it does not check the number first.
				String mobiles = RSAUtils.encryptData(mobile, act);
				// 获取用户验证码
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobiles);
				map.put("flg", flg);
				// This request passes three extra boolean arguments that the other requests here
				// omit.
				CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.sendMCodeUrl,true,false,true);
				request.handleResult(new CustomHttpRequest.DealJsonInterface() {
					@Override
					public void dealJsonImpl(JSONObject jsonObject, String message) {
						cliable = true;
						fg_textView_voice.setText(message);
						fgLinearLayout.setVisibility(View.VISIBLE);
					}
					@Override
					public void businessInvalid(JSONObject jsonObject, int status, String message) {
					}
				});
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastClick()) {
					// 手机号判空和正则表达判断
					final String username = fg_username.getText().toString().trim();
					// The number is re-read from the view and validated before the code check, so
					// an invalid or missing number stops the submit.
					if (MyUtils.checkMobile(act, username)) {
						if (!cliable) {
							MyUtils.showToast(act, "请发送验证码");
						} else {
							final String smsCode = fg_smsCode.getText().toString().trim();
							// 判断验证码是否满足要求
							if (MyUtils.checkCode(act, smsCode)) {
								// Blocks repeat submits. Only businessInvalid re-enables the
								// button; on dealJsonImpl the screen finishes instead.
								commit.setClickable(false);
								commit.setBackgroundColor(MyUtils.disableBlue);
								// The ciphertexts posted here are the same values forwarded as
								// hismobile and hismcode.
								final String mobilelocal = RSAUtils.encryptData(username, act);
								final String mcode = RSAUtils.encryptData(smsCode, act);
								// 调用手机号验证码是否正确的接口
								Map<String, String> map = new HashMap<String, String>();
								map.put("mobile", mobilelocal);
								map.put("mcode", mcode);
								CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.checkMcodeUrl);
								request.handleResult(new CustomHttpRequest.DealJsonInterface() {
									@Override
									public void dealJsonImpl(JSONObject jsonObject, String message) {
										Intent intent = new Intent();
										intent.setClass(ctx, NewEmailActivity.class);
										intent.putExtra("type", "0");
										intent.putExtra("hismobile", mobilelocal);
										intent.putExtra("hismcode", mcode);
										startActivity(intent);
										CheckTelUpEmailActivity.this.finish();
									}
									@Override
									public void businessInvalid(JSONObject jsonObject, int status, String message) {
										// timer is non-null here, because cliable is only true
										// after a text-send tap has created it. The voice
										// countdown is a separate object and keeps running.
										timer.cancel();
										fg_count_down.setText("重新获取短信验证码");
										fg_count_down.setClickable(true);
										commit.setClickable(true);
										commit.setBackgroundColor(MyUtils.enableBlue);
									}
								});
							}
						}
					}
				}
			}
		});
		
		// 点击获取语音验证码按钮，调用发送验证码的接口
		fgGetVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = fg_username.getText().toString().trim();
				// Nothing happens, not even the countdown, unless the displayed number passes
				// checkMobile.
				if (MyUtils.checkMobile(act, username)) {
					// A new countdown object is started on fgGetVoice for each valid tap and is
					// not kept in any field.
					new TimeCountUtil(act, 60000, 1000, fgGetVoice, 1).start();
					String mobilelocal = RSAUtils.encryptData(username, act);
					String flg = RSAUtils.encryptData("2", act);
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", mobilelocal);
					map.put("flg", flg);
					CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.sendMCodeUrl);
					request.handleResult(new CustomHttpRequest.DealJsonInterface() {
						@Override
						public void dealJsonImpl(JSONObject jsonObject, String message) {
							// The reply message replaces the text-send message in the same
							// TextView. cliable is left unchanged.
							fg_textView_voice.setText(message);
						}
						@Override
						public void businessInvalid(JSONObject jsonObject, int status, String message) {
						}
					});
				}
			}
		});
	}
}
