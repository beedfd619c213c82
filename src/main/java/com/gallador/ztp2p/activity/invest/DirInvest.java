/*
 * Runs the screen for investing in one direct-investment loan, with the loan's terms passed in as
 * Intent extras. onCreate fills the labels, onStart loads the account balance, and each edit of
 * the amount recomputes the amount to pay and the expected return. Choosing a coupon goes through
 * startActivityForResult, and its value is subtracted from the amount. The invest button checks
 * the amount's range and the balance, then shows a password popup. A password of six or more
 * characters is stored and sent with the RSA-encrypted order, and a success dialog follows.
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
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.gallador.ztp2p.utils.ExpectedRevenueUtil;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.GridPasswordView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直投类 页面显示
 */
public class DirInvest extends Activity {

	public static final int REQUSET = 1;

	@ViewInject(R.id.dirPro_invest) private Button dirPro_invest;// 立即投资
	@ViewInject(R.id.dirInvest_money) private EditText dirInvest_money;// 投资金额输入
	@ViewInject(R.id.dirInvest_title) private TextView dirInvest_title;// 标题
	@ViewInject(R.id.dirInvest_left) private TextView dirInvest_left;// 返回按钮
	@ViewInject(R.id.dirInvest_yrate) private TextView dirInvest_yrate;// 年化利率
	@ViewInject(R.id.dirInvest_date) private TextView dirInvest_date;// 投资期限
	@ViewInject(R.id.dirInvest_avaliable) private TextView dirInvest_avaliable;// 申请金额
	@ViewInject(R.id.dirinvest_title) private TextView dirinvest_title;
	@ViewInject(R.id.dirinvest_interest) private TextView dirinvest_interest;// 预计还款
	@ViewInject(R.id.dirinvest_amount) private TextView dirinvest_amount;// 投资总额
	@ViewInject(R.id.invest_availableBalance) private TextView invest_availableBalance;// 可用余额
	@ViewInject(R.id.invest_recharge) private Button invest_recharge;// 充值

	@ViewInject(R.id.lltest) private LinearLayout lltest; // 密码弹层
	@ViewInject(R.id.attention) private TextView attention; // 友情提示
	
	@ViewInject(R.id.HB_to) private LinearLayout HB_to; // 投资红包
	@ViewInject(R.id.HBR_image) private TextView HBR_image;
	@ViewInject(R.id.HongbaoTip) private TextView HongbaoTip;//

	private Typeface icon;

	private SharedPreferences sp;
	private String investAccount;// 投资金额
	private String available; // 账户余额
	private String selRacid; // 红包
	/**
	 * Bank card count from the account response; 0, also the default before that response arrives,
	 * sends the recharge button to card binding.
	 */
	private int bankcnt;
	/**
	 * double_luckMoney holds the chosen coupon's value, subtracted from the amount; amountt holds
	 * the amount parsed at the last text change.
	 */
	private double double_luckMoney, amountt;
	private double min, max;// 最小投资、最大投资
	private int rate;// 标的选择期限单位（月或者日）
	/**
	 * rates is a percent used for the daily yield of loan types 4 and 5; mrate is a percent
	 * divided by 100 for ExpectedRevenueUtil.comInter.
	 */
	private double rates, mrate;// 标的利率
	/**
	 * type is passed to comInter; packet 1 enables coupon selection, and any other value disables
	 * it.
	 */
	private int type, packet;
	private int loanType_id; // 标的类型
	private String sdate, edate, loanid;// 标的购买生息期始结日
	/**
	 * With HALF_UP set in onCreate, 1234.5 formats as "1,234.50".
	 */
	DecimalFormat df = new DecimalFormat("#,##0.00");
	private String password;

	/**
	 * The ordinals serve as request codes: Account 0, Submit 1, Hongbao 2; this class starts only
	 * the Hongbao request.
	 */
	private enum requestCODE {
		Account, Submit, Hongbao
	}

