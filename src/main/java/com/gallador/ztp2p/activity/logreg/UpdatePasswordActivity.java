/*
 * Runs the first step of password reset: check the phone number, get an SMS or voice code, and
 * verify the code before moving on to NewPassword. The code button checks the number and, on a
 * normal reply, calls sendMobileCode, which is the reverse of the registration screen, where a
 * business-invalid reply leads on. sendMobileCode reuses tmobile from that click and sets cliable,
 * which the next button requires. A verified code opens NewPassword with flg "1" and the encrypted
 * mobile and code as extras, and this screen stays on the back stack.
 */
package com.gallador.ztp2p.activity.logreg;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.CustomHttpRequest.DealJsonInterface;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePasswordActivity extends Activity {
	private EditText fg_username, fg_smsCode;
	private LinearLayout fgLinearLayout;
	private Button fg_count_down, commit, fgGetVoice;
	private TextView fg_reBackImage, fg_textView_voice;
	/**
	 * Created by the code button and used by the voice and error callbacks, so a code must be
	 * requested first.
	 */
	protected TimeCountUtil timer;
	/**
	 * Set true only when sendMobileCode succeeds; nothing in this class resets it.
	 */
	private boolean cliable;
	private String mobUrl, mCodeUrl;
	private String userName, tmobile, tnonce, ttimestamp, tsignature, tflg,
			trsaKey;
	private SharedPreferences sp;
	private Activity activity;
	private Context ctx;
	private Map<String,String> tmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		activity = this;
		ctx = this;
		fg_username = (EditText) findViewById(R.id.fg_username);
		fg_smsCode = (EditText) findViewById(R.id.fg_smsCode);
		fg_count_down = (Button) findViewById(R.id.fg_count_down);
		commit = (Button) findViewById(R.id.tel_next);
		fg_textView_voice = (TextView) findViewById(R.id.fg_textView_voice);
		fg_reBackImage = (TextView) findViewById(R.id.fg_telBackImage);
		fgGetVoice = (Button) findViewById(R.id.fg_getVoice);
		fgLinearLayout = (LinearLayout) findViewById(R.id.fg_linearLayout);
		// 读取保存的手机号
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// The saved mobile is read into userName; onCreate does not put it into the field.
		userName = sp.getString("mobile", null);
		fg_smsCode.setInputType(InputType.TYPE_CLASS_PHONE);
		fg_username.setInputType(InputType.TYPE_CLASS_PHONE);
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		fg_reBackImage.setTypeface(icon);

		// 限制长度
		InputFilter[] filters = { new InputFilter.LengthFilter(4) };
		fg_smsCode.setFilters(filters);
		InputFilter[] filtersUser = { new InputFilter.LengthFilter(11) };
		fg_username.setFilters(filtersUser);

		fgLinearLayout.setVisibility(View.GONE);
		buttonResponce();
	}

	private void buttonResponce() {
		fg_reBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fg_count_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastClick()) {
					mobUrl = ConstantUtils.checkMobilUrl;
					mCodeUrl = ConstantUtils.sendMCodeUrl;
					final String username = fg_username.getText().toString()
							.trim();
					if (!MyUtils.checkMobile(activity, username)) {
						return;
					} else {
						// Countdown starts immediately: 60000 ms in 1000 ms ticks, so 60 ticks.
						timer = new TimeCountUtil(activity, 60000, 1000,fg_count_down, 0);
						timer.start();
						tmobile = RSAUtils.encryptData(username, activity);
						Map<String, String> map = new HashMap<String, String>();
						map.put("mobile", tmobile);
						// The last constructor flag is true here, unlike the registration screen's
						// mobile check.
						CustomHttpRequest request = new CustomHttpRequest(map,activity,ConstantUtils.checkMobilUrl,false,false,true);
						request.handleResult(new DealJsonInterface() {
							@Override
							public void dealJsonImpl(JSONObject jobj,String msg) {
								sendMobileCode();
							}
							@Override
							public void businessInvalid(JSONObject jobj, int code,String msg){
								timer.cancel();
								timer.onFinish();
							}
						});
					}
				}
			}
		});

		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastClick()) {
					final String username = fg_username.getText().toString()
							.trim();
					if (!MyUtils.checkMobile(activity, username)) {
						return;
					}
					// Without a successful SMS send the user only gets a toast.
					if (!cliable){
						MyUtils.showToast(activity,"请发送验证码");
						return;
					}else {
						String smsCode = fg_smsCode.getText().toString().trim();// 短信验证码
						if (TextUtils.isEmpty(smsCode)) {
							MyUtils.showToast(activity,"请输入短信验证码");
							return;
						}
						if (!MyUtils.checkCode(smsCode)) {
							MyUtils.showToast(activity,"验证码格式错误");
							return;
						}
						// Stays disabled until either callback re-enables it.
						commit.setClickable(false);
						commit.setBackgroundColor(MyUtils.disableBlue);
						// 指向重置密码页面，并传递手机号参数
						final String mobile = RSAUtils.encryptData(username,
								activity);
						final String mcode = RSAUtils.encryptData(smsCode,
								activity);
						Map<String, String> map = new HashMap<String, String>();
						map.put("mobile", mobile);
						map.put("mcode", mcode);
						// Uses the four-argument constructor, unlike the mobile check above.
						CustomHttpRequest request = new CustomHttpRequest(map,activity,ConstantUtils.checkMcodeUrl,false);
						request.handleResult(new DealJsonInterface() {
							@Override
							public void dealJsonImpl(JSONObject jobj,String msg) {
								// The already-encrypted mobile and mcode are passed on, so
								// NewPassword receives ciphertext, while flg goes as plain "1".
								Intent intent = new Intent();
								intent.setClass(ctx, NewPassword.class);
								intent.putExtra("flg", "1");
								intent.putExtra("mobile", mobile);
								intent.putExtra("mcode", mcode);
								startActivity(intent);
								// Re-enabled after starting NewPassword because this activity is
								// not finished and can be returned to.
								commit.setClickable(true);
								commit.setBackgroundColor(MyUtils.enableBlue);
							}
							@Override
							public void businessInvalid(JSONObject jobj, int code,String msg) {
								// On failure the message is shown, the countdown is cancelled and
								// the code button is relabelled and made clickable by hand;
								// cliable stays true.
								MyUtils.showToast(activity,msg);
								// 下一步发生异常，倒计时清零
								timer.cancel();
								// 下一步发生异常，显示"重新获取验证码"
								fg_count_down.setText("重新获取短信验证码");
								fg_count_down.setClickable(true);
								commit.setClickable(true);
								commit.setBackgroundColor(MyUtils.enableBlue);
							}
						});
					}
				}
			}
		});

		fgGetVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No fast-click check; hiding fgGetVoice blocks repeats until sendMobileCode
				// succeeds again.
				final String username = fg_username.getText().toString().trim();
				if (MyUtils.checkMobile(activity, username)) {
					fg_textView_voice.setText("正在发送语音短信请求...");
					fgGetVoice.setVisibility(View.GONE);
					String mobile = RSAUtils.encryptData(username, activity);
					// Same endpoint that sendMobileCode calls with flg 1.
					String flg = RSAUtils.encryptData("2", activity);
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", mobile);
					map.put("flg", flg);
					CustomHttpRequest request = new CustomHttpRequest(map,activity,ConstantUtils.sendMCodeUrl,false);
					request.handleResult(new DealJsonInterface() {
						@Override
						public void dealJsonImpl(JSONObject jobj,String msg) {
							// Expects timer from an earlier code-button click; the countdown is
							// stopped and reset on success.
							timer.cancel();
							timer.onFinish();
							fg_textView_voice.setText(msg);
						}
						@Override
						public void businessInvalid(JSONObject jobj, int code,String msg) {}
					});
				}
			}
		});
	}

	/**
	 * 调用发送短信验证码接口
	 */
	private void sendMobileCode() {
		// tflg is kept in a field but used only for this request; tmobile comes from the latest
		// code-button click.
		tflg = RSAUtils.encryptData("1", activity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", tmobile);
		map.put("flg", tflg);
		CustomHttpRequest request = new CustomHttpRequest(map, activity,ConstantUtils.sendMCodeUrl, false);
		request.handleResult(new DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj,String msg) {
				// The only place cliable becomes true, which unlocks the next button; the
				// voice-code row and button are revealed too.
				cliable = true;
				fg_textView_voice.setText(msg);
				fgLinearLayout.setVisibility(View.VISIBLE);
				fgGetVoice.setVisibility(View.VISIBLE);
			}
			@Override
			public void businessInvalid(JSONObject jobj, int code,String msg) {}
		});
	}

}
