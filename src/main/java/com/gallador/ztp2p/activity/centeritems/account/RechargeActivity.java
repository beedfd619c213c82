/*
 * Runs a two-step account top-up screen: each time it starts, it reloads the user's bound bank
 * cards and the recharge limits from the server. The user then picks a card, asks for an SMS code
 * for an amount, and confirms the payment with that code. The SMS request (flag "0") returns a
 * reference that is kept in sendResult. The confirm request (flag "1") must send that reference
 * back with the card, amount and code, so the SMS step has to succeed first. Every value sent goes
 * through RSAUtils.encryptData, and one countdown on the SMS button is reset whenever either
 * request is rejected.
 */
package com.gallador.ztp2p.activity.centeritems.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.HomeActivity;
import com.gallador.ztp2p.activity.centeritems.bankcard.AddBandCard;
import com.gallador.ztp2p.bean.BandCard;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends Activity {

	@ViewInject(R.id.recharge_cancel)
	private TextView recharge_cancel;
	@ViewInject(R.id.recharge_explain)
	private TextView recharge_explain;
	@ViewInject(R.id.recharge_tel)
	private TextView recharge_tel;
	@ViewInject(R.id.recharge_bandcard)
	private TextView recharge_bandcard;
	@ViewInject(R.id.recharge_down)
	private TextView recharge_down;
	@ViewInject(R.id.recharge_question)
	private TextView recharge_question;
	@ViewInject(R.id.recharge_xingyelogo)
	private TextView recharge_xingyelogo;
	@ViewInject(R.id.recharge_getsmsCode)
	private EditText recharge_getsmsCode;
	@ViewInject(R.id.recharge_smscode)
	private Button recharge_smscode;
	@ViewInject(R.id.recharge_nowFee)
	private TextView recharge_nowFee;
	@ViewInject(R.id.recharge_passFee)
	private TextView recharge_passFee;
	@ViewInject(R.id.recharge_number)
	private EditText recharge_number;
	@ViewInject(R.id.recharge_bank)
	private TextView recharge_bank;
	@ViewInject(R.id.now_recharge)
	private Button now_recharge;
	@ViewInject(R.id.linearLayout_down)
	private LinearLayout linearLayout_down;
	@ViewInject(R.id.enable_money)
	private TextView enable_money;
	@ViewInject(R.id.recharge_rcg_show)
	private TextView recharge_rcg_show;

	/**
	 * Icon font loaded from assets in onCreate; text views given this typeface show glyphs from it
	 * rather than ordinary letters.
	 */
	private Typeface icon;
	/**
	 * Cards parsed from the server. onStart clears the list before each reload, and the drop-down
	 * adapter and its click handler index into it by position.
	 */
	private List<BandCard> bandCardList;
	/**
	 * Recid of the selected card. It is set to the first card on load, replaced when a card is
	 * picked, and encrypted as "bankid" in both recharge requests.
	 */
	private String bankcardId;
	private String bankcardTel;
	/**
	 * Reference from a successful SMS request. It stays null until one succeeds, and the confirm
	 * button will not proceed while it is null.
	 */
	private String sendResult;
	/**
	 * Created on each valid SMS click, so it is non-null whenever sendResult is set; the confirm
	 * rejection path relies on that.
	 */
	private TimeCountUtil timeCountUtil;
	private Activity act;
	/**
	 * Minimum recharge amount as text from the limits reply. It is null until that reply is
	 * parsed, and both buttons treat null as a network failure.
	 */
	private String minAmount;
	private String available;
	private SharedPreferences sp;
	private String freenum;
	private String enable;
	/**
	 * Status of the card last picked from the drop-down. Any value other than "1" only shows a
	 * toast; the card is still selected.
	 */
	private String bankstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Must follow setContentView so that the @ViewInject fields can find their views; every
		// later line uses them.
		ViewUtils.inject(this);
		act = this;
		// Created once here rather than in onStart, so the adapter and onStart's clear() share one
		// instance.
		bandCardList = new ArrayList<>();
		sp = this.getSharedPreferences("info", Context.MODE_PRIVATE);
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		recharge_xingyelogo.setTypeface(icon);
		recharge_xingyelogo.setVisibility(View.GONE);
		recharge_cancel.setTypeface(icon);
		recharge_explain.setTypeface(icon);
		recharge_down.setTypeface(icon);
		recharge_question.setTypeface(icon);
		recharge_getsmsCode.setInputType(InputType.TYPE_CLASS_PHONE);// 输入数字
		recharge_passFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 删除线
		// Listeners are wired once. Data loading is left to onStart, so it runs again whenever the
		// screen becomes visible, for example after returning from the explanation screen.
		responseDeal();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// getBankCardData appends to the list, so clearing first keeps cards from being listed
		// twice after a restart.
		bandCardList.clear();
		getBankCardData();// 获取银行卡信息
		// The two requests are independent, and nothing orders their replies.
		getQuotaData();// 获取限额
	}

	/**
	 * 网络获取限额数据
	 */
	private void getQuotaData() {
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.celectMyCardUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					// The reply's data object holds a recharge block with minAmount, the available
					// balance, and a withdraw block.
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					JSONObject jsonObjectRecharge = jsonObjectData.getJSONObject("recharge");
					minAmount = jsonObjectRecharge.getString("minAmount");// 最小限额
					available = jsonObjectData.getString("available");// 可用余额
					JSONObject jsonObjectWithdraw = jsonObjectData.getJSONObject("withdraw");
					freenum = jsonObjectWithdraw.getString("freenum");// 剩余免费提现次数
					enable = jsonObjectWithdraw.getString("enable");// 可提现金额

				} catch (JSONException e) {
					// On a malformed reply, fields assigned before the failing key keep their new
					// values. If the recharge block is missing, minAmount stays null and both
					// buttons report a network failure.
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code, String msg) {

			}
		});
	}

	/**
	 * 网络获取绑定银行卡界面数据
	 */
	private void getBankCardData() {
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getBandcardListUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					// data is an array of card objects. Every key is read with getString, so one
					// missing key throws and ends the loop for the cards after it.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						BandCard bandCard = new BandCard();
						bandCard.setBankname(jsonObject2.getString("bankname"));
						bandCard.setAccount(jsonObject2.getString("account"));
						bandCard.setBankstatus(jsonObject2.getString("bankstatus"));
						bandCard.setRecid(jsonObject2.getString("recid"));
						bandCard.setCardmobile(jsonObject2.getString("cardmobile"));
						bandCard.setLogo(jsonObject2.getString("logo"));
						bandCardList.add(bandCard);
						// Each pass rewrites the header from card 0, so after the loop the first
						// card is shown and selected, whatever the list length.
						recharge_bank.setText(bandCardList.get(0).getBankname());
						// Masks the card number by swapping characters 3 to 15 for "***". For example,
						// "6222021234567890123" is shown as "622***123"; a shorter account is masked
						// from character 3 to its end, so "62258801234567" is shown as "622***".
						recharge_bandcard.setText(bandCardList.get(0).getAccount().replace(bandCardList.get(0).getAccount().substring(3, Math.min(16, bandCardList.get(0).getAccount().length())), "***"));
						recharge_tel.setText(bandCardList.get(0).getCardmobile());
						// Only the id is taken on load; bankcardTel is set only when a card is
						// picked from the drop-down.
						bankcardId = bandCardList.get(0).getRecid();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					// If parsing fails before any card was added, the add-bank prompt opens, while
					// cards parsed before a later failure are kept. An empty array does not throw,
					// so it gives no prompt and leaves the header as laid out.
					if (bandCardList.size() == 0) {
						MyUtils.showAddBank(act, false);
					}
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code, String msg) {
				// A business rejection of the card list is answered with the prompt to open a
				// custody account.
				showBind();
			}
		});
	}

	/**
	 * 提示去绑定界面
	 */
	private void showBind() {
		// Reuses the withdrawal-failure layout and overwrites its message and both button labels.
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.withdrawaldefeatpop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);// 点击外面不消失
		dialog.show();
		// Set after show() so that the custom layout replaces the AlertDialog's own content.
		dialog.getWindow().setContentView(popSuccessView);
		Button popwtd_findpw = (Button) popSuccessView.findViewById(R.id.popwtd_findpw);
		Button popwtd_reinter = (Button) popSuccessView.findViewById(R.id.popwtd_reinter);
		TextView getetetee = (TextView) popSuccessView.findViewById(R.id.getetetee);
		getetetee.setText("请先开通第三方存管账户");
		popwtd_findpw.setText("取消");
		popwtd_reinter.setText("去绑定");
		popwtd_reinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, AddBandCard.class);
				startActivity(intent);
				dialog.dismiss();
				// Closes this screen too, so leaving the add-card screen does not return here.
				act.finish();
			}
		});
		popwtd_findpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the prompt and leaves the recharge screen without a card.
				dialog.dismiss();
			}
		});
	}

	private void responseDeal() {
		// 实时监听输入的数字，变换原手续费信息
		recharge_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field rather than s; both hold the same text.
				String money = recharge_number.getText().toString().trim();
				if (money.isEmpty()) {
					recharge_passFee.setText("原手续费0.00元");
				} else {
					// "#,##0.00" groups thousands with commas and always keeps two decimals.
					DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
					// The original fee is 0.25% of the amount. For example, 10000 gives
					// "原手续费25.00元" and 1000000 gives "原手续费2,500.00元". This parse accepts decimals,
					// unlike the whole-number checks on the buttons; text that is no number, such as
					// a lone ".", counts as 0.
					double moneyDouble;
					try {
						moneyDouble = Double.parseDouble(money) * 0.0025;
					} catch (NumberFormatException e) {
						moneyDouble = 0;
					}
					recharge_passFee.setText("原手续费" +decimalFormat.format(moneyDouble)+ "元");
				}

			}
		});
		// 取消界面
		recharge_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 充值说明
		recharge_explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, RechargeExplainActivity.class);
				startActivity(intent);
			}
		});
		// 弹出Dialog，显示充值问题
		recharge_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRechargePop();
			}
		});
		// 显示银行卡信息
		linearLayout_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopwindow();
			}
		});
		// 发送验证码
		recharge_smscode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When MyUtils.isFastClick reports a rapid repeat, the click is ignored.
				if (!MyUtils.isFastClick()) {
					// 获取输入的充值金额
					String money = recharge_number.getText().toString().trim();
					// Null here means the limits reply has not been parsed, because it is still
					// pending, failed or was malformed.
					if (minAmount == null) {
						MyUtils.showToast(act, "联网失败，请检查网络");
					} else {
						// 最小充值金额
						long intminAmount = Long.parseLong(minAmount);
						// 判断是否大于最低交易限额
						if (TextUtils.isEmpty(money)) {
							MyUtils.showToast(act, "请输入充值金额");
						} else {
							// The amount must be a whole number (the field takes digits only).
							// Digits past long's range are taken as over the limit. Accepted
							// amounts run from minAmount to 50000, both inclusive.
							long intMoney;
							try {
								intMoney = Long.parseLong(money);
							} catch (NumberFormatException e) {
								intMoney = Long.MAX_VALUE;
							}
							//单笔限额 50000
							if (intMoney < intminAmount) {
								// For example, with minAmount "100", an input of 50 stops here
								// with a toast and sends nothing.
								MyUtils.showToast(act, "单笔限额不能小于" + intminAmount);
							}else if (intMoney > 50000) {
								MyUtils.showToast(act, "单笔限额" + 50000);
							} else {
								// 金额加密
								String amount = RSAUtils.encryptData(money, act);
								// 银行卡id
								String bankid = RSAUtils.encryptData(bankcardId, act);
								// The SMS step sends flag "0" and the confirm step sends "1", both
								// to the same URL.
								String flg = RSAUtils.encryptData("0", act);
								// Countdown of 60000 ms with 1000 ms ticks on the SMS button,
								// started before the reply arrives.
								timeCountUtil = new TimeCountUtil(act, 60000, 1000, recharge_smscode, 0);
								timeCountUtil.start();
								Map<String, String> map = new HashMap<String, String>();
								map.put("flg", flg);
								map.put("bankid", bankid);
								map.put("amount", amount);
								CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.rechargeUrl, true, false);
								request.handleResult(new CustomHttpRequest.DealJsonInterface() {
									@Override
									public void dealJsonImpl(JSONObject jsonObject, String msg) {
										try {
											JSONObject data = jsonObject.getJSONObject("data");
											// Saved for the confirm step; the server's msg is
											// shown under the form.
											sendResult = data.getString("rqref");
											recharge_rcg_show.setVisibility(View.VISIBLE);
											recharge_rcg_show.setText(msg);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void businessInvalid(JSONObject jsonObject, int code, String msg) {
										// cancel() stops the ticking, and calling onFinish()
										// directly runs the countdown's end handling now instead
										// of after the full minute.
										timeCountUtil.cancel();
										timeCountUtil.onFinish();
									}
								});
							}
						}
					}
				}
			}
		});
		// 确认充值
		now_recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastClick()) {
					String money = recharge_number.getText().toString().trim();
					if (minAmount == null) {
						MyUtils.showToast(act, "联网失败，请检查网络");
					} else {
						long intminAmount = Long.parseLong(minAmount);
						if (TextUtils.isEmpty(money)) {
							MyUtils.showToast(act, "请输入充值金额");
						} else {
							long intMoney;
							try {
								intMoney = Long.parseLong(money);
							} catch (NumberFormatException e) {
								intMoney = Long.MAX_VALUE;
							}
							// Same bounds as the SMS button: with minAmount "100", inputs 100 and
							// 50000 pass and 50001 does not.
							if (intMoney >= intminAmount && intMoney <= 50000) {
								// 金额加密
								String amount = RSAUtils.encryptData(money, act);
								String code = recharge_getsmsCode.getText().toString().trim();
								// MyUtils.checkBankCode decides whether the code is acceptable; if
								// it is not, nothing further happens here.
								if (MyUtils.checkBankCode(act, code)) {
									String mcode = RSAUtils.encryptData(code, act);
									// Still null when no SMS request has succeeded since this
									// screen instance was created.
									if (sendResult == null) {
										MyUtils.showToast(act, "请重新获取验证码");
									} else {
										// 展示充值界面
										now_recharge.setClickable(false);
										now_recharge.setBackgroundColor(MyUtils.disableBlue);
										// Non-cancelable pending dialog, closed only by one of the
										// two callbacks below.
										View popShowView = LayoutInflater.from(act).inflate(R.layout.activity_showxingyedialog, null);
										final Dialog dialog = new AlertDialog.Builder(act).create();
										dialog.setCancelable(false);// 点击外面不消失
										dialog.show();
										dialog.getWindow().setContentView(popShowView);
										TextView pop_xingyelogo = (TextView) popShowView.findViewById(R.id.pop_xingyelogo);
										pop_xingyelogo.setTypeface(icon);
										// The reference saved by the SMS step ties this
										// confirmation to that earlier request.
										String rqref = RSAUtils.encryptData(sendResult, act);
										String bankid = RSAUtils.encryptData(bankcardId, act);
										String flg = RSAUtils.encryptData("1", act);
										Map<String, String> map = new HashMap<String, String>();
										map.put("flg", flg);
										map.put("bankid", bankid);
										map.put("amount", amount);
										map.put("sms", mcode);
										map.put("rqref", rqref);
										CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.rechargeUrl, true, false);
										request.handleResult(new CustomHttpRequest.DealJsonInterface() {
											@Override
											public void dealJsonImpl(JSONObject jsonObject, String msg) {
												// The success path leaves sendResult and the
												// countdown as they are, so a later confirm would
												// send the same reference again.
												now_recharge.setClickable(true);
												now_recharge.setBackgroundColor(MyUtils.enableBlue);
												dialog.dismiss();
												//充值成功
												showSuccessPop(msg);
											}

											@Override
											public void businessInvalid(JSONObject jsonObject, int code, String msg) {
												dialog.dismiss();
												now_recharge.setClickable(true);
												now_recharge.setBackgroundColor(MyUtils.enableBlue);
												// timeCountUtil is non-null here, because sendResult
												// could only have been set after it was created.
												timeCountUtil.cancel();
												timeCountUtil.onFinish();
												// Resets the button label and makes it clickable
												// again so that a fresh code can be requested at
												// once.
												recharge_smscode.setText("重新获取短信验证码");
												recharge_smscode.setClickable(true);
											}
										});
									}
								}
							} else {
								MyUtils.showToast(act, "单笔充值金额不能小于" + intminAmount);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 提示充值问题的pop
	 */
	private void showRechargePop() {
		// Help dialog that cannot be cancelled by tapping outside; only pop_sure closes it.
		RelativeLayout popShowView = (RelativeLayout) LayoutInflater.from(act).inflate(R.layout.rechargeshowpop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);// 点击外面不消失
		dialog.show();
		dialog.getWindow().setContentView(popShowView);
		Button pop_sure = (Button) popShowView.findViewById(R.id.pop_sure);
		pop_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 提示充值成功后的pop
	 * 
	 * @param msg
	 */
	private void showSuccessPop(String msg) {
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.rechargesuccesspop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);// 点击外面不消失
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		TextView pop_success = (TextView) popSuccessView.findViewById(R.id.pop_success);
		TextView getetetes = (TextView) popSuccessView.findViewById(R.id.getetetes);
		Button pop_totalAccount = (Button) popSuccessView.findViewById(R.id.pop_totalAccount);
		Button pop_nowInvest = (Button) popSuccessView.findViewById(R.id.pop_nowInvest);
		pop_success.setTypeface(icon);
		// msg is the server message from the confirm reply.
		getetetes.setText(msg);
		pop_totalAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit() writes the "jump" flag to the "info" preferences before LoadingData
				// opens AccountActivity; this screen is not finished.
				sp.edit().putBoolean("jump", true).commit();
				LoadingData.showLoadingDig(act, AccountActivity.class);
				dialog.dismiss();
			}
		});
		pop_nowInvest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores "jumpToInvest" in the same preferences before HomeActivity starts; this
				// screen is not finished here either.
				sp.edit().putBoolean("jumpToInvest", true).commit();
				startActivity(new Intent(act, HomeActivity.class));
				dialog.dismiss();
				// 跳转到HomeActivity，并标记跳转到投资
			}
		});
	}

	/**
	 * 显示popwindow数据
	 */
	private void showPopwindow() {
		//加载自定义的View
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.bandcardlistview, null);
		//创建PopupWindow类的引用
		final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView bandCard_listView = (ListView) popView.findViewById(R.id.bandCard_listView);
		bandCard_listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// Reads the shared list at call time, so it reflects whatever onStart's reload has
				// added.
				return bandCardList.size();
			}

			@Override
			public Object getItem(int position) {
				return bandCardList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Row views are recycled: a new row is inflated only when none is offered, and its
				// holder is stored in the tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(act).inflate(R.layout.bandcardlistviewitem, null);
					viewHolder.bankcard_name = (TextView) convertView.findViewById(R.id.bankcard_name);
					viewHolder.bankcard_number = (TextView) convertView.findViewById(R.id.bankcard_number);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				BandCard bandCard = bandCardList.get(position);
				viewHolder.bankcard_name.setText(bandCard.getBankname());
				// The list shows the full account number, while the header shows the masked form.
				viewHolder.bankcard_number.setText(bandCard.getAccount());
				return convertView;
			}

			class ViewHolder {
				TextView bankcard_name;
				TextView bankcard_number;
			}
		});
		bandCard_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BandCard bandCard = bandCardList.get(position);
				recharge_bank.setText(bandCard.getBankname());
				// 截掉银行卡号的数字
				recharge_bandcard.setText(bandCard.getAccount().replace(bandCard.getAccount().substring(3, Math.min(16, bandCard.getAccount().length())), "***"));
				bankstatus = bandCard.getBankstatus();
				if (!bankstatus.equals("1")) {
					MyUtils.showToast(act, "该银行卡充值端口目前已关闭，请切换银行卡");
				}
				// The picked card becomes the target of the next SMS and confirm requests, even
				// when its status is not "1".
				bankcardId = bandCard.getRecid();
				// The only place bankcardTel is assigned.
				bankcardTel = bandCard.getCardmobile();
				window.dismiss();
			}
		});
		window.setOutsideTouchable(true);
		// 设置背景后点击外部可关闭弹窗
		window.setBackgroundDrawable(new BitmapDrawable());
		// Drops down below the recharge_down icon, although the whole linearLayout_down row opens
		// it.
		window.showAsDropDown(recharge_down);
	}
}