	/**
	 * Holds this activity for use inside anonymous listeners.
	 */
	private Activity act;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dirinvest);
		act = this;
		// Must run before any injected view is touched, or those fields are still null.
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);

		Intent intent = getIntent();
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		dirInvest_left.setTypeface(icon);
		HBR_image.setTypeface(icon);
		// Gives a phone keypad, which can also type symbols; hence the parse guards in
		// calculatePayment and commitData.
		dirInvest_money.setInputType(InputType.TYPE_CLASS_PHONE);
		df.setRoundingMode(RoundingMode.HALF_UP);

		Bundle bundle = intent.getExtras();
		loanid = bundle.getString("loanid");
		String title = bundle.getString("title");
		String yrate = bundle.getString("yrate");
		String time = bundle.getString("time");
		packet = bundle.getInt("packet");
		rate = bundle.getInt("rate");
		type = bundle.getInt("type");
		sdate = bundle.getString("sdate");
		edate = bundle.getString("edate");
		// A missing "mrate" or "rates" extra makes parseDouble throw and stops the activity.
		mrate = Double.parseDouble(bundle.getString("mrate"));
		rates = Double.parseDouble(bundle.getString("rates"));
		min = bundle.getDouble("min");
		max = bundle.getDouble("max");
		loanType_id = bundle.getInt("loanType_id");

		dirInvest_title.setText(title);
		dirInvest_yrate.setText(yrate);
		dirInvest_date.setText(time);
		dirInvest_avaliable.setText(bundle.getString("avaliable"));
		// The doubles are concatenated raw, e.g. min 100 and max 50000 show "最低100.0最高50000.0".
		dirInvest_money.setHint("最低" + min + "最高" + max);

		if (packet == 0) {
			HBR_image.setText("该项目不可使用优惠券");
		}

		// Types 4 and 5 show a daily yield, matching the branch in calculatePayment.
		if (loanType_id == 4 || loanType_id == 5) {
			dirinvest_title.setText("预期每日收益");
		} else {
			dirinvest_title.setText("预期收益");
		}
		// Stays hidden until initData finds the balance too low.
		attention.setVisibility(View.GONE);

		// Runs after packet is read, because the coupon listener is attached only when packet is
		// 1.
		cilckResponse();

	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * 计算实付金额和预期收益
	 */

	private void calculatePayment() {
		investAccount = dirInvest_money.getText().toString().trim();
		if (!TextUtils.isEmpty(investAccount)) {
			try {
				amountt = Double.parseDouble(investAccount);
			} catch (NumberFormatException e) {
				// The phone keypad also types separators and symbols, e.g. "1,000": counted as 0.
				amountt = 0;
			}

			String futureInvest = "";
			if (loanType_id == 4 || loanType_id == 5) {
				futureInvest = df.format(amountt * rates / 100);// 预期每日收益
			} else {
				futureInvest = df.format(ExpectedRevenueUtil.comInter(type,
						amountt, mrate / 100, sdate, edate));
			}
			double actualPayment = amountt - double_luckMoney;
			dirinvest_amount.setText(df.format(actualPayment));// 投资金额
			dirinvest_interest.setText(futureInvest);
		} else {
			dirinvest_amount.setText("0.00");
			dirinvest_interest.setText("0.00");
		}
	}

	/**
	 * 可用余额
	 */
	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.accountViewUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject json, String message) {
				try {
					JSONObject data = json.getJSONObject("data");
					available = data.getString("available");
					bankcnt = data.getInt("bankcnt");
					invest_availableBalance.setText(available);
					double available2 = Double.parseDouble(available);
					if (available2 == 0 || available2 < min) {
						if (bankcnt < 1) {
							attention.setVisibility(View.VISIBLE);
							attention.setText("尚未绑定银行卡");
							invest_recharge.setText("绑卡充值");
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
			public void businessInvalid(JSONObject json, int status,
					String message) {

			}
		});
	}

	/**
	 * Wires the amount watcher, the back button, the coupon picker, recharge and submit.
	 */
	private void cilckResponse() {

		dirInvest_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// With coupons enabled, any edit drops the chosen coupon, since it was picked for
				// the old amount. afterTextChanged then recomputes the payment without the
				// discount.
				if (packet == 1) {
					selRacid = "0";
					double_luckMoney = 0;
					HongbaoTip.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				calculatePayment();
			}
		});

		dirInvest_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (packet == 1) {
			HB_to.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// investAccount comes from the last calculatePayment; amountt is passed on so
					// the coupon list can fit the amount.
					if (TextUtils.isEmpty(investAccount)) {
						MyUtils.showToast(act, "购买份额不能为空");
					} else {
						Intent intent = new Intent(act, CouponsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putDouble("amount", amountt);
						intent.putExtras(bundle);
						startActivityForResult(intent,
								requestCODE.Hongbao.ordinal());
					}
				}
			});
		} else {
			HBR_image.setText("该项目不可使用优惠券");
			HBR_image.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}

		invest_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bankcnt == 0) {
					startActivity(new Intent(act, AddBandCard.class));
				} else {
					startActivity(new Intent(act, RechargeActivity.class));
				}
			}
		});

		dirPro_invest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitData();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCODE.Account.ordinal()) {
			if (resultCode == 1) {
				initData();
			}
		} else if (requestCode == requestCODE.Submit.ordinal()) {
			if (resultCode == 1) {
				// Re-runs commitData through the invest button's listener.
				dirPro_invest.performClick();
			}
		} else if (requestCode == requestCODE.Hongbao.ordinal()) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String luckyMoney = b.getString("money");
				selRacid = b.getString("selRacid");
				if (luckyMoney != null) {
					double_luckMoney = Double.parseDouble(luckyMoney);
				} else {
					double_luckMoney = 0;
				}
				double totalMoney = amountt - double_luckMoney;
				if (double_luckMoney > 0) {
					HongbaoTip.setText("选择一个" + double_luckMoney + "元红包");
				} else {
					HongbaoTip.setText("");
				}
				dirinvest_amount.setText(df.format(totalMoney));
			}
		}
	}

	/**
	 * 校验购买份额并提交
	 */
	private void commitData() {
		investAccount = dirInvest_money.getText().toString().trim();
		if (TextUtils.isEmpty(investAccount)) {
			MyUtils.showToast(act, "请输入购买份额");
		} else {
			// This local hides the field amountt. The field keeps the value from the last text
			// change, and commitData never updates it. Text that is no number, e.g. "1,000", gets
			// the out-of-range toast, and a balance not loaded (yet) is left to the server's check.
			double amountt;
			try {
				amountt = Double.valueOf(investAccount);
			} catch (NumberFormatException e) {
				amountt = Double.NEGATIVE_INFINITY;
			}
			if (amountt < min || amountt > max) {
				MyUtils.showToast(act, "购买份额不能低于" + min + "且不能高于" + max);
			} else if (available != null && Double.parseDouble(available) < amountt - double_luckMoney) {
				MyUtils.showToast(act, "可用余额不足");
			} else {
				showDealPassword();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showDealPassword() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(act)
				.inflate(R.layout.activity_withdrawaldealpassword, null);

		final PopupWindow dialog = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dialog.setFocusable(true);
		dialog.setInputMethodMode(3);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		TextView wtd_cancel = (TextView) layout.findViewById(R.id.wtd_cancel);
		wtd_cancel.setTypeface(icon);
		wtd_cancel.setTextColor(Color.BLACK);
		final GridPasswordView gridPasswordView = (GridPasswordView) layout
				.findViewById(R.id.gpv_wtd_normal);
		Button pop_sure = (Button) layout.findViewById(R.id.wtd_password);
		wtd_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		gridPasswordView
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onTextChanged(String psw) {

					}

					@Override
					public void onInputFinish(String psw) {
						// Shorter entries keep the popup open with an error toast; only a
						// six-plus-character entry reaches postData.
						if (psw == null || psw.length() < 6) {
							MyUtils.showToast(act, "交易密码错误，请重新输入");
							gridPasswordView.destroyDrawingCache();
						} else {
							password = psw;
							dialog.dismiss();
							postData();
						}
					}
				});
		pop_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, UpdatePayPasswordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.setOutsideTouchable(true);
		dialog.setBackgroundDrawable(new BitmapDrawable());
		dialog.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Sends loanid, the trimmed amount text and the MD5 hash of the password, each RSA-encrypted.
	 * packet is added only for a coupon id other than "0". Only success shows the dialog;
	 * businessInvalid does nothing here.
	 */
	protected void postData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loanid", RSAUtils.encryptData(loanid, act));
		map.put("amount", RSAUtils.encryptData(investAccount, act));
		map.put("passwd", RSAUtils.encryptData(MD5Utils.encode(password), act));
		if (selRacid != null && !selRacid.equals("0")) {
			map.put("packet", RSAUtils.encryptData(selRacid, act));
		}
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.investDirUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject json, String message) {
				showSuccess();
			}

			@Override
			public void businessInvalid(JSONObject json, int status,
					String message) {
			}
		});
	}

	/**
	 * 成功弹窗
	 */
	private void showSuccess() {
		View view = LayoutInflater.from(act).inflate(
				R.layout.withdrawalsuccesspop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(view);

		TextView pop_success = (TextView) view.findViewById(R.id.popwtd_success);
		Button pop_totalAccount = (Button) view.findViewById(R.id.popwtd_totalAccount);
		Button pop_nowInvest = (Button) view.findViewById(R.id.popwtd_accountDetail);
		TextView pop_cash = (TextView) view.findViewById(R.id.getetete);
		pop_cash.setText("用户申请投资成功");
		pop_totalAccount.setText("继续投资");
		pop_nowInvest.setText("我的投资");
		pop_success.setTypeface(icon);

		pop_totalAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				act.finish();
			}
		});
		pop_nowInvest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, MyInvestActivity.class));
				dialog.dismiss();
			}
		});
	}
}
