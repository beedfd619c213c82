/*
 * Runs the purchase screen for a transferred debt (债权): it shows the item passed in the launching
 * Intent, prices the entered amount and submits the purchase. onCreate reads the extras into
 * fields and wires listeners through cilckResponse. onStart calls initData on every return to the
 * screen, which fetches the account balance and bank-card count. Each edit of the amount reruns
 * calculatePayment, and any edit clears a chosen coupon. The invest button runs commitData, then
 * showDealPassword, then postData, then showSuccess, in that order. The coupon screen's result
 * lands in onActivityResult, which sets the coupon amount and id that postData sends.
 */
package com.gallador.ztp2p.activity.invest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.account.RechargeActivity;
import com.gallador.ztp2p.activity.centeritems.bankcard.AddBandCard;
import com.gallador.ztp2p.activity.centeritems.items.MyInvestActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.paypasswd.UpdatePayPasswordActivity;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.CustomHttpRequest.DealJsonInterface;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.GridPasswordView;
import com.gallador.ztp2p.view.GridPasswordView.OnPasswordChangedListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 债权投资
 */
public class TraInvest extends Activity {
	
	private Activity act;
	@ViewInject(R.id.tra_money)
	private EditText tra_money;
	@ViewInject(R.id.tra_title)
	private TextView tra_title;
	@ViewInject(R.id.tra_yrate)
	private TextView tra_yrate;
	@ViewInject(R.id.tra_date)
	private TextView tra_date;
	@ViewInject(R.id.tra_avaliable)
	private TextView tra_avaliable;
	@ViewInject(R.id.tra_HBRimage)
	private TextView tra_HBRimage;
	@ViewInject(R.id.tra_left)
	private TextView tra_left;
	@ViewInject(R.id.tra_availableBalance)
	private TextView tra_availableBalance;
	@ViewInject(R.id.tra_recharge)
	private Button tra_recharge;
	@ViewInject(R.id.tra_invest)
	private Button tra_invest;
	@ViewInject(R.id.tra_rate)
	private TextView tra_rate;
	@ViewInject(R.id.tra_interest)
	private TextView tra_interest;
	@ViewInject(R.id.tra_intere)
	private TextView tra_intere;
	@ViewInject(R.id.tra_amount)
	private TextView tra_amount;
	@ViewInject(R.id.tra_jine)
	private TextView tra_jine;
	@ViewInject(R.id.HonbaoTip)
	private TextView HonbaoTip;
	@ViewInject(R.id.tra_HBto)
	private LinearLayout tra_HBto;
	@ViewInject(R.id.traInvest_tilte)
	private TextView traInvest_tilte;
	@ViewInject(R.id.attention)
	private TextView attention;
	@ViewInject(R.id.tra_ruel)
	private TextView tra_ruel;
	/**
	 * Opened in onCreate but not read anywhere in this class.
	 */
	private SharedPreferences sp;
	// 声明字体对象
	private Typeface icon;
	/**
	 * Sent RSA-encrypted as "debtid" by postData.
	 */
	private String debtid;// 项目id
	/**
	 * Stays null until the initData response sets it, and commitData checks for that.
	 */
	private String available; // 账户余额
	/**
	 * Set only by the password popup after six or more digits are entered, then MD5-encoded in
	 * postData.
	 */
	private String password; // 交易密码
	/**
	 * Trimmed text of the amount field, refreshed by both calculatePayment and commitData; the
	 * coupon button checks it for emptiness.
	 */
	private String investAccount; // 购买份额
	/**
	 * Coupon id from the coupon screen; null or "0" means none, and postData then leaves out the
	 * "packet" field.
	 */
	private String selRacid;
	/**
	 * Stays 0 until initData answers, so a tap on recharge before then opens the bind-card screen.
	 */
	private int bankcnt; // 绑定银行卡数量
	/**
	 * 1 enables coupons; any other value blocks them.
	 */
	private int packet;
	private int type;
	/**
	 * A percentage of the face amount actually paid: discount 98 means paying 980 for 1000.
	 */
	private double discount;
	/**
	 * Interest due on the whole available amount, shown while the amount field is empty.
	 */
	private double InterestPayableInit;
	private int loanType_id;

