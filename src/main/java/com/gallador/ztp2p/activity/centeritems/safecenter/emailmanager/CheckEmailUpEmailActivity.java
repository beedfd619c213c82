/*
 * Shows the account's current email in a read-only field, sends a code to that address and checks
 * the entered code before opening NewEmailActivity. onCreate binds views, wires the listeners,
 * then calls getAccountData, which fills mobile and email and puts the address on screen. The send
 * button starts the countdown, encrypts the displayed address and posts it to sendECodeUrl; its
 * dealJsonImpl sets cliable. The next button needs cliable and a valid code, posts the encrypted
 * address and code to checkECodeUrl, and in dealJsonImpl forwards both with type "1" and finishes.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.emailmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class CheckEmailUpEmailActivity extends Activity {

	private TextView emaiBackImage;
	private EditText emai_code;
	private TextView emai_username, smsCodeMsg;
	/**
	 * temail holds the encrypted address sent to sendECodeUrl; email is filled by getAccountData.
	 */
	private String mobile, email, temail;
	private Button emai_next, emai_count_down;
	private Context ctx;
	protected int bankcnt;
	private SharedPreferences sp;
	protected TimeCountUtil timer;
	/**
	 * Becomes true only in the send request's dealJsonImpl and is never set back to false here, so
	 * one delivered code unlocks the next button for the rest of this screen.
	 */
	private boolean cliable;
	private Activity activity;

	/**
	 * 
	 * 邮箱更换第一步：验证原邮箱
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emailupdatepassword);
		activity = this;
		ctx = this;
		emai_username = (TextView) findViewById(R.id.email_username);
		emai_username.setEnabled(false);
		smsCodeMsg = (TextView) findViewById(R.id.smsCodeMsg);
		emai_code = (EditText) findViewById(R.id.email_code);
		emai_count_down = (Button) findViewById(R.id.email_count_down);
		emai_next = (Button) findViewById(R.id.email_next);

		// 根据字体样式设置图标
		emaiBackImage = (TextView) findViewById(R.id.fg_emailBackImage);
		Typeface face = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		emaiBackImage.setTypeface(face);

		// 输入框使用电话号码键盘
		emai_code.setInputType(InputType.TYPE_CLASS_PHONE);
		// Listeners are wired before getAccountData runs, so the buttons can be tapped before the
		// address has been filled in.
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);

		buttonResponce();
		getAccountData();
	}

	/**
	 * 获取信息
	 */
	private void getAccountData() {
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.accountViewUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				JSONObject jsonData;
				try {
					jsonData = jsonObject.getJSONObject("data");
					mobile = jsonData.getString("mobile");
					email = jsonData.getString("email");
					// The address is taken from the "data" object. If either key is missing, the
					// JSONException is caught and printed, and the field keeps its previous text.
					emai_username.setText(email);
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
	 * 方法概述：主页面按钮的点击响应事件 返回按钮， 获取验证码按钮， 下一步按钮
	 */
	private void buttonResponce() {
		// 点击返回按钮
		emaiBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckEmailUpEmailActivity.this.finish();
			}
		});

		// 按钮监听 获取原邮箱的验证码
		emai_count_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The countdown starts before the request is sent, so it runs whatever the reply
				// is: 60000 ms in 1000 ms ticks gives 60 ticks on emai_count_down. Each tap
				// replaces timer with a new object.
				timer = new TimeCountUtil(activity, 60000, 1000, emai_count_down, 2);
				timer.start();
				String username = emai_username.getText().toString().trim();
				// The address is read from the view text, not from the email field, so it is
				// whatever getAccountData last displayed.
				temail = RSAUtils.encryptData(username, activity);
				// 获取用户验证码
				Map<String, String> map = new HashMap<String, String>();
				map.put("email", temail);
				CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.sendECodeUrl);
				request.handleResult(new CustomHttpRequest.DealJsonInterface() {
					@Override
					public void dealJsonImpl(JSONObject jsonObject, String message) {
						cliable = true;
						smsCodeMsg.setText(message);
					}
					@Override
					public void businessInvalid(JSONObject jsonObject, int status, String message) {
					}
				});
			}
		});

		emai_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All checks run only when MyUtils.isFastClick() returns false; otherwise the tap
				// does nothing.
				if (!MyUtils.isFastClick()) {
					// 邮箱判空和正则表达式判断
					final String username = emai_username.getText().toString().trim();
					if (MyUtils.checkEmail(activity, username)) {
						// The entered code is checked only after a send request has reached
						// dealJsonImpl at least once.
						if (!cliable) {
							MyUtils.showToast(activity, "请发送验证码");
						} else {
							// 验证码判空和正则
							final String smsCode = emai_code.getText().toString().trim();
							if (MyUtils.checkEmailCode(activity, smsCode)) {
								// 用于防止重复提交
								emai_next.setClickable(false);
								emai_next.setBackgroundColor(MyUtils.disableBlue);

								// This local email hides the field of the same name. The
								// ciphertext, not the plain address, is both posted and passed on
								// as an extra.
								final String email = RSAUtils.encryptData(username, activity);
								final String ecode = RSAUtils.encryptData(smsCode, activity);
								// 调用邮箱验证码是否正确的接口
								Map<String, String> map = new HashMap<String, String>();
								map.put("email", email);
								map.put("ecode", ecode);
								CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.checkECodeUrl);
								request.handleResult(new CustomHttpRequest.DealJsonInterface() {
									@Override
									public void dealJsonImpl(JSONObject jsonObject, String message) {
										// The button is re-enabled and reset to enableBlue before
										// this screen finishes.
										emai_next.setClickable(true);
										emai_next.setBackgroundColor(MyUtils.enableBlue);
										Intent intent = new Intent();
										intent.setClass(ctx, NewEmailActivity.class);
										intent.putExtra("type", "1");
										intent.putExtra("hisemail", email);
										intent.putExtra("hisecode", ecode);
										startActivity(intent);
										CheckEmailUpEmailActivity.this.finish();
									}

									@Override
									public void businessInvalid(JSONObject jsonObject, int status, String message) {
										// timer cannot be null here: cliable is true only after a
										// send tap has assigned it. Cancelling it lets the user
										// ask for a new code at once.
										timer.cancel();
										emai_count_down.setText("重新获取邮箱验证码");
										emai_count_down.setClickable(true);
										emai_next.setClickable(true);
										emai_next.setBackgroundColor(MyUtils.enableBlue);
									}
								});
							}
						}
					}
				}
			}
		});
	}
}
