/*
 * Shows the user's account funds and draws them as a ring chart. onStart and pull-to-refresh both
 * call getAccountData. Its callback copies the response's amounts, bank-card count and "isbind"
 * flag into fields, then calls resetViews. resetViews formats the amounts into the text views and
 * passes four of them to the RingView. The recharge and withdrawal buttons read
 * thirdPartyDepository and bankcnt as left by the last response. Until a response arrives those
 * fields are still false and 0, so either button calls MyUtils.showKTCG.
 */
package com.gallador.ztp2p.activity.centeritems.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.exception.OnDrawingException;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.RingView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {

	private TextView total_cancel;// 取消
	private TextView total_Account;// 资金总额
	private TextView total_available_icon;// 可用资金图标
	private TextView total_available;// 可用资金
	private TextView total_benjin_icon;// 待收本金图标
	private TextView total_benjin;// 待收本金
	private TextView total_shouyi_icon;// 待收收益图标
	private TextView total_shouyi;// 待收收益
	private TextView total_dongjie_icon;// 冻结资金图标
	private TextView total_dongjie;// 冻结资金
	private TextView total_leijishouyi;// 累计收益
	private TextView total_leijitouzi;// 累计投资
	private Button account_rechagre;// 充值按钮
	private Button account_withdrawal;// 提现按钮
	private Activity act;// 当前的Activity
	private Typeface icon;

	/**
	 * The double fields below are filled only by getAccountData's success callback and read by
	 * resetViews. They stay 0.0 until the first successful response.
	 */
	private double interest;// 应收利息
	private double receivable;// 应收本金
	private double frozen;// 冻结金额
	private double total;// 总资产
	private double available;// 可用余额
	private double profit;// 累计赚取
	private String investnum;// 累计投资
	/**
	 * Set to true when the response's "isbind" equals "1". No code here sets it back to false. It
	 * decides both what resetViews draws and where the two buttons lead.
	 */
	private boolean thirdPartyDepository;// 第三方存管标识
	/**
	 * Holds the response's "bankcnt". When it is 0 and thirdPartyDepository is true, the buttons
	 * call showAddBank instead of opening a screen.
	 */
	private int bankcnt;// 绑定银行卡
	private RingView ringView;

	/**
	 * Adds grouping commas and always two decimals, so 12345.6 becomes "12,345.60" and 0 becomes
	 * "0.00".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");// 数字货币转换
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_logaccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		total_cancel = (TextView) this.findViewById(R.id.total_cancel);
		total_Account = (TextView) this.findViewById(R.id.total_Account);
		total_available_icon = (TextView) this
				.findViewById(R.id.total_available_icon);
		total_available = (TextView) this.findViewById(R.id.total_available);
		total_benjin_icon = (TextView) this
				.findViewById(R.id.total_benjin_icon);
		total_benjin = (TextView) this.findViewById(R.id.total_benjin);
		total_shouyi_icon = (TextView) this
				.findViewById(R.id.total_shouyi_icon);
		total_shouyi = (TextView) this.findViewById(R.id.total_shouyi);
		total_dongjie_icon = (TextView) this
				.findViewById(R.id.total_dongjie_icon);
		total_dongjie = (TextView) this.findViewById(R.id.total_dongjie);
		total_leijishouyi = (TextView) this
				.findViewById(R.id.total_leijishouyi);
		total_leijitouzi = (TextView) this.findViewById(R.id.total_leijitouzi);
		account_rechagre = (Button) this.findViewById(R.id.account_rechagre);
		account_withdrawal = (Button) this
				.findViewById(R.id.account_withdrawal);
		ringView = (RingView) this.findViewById(R.id.ring);

		// Kept so the anonymous listeners and callbacks below can pass this activity as a Context.
		act = this;

		// The same icon font goes on the cancel view and the four legend icon views.
		icon = Typeface.createFromAsset(this.getAssets(),
				ConstantUtils.iconPath);
		total_cancel.setTypeface(icon);
		total_available_icon.setTypeface(icon);
		total_benjin_icon.setTypeface(icon);
		total_dongjie_icon.setTypeface(icon);
		total_shouyi_icon.setTypeface(icon);
		total_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		account_rechagre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: the fast-click guard, then the depository flag, then the
				// card count. For example, isbind "1" with bankcnt 0 calls showAddBank, and isbind
				// "1" with bankcnt 2 opens RechargeActivity.
				if (!MyUtils.isFastClick()) {
					if (!thirdPartyDepository) {
						MyUtils.showKTCG(act, false);
					} else {
						if (bankcnt == 0) {
							MyUtils.showAddBank(act, false);
						} else {
							startActivity(new Intent(act, RechargeActivity.class));
						}
					}
				}
			}
		});

		account_withdrawal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same decision chain as the recharge button, ending in WithdrawalActivity.
				if (!MyUtils.isFastClick()) {
					if (!thirdPartyDepository) {
						MyUtils.showKTCG(act, false);
					} else {
						if (bankcnt == 0) {
							MyUtils.showAddBank(act, false);
						} else {
							startActivity(new Intent(act,
									WithdrawalActivity.class));
						}
					}
				}
			}
		});

		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) this
				.findViewById(R.id.fragment_pulldown_account_total);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Always returning true lets a pull start wherever the content is.
				return true;
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Waits 1500 ms, then re-requests the account data and closes the refresh header.
				// postDelayed runs the Runnable on the view's UI thread.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getAccountData();
						ptrFrame.refreshComplete();
					}
				}, 1500);
			}
		});
		// Links the header's last-update time to this activity object.
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}

	/**
	 * Draws the ring with the fixed values 3, 5, 7 and 8, using the same four colors that
	 * resetViews uses for real amounts.
	 */
	private void initView() {
		ringView.setColors(new int[] { 0xff0D73D6, 0xff00A2E6, 0xfff6b55a,
				0xffDCDCDC });
		ringView.setValues(new int[] { 3, 5, 7, 8 });
		try {
			ringView.startDraw();
		} catch (OnDrawingException e) {
			e.printStackTrace();
		}
	}

	protected void onStart() {
		super.onStart();
		// Runs every time the activity comes back to the foreground, for example after returning
		// from RechargeActivity or WithdrawalActivity, so the balances are fetched again.
		getAccountData();
	}

	private void getAccountData() {
		// No parameters are added; the request is sent with an empty map.
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.accountViewUrl, true, false, true);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String state) {
				try {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					// Only the exact string "1" changes the flag. Any other value leaves the
					// earlier value in place.
					if (jsonData.getString("isbind").equals("1")) {
						thirdPartyDepository = true;
					}
					// If any key is missing, getDouble/getInt throws and execution jumps to the
					// catch. Fields assigned before the failing key keep their new values, and
					// resetViews is skipped.
					interest = jsonData.getDouble("interest");
					receivable = jsonData.getDouble("receivable");
					frozen = jsonData.getDouble("frozen");
					total = jsonData.getDouble("assets");
					available = jsonData.getDouble("available");
					profit = jsonData.getDouble("profit");
					investnum = jsonData.getString("investnum");
					bankcnt = jsonData.getInt("bankcnt");
					
					resetViews();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void businessInvalid(JSONObject jsonObject, int state, String msg) {
				
			}
			
		});
	}
	
	private void resetViews() {
		// Text views are filled only in the bound case. Otherwise they keep whatever they showed
		// before.
		if(thirdPartyDepository) {
			total_Account.setText(decimalFormat.format(total));
			total_available.setText(decimalFormat.format(available));
			total_benjin.setText(decimalFormat.format(receivable));
			total_shouyi.setText(decimalFormat.format(interest));
			total_dongjie.setText(decimalFormat.format(frozen));
			total_leijishouyi.setText(decimalFormat.format(profit));
			total_leijitouzi.setText(investnum);
			
			// RingView.setValues takes int[], so each amount is converted with RSAUtils.getint.
			// The value order (available, receivable, interest, frozen) pairs index by index with
			// the four colors set just below.
			int availableNum = RSAUtils.getint(available);
			System.out.println(availableNum);
			int receivableNum = RSAUtils.getint(receivable);
			int interestNum = RSAUtils.getint(interest);
			int frozenNum = RSAUtils.getint(frozen);
			ringView.setColors(new int[] { 0xff0D73D6, 0xff00A2E6, 0xfff6b55a,
					0xffDCDCDC });
			ringView.setValues(new int[] { availableNum, receivableNum,
					interestNum, frozenNum });
			try {
				ringView.startDraw();
			} catch (OnDrawingException e) {
				e.printStackTrace();
			}
		}else {
			// When not bound, the ring gets two colors with values 1 and 0 instead of account
			// amounts.
			ringView.setColors(new int[] { 0xffCEE3EB, 0xffFFFFFF });
			ringView.setValues(new int[] { 1, 0 });
			try {
				ringView.startDraw();
			} catch (OnDrawingException e) {
				e.printStackTrace();
			}
		}
	}
}
