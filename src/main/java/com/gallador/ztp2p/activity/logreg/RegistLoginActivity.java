/*
 * Runs the phone-number registration screen: the user asks for an SMS code, can ask for a voice
 * code, then submits the number and code to register. Clicking the code button checks the number
 * with the server, and a business-invalid reply to that check is what triggers sendMobileCode.
 * Only that call's success sets cliable, which the register button requires before it sends
 * anything. tmobile and timeCountUtil are filled in by the code button and reused by the later
 * callbacks, so a code must be requested before voice codes or registration can complete normally.
 * A successful registration opens LoginActivity and finishes this screen.
 */
package com.gallador.ztp2p.activity.logreg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistLoginActivity extends Activity {

	private LinearLayout relativelayoutspace1;
	private Button agreement,regist,getVoice,count_down;
	private TextView reBackImage,closeNotice,NoticeText,reg_xingyelogo,textView_voice;
	private EditText edt_username,edt_smsCode;
	private TimeCountUtil timeCountUtil;
	private LinearLayout linearLayout;
	/**
	 * Becomes true only after sendMobileCode gets a success reply; the register button refuses to
	 * submit until then, and nothing in this class sets it back to false.
	 */
	private boolean cliable = false;
	private String username,token;
	/**
	 * RSA-encrypted copy of the number from the latest code-button click; sendMobileCode sends
	 * this value instead of re-reading the field.
	 */
	private String tmobile;
	private Context ctx;
	private SharedPreferences sp;
	/**
	 * Icon font loaded in onCreate and used by showRedEnvelope; onCreate's own local of the same
	 * name shadows it for the header views.
	 */
	private Typeface icon;
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reglogin);
		ctx=this;
		activity = this;
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		icon = Typeface.createFromAsset(activity.getAssets(), ConstantUtils.iconPath);
		//findViewById
		edt_username = (EditText)findViewById(R.id.edt_username);
		edt_smsCode = (EditText)findViewById(R.id.edt_smsCode);
		count_down = (Button)findViewById(R.id.count_down);
		regist = (Button)findViewById(R.id.regist);
		agreement = (Button)findViewById(R.id.agreement);
		reBackImage = (TextView)findViewById(R.id.reBackTextview);
		closeNotice = (TextView)findViewById(R.id.closeNotice);
		NoticeText = (TextView)findViewById(R.id.NoticeText);
		reg_xingyelogo = (TextView)findViewById(R.id.res_xingyelogo);
		textView_voice = (TextView)findViewById(R.id.textView_voice);
		getVoice = (Button)findViewById(R.id.getVoice);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		relativelayoutspace1 = (LinearLayout)findViewById(R.id.relativelayoutspace1);

		// The voice-code row stays hidden until sendMobileCode succeeds and reveals it.
		linearLayout.setVisibility(View.GONE);
		edt_username.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_smsCode.setInputType(InputType.TYPE_CLASS_PHONE);
		// A second Typeface from the same asset, held in a local that shadows the field; the
		// header icons get this local, the dialog gets the field.
		Typeface icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		reBackImage.setTypeface(icon);
		closeNotice.setTypeface(icon);
		reg_xingyelogo.setTypeface(icon);
		buttonResponce();
		getNoticeInfo();
		// Only attaches the register click handler; nothing is sent until the user taps it.
		postRegistData();
	}

	/**
	 * 获取注册公告内容
	 */
	private void getNoticeInfo() {
		Map<String,String> map =new HashMap<String,String>();
		// The notice type is sent RSA-encrypted with the fixed value 1, as every parameter on this
		// screen is encrypted before it goes into the map.
		String type = RSAUtils.encryptData("1",activity);
		map.put("type", type);
		CustomHttpRequest request =new CustomHttpRequest(map,activity,ConstantUtils.regNoticeUrl,false,false,false);
		request.handleResult(new DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj,String msg) {
				// The panel is made visible before parsing, so a reply without data.description
				// still shows it with its previous text; a business-invalid reply leaves the panel
				// as laid out.
				relativelayoutspace1.setVisibility(View.VISIBLE);
				try {
					NoticeText.setText(jobj.getJSONObject("data").getString("description"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void businessInvalid(JSONObject jobj, int code,String msg) {}
		});
	}

	private void buttonResponce() {
		//返回上一个activity
		reBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击查看注册协议
		agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, AgreementActivity.class);
				startActivity(intent);
			}
		});
		//注册公告关闭
		closeNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativelayoutspace1.setVisibility(View.GONE);
			}
		});
		//点击获取验证码按钮
		count_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastClick()) {
					username = edt_username.getText().toString().trim();
					if (!MyUtils.checkMobile(activity,username)) {
						return;
					}else{
						// The countdown starts before the server answers: 60000 ms total at 1000
						// ms ticks, so 60 ticks, driven on the count_down button.
						timeCountUtil = new TimeCountUtil(activity, 60000, 1000, count_down, 0);
						timeCountUtil.start();
						Map<String, String> map = new HashMap<String, String>();
						// Kept in tmobile because sendMobileCode, reached from the callback below,
						// reuses this encrypted value.
						tmobile = RSAUtils.encryptData(username, activity);
						map.put("mobile", tmobile);
						CustomHttpRequest request =new CustomHttpRequest(map,activity,ConstantUtils.checkMobilUrl,false,false,false);
						request.handleResult(new DealJsonInterface() {
							@Override
							public void dealJsonImpl(JSONObject jobj,String msg) {
								// A normal reply to the mobile check ends the countdown at once
								// (cancel, then onFinish to apply the finished state now) and
								// shows the server message; no code is sent.
								timeCountUtil.cancel();
								timeCountUtil.onFinish();
								MyUtils.showToast(activity,msg);
							}
							@Override
							public void businessInvalid(JSONObject jobj, int code,String msg) {
								// Only this business-invalid branch goes on to send the SMS code.
								sendMobileCode();
							}
						});
					}
				}
			}
		});
		//点击获取语音验证码
		getVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the code button there is no fast-click check; hiding getVoice is what
				// blocks a second tap, and only a later sendMobileCode success shows it again.
				username = edt_username.getText().toString().trim();
				if (MyUtils.checkMobile(activity,username)) {
					textView_voice.setText("正在发送语音短信请求...");
					getVoice.setVisibility(View.GONE);
					String mobile = RSAUtils.encryptData(username,activity);
					// Same endpoint as sendMobileCode, but with flg 2 instead of 1.
					String flg = RSAUtils.encryptData("2",activity);
					Map<String,String> map = new HashMap<String,String>();
					map.put("mobile", mobile);
					map.put("flg", flg);
					CustomHttpRequest request =new CustomHttpRequest(map,activity,ConstantUtils.sendMCodeUrl,false,false,false);
					request.handleResult(new DealJsonInterface() {
						@Override
						public void dealJsonImpl(JSONObject jobj,String msg) {
							// Expects timeCountUtil from an earlier code-button click; the
							// countdown is stopped and reset once the voice request succeeds.
							timeCountUtil.cancel();
							timeCountUtil.onFinish();
							textView_voice.setText(msg);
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
		Map<String,String> map = new HashMap<String,String>();
		map.put("mobile", tmobile);
		String flg = RSAUtils.encryptData("1", activity);
		map.put("flg",flg);
		CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.sendMCodeUrl,false,false,false);
		request.handleResult(new DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj,String msg) {
				// The only place cliable is set, so registration is unlocked by a successful SMS
				// send, not by the mobile check alone.
				cliable = true;
				textView_voice.setText(msg);
				linearLayout.setVisibility(View.VISIBLE);
				// Re-shows getVoice in case an earlier voice request hid it.
				getVoice.setVisibility(View.VISIBLE);
			}
			@Override
			public void businessInvalid(JSONObject jobj, int code,String msg) {}
		});
	}

	/**
	 * 用户注册
	 */
	private void postRegistData() {
		//提交注册
		regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastClick()) {
					// The number is read again and validated, but the request below encrypts this
					// fresh value rather than tmobile, so it is whatever the field now holds.
					username = edt_username.getText().toString().trim();
					if (!MyUtils.checkMobile(activity,username)) {
						return;
					}
					// Without a successful SMS send the user only gets a toast.
					if (!cliable){
						MyUtils.showToast(activity,"请发送验证码");
						return;
					}else {
						String smsCode = edt_smsCode.getText().toString().trim();//短信验证码
						if (TextUtils.isEmpty(smsCode)) {
							MyUtils.showToast(activity,"请输入短信验证码");
							return;
						}
						if(!MyUtils.checkCode(smsCode)){
							MyUtils.showToast(activity,"验证码格式错误");
							return;
						}
						// Disabled before the request and re-enabled in both callbacks, so the two
						// must stay paired.
						regist.setClickable(false);
						regist.setBackgroundColor(MyUtils.disableBlue);
						String mobile = RSAUtils.encryptData(username,activity);
						String mcode = RSAUtils.encryptData(smsCode,activity);
						Map<String,String> map = new HashMap<String,String>();
						map.put("mobile", mobile);
						map.put("mcode", mcode);
						// Unlike the other requests in this class, the last constructor flag is
						// true for registration.
						CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.regUrl,false,false,true);
						request.handleResult(new DealJsonInterface() {
							@Override
							public void dealJsonImpl(JSONObject jobj,String msg) {
								// Cancelled without onFinish because the screen finishes right
								// after.
								timeCountUtil.cancel();
								regist.setClickable(true);
								regist.setBackgroundColor(MyUtils.enableBlue);
								MyUtils.showToast(activity,msg);
								Intent intent = new Intent(activity, LoginActivity.class);
								// CLEAR_TOP pops any activities above an existing LoginActivity,
								// and finish() then removes this screen too.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
							@Override
							public void businessInvalid(JSONObject jobj, int code,String msg) {
								// 注册时发生异常，倒计时清零
								timeCountUtil.cancel();
								// 注册时发生异常，显示"重新获取验证码"
								count_down.setText("重新获取短信验证码");
								// The code button is relabelled and made clickable by hand after
								// cancelling the countdown; cliable stays true, so the user may
								// resubmit without a new send.
								count_down.setClickable(true);
								regist.setClickable(true);
								regist.setBackgroundColor(MyUtils.enableBlue);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 显示新用户弹窗
	 */
	private void showRedEnvelope() {
		// Builds a non-cancelable dialog from the newuserpop layout; the close icon and the main
		// button both call LoadingData.showLoadingDig with LoginActivity, then dismiss.
		final Dialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popview = layoutInflater.inflate(R.layout.newuserpop,null);  
		dialog.setCancelable(false);
		dialog.show();
		// The content view is set after show() because AlertDialog installs its own layout when
		// first shown, which would replace one set earlier.
		dialog.getWindow().setContentView(popview);  
		TextView pop_cancel = (TextView) popview.findViewById(R.id.pop_cancel);
		TextView pop_dollar = (TextView) popview.findViewById(R.id.pop_dollar);
		Button pop_button = (Button) popview.findViewById(R.id.pop_button);
		// Uses the icon field loaded in onCreate.
		pop_cancel.setTypeface(icon);
		pop_dollar.setTypeface(icon);
		pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingData.showLoadingDig(activity, LoginActivity.class);
				dialog.dismiss();
			}
		});
		pop_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingData.showLoadingDig(activity, LoginActivity.class);
				dialog.dismiss();
			}
		});
	}

}