	/**
	 * Subtracted from the payment; reset to 0 on every edit of the amount when coupons are
	 * enabled.
	 */
	private double luckyMoney; // 选择红包金额
	private double min;// 最小投资起点
	private double max;
	private double mrate;
	private double rates;
	private double totalAmount;// 具体数值 份额
	/**
	 * Interest per 10000 of amount; 12 means 1000 costs 1.20 extra.
	 */
	private double interest;// 利息利率
	private int rate;// 利率
	private String sdate;
	private String edate;
	/**
	 * Last parsed amount, 0 when the text is not a number; passed to the coupon screen as
	 * "amount".
	 */
	private double amountt;

	/**
	 * Expected income per 10000 of amount, used when loanType_id is not 4 or 5.
	 */
	private double income;// 预期收益万份计息要用的

	DecimalFormat df = new DecimalFormat("#,##0.00");

	/**
	 * Every extra read here must be present. The mrate and rates strings go through
	 * Double.parseDouble, so a missing or non-numeric value throws and stops the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainvest);
		act = this;
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", MODE_PRIVATE);
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		tra_left.setTypeface(icon);
		tra_HBRimage.setTypeface(icon);
		tra_money.setInputType(InputType.TYPE_CLASS_PHONE);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		this.debtid = bundle.getString("debtid");
		String title = bundle.getString("title");
		String yrate = bundle.getString("yrate");
		String time = bundle.getString("time");
		String avaliable = bundle.getString("avaliable");
		this.packet = bundle.getInt("packet");
		this.rate = bundle.getInt("rate");
		this.type = bundle.getInt("type");
		this.sdate = bundle.getString("sdate");
		this.edate = bundle.getString("edate");
		this.mrate = Double.parseDouble(bundle.getString("mrate"));
		this.rates = Double.parseDouble(bundle.getString("rates"));
		this.min = bundle.getDouble("min");
		this.max = bundle.getDouble("max");
		this.loanType_id = bundle.getInt("loanType_id");
		this.discount = bundle.getDouble("discount");
		this.totalAmount = bundle.getDouble("amount");
		this.interest = bundle.getDouble("interest");
		this.income = bundle.getDouble("income");
		tra_title.setText(title);
		tra_yrate.setText(yrate);
		tra_date.setText(time);
		tra_rate.setText(df.format(discount) + "%");
		tra_jine.setText("转让债权×" + df.format(100 - discount) + "%");
		// The two format calls above use DecimalFormat's default HALF_EVEN rounding, and every
		// call from here on rounds HALF_UP.
		df.setRoundingMode(RoundingMode.HALF_UP);
		double double_avaliable = Double.parseDouble(avaliable);
		tra_avaliable.setText(df.format(double_avaliable) + "元");
		// With an available amount of 5000 and interest of 12, this gives 5000 × 12 / 10000 =
		// 6.00元.
		InterestPayableInit = ((double_avaliable * interest / 10000));
		tra_intere.setText(df.format(InterestPayableInit) + "元");
		tra_money.setHint("最低" + min + "最高" + max);
		if (this.packet == 0) {
			tra_HBRimage.setText("该项目不可使用优惠券");
		}
		if (loanType_id == 4 || loanType_id == 5) {
			traInvest_tilte.setText("预期每日收益");
		} else {
			traInvest_tilte.setText("预期收益");
		}
		attention.setVisibility(View.GONE);
		// Listeners are attached only after every field has been read, because the coupon branch
		// in cilckResponse depends on packet.
		cilckResponse();
	}

	/**
	 * The balance is fetched again each time the screen becomes visible, for example after coming
	 * back from recharge or card binding.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * Recomputes the three derived figures from the field text. With 1000 entered, discount 98,
	 * interest 12 and a coupon of 5: the payment is 1000 × 98 / 100 + 1000 × 12 / 10000 − 5 = 980
	 * + 1.2 − 5 = 976.20. The expected income is 1000 × rates / 100 for loan types 4 and 5, and
	 * 1000 × income / 10000 otherwise.
	 */
	private void calculatePayment() {
		double actualPayment;
		double futureInvest;
		investAccount = tra_money.getText().toString().trim();
		if (!TextUtils.isEmpty(investAccount)) {
			try {
				amountt = Double.parseDouble(investAccount);
			} catch (NumberFormatException e) {
				// The phone keypad also types a lone "." or symbols such as ",": counted as 0.
				amountt = 0;
			}
			if (loanType_id == 4 || loanType_id == 5) {
				futureInvest = amountt * rates / 100;
				tra_interest.setText(df.format(futureInvest) + "");
			} else {
				futureInvest = amountt * income / 10000;
				tra_interest.setText(df.format(futureInvest) + "");
			}
			tra_intere.setText(df.format((amountt * interest) / 10000)
					+ "元");
			actualPayment = amountt * discount / 100 + amountt * interest
					/ 10000 - luckyMoney;
			tra_amount.setText(df.format(actualPayment));
		} else {
			tra_intere.setText(df.format(InterestPayableInit) + "元");
			tra_amount.setText("0.00");
			tra_interest.setText("0.00");
		}
	}

