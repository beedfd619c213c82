/*
 * Verifies the phone number already bound to the account before the user may change it. On
 * creation a background thread fetches the user data, which supplies the bound mobile and a
 * bank-card count, and the mobile is shown. The user then requests an SMS or voice code and
 * submits the SMS code, and on success NewTelActivity starts with the encrypted mobile and code.
 * The bankcnt field gates the SMS button, cliable gates the submit button, and timer is shared
 * between sending and a failed submit. Every request checks the time, calls autoLogin only when
 * that check returns true, adds the encrypted token from the "info" preferences, posts, and treats
 * state "0" as success.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.telmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTelActivity extends Activity {

	/**
	 * Both act and ctx hold this activity; act is captured by the background threads and UI
	 * runnables.
	 */
	private Activity act;
	private Context ctx;
	private TextView fg_username;
	private EditText fg_smsCode;
	private Button fg_count_down;
	private Button commit;
	private String mCodeUrl;
	/**
	 * Created anew on each SMS send; the submit handler cancels it when the server rejects the
	 * code.
	 */
	protected TimeCountUtil timer;
	private SharedPreferences sp;
	/**
	 * Set to true only after an SMS send succeeds and never reset here, so it stays true for the
	 * rest of the activity's life.
	 */
	private boolean cliable;
	private TextView fg_textView_voice;
	private TextView fg_reBackImage;
	private Button fgGetVoice;
	private LinearLayout fgLinearLayout;
	/**
	 * Written on the user-data thread and read inside a runOnUiThread runnable.
	 */
	protected String bindTel;
	/**
	 * Defaults to 0, so the SMS button refuses to send until user data with a positive count has
	 * arrived.
	 */
	private int bankcnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);

		act = this;
		ctx = this;
		// 初始化控件
		fg_username = (TextView) findViewById(R.id.fg_username);
		fg_smsCode = (EditText) findViewById(R.id.fg_smsCode);
		fg_count_down = (Button) findViewById(R.id.fg_count_down);
		commit = (Button) findViewById(R.id.tel_next);
		
		fg_textView_voice = (TextView) findViewById(R.id.fg_textView_voice);
		fg_reBackImage = (TextView) findViewById(R.id.fg_telBackImage);
		fgGetVoice = (Button) findViewById(R.id.fg_getVoice);
		fgLinearLayout = (LinearLayout) findViewById(R.id.fg_linearLayout);
		//返回键的字体
		sp=getSharedPreferences("info", 0);
		Typeface icon=Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		fg_reBackImage.setTypeface(icon);
		//设置短信验证码的输入类型
		fg_smsCode.setInputType(InputType.TYPE_CLASS_PHONE);
		// 设置语音提示消息不可见
		fgLinearLayout.setVisibility(View.GONE);
		// Caps the code field at four characters; checkCode validates the content again on submit.
		InputFilter[] filters={new InputFilter.LengthFilter(4)};
		fg_smsCode.setFilters(filters);
		//得到用户信息
		
		getUserinfo();
		buttonResponce();
	}
	/*
	 * 得到用户的信息数据
	 * */
	private void getUserinfo() {
		final String userInfoUrl = ConstantUtils.getUserDataUrl;
		// 封装请求信息
		final Map<String, String> map = MyUtils.getRequestHead(act);
		// 开启子线程去获取数据
		new Thread() {
			public void run() {
				try {
					// When checkTime returns true, autoLogin runs first, so the token is read from
					// preferences only after it returns; otherwise the stored token is used
					// directly.
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userInfoUrl);
						dealJsonObject(jsonObject);
					} else {
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userInfoUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			/*
			 * 处理返回的json数据
			 */
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					System.out.println(jsonObject);
					// A missing "state" or "msg" key throws JSONException, which is caught below,
					// and nothing is displayed.
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						// A bank-card count below 1 only shows a warning; the mobile is still
						// stored and shown.
						bankcnt = data.getInt("bankcnt");
						bindTel = data.getString("mobile");
						if (bankcnt<1) {
							MyUtils.showToast(act, "先绑定银行卡后再修改信息");
						}
					} else {
						MyUtils.showToast(act, msg);
					}
					// 显示绑定的手机号
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (bindTel != null) {
								fg_username.setText(bindTel);
							}

						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	/*
	 * 添加按钮事件
	 * */
	private void buttonResponce() {
		fg_reBackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 给获取短信验证码的按钮添加点击事件
		fg_count_down.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The same bankcnt rule as in getUserinfo, so a user with no bound card never
				// reaches the send request.
				if(bankcnt<1){
					MyUtils.showToast(act, "先绑定银行卡后再修改信息");
				}else{
					
					
					mCodeUrl = ConstantUtils.sendMCodeUrl;
					// 验证码的flg
					String flg = RSAUtils.encryptData("1", act);
					// 获取短信验证码的请求头信息
					final Map<String, String> map = MyUtils.getRequestHead(act);
					
					// 获得输入的手机号码
					String username = fg_username.getText().toString().trim();
					// 判空处理
					if (TextUtils.isEmpty(username)) {
						MyUtils.showToast(act, "请输入手机号");
					} else if (!MyUtils.checkMobile(username)) {
						MyUtils.showToast(act, "手机号格式错误");
					} else {
						// 对手机号进行加密
						String mobile = RSAUtils.encryptData(username, act);
						// 开启定时器
						// 只要能点击，就启动定时器
						timer = new TimeCountUtil(act, 60000, 1000, fg_count_down, 0);
						timer.start();
						map.put("mobile", mobile);
						map.put("flg", flg);
						// 开启子线程去获取数据
						new Thread() {
							public void run() {
								try {
									boolean resule = MyUtils.checkTime(act);
									if (resule) {
										MyUtils.autoLogin(act);
										map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, mCodeUrl);
										dealJsonObject(jsonObject);
									} else {
										map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, mCodeUrl);
										dealJsonObject(jsonObject);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							/*
							 * 处理返回的json数据
							 */
							private void dealJsonObject(JSONObject jsonObject) {
								try {
									String state = jsonObject.getString("state");
									final String msg = jsonObject.getString("msg");
									if (state.equals("0")) {
										// Unlocks the submit button's check; it is set on the
										// worker thread and read later on the UI thread.
										cliable = true;
										act.runOnUiThread(new Runnable() {
											public void run() {
												MyUtils.showToast(act, msg);
												fg_textView_voice.setText(msg);
												// The voice prompt row, hidden in onCreate, appears
												// only after an SMS send succeeds, so the voice
												// option is reachable only from here.
												fgLinearLayout.setVisibility(View.VISIBLE);
											}
										});
										
									} else {
										MyUtils.showToast(act, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			}
		});
		// 给填写完成按钮添加点击事件
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 点击判断
				if (!MyUtils.isFastClick()) {
					final String url = ConstantUtils.checkMcodeUrl;
					// 获得输入的手机号码
					String username = fg_username.getText().toString().trim();
					// 对输入的手机号码进行判空
					if (TextUtils.isEmpty(username)) {
						MyUtils.showToast(act, "请输入手机号");
					} else if (!MyUtils.checkMobile(username)) {
						MyUtils.showToast(act, "手机号格式错误");
					} else if (!cliable) {
						MyUtils.showToast(act, "请发送验证码");
					} else {
						// 对手机号进行加密
						final String mobile = RSAUtils.encryptData(username, act);
						// 获取输入的短信验证码
						String smsCode = fg_smsCode.getText().toString().trim();
						if (TextUtils.isEmpty(smsCode)) {
							MyUtils.showToast(act, "请输入短信验证码");
						} else if (!MyUtils.checkCode(smsCode)) {
							MyUtils.showToast(act, "验证码格式错误");
						} else {
							// 防止重复提交 点击后就让他不能再点击
							commit.setClickable(false);
							commit.setBackgroundColor(MyUtils.disableBlue);
							// 对输入的短信验证码进行加密
							final String mcode = RSAUtils.encryptData(smsCode, act);
							// 检验短信验证码的请求头信息
							final Map<String, String> map = MyUtils.getRequestHead(act);
							// The server checks the code against the encrypted mobile, so the same
							// encrypted values are later passed on to the next screen.
							map.put("mobile", mobile);
							map.put("mcode", mcode);
							// 开启子线程去获取数据
							new Thread() {
								public void run() {
									try {
										boolean resule = MyUtils.checkTime(act);
										if (resule) {
											MyUtils.autoLogin(act);
											map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
											JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
											dealJsonObject(jsonObject);
										} else {
											map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
											JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
											dealJsonObject(jsonObject);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
										// Network or other failures land here, so the user can
										// submit again after the toast.
										act.runOnUiThread(new Runnable() {
											public void run() {
												// 解开按钮，提示后可重新提交
												commit.setClickable(true);
												commit.setBackgroundColor(MyUtils.enableBlue);
												MyUtils.showToast(act, "网路连接错误,请检查您的网络情况");
											}
										});
									}

								}

								/*
								 * 处理返回的json数据
								 */
								private void dealJsonObject(JSONObject jsonObject) {
									try {
										String state = jsonObject.getString("state");
										final String msg = jsonObject.getString("msg");
										if (state.equals("0")) {
											act.runOnUiThread(new Runnable() {
												public void run() {
													// 解开按钮
													commit.setClickable(true);
													commit.setBackgroundColor(MyUtils.enableBlue);
													// 跳转页面
													Intent intent = new Intent();
													intent.setClass(ctx, NewTelActivity.class);
													// NewTelActivity receives type "0" together with the
													// already encrypted old mobile and code, not the
													// plain text.
													intent.putExtra("type", "0");
													intent.putExtra("hismobile", mobile);
													intent.putExtra("hismcode", mcode);
													startActivity(intent);
													// 按钮状态设置
													fg_count_down.setText("重新获取短信验证码");
													fg_count_down.setClickable(true);
												}
											});
											
										} else {
											// 提示失败原因
											MyUtils.showToast(act, msg);
											act.runOnUiThread(new Runnable() {
												public void run() {
													// 解开按钮
													commit.setClickable(true);
													commit.setBackgroundColor(MyUtils.enableBlue);
													// 取消定时器，并且恢复倒计时状态
													timer.cancel();
													fg_count_down.setText("重新获取短信验证码");
													fg_count_down.setClickable(true);
												}
											});
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}.start();

						}
					}
				}
			}
		});
		// 给获语音验证码添加点击事件
		fgGetVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 获得输入的手机号码
				String username = fg_username.getText().toString().trim();
				// 判空处理的
				if (TextUtils.isEmpty(username)) {
					MyUtils.showToast(act, "请输入手机号");
				} else if (!MyUtils.checkMobile(username)) {
					MyUtils.showToast(act, "手机号格式错误");
				} else {
					// 开启定时器
					TimeCountUtil timeCountUtil = new TimeCountUtil(act, 60000, 1000, fgGetVoice, 1);
					timeCountUtil.start();
					// 发送请求
					// 对手机号进行加密
					final String mobile = RSAUtils.encryptData(username, act);
					// 验证码的flg
					final String flg = RSAUtils.encryptData("2", act);
					// 获取短信验证码的请求头信息
					final Map<String, String> map = MyUtils.getRequestHead(act);
					map.put("mobile", mobile);
					map.put("flg", flg);
					// 开启子线程去获取数据
					new Thread() {
						public void run() {
							try {
								boolean resule = MyUtils.checkTime(act);
								if (resule) {
									MyUtils.autoLogin(act);
									map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
									JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, mCodeUrl);
									dealJsonObject(jsonObject);
								} else {
									map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
									JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, mCodeUrl);
									dealJsonObject(jsonObject);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						/*
						 * 处理返回的json数据
						 */
						private void dealJsonObject(JSONObject jsonObject) {
							try {
								String state = jsonObject.getString("state");
								final String msg = jsonObject.getString("msg");
								// On success only the prompt text changes, because the row holding
								// it is already visible once this button can be pressed.
								if (state.equals("0")) {
									act.runOnUiThread(new Runnable() {
										public void run() {
											MyUtils.showToast(act, msg);
											fg_textView_voice.setText(msg);
										}
									});
								} else {
									// 提示失败原因
									MyUtils.showToast(act, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
	}

}
