/*
 * Runs a verification screen that must pass before the pay password can be changed. It loads the
 * bound phone number from the server, lets the user request an SMS or voice code, then checks the
 * code and opens UpdateDealPasswordActivity with the encrypted ID card number and code. Each
 * network call runs on a new background thread. That thread calls MyUtils.checkTime, runs
 * MyUtils.autoLogin first when it returns true, adds the RSA-encrypted token from the "info"
 * preferences, and posts the map. Each handler treats state "0" as success. The cliable flag and
 * the timer field link the SMS request to the confirm button.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.paypasswd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout fields below are bound by ViewUtils.inject in onCreate, so they stay null until that
 * call has run.
 */
public class UpdatePayPasswordActivity extends Activity {
	@ViewInject(R.id.pay_cancel)
	private TextView pay_cancel;
	@ViewInject(R.id.pay_sure)
	private Button pay_sure;
	@ViewInject(R.id.pay_tel)
	private TextView pay_tel;
	@ViewInject(R.id.pay_idcard)
	private EditText pay_idcard;
	@ViewInject(R.id.pay_getVoice)
	private Button pay_getVoice;
	@ViewInject(R.id.pay_code)
	private EditText pay_code;
	@ViewInject(R.id.pay_down)
	private Button pay_down;
	@ViewInject(R.id.pay_textView_voice)
	private TextView pay_textView_voice;
	@ViewInject(R.id.pay_linearLayout)
	private LinearLayout pay_linearLayout;
	/**
	 * Both code-request listeners write this on the UI thread, and their background threads read
	 * it, so the two listeners share one field.
	 */
	private String mCodeUrl;
	/**
	 * getUserinfo's background thread assigns this and the UI thread reads it. It stays null if
	 * the server reply does not report success.
	 */
	protected String bindTel;
	protected String bindIdcard;
	/**
	 * Stays false until an SMS code request returns state "0". The confirm button refuses to
	 * submit until then.
	 */
	private boolean cliable;
	private SharedPreferences sp;
	private Activity act;
	/**
	 * Holds only the SMS countdown. The voice countdown is started without being stored.
	 */
	protected TimeCountUtil timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepaypassword);
		ViewUtils.inject(this);
		act = this;
		// Every request reads the session token from these preferences, and a successful code
		// check writes a flag back to them.
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		pay_cancel.setTypeface(icon);
		// Hides the block that shows the server message until an SMS code request succeeds.
		pay_linearLayout.setVisibility(View.GONE);
		pay_code.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		// Starts the fetch in the background, so pay_tel is filled some time after onCreate
		// returns.
		getUserinfo();
		clickResponse();
	}

	/**
	 * 获取个人信息
	 */
	private void getUserinfo() {
		final String userInfoUrl = ConstantUtils.getUserDataUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		new Thread() {
			public void run() {
				try {
					// When this returns true, autoLogin runs before the token is read, so the
					// request carries the value saved by that login.
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						// 需要重新获取token
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString(
								"token", null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map,
										userInfoUrl);
						dealJsonObject(jsonObject);
					} else {
						// 不需要重新获取token
						map.put("token", RSAUtils.encryptData(sp.getString(
								"token", null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map,
										userInfoUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					// JSON解析异常
					e.printStackTrace();
				} catch (Exception e) {
					// http请求异常
					e.printStackTrace();
				}
			}

			private void dealJsonObject(JSONObject jsonObject) {
				String state;
				try {
					System.out.println(jsonObject);
					state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					// On success both bound values are set. On any other state they keep their
					// earlier values and only the server message is shown.
					if (state.equals("0")) {
						JSONObject data = jsonObject
								.getJSONObject("data");
						bindTel = data.getString("mobile");
						bindIdcard = data.getString("idcard");
					} else {
						MyUtils.showToast(act, msg);
					}
					// Runs in both branches, because views may only be touched on the UI thread.
					// pay_tel changes only once bindTel is non-null.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bindTel != null) {
								pay_tel.setText(bindTel);
								if (bindIdcard == null) {
								}
							}

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 点击事件的响应
	 */
	private void clickResponse() {
		pay_cancel.setOnClickListener(new OnClickListener() {// 取消
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		pay_down.setOnClickListener(new OnClickListener() {// 获取短信验证码
					@Override
					public void onClick(View v) {
						mCodeUrl = ConstantUtils.sendMCodeUrl;
						// The "flg" value tells the shared code endpoint which delivery is wanted:
						// "1" here for SMS and "2" for voice.
						String flg = RSAUtils.encryptData("1", act);
						final Map<String, String> map = MyUtils
								.getRequestHead(act);
						String idcards = pay_idcard.getText().toString().trim();
						// The checks run in order: ID card, then phone number. The first failure
						// shows a toast and returns before any timer or request starts.
						if (TextUtils.isEmpty(idcards)) {
							MyUtils.showToast(act, "请输入身份证号");
							return;
						}
						boolean idcardValid = MyUtils.checkIdcard(idcards);
						if (!idcardValid) {
							MyUtils.showToast(act, "身份证号格式错误");
							return;
						}
						String username = pay_tel.getText().toString().trim();
						if (TextUtils.isEmpty(username)) {
							MyUtils.showToast(act, "请输入手机号");
							return;
						}
						boolean phoneNumber = MyUtils.checkMobile(username);
						if (!phoneNumber) {
							MyUtils.showToast(act, "手机号格式错误");
							return;
						}
						// 启动定时器
						timer = new TimeCountUtil(act, 60000, 1000, pay_down, 0);
						timer.start();
						String mobile = RSAUtils.encryptData(username, act);
						map.put("mobile", mobile);
						map.put("flg", flg);
						// 请求网络
						new Thread() {
							public void run() {
								try {
									boolean resule = MyUtils.checkTime(act);
									if (resule) {
										// 需要重新获取token
										MyUtils.autoLogin(act);
										map.put("token", RSAUtils.encryptData(
												sp.getString("token", null),
												act));
										JSONObject jsonObject = HttpPostUtils
												.submintDataByHttpClientDoPost(
														map, mCodeUrl);
										dealJsonObject(jsonObject);
									} else {
										// 不需要重新获取token
										map.put("token", RSAUtils.encryptData(
												sp.getString("token", null),
												act));
										JSONObject jsonObject = HttpPostUtils
												.submintDataByHttpClientDoPost(
														map, mCodeUrl);
										dealJsonObject(jsonObject);
									}
								} catch (JSONException e) {
									// JSON解析异常
									e.printStackTrace();
								} catch (Exception e) {
									// http请求异常
									e.printStackTrace();
								}
							}

							private void dealJsonObject(JSONObject jsonObject) {
								String state;
								try {
									state = jsonObject.getString("state");
									final String msg = jsonObject
											.getString("msg");
									if (state.equals("0")) {// 请求成功
										// Set on the background thread. This success is the only
										// thing in the code that sets it, which unlocks the
										// confirm button.
										cliable = true;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												pay_textView_voice.setText(msg);
												// Reveals the block hidden in onCreate, showing the
												// server's message about the sent code.
												pay_linearLayout
														.setVisibility(View.VISIBLE);
											}
										});
									} else {
										MyUtils.showToast(act, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				});
		pay_getVoice.setOnClickListener(new OnClickListener() {// 获取语音验证码
					@Override
					public void onClick(View v) {
						//1.判断填写的手机号是否有误
						String username = pay_tel.getText().toString().trim();
						if (TextUtils.isEmpty(username)) {
							MyUtils.showToast(act, "请输入手机号");
							return;
						}
						// The voice request checks only the phone number, not the ID card field.
						boolean phoneNumber = MyUtils.checkMobile(username);
						if (!phoneNumber) {
							MyUtils.showToast(act, "手机号格式错误");
							return;
						}
						//2.启动定时器
						new TimeCountUtil(act, 60000, 1000, pay_getVoice, 1).start();
						//3.请求验证码
						mCodeUrl = ConstantUtils.sendMCodeUrl;
						String mobile = RSAUtils.encryptData(username, act);
						String flg = RSAUtils.encryptData("2", act);
						final Map<String, String> map = MyUtils.getRequestHead(act);
						map.put("mobile", mobile);
						map.put("flg", flg);
						new Thread() {
							public void run() {
								try {
									boolean resule = MyUtils.checkTime(act);
									if (resule) {
										// 需要重新获取token
										MyUtils.autoLogin(act);
										map.put("token", RSAUtils.encryptData(
												sp.getString("token", null),
												act));
										JSONObject jsonObject = HttpPostUtils
												.submintDataByHttpClientDoPost(
														map, mCodeUrl);
										dealJsonObject(jsonObject);
									} else {
										// 不需要重新获取token
										map.put("token", RSAUtils.encryptData(
												sp.getString("token", null),
												act));
										JSONObject jsonObject = HttpPostUtils
												.submintDataByHttpClientDoPost(
														map, mCodeUrl);
										dealJsonObject(jsonObject);
									}
								} catch (JSONException e) {
									// JSON解析异常
									e.printStackTrace();
								} catch (Exception e) {
									// http请求异常
									e.printStackTrace();
								}
							}

							private void dealJsonObject(JSONObject jsonObject) {
								String state;
								try {
									state = jsonObject.getString("state");
									final String msg = jsonObject
											.getString("msg");
									if (state.equals("0")) {// 请求成功
										// Success here shows the message but does not set cliable.
										// A voice code alone therefore does not satisfy the
										// confirm check.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												MyUtils.showToast(act, msg);
												pay_textView_voice.setText(msg);
											}
										});
									} else {
										MyUtils.showToast(act, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				});
		pay_sure.setOnClickListener(new OnClickListener() {// 点击确定按钮
					@Override
					public void onClick(View v) {
						// Returns early on rapid repeat taps, so one tap does not start several
						// verification threads.
						if (MyUtils.isFastClick()) {
							return;
						}
						final String url = ConstantUtils.checkMcodeUrl;
						String idcards = pay_idcard.getText().toString().trim();
						if (TextUtils.isEmpty(idcards)) {
							MyUtils.showToast(act, "请输入身份证号");
							return;
						}
						boolean idcardValid = MyUtils.checkIdcard(idcards);
						if (!idcardValid) {
							MyUtils.showToast(act, "身份证号格式错误");
							return;
						}
						// The encrypted ID card is captured in the final idcard for the next
						// screen. It is not added to the check request.
						idcards = RSAUtils.encryptData(idcards, act);
						final String idcard = idcards;
						String username = pay_tel.getText().toString().trim();
						if (TextUtils.isEmpty(username)) {
							MyUtils.showToast(act, "请输入手机号");
							return;
						}
						boolean phoneNumber = MyUtils.checkMobile(username);
						if (!phoneNumber) {
							MyUtils.showToast(act, "手机号格式错误");
							return;
						}
						String mobile = RSAUtils.encryptData(username, act);
						String code = pay_code.getText().toString().trim();
						if (TextUtils.isEmpty(code)) {
							MyUtils.showToast(act, "请输入验证码");
							return;
						}
						boolean checkCode = MyUtils.checkCode(code);
						if (!checkCode) {
							MyUtils.showToast(act, "验证码格式错误");
							return;
						}
						// Both the request and the later Intent use the encrypted code.
						final String mcode = RSAUtils.encryptData(code, act);
						// 检查是否已获取短信验证码
						if (!cliable) {
							MyUtils.showToast(act, "请获取短信验证码");
							return;
						}
						final Map<String, String> map = MyUtils.getRequestHead(act);
						map.put("mobile", mobile);
						// The check request carries only the encrypted mobile, the encrypted code
						// and the token added later.
						map.put("mcode", mcode);
						// 请求网络验证手机验证码是否正确
						new Thread() {
							public void run() {
								try {
									boolean resule = MyUtils.checkTime(act);
									if (resule) {
										// 需要重新获取token
										MyUtils.autoLogin(act);
										map.put("token", RSAUtils.encryptData(
												sp.getString("token", null),
												act));
										JSONObject jsonObject = HttpPostUtils
												.submintDataByHttpClientDoPost(
														map, url);
										dealJsonObject(jsonObject);
									} else {
										// 不需要重新获取token
										map.put("token", RSAUtils.encryptData(
												sp.getString("token", null),
												act));
										JSONObject jsonObject = HttpPostUtils
												.submintDataByHttpClientDoPost(
														map, url);
										dealJsonObject(jsonObject);
									}
								} catch (JSONException e) {
									// JSON解析异常
									e.printStackTrace();
								} catch (Exception e) {
									// http请求异常
									e.printStackTrace();
								}
							}

							private void dealJsonObject(JSONObject jsonObject) {
								String state;
								try {
									state = jsonObject.getString("state");
									final String msg = jsonObject
											.getString("msg");
									if (state.equals("0")) {// 验证完毕，可以跳转到新的页面
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												MyUtils.showToast(act, msg);
												// 跳转到下一个界面
												Intent intent = new Intent(act, UpdateDealPasswordActivity.class);
												// The flag is committed before the next activity
												// starts, so that screen can read it from the same
												// preferences.
												sp.edit().putBoolean("thirdPartyDepository", true).commit();
												// Both extras hold RSA-encrypted values, not the
												// user's plain input.
												intent.putExtra("idcard", idcard);
												intent.putExtra("mcode", mcode);
												startActivity(intent);
											}
										});
									} else {
										// On failure the message is shown and the SMS button is
										// reset so a new code can be requested. cliable keeps its
										// true value.
										MyUtils.showToast(act, msg);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// timer is non-null here, because cliable can only
												// be true after the SMS listener has assigned and
												// started it.
												timer.cancel();
												pay_down.setText("重新获取短信验证码");
												pay_down.setClickable(true);
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				});
	}
}
