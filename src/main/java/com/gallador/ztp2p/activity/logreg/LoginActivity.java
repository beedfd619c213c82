/*
 * Runs the login screen. It validates the username and password locally, sends them encrypted to
 * ConstantUtils.logUrl through CustomHttpRequest, and on success stores the session in the "info"
 * preferences and finishes with result code 1. The register and forgot-password buttons open
 * RegistLoginActivity and FgPasswordActivity, and the cancel icon finishes without a result.
 * loginName and password are fields because the success callback reads them after the click
 * handler returns. The login button is disabled while a request is in flight, so a second tap
 * cannot overwrite them.
 */
package com.gallador.ztp2p.activity.logreg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.testin.agent.TestinAgent;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends Activity {

	private TextView cancel;
	private TextView log_TextUsername;
	private TextView log_TextPassword;
	private EditText log_username;
	private EditText log_password;
	private TextView log_xingyelogo;
	private Button login;
	private Button fastRegist;
	private Button fgPassword;
	private SharedPreferences sp;
	private LinearLayout relativelayoutspace2;
	private TextView note;
	private Activity act;
	private String loginName;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		act = this;
		
		
		/**
		 * findview_by_id
		 */
		cancel = (TextView) this.findViewById(R.id.log_cancel);
		log_TextUsername = (TextView) this.findViewById(R.id.log_TextUsername);
		log_TextPassword = (TextView) this.findViewById(R.id.log_TextPassword);
		log_xingyelogo = (TextView) this.findViewById(R.id.log_xingyelogo);
		relativelayoutspace2 = (LinearLayout) this.findViewById(R.id.relativelayoutspace2);
		note = (TextView) this.findViewById(R.id.note);
		
		log_username = (EditText) this.findViewById(R.id.log_username);
		log_password = (EditText) this.findViewById(R.id.log_password);
		login = (Button) this.findViewById(R.id.login);
		fastRegist = (Button) this.findViewById(R.id.fastRegist);
		fgPassword = (Button) this.findViewById(R.id.fgPassword);

		/**
		 * 设置加载字体
		 */
		Typeface iconfont = Typeface.createFromAsset(this.getAssets(),
				ConstantUtils.iconPath);
		cancel.setTypeface(iconfont);
		log_TextUsername.setTypeface(iconfont);
		log_TextPassword.setTypeface(iconfont);
		log_xingyelogo.setTypeface(iconfont);
		note.setTypeface(iconfont);
		
		// The same "info" preferences file is where the agreement and password screens read the
		// stored token.
		sp = getSharedPreferences("info", 0);

		// Despite its name, this only installs the login button's click listener; nothing is sent
		// until the button is tapped.
		postLoginData();

		/**
		 * 响应cancel点击
		 */
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		/**
		 * 立即注册
		 */
		fastRegist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转注册页面
				Intent intent = new Intent(act,
						RegistLoginActivity.class);
				startActivity(intent);
			}
		});

		/**
		 * 忘记密码
		 */
		fgPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转忘记密码页面
				Intent intent = new Intent(act,
						FgPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void postLoginData()
	{
		/**
		 * 登录
		 */
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loginName = log_username.getText().toString().trim();

				// 非空和格式真确性验证
				if (TextUtils.isEmpty(loginName)) {
					MyUtils.showToast(act,
							"请输入用户名");

				} else if (!MyUtils.checkMobile(loginName)
						&& !MyUtils.checkEmail(loginName)
						&& !MyUtils.checkPassword(loginName)) {
					// Reached only when the username matches none of the mobile, email or
					// single-argument password patterns; a match on any one of them is enough.
					MyUtils.showToast(act,
							"用户名格式错误");
				} else {
					// Read only after the username passes. The two-argument checkPassword below
					// decides whether to go on, and when it returns false nothing else happens
					// here.
					password = log_password.getText().toString()
							.trim();
					// 密码真确性
					if (MyUtils.checkPassword(act, password)) {

						// 设置登录按钮不可点击
						login.setClickable(false);
						login.setBackgroundColor(MyUtils.disableBlue);

						String url = ConstantUtils.logUrl;
						String logname = RSAUtils.encryptData(loginName, act);// 加密过的用户名
						// The password is MD5-hashed before RSA encryption, and the same MD5 hash
						// is what gets stored on success.
						String passwd = RSAUtils.encryptData( // 加密过的密码
						MD5Utils.encode(password), act);

						Map<String, String> map = MyUtils.getRequestHead(act);
						map.put("loginame", logname);
						map.put("passwd", passwd);

						CustomHttpRequest customHttpRequest = new CustomHttpRequest(map, act, url, false, true, false);

						customHttpRequest.handleResult(new CustomHttpRequest.DealJsonInterface() {
							// Called when the server reports a business error. The button is
							// re-enabled so the user can retry, and code 20802 reveals the
							// relativelayoutspace2 block instead of showing a toast.
							public void businessInvalid(JSONObject jsonObject, int code, String msg) {
								// 恢复正常点击状态
								login.setClickable(true);
								login.setBackgroundColor(MyUtils.enableBlue);
								if (code == 20802) {
									relativelayoutspace2.setVisibility(View.VISIBLE);
								} else {
									MyUtils.showToast(act, msg);
								}
							}

							public void dealJsonImpl(JSONObject jsonObject, String msg) {
								String token = null;
								try {
									// If the reply has no data.token, the exception is only logged
									// and null is stored as the token. Each preference below is
									// committed separately, and the stored password is the MD5
									// hash, the same form the reset screen writes.
									token = jsonObject.getJSONObject("data").getString("token");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// 登录成功后的跳转标记
								sp.edit().putBoolean("jump", true).commit();
								//保存登陆成功的状态
								sp.edit().putBoolean("loginState", true).commit();
								// 保存成功登陆的用户名
								sp.edit().putString("username", loginName).commit();
								// 保存成功登陆的密码
								sp.edit().putString("password", MD5Utils.encode(password)).commit();
								// 保存token
								sp.edit().putString("token", token).commit();
								// 将用户名绑定到Testin Agent的用户标识
								TestinAgent.setUserInfo(loginName);
								// 登录成功，让发起登录的页面继续（如投资）
								LoginActivity.this.setResult(1);
								// Result code 1, set just before, tells a caller using
								// startActivityForResult that login succeeded. The button is left
								// disabled because the screen closes.
								LoginActivity.this.finish();
							}
						});
					}
				}
			}

		});
	}
}
