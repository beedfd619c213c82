/*
 * Runs the last step of binding a bank card, using an SMS code. onCreate reads the "bankcard",
 * "bankname", "mobile" and "recid" extras, shows the bank name and the locked mobile number, and
 * calls postData to wire the two buttons. The send button posts flg "0" to bindBanDCardUrl. Its
 * success sets cliable and stores the returned "rqref" in sendResult, and the bind button refuses
 * to run until then. The bind button posts flg "1" to the same URL with the SMS code and that
 * rqref. On success it opens a dialog leading to the home screen or to recharge.
 */
package com.gallador.ztp2p.activity.centeritems.bankcard;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.HomeActivity;
import com.gallador.ztp2p.activity.centeritems.account.RechargeActivity;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：绑定银行卡最后一步确认输入手机号和验证码页面
 * 
 * 
 */
public class CheckBandCard extends Activity {

	@ViewInject(R.id.checkaddband_band)
	private TextView checkaddband_band;//开户行
	@ViewInject(R.id.checkaddband_tel)
	private EditText checkaddband_tel;//银行手机号
	@ViewInject(R.id.checkaddband_bind)
	private Button checkaddband_bind;//绑定
	@ViewInject(R.id.checkaddband_explain)
	private TextView checkaddband_explain;//绑定说明
	@ViewInject(R.id.checkaddband_cancel)
	private TextView checkaddband_cancel;//取消
	@ViewInject(R.id.checkcount_down)
	private Button checkcount_down;//获取短信验证码
	@ViewInject(R.id.xzvssde)
	private TextView xzvssde;//返回信息提示
	@ViewInject(R.id.checkedt_smsCode)
	private EditText checkedt_smsCode;//短信验证码
	/**
	 * A new timer is created on each send tap and drives the countdown on checkcount_down. A
	 * failed send or bind cancels it early.
	 */
	protected TimeCountUtil timer;
	/**
	 * Holds the "rqref" from the send reply; the bind request returns it encrypted along with the
	 * SMS code.
	 */
	private String sendResult;
	/**
	 * Stays false until a send reply succeeds, and the bind button checks it before doing
	 * anything.
	 */
	private boolean cliable;
	private String bankcard;
	private String bankname;
	private Activity act;
	private Typeface icon;
	private SharedPreferences sp;
	private String recid;
	private String bindMobile;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkaddbandcard);
		ViewUtils.inject(this);
		// The icon font from assets is applied to the cancel text, the waiting dialog logo and the
		// success icon.
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		act = this;
		sp = act.getSharedPreferences("info", Context.MODE_PRIVATE);
		checkaddband_cancel.setTypeface(icon);
		checkaddband_tel.setInputType(InputType.TYPE_CLASS_PHONE);
		checkedt_smsCode.setInputType(InputType.TYPE_CLASS_PHONE);
		checkaddband_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBandCard.this.finish();
			}
		});
		checkaddband_explain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(act, AddBandCardExplainActivity.class));
			}
		});
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The launching screen must supply these four extras; bankname and mobile fill the fields
		// below.
		bankcard = bundle.getString("bankcard");
		bankname = bundle.getString("bankname");
		bindMobile = bundle.getString("mobile");
		recid = bundle.getString("recid");
		checkaddband_band.setText(bankname);
		checkaddband_tel.setText(bindMobile);
		// The mobile field is disabled, so the number checked and sent is always the one passed
		// in.
		checkaddband_tel.setEnabled(false);
		postData();
	}

	private void postData() {
		checkcount_down.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The field is filled from bankname in onCreate, so these checks fail only when
				// bankname was empty or did not survive trimming unchanged.
				String bank = checkaddband_band.getText().toString().trim();
				if (TextUtils.isEmpty(bank)) {
					MyUtils.showToast(act, "请输入开户行");
					return;
				} else if (!bank.equals(bankname)) {
					MyUtils.showToast(act, "开户行错误");
					return;
				}
				String tel = checkaddband_tel.getText().toString().trim();
				boolean valid = MyUtils.checkMobile(act, tel);
				if (valid) {
					// A 60000 ms span with 1000 ms ticks gives a 60-step, one-second countdown on
					// the send button. It starts before the request goes out.
					timer = new TimeCountUtil(act, 60000, 1000, checkcount_down,
							0);
					timer.start();
					String mobile = RSAUtils.encryptData(tel, act);
					// flg "0" marks this call as the SMS-send request; the bind call uses "1"
					// against the same URL.
					String flg1 = RSAUtils.encryptData("0", act);
					String bankid = RSAUtils.encryptData(recid, act);
					Map<String, String> map = new HashMap<String, String>();
					CustomHttpRequest request = new CustomHttpRequest(map, act,
							ConstantUtils.bindBanDCardUrl, true, false);
					map.put("flg", flg1);
					map.put("account", bankcard);
					map.put("mobile", mobile);
					map.put("bankid", bankid);
					request.handleResult(new CustomHttpRequest.DealJsonInterface() {
						public void dealJsonImpl(JSONObject jsonObject, String msg) {
							try {
								// cliable is set before "data" is parsed, so it stays true even if
								// the reply lacks "rqref" and the catch runs.
								cliable = true;
								JSONObject data = jsonObject
										.getJSONObject("data");
								sendResult = data.getString("rqref");
								xzvssde.setText(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						public void businessInvalid(JSONObject jsonObject,
								int code, String msg) {
							// Calling onFinish right after cancel runs the timer's end step at
							// once, instead of leaving the button counting down after a failure.
							timer.cancel();
							timer.onFinish();
						}
					});
				}
			}

		});

		checkaddband_bind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String bank = checkaddband_band.getText().toString().trim();
				if (TextUtils.isEmpty(bank)) {
					MyUtils.showToast(act, "请输入开户行");
					return;
				} else if (!bank.equals(bankname)) {
					MyUtils.showToast(act, "开户行错误");
					return;
				}
				String tel = checkaddband_tel.getText().toString().trim();
				boolean valid = MyUtils.checkMobile(act, tel);
				if (valid) {
					// Without a successful send, the tap only shows a toast asking for the code to
					// be sent.
					if (cliable) {
						String smsCode = checkedt_smsCode.getText().toString()
								.trim();
						valid = MyUtils.checkBankCode(act, smsCode);
						if (valid) {
							// The button is disabled and greyed while the request runs, so it
							// cannot start a second bind. Both callbacks restore it.
							checkaddband_bind.setClickable(false);
							checkaddband_bind
									.setBackgroundColor(MyUtils.disableBlue);
							View popShowView = LayoutInflater.from(act)
									.inflate(R.layout.activity_showxingyedialog, null);
							final Dialog dialog = new android.app.AlertDialog.Builder(
									act).create();
							// A non-cancelable waiting dialog blocks the screen until either
							// callback dismisses it.
							dialog.setCancelable(false);
							dialog.show();
							dialog.getWindow().setContentView(popShowView);
							TextView pop_xingyelogo = (TextView) popShowView
									.findViewById(R.id.pop_xingyelogo);
							pop_xingyelogo.setTypeface(icon);
							String mobile = RSAUtils.encryptData(tel, act);
							String sms = RSAUtils.encryptData(smsCode, act);
							// The rqref saved from the send reply ties this bind to that SMS code.
							String rqref = RSAUtils.encryptData(sendResult, act);
							String flg1 = RSAUtils.encryptData("1", act);
							String bankid = RSAUtils.encryptData(recid, act);
							Map<String, String> map = new HashMap<String, String>();
							map.put("flg", flg1);
							map.put("account", bankcard);
							map.put("mobile", mobile);
							map.put("bankid", bankid);
							map.put("rqref", rqref);
							map.put("sms", sms);
							CustomHttpRequest request = new CustomHttpRequest(
									map, act, ConstantUtils.bindBanDCardUrl,
									true, false, false);
							request.handleResult(new CustomHttpRequest.DealJsonInterface() {
								public void dealJsonImpl(JSONObject jsonObject,
										String msg) {
									dialog.dismiss();
									showSuccessPop();
									checkaddband_bind.setClickable(true);
									checkaddband_bind.setBackgroundColor(MyUtils.enableBlue);
								}

								public void businessInvalid(
										JSONObject jsonObject, int code,
										String msg) {
									dialog.dismiss();
									MyUtils.showToast(act, msg);
									timer.cancel();
									timer.onFinish();
									// After a failure the send button is relabelled and re-enabled
									// so a new code can be requested. cliable is not reset, so the
									// next bind tap is not blocked.
									checkcount_down.setText("重新获取短信验证码");
									checkcount_down.setClickable(true);
									checkaddband_bind.setClickable(true);
									checkaddband_bind.setBackgroundColor(MyUtils.enableBlue);
								}
							});
							return;
						}
					} else {
						MyUtils.showToast(act, "请发送验证码");
					}
				}
				return;
			}
		});
	}
	/**
	 * Shows a non-cancelable success dialog that reuses the withdrawal-success layout with its
	 * texts replaced. Either button closes it.
	 */
	private void showSuccessPop() {
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.withdrawalsuccesspop, null);
		final Dialog dialog = new android.app.AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		TextView pop_success = (TextView) popSuccessView.findViewById(R.id.popwtd_success);
		Button pop_totalAccount = (Button) popSuccessView.findViewById(R.id.popwtd_totalAccount);
		Button pop_nowInvest = (Button) popSuccessView.findViewById(R.id.popwtd_accountDetail);
		TextView getetete = (TextView) popSuccessView.findViewById(R.id.getetete);
		getetete.setText("兴业银行存管系统开通成功！");
		pop_totalAccount.setText("我的账户");
		pop_nowInvest.setText("去充值");
		pop_success.setTypeface(icon);
		pop_totalAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "jump" is stored as true in the "info" preferences before LoadingData moves to
				// HomeActivity.
				sp.edit().putBoolean("jump", true).commit();
				LoadingData.showLoadingDig(act, HomeActivity.class);
				dialog.dismiss();
			}
		});
		pop_nowInvest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// RechargeActivity opens on top, and this screen is not finished.
				startActivity(new Intent(act, RechargeActivity.class));
				dialog.dismiss();
			}
		});
	}

}
