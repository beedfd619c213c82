/*
 * Verifies a new mobile number with a code, then submits it with the proof carried over from the
 * previous step to change the account's phone. The SMS button first posts the encrypted number to
 * a number-check URL. Only that request's business-invalid callback goes on to sendTelCode, whose
 * success sets cliable, starts a 60-second countdown and reveals the voice-code block. The submit
 * button refuses to go on until cliable is set, then posts type, number, code and the earlier
 * proof. The voice button asks for a code by voice but does not set cliable.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.SafeCenterActivity;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//修改手机号:验证新手机号(输入新手机号和短信验证码)
public class NewTelActivity extends Activity {
	/**
	 * Alias of this activity, handed to the helper utilities and used inside the anonymous
	 * listeners and callbacks.
	 */
	private Activity act;
	private Context ctx;
	private TextView textView_title,textView_text;
	private Button fg_count_down, commit, fgGetVoice;
	private EditText fg_username, fg_smsCode;
	private TextView fg_textView_voice, fg_reBackImage;
	/**
	 * RSA-encrypted new number, written by the SMS button just before the number check and read
	 * later by sendTelCode, so the SMS goes to the number typed at that click.
	 */
	private String mobileEncrypted;
	private String mCodeUrl;
	private SharedPreferences sp;
	/**
	 * Becomes true only when an SMS code request succeeds in sendTelCode, and nothing in this
	 * class sets it back to false. Submit shows a prompt instead of posting while it is false.
	 */
	private boolean cliable;
	private String hismobile, hismcode, email, ecode, type;
	private Bundle bundle;
	private Intent intent;
	/**
	 * Proof from the previous screen: the old mobile when type is "0", otherwise the email. It is
	 * forwarded as received in the final request.
	 */
	private String previousUser;
	/**
	 * Code matching previousUser: hismcode for the phone path, ecode for the email path.
	 */
	private String getPreviousCode;

	private LinearLayout fgLinearLayout; // 等待后显示的模块

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's title, label and button text are overwritten just below for this step.
		setContentView(R.layout.activity_updatepassword);
				
		act = this;
		ctx = this;

		fg_username = (EditText) findViewById(R.id.fg_username);
		fg_smsCode = (EditText) findViewById(R.id.fg_smsCode);
		fg_count_down = (Button) findViewById(R.id.fg_count_down);
		commit = (Button) findViewById(R.id.tel_next); // 下一步
		fg_textView_voice = (TextView) findViewById(R.id.fg_textView_voice);
		fg_reBackImage = (TextView) findViewById(R.id.fg_telBackImage);
		fgGetVoice = (Button) findViewById(R.id.fg_getVoice);
		fgLinearLayout = (LinearLayout) findViewById(R.id.fg_linearLayout);
		textView_text = (TextView) findViewById(R.id.textView_TextView);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("新手机号验证");
		textView_text.setText("新手机号码");
		commit.setText("完成");
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		Typeface	typeFace = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		fg_reBackImage.setTypeface(typeFace);// 设置字图标

		// Stays hidden until sendTelCode succeeds and makes it visible.
		fgLinearLayout.setVisibility(View.GONE); // 隐藏模块

		fg_smsCode.setInputType(InputType.TYPE_CLASS_PHONE);

		intent = getIntent();
		bundle = intent.getExtras();
		
		// The launching screen must pass a "type" extra; if the extras or the value are null, the
		// equals call below throws.
		type=bundle.getString("type");
		// "0" selects the phone path; any other value falls back to the email keys.
		if(type.equals("0")){
			previousUser = bundle.getString("hismobile");
			getPreviousCode = bundle.getString("hismcode");
		}else{
			previousUser = bundle.getString("email");
			getPreviousCode = bundle.getString("ecode");
		}

		// Caps the number at 11 characters and, below, the code at 4, so the format checks run on
		// input of at most those lengths.
		InputFilter[] filtersMobile = { new InputFilter.LengthFilter(11) };
		fg_username.setFilters(filtersMobile);
		
		InputFilter[] filters = { new InputFilter.LengthFilter(4) };
		fg_smsCode.setFilters(filters);
		
		buttonResponce(); // 按钮响应事件
	}

	/** 按钮响应事件 **/
	private void buttonResponce() {
		// 返回
		fg_reBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		// 获取短信按钮
		fg_count_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				Map<String, String> map = new HashMap<String, String>();
				String username = fg_username.getText().toString().trim();
				boolean checkCellBool = MyUtils.checkMobile(act, username);
				if (checkCellBool) { // 检查输入的是否为11位手机号
					// Kept in a field so sendTelCode can reuse it without encrypting again.
					mobileEncrypted = RSAUtils.encryptData(username, act);
					map.put("mobile", mobileEncrypted);
					CustomHttpRequest request = new CustomHttpRequest(map,act, ConstantUtils.checkMobilUrl, true, false,false);
					request.handleResult(new CustomHttpRequest.DealJsonInterface() {

						@Override
						public void dealJsonImpl(JSONObject json, String msg) {
							// A success answer from the number check only shows its message and
							// sends no code.
							MyUtils.showToast(act, msg);
						}

						@Override
						public void businessInvalid(JSONObject json,
								int code, String msg) {
							// The code is requested only from this callback.
							sendTelCode();
						}
					});
				}
			}
		});

		// 下一步
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				String username = fg_username.getText().toString().trim();
				String fg_smsCodes;
				if (MyUtils.checkMobile(act, username)) { // 检查输入的是否为11位手机号
					// Guards against submitting before any code was sent successfully.
					if (cliable == false) {
						MyUtils.showToast(act, "请发送验证码");
					} else {
						final String mobile = RSAUtils.encryptData(username, act);
						fg_smsCodes = fg_smsCode.getText().toString().trim();
						if (MyUtils.checkCode(act, fg_smsCodes)) { // 验证码格式正确,提交
							// Type, number and code are each encrypted separately, while the
							// previous proof values go as they came.
							String mcode = RSAUtils.encryptData(fg_smsCodes, act);
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("type", RSAUtils.encryptData(type, act));//用户标识（邮箱或手机号，0手机号，1邮箱）
							map.put("mobile", mobile);
							map.put("mcode", mcode);							
							// Key names follow type, so the server gets either hismobile/hismcode
							// or email/ecode.
							if(type.equals("0")){
								map.put("hismobile", previousUser);
								map.put("hismcode", getPreviousCode);
							}else{
								map.put("email", previousUser);
								map.put("ecode", getPreviousCode);
							}
							
							CustomHttpRequest request = new CustomHttpRequest(map,act, ConstantUtils.updateTelUrl);
							request.handleResult(new CustomHttpRequest.DealJsonInterface() {

								@Override
								public void dealJsonImpl(JSONObject json, String msg) {
									MyUtils.showToast(act, msg);
									Intent intent=new Intent(act,SafeCenterActivity.class);
									// CLEAR_TOP removes the screens stacked above an existing
									// SafeCenterActivity, so Back does not return into this flow.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}

								// Nothing happens here, so the screen stays open for another try.
								@Override
								public void businessInvalid(JSONObject json,int code, String msg) {
									
								}
							});
						}
					}
				}
			}
		});

		// 获取语音验证码
		fgGetVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				String username = fg_username.getText().toString().trim();
				if (MyUtils.checkMobile(act, username)) {
					final String mobile = RSAUtils.encryptData(username, act);
					// Same URL as sendTelCode; only flg differs, "2" here and "1" for SMS.
					String flg=RSAUtils.encryptData("2", act);
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", mobile);
					map.put("flg", flg);
					CustomHttpRequest request = new CustomHttpRequest(map,act, ConstantUtils.sendMCodeUrl);
					request.handleResult(new CustomHttpRequest.DealJsonInterface() {

						@Override
						public void dealJsonImpl(JSONObject json, String msg) {
							fg_textView_voice.setText(msg);
							// A 60000 ms countdown ticking every 1000 ms, so 60 ticks on the voice
							// button. It leaves cliable untouched.
							TimeCountUtil timeCountUtil = new TimeCountUtil(act,60000, 1000, fgGetVoice, 1);
							timeCountUtil.start();	
						}

						@Override
						public void businessInvalid(JSONObject json,
								int code, String msg) {
							
						}
					});	
				}
			}
		});
	}

	/** 发送短信验证码 **/
	private void sendTelCode() {		
		Map<String, String> map = new HashMap<String, String>();
		// Depends on mobileEncrypted having been set by the SMS button click.
		map.put("mobile", mobileEncrypted);
		String flg=RSAUtils.encryptData("1", act);
		map.put("flg", flg);
		CustomHttpRequest request = new CustomHttpRequest(map,act, ConstantUtils.sendMCodeUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject json, String msg) {
				// Unlocks the submit button for the rest of this activity's life.
				cliable = true;
				TimeCountUtil timeCountUtil = new TimeCountUtil(act,60000, 1000,fg_count_down, 0);
				timeCountUtil.start();
				fg_textView_voice.setText(msg);
				fgLinearLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void businessInvalid(JSONObject json, int code,String msg) {
				
			}
		});
	}
}
