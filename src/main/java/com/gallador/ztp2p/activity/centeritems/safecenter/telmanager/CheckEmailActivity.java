/*
 * Confirms that the user controls their bound email before the phone number is changed. On open, a
 * background thread fetches the user profile to learn the bound email and the bank card count. The
 * countdown button asks the server to email a code, and the next button sends the encrypted email
 * and code for checking. Each request runs on its own thread, adds an RSA-encrypted token from the
 * "info" preferences, and posts UI changes through runOnUiThread. The fields bankcnt, bindEmail
 * and cliable carry state from one step to the next.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.telmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class CheckEmailActivity extends Activity{
	/**
	 * Number of bound bank cards from the profile response; it stays 0 until that response
	 * arrives, so the code button refuses until then.
	 */
	protected int bankcnt;
	private SharedPreferences sp ;
	private Activity activity;
	private Button emai_count_down;
	/**
	 * Created anew on each accepted code request; a failed code check cancels it.
	 */
	protected TimeCountUtil timer;
	private TextView emai_username;
	private TextView emaiBackImage;
	private EditText emai_code;
	private Button emai_commit;
	/**
	 * Written on the profile thread and shown in emai_username, which later requests read back as
	 * the address to send.
	 */
	protected String bindEmail;
	private Context ctx;
	/**
	 * RSA-encrypted form of the address used for the code request.
	 */
	private String temail ;
	/**
	 * Set to true only when the code request returns state "0"; no shown code sets it back to
	 * false, so one successful request unlocks every later check.
	 */
	private boolean cliable;
	private TextView smsCodeMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emailupdatepassword);
		activity = this;
		ctx = this;
		// 初始化控件
		initView();
		// 设置部分控件的属性
		initParas();
		// 事件监听
		buttonResponce();
	}

	/** 初始化控件 */
	private void initView() {
		emai_username = (TextView) findViewById(R.id.email_username);	
		smsCodeMsg = (TextView) findViewById(R.id.smsCodeMsg);
		emai_code = (EditText) findViewById(R.id.email_code);
		emai_count_down = (Button) findViewById(R.id.email_count_down);
		emai_commit = (Button) findViewById(R.id.email_next);
		emaiBackImage = (TextView) findViewById(R.id.fg_emailBackImage);
	}

	/** 设置部分控件的属性 */
	private void initParas() {	
		Typeface icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		emaiBackImage.setTypeface(icon);
		// Phone input type gives a numeric keypad for typing the emailed code.
		emai_code.setInputType(InputType.TYPE_CLASS_PHONE);
		// Holds the login token that every request in this screen reads just before posting.
		sp = getSharedPreferences("info", MODE_PRIVATE);
		getUserinfo();
	}

	private void getUserinfo() {
		final String userInfoUrl = ConstantUtils.getUserDataUrl;
		final Map<String, String> map = MyUtils.getRequestHead(activity);
		new Thread(){

			public void run() {
					try {
						// When checkTime returns true, autoLogin runs first, so the token read
						// from sp afterwards is whatever is stored once it finishes.
						boolean resule = MyUtils.checkTime(activity);
						if(resule){
							MyUtils.autoLogin(activity);
							map.put("token", RSAUtils.encryptData(sp.getString("token", null), activity));//设置token
							JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userInfoUrl);
							dealJsonObject(jsonObject);
						}else{
							map.put("token", RSAUtils.encryptData(sp.getString("token", null), activity));//设置token
							JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userInfoUrl);
							dealJsonObject(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			// A state of "0" means success, and then data carries bankcnt and email; any other
			// state only shows msg.
			private void dealJsonObject(JSONObject jsonObject) {	
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if(state.equals("0")){
						JSONObject data = jsonObject.getJSONObject("data");
						bankcnt = data.getInt("bankcnt");
						bindEmail = data.getString("email");
						// A user with no bank card still sees the email, but the code button will
						// refuse.
						if(bankcnt<1){
							MyUtils.showToast(activity,"先绑定银行卡后再修改信息");
						}
					}else{
						MyUtils.showToast(activity, msg);
					}
					// Runs on the UI thread; if state was not "0", bindEmail is still null and the
					// "not bound" toast appears instead.
					runOnUiThread(new Runnable() {		
						@Override
						public void run() {
							if(bindEmail!=null&&!bindEmail.isEmpty()){			
									emai_username.setText(bindEmail);
							}else{
								MyUtils.showToast(activity,"未绑定邮箱");
							}
						}
					});	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void buttonResponce() {
		emaiBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取邮箱验证码
		emai_count_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses bankcnt from the profile load; a tap before that response arrives sees 0
				// and is refused.
				if(bankcnt<1){
					MyUtils.showToast(activity,"先绑定银行卡后再修改信息");
				}else{
					final String eCodeUrl = ConstantUtils.sendECodeUrl;	
					// The address comes from the label filled by the profile load, so it is empty
					// when no email is bound and the request stops here.
					String username = emai_username.getText().toString().trim();
					if (TextUtils.isEmpty(username)) {
						MyUtils.showToast(activity, "请输入邮箱号");
						return;
					}
					if(!MyUtils.checkEmail(username)){
						MyUtils.showToast(activity, "邮箱号格式错误");
						return;
					}
					// A 60000 ms span with 1000 ms ticks gives 60 one-second steps on
					// emai_count_down, started before the request is sent.
					timer = new TimeCountUtil(activity, 60000, 1000,emai_count_down,2);
					timer.start();
					temail = RSAUtils.encryptData(username, activity);//邮箱加密	
					final Map<String, String> tmap = MyUtils.getRequestHead(activity);
					// Request body is the common header map plus the encrypted email; the token is
					// added on the worker thread.
					tmap.put("email", temail);

					new Thread(){
						public void run() {
								try {
									boolean resule = MyUtils.checkTime(activity);
									if(resule){
										MyUtils.autoLogin(activity);
										tmap.put("token", RSAUtils.encryptData(sp.getString("token", null), activity));//设置token
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(tmap, eCodeUrl);
										dealJsonObject(jsonObject);
									}else{
										tmap.put("token", RSAUtils.encryptData(sp.getString("token", null), activity));//设置token
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(tmap, eCodeUrl);
										dealJsonObject(jsonObject);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						private void dealJsonObject(JSONObject jsonObject) {	
							try {
								final String state = jsonObject.getString("state");
								final String msg = jsonObject.getString("msg");					
								runOnUiThread(new Runnable() {		
									@Override
									public void run() {
										// On success the server message also stays on screen in
										// smsCodeMsg, and cliable unlocks the next button.
										if(state.equals("0")){	
											MyUtils.showToast(activity, msg);
											cliable = true;
											smsCodeMsg.setText(msg);
										}else{
											MyUtils.showToast(activity, msg);
										}
									}
								});	
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
		// 校验邮箱验证码
		emai_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that isFastClick treats as too quick are ignored, so repeated taps do not
				// post the check twice.
				if (!MyUtils.isFastClick()) {
					final String url = ConstantUtils.checkECodeUrl;
					String username = emai_username.getText().toString().trim();
					if (TextUtils.isEmpty(username)) {
						MyUtils.showToast(activity, "请输入邮箱号");
						return;
					}
					if(!MyUtils.checkEmail(username)){
						MyUtils.showToast(activity, "邮箱号格式错误");
						return;
					}
					// Blocks the check until a code request has succeeded at least once.
					if(!cliable){
						MyUtils.showToast(activity, "请发送验证码");
						return;
					}
					final String email = RSAUtils.encryptData(username, activity);//邮箱加密

					final String smsCode = emai_code.getText().toString().trim();
					if (TextUtils.isEmpty(smsCode)) {
						MyUtils.showToast(activity, "请输入邮箱验证码");
						return;
					}

					// checkEmailCode decides the accepted code format; a failing code never
					// reaches the server.
					if(!MyUtils.checkEmailCode(smsCode)){//验证码格式不对
						MyUtils.showToast(activity, "验证码格式错误");
						return;
					}
					final String ecode = RSAUtils.encryptData(smsCode, activity);//验证码加密

					// Email and ecode are both sent RSA-encrypted, and the token is added later on
					// the worker thread.
					final Map<String, String> map = MyUtils.getRequestHead(activity);
					map.put("email", email);
					map.put("ecode", ecode);
					new Thread(){
						public void run() {
								try {
									boolean resule = MyUtils.checkTime(activity);
									if(resule){
										MyUtils.autoLogin(activity);
										map.put("token", RSAUtils.encryptData(sp.getString("token", null), activity));//设置token
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
										dealJsonObject(jsonObject);
									}else{
										map.put("token", RSAUtils.encryptData(sp.getString("token", null), activity));//设置token
										JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
										dealJsonObject(jsonObject);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						private void dealJsonObject(JSONObject jsonObject) {	
							try {
								final String state = jsonObject.getString("state");
								final String msg = jsonObject.getString("msg");					
								runOnUiThread(new Runnable() {		
									@Override
									public void run() {
										// On success the already-encrypted email and ecode are
										// passed on, so NewTelActivity receives the same values
										// the server just accepted, with type "1".
										if(state.equals("0")){	
											Intent intent = new Intent();
											intent.setClass(ctx, NewTelActivity.class);
											intent.putExtra("type", "1");
											intent.putExtra("email", email);				
											intent.putExtra("ecode", ecode);
											startActivity(intent);
										}else{
											MyUtils.showToast(activity, msg);										
											// The timer is set here, because cliable can only be
											// true after a code request click has created it.
											// Cancelling it and re-enabling the button lets the
											// user ask for a new code at once.
											timer.cancel();
											emai_count_down.setText("重新获取邮箱验证码");
											emai_count_down.setClickable(true);
										}
									}
								});	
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