	// 调用查询账户信息的方法得到数据
	private void initData() {
		// The request carries no parameters.
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.accountViewUrl);
		request.handleResult(new DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					JSONObject jsobject = jsonObject.getJSONObject("data");
					available = jsobject.getString("available");
					bankcnt = jsobject.getInt("bankcnt");
					tra_availableBalance.setText(available);
					double availableLocal = Double.parseDouble(available);
					// A warning shows when the balance is zero or below the minimum share. The
					// text depends on whether a bank card is bound, and the recharge button is
					// relabelled for binding.
					if (availableLocal == 0 || availableLocal < min) {
						if (bankcnt < 1) {
							attention.setVisibility(View.VISIBLE);
							attention.setText("尚未绑定银行卡");
							tra_recharge.setText("绑卡充值");
						} else {
							attention.setVisibility(View.VISIBLE);
							attention.setText("账户余额不足，该项目最低购买份额为"
									+ min);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int state,
					String msg) {

			}
		});
	}

	/**
	 * Shows a dialog that cannot be cancelled. "继续投资" closes it and finishes this activity, while
	 * "我的投资" opens the investment list and leaves this activity running.
	 */
	private void showSuccess() {
		View popSuccessView = LayoutInflater.from(act).inflate(
				R.layout.withdrawalsuccesspop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		TextView pop_success = (TextView) popSuccessView
				.findViewById(R.id.popwtd_success);
		Button pop_totalAccount = (Button) popSuccessView
				.findViewById(R.id.popwtd_totalAccount);
		Button pop_nowInvest = (Button) popSuccessView
				.findViewById(R.id.popwtd_accountDetail);
		TextView pop_cash = (TextView) popSuccessView
				.findViewById(R.id.getetete);
		pop_cash.setText("用户申请投资成功");
		pop_totalAccount.setText("继续投资");
		pop_nowInvest.setText("我的投资");
		pop_success.setTypeface(icon);
		pop_totalAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				act.finish();
			}
		});
		pop_nowInvest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, MyInvestActivity.class));
				dialog.dismiss();
			}
		});
	}

	private void cilckResponse() {
		tra_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The coupon depends on the amount, so any change to the amount drops it before
				// the new value is priced.
				if (packet == 1) {
					selRacid = "0";
					luckyMoney = 0;
					HonbaoTip.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so it also covers deletions down to an empty field.
				calculatePayment();
			}
		});
		tra_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tra_ruel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, RuleActivity.class));
			}
		});
		// The coupon row is clickable only when packet is 1. The coupon screen is opened for a
		// result and needs a non-empty amount.
		if (packet == 1) {
			tra_HBto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(investAccount)) {
						MyUtils.showToast(act, "购买份额不能为空");
					} else {
						Intent intent = new Intent(act, CouponsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putDouble("amount", amountt);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}
			});
		} else {
			tra_HBRimage.setText("该项目不可使用优惠券");
			tra_HBRimage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		tra_recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until initData has answered, bankcnt is 0 and this branch is taken.
				if (bankcnt == 0) {
					startActivity(new Intent(act, AddBandCard.class));
				} else {
					startActivity(new Intent(act, RechargeActivity.class));
				}
			}
		});
		tra_invest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commitData();
			}
		});

	}

	/**
	 * 页面回掉 接收优惠券返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode, so any activity started for a result that
		// returns RESULT_OK is handled as a coupon choice.
		switch (resultCode) { // resultCode为回传的标记
		case RESULT_OK:
			Bundle b = data.getExtras(); // data为Intent对象
			String sluckyMoney = b.getString("money");
			selRacid = b.getString("selRacid");
			// A missing "money" extra leaves the coupon at 0. A non-numeric one throws from
			// parseDouble.
			luckyMoney = 0.00;
			if (sluckyMoney != null) {
				luckyMoney = Double.parseDouble(sluckyMoney);
			}
			// Same formula as calculatePayment: 1000 with discount 98, interest 12 and coupon 5
			// gives 976.20.
			double totalMoney = amountt * discount / 100 + amountt
					* interest / 10000 - luckyMoney;
			if (luckyMoney > 0) {
				HonbaoTip.setText("选择一个" + luckyMoney + "元红包");
			} else {
				HonbaoTip.setText("");
			}
			tra_amount.setText(df.format(totalMoney));
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the amount before the password popup is shown; no request is sent from here.
	 */
	private void commitData() {
		investAccount = tra_money.getText().toString().trim();
		if (TextUtils.isEmpty(investAccount)) {
			MyUtils.showToast(act, "请输入购买份额");
		} else {
			double amount;
			try {
				amount = Double.parseDouble(investAccount);
			} catch (NumberFormatException e) {
				amount = Double.NEGATIVE_INFINITY;
			}
			// Both bounds are inclusive. Text that is no number gets the out-of-range toast.
			if (amount < min || amount > max) {
				MyUtils.showToast(act, "购买份额不能低于" + min + "且不能高于" + max);
			} else {
				// available is only set by the initData response. Until that response arrives
				// (or when it failed) the balance is left to the server's check.
				double balance = available == null ? Double.POSITIVE_INFINITY : Double.parseDouble(available);
				// Compares the balance with the entered amount minus the coupon, so 1000 with a 5元
				// coupon needs at least 995.
				if (balance < (amount - luckyMoney)) {
					MyUtils.showToast(act, "可用余额不足");
				} else {
					showDealPassword();
				}

			}
		}
	}

	/**
	 * Builds a focusable popup for the trade password. The password is taken once the grid reports
	 * completion, and the popup then hands over to postData.
	 */
	private void showDealPassword() {
		RelativeLayout popShowView = (RelativeLayout) LayoutInflater.from(act)
				.inflate(R.layout.activity_withdrawaldealpassword, null);
		final PopupWindow dialog = new PopupWindow(popShowView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		dialog.setFocusable(true);
		dialog.setInputMethodMode(3);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		final EditText editText = new EditText(act);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Asks the input method, from the timer thread, to show the keyboard for editText after a
		// 998 ms delay.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 998);
		final TextView wtd_cancel = (TextView) popShowView
				.findViewById(R.id.wtd_cancel);
		wtd_cancel.setTypeface(icon);
		wtd_cancel.setTextColor(Color.BLACK);
		final GridPasswordView gridPasswordView = (GridPasswordView) popShowView
				.findViewById(R.id.gpv_wtd_normal);
		Button pop_sure = (Button) popShowView.findViewById(R.id.wtd_password);
		wtd_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		gridPasswordView
				.setOnPasswordChangedListener(new OnPasswordChangedListener() {
					@Override
					public void onTextChanged(String psw) {
					}

					@Override
					public void onInputFinish(String psw) {
						// Input shorter than six characters is rejected with a toast, and the
						// popup stays open.
						if (psw != null && psw.length() >= 6) {
							password = psw;
							dialog.dismiss();
							postData();
						} else {
							MyUtils.showToast(act, "交易密码错误，请重新输入");
							gridPasswordView.destroyDrawingCache();
						}
					}
				});
		// This button opens the change-password screen and finishes this activity, which abandons
		// the purchase.
		pop_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act,
						UpdatePayPasswordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.setOutsideTouchable(true);
		// Gives the popup a background, alongside setOutsideTouchable, for touches outside it.
		dialog.setBackgroundDrawable(new BitmapDrawable());
		dialog.showAtLocation(popShowView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 发送数据到服务器
	 */
	protected void postData() {
		// Every field is RSA-encrypted with RSAUtils, and the password is MD5-encoded before that
		// encryption.
		Map<String, String> map = new HashMap<String, String>();
		map.put("debtid", RSAUtils.encryptData(debtid, act));
		map.put("amount", RSAUtils.encryptData(investAccount, act));
		map.put("passwd", RSAUtils.encryptData(MD5Utils.encode(password), act));
		if (selRacid == null || selRacid.equals("0")) {

		} else {
			map.put("packet", RSAUtils.encryptData(selRacid, act));
		}
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.investTralUrl);
		// On success the success dialog is shown; a business-level failure is not handled here.
		request.handleResult(new DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				showSuccess();
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int state,
					String msg) {
			}
		});
	}
}
