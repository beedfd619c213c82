/*
 * Sets a new password at the end of the forgot-password flow. The caller must pass extras with flg
 * "1" plus mobile and mcode, or flg "2" plus email and ecode; buttonResponse reads them and wires
 * the eye toggle, back arrow and submit button. Submit validates the password, disables the
 * button, and posts the MD5-then-RSA-encrypted password, the codes and the stored token to
 * ConstantUtils.forgetPWUrl on a background thread, after the checkTime/autoLogin step. On state
 * "0" it saves the MD5 hash as the stored password and returns to LoginActivity. Otherwise, or on
 * a network error, enableCommit re-enables the button.
 */
package com.gallador.ztp2p.activity.logreg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码_新建密码
 */
public class NewPassword extends Activity {
	@ViewInject(R.id.show_eye)
	private TextView show_eye; // 显示密码
	@ViewInject(R.id.hide_eye)
	private TextView hiden_eye; // 隐藏密码
	@ViewInject(R.id.newpassword)
	private EditText new_password; // 密码输入框
	@ViewInject(R.id.new_BackImage)
	private TextView new_BackImage; // 返回箭头
	@ViewInject(R.id.new_commit)
	private Button new_commit; // 提交按钮
	/**
	 * Holds this activity for the listeners and request threads, which pass it to MyUtils and
	 * RSAUtils.
	 */
	private Activity activity;
	/**
	 * Set on each submit and read again by the request thread to store the hash, so it must not
	 * change while a request is in flight; this is why the button stays disabled until a reply
	 * arrives.
	 */
	private String password;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassward);
		ViewUtils.inject(this);
		activity = this;

		Typeface iconfont = Typeface.createFromAsset(this.getAssets(),
				ConstantUtils.iconPath);
		// 设置加载字体
		show_eye.setTypeface(iconfont);
		hiden_eye.setTypeface(iconfont);
		new_BackImage.setTypeface(iconfont);

		sp = getSharedPreferences("info", 0);

		// The screen starts with the text masked and only hiden_eye visible. The
		// setOnClickListener calls in buttonResponse make both views clickable again, so
		// visibility decides which icon can be tapped.
		show_eye.setClickable(true);
		hiden_eye.setClickable(false);
		show_eye.setVisibility(View.GONE);
		hiden_eye.setVisibility(View.VISIBLE);

		buttonResponse();
	}

	/**
	 * 所有按钮的响应
	 */
	private void buttonResponse() {
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// getExtras returns null when the caller passes no extras, so this screen must be started
		// with a Bundle containing flg.
		final String flgString = bundle.getString("flg");

		/**
		 * 响应眼睛图标点击事件
		 */
		show_eye.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the visible show_eye masks the text and swaps to hiden_eye; the
				// hiden_eye listener below does the reverse by switching to plain text.
				new_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				MyUtils.selectLocation(new_password);
				show_eye.setClickable(false);
				hiden_eye.setClickable(true);
				show_eye.setVisibility(View.GONE);
				hiden_eye.setVisibility(View.VISIBLE);

			}
		});

		/**
		 * 响应眼睛图标点击事件
		 */
		hiden_eye.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				MyUtils.selectLocation(new_password);
				hiden_eye.setClickable(false);
				show_eye.setClickable(true);
				hiden_eye.setVisibility(View.GONE);
				show_eye.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * 返回按钮的响应
		 */
		new_BackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewPassword.this.finish();
			}
		});

		/**
		 * 提交密码的响应
		 */
		new_commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 防止连续点击
				if (MyUtils.isFastClick()) {
					// Ignores a tap that MyUtils.isFastClick reports as a rapid repeat, so a
					// second request is not started.
					return;
				}
				final String url = ConstantUtils.forgetPWUrl;
				password = new_password.getText().toString().trim();
				// 判断密码为非空和真确性
				if (TextUtils.isEmpty(password)) {
					MyUtils.showToast(activity,
							"请输入密码");
				}
				else if (!MyUtils.checkPassword( password)) {
					MyUtils.showToast(activity,
							"密码格式错误");
				}
				else {
					// 点击后不可点击
					new_commit.setClickable(false);
					new_commit.setBackgroundColor(MyUtils.disableBlue);
					// From here the button stays disabled until a reply arrives. If flg is neither
					// "1" nor "2", no request is sent and the button stays disabled.
					final String passwd = RSAUtils.encryptData(
							MD5Utils.encode(password), NewPassword.this.activity);

					// The token is read and encrypted here on the UI thread, before autoLogin may
					// run in the request thread, so the request carries the token stored at tap
					// time.
					final String token = RSAUtils.encryptData(
							sp.getString("token", null), NewPassword.this.activity);

					// 根据flg的值提交不同的参数
					if ("1".equals(flgString)) {
						String mobile = bundle.getString("mobile");
						String mcode = bundle.getString("mcode");

						final String flg = RSAUtils.encryptData(
								flgString, NewPassword.this.activity);

						// A fresh header map is built for each submit and captured by the thread;
						// it is final so the anonymous Thread can read it.
						final Map<String, String> map = MyUtils.getRequestHead(NewPassword.this.activity);	
						map.put("flg",flg);
						map.put("passwd", passwd);
						map.put("mobile", mobile);
						map.put("mcode", mcode);
						map.put("token", token);
						new Thread() {

							public void run() {
								try {
									boolean resule = MyUtils.checkTime(NewPassword.this.activity);
									if(resule){
										MyUtils.autoLogin(NewPassword.this.activity);
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
										dealJsonObject(jsonObject);
									}else{
										
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
										dealJsonObject(jsonObject);
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
									// Any failure other than a JSONException, such as a failed
									// connection, re-enables the button and shows a network error
									// toast.
									enableCommit();
									MyUtils.showToast(activity, "网路连接错误,请检查您的网络情况");
								}
							}
							
							// Runs on the request thread, not the UI thread; button changes go
							// through enableCommit, which posts them to the UI thread.
							private void dealJsonObject(JSONObject jsonObject){
								try{
									System.out.println(jsonObject);
									String state = jsonObject.getString("state");
									String msg = jsonObject.getString("msg");
									if(state.equals("0")){
										MyUtils.showToast(activity, msg);
										// Stores the MD5 hash, the same form LoginActivity saves
										// after a login.
										sp.edit().putString("password", MD5Utils.encode(password)).commit();
										Intent intent = new Intent(activity, LoginActivity.class);
										// CLEAR_TOP finishes any activities above an existing
										// LoginActivity in the task, so the reset screens in
										// between are closed.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										NewPassword.this.startActivity(intent);
										NewPassword.this.finish();
										//可点击
										enableCommit();
									}else{
										MyUtils.showToast(activity, msg);
										//可点击
										enableCommit();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}	
						}.start();
					} else if ("2".equals(flgString)) {
						String email = bundle.getString("email");
						String ecode = bundle.getString("ecode");

						final String flg = RSAUtils.encryptData(
								flgString, NewPassword.this.activity);
						
						final Map<String, String> map = MyUtils.getRequestHead(NewPassword.this.activity);	
						map.put("flg",flg);
						map.put("passwd", passwd);
						map.put("email", email);
						map.put("ecode", ecode);
						map.put("token", token);
						new Thread() {

							public void run() {
								try {
									boolean resule = MyUtils.checkTime(NewPassword.this.activity);
									if(resule){
										MyUtils.autoLogin(NewPassword.this.activity);
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
										dealJsonObject(jsonObject);
									}else{
										
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
										dealJsonObject(jsonObject);
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
									enableCommit();
									MyUtils.showToast(activity, "网路连接错误,请检查您的网络情况");
								}
							}

							// Same handling as the mobile branch, except that LoginActivity is
							// started here without CLEAR_TOP.
							private void dealJsonObject(JSONObject jsonObject){
								try{
									System.out.println(jsonObject);
									String state = jsonObject.getString("state");
									String msg = jsonObject.getString("msg");
									if(state.equals("0")){
										MyUtils.showToast(activity, msg);
										sp.edit().putString("password", MD5Utils.encode(password)).commit();
										Intent intent = new Intent(activity, LoginActivity.class);
										NewPassword.this.startActivity(intent);
										NewPassword.this.finish();
										
										enableCommit();
									}else{
										//可点击
										enableCommit();
										MyUtils.showToast(activity, msg);							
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
	}

	/** Turns the submit button back on. The request threads call it, so it posts to the UI thread. */
	private void enableCommit() {
		runOnUiThread(new Runnable() {
			public void run() {
				//可点击
				new_commit.setClickable(true);
				new_commit.setBackgroundColor(MyUtils.enableBlue);
			}
		});
	}
}
