/*
 * Runs the withdrawal screen. On each start it clears its lists and sends three requests: the
 * user's bound cards, a per-card withdrawal notice table, and the balance and withdrawal limit,
 * filling views from each JSON reply. The first returned card becomes the selected one, and
 * picking another from the drop-down overwrites the shared status, recid and bankcardId fields.
 * Pressing withdraw checks the amount against 1 and the limit, RSA-encrypts amount and card id
 * into a map, asks for the trade password in a popup, then posts the map and shows a success,
 * wrong-password or message result. A selected card with status 1 blocks withdrawal and prompts
 * the user to complete its details.
 */
package com.gallador.ztp2p.activity.centeritems.account;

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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.gallador.ztp2p.activity.centeritems.bankcard.SetDateBakCard;
import com.gallador.ztp2p.activity.centeritems.items.AccountDetailActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.paypasswd.UpdatePayPasswordActivity;
import com.gallador.ztp2p.bean.BandCard;
import com.gallador.ztp2p.bean.WithdrawBankNotice;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.CustomHttpRequest.DealJsonInterface;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.GridPasswordView;
import com.gallador.ztp2p.view.GridPasswordView.OnPasswordChangedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity extends Activity {

	@ViewInject(value = R.id.withdral_cancel)
	private TextView withdral_cancel;// 返回
	@ViewInject(value = R.id.withdral_explain)
	private TextView withdral_explain;// 提现说明
	@ViewInject(value = R.id.withdraw_xingyelogo)
	private TextView withdraw_xingyelogo;// 兴业银行标志
	@ViewInject(value = R.id.withdraw_num)
	private TextView withdraw_num;// 提现次数
	@ViewInject(value = R.id.withdraw_money)
	private TextView withdraw_money;// 账户可提现金额
	@ViewInject(value = R.id.withdraw_question)
	private TextView withdraw_question;// 提现帮助
	@ViewInject(value = R.id.now_withdraw)
	private Button now_withdraw;// 立即提现
	@ViewInject(value = R.id.withdraw_bank)
	private TextView withdraw_bank;// 提现银行行名
	@ViewInject(value = R.id.withdraw_bandcard)
	private TextView withdraw_bandcard;// 提现行卡号
	@ViewInject(value = R.id.withdraw_avialable)
	private TextView withdraw_avialable;// 当前额度
	@ViewInject(value = R.id.withdraw_number)
	private EditText withdraw_number;// 提现金额
	@ViewInject(value = R.id.withdraw_down)
	private TextView withdraw_down;// 下拉箭头
	@ViewInject(value = R.id.LinearLayout3)
	private LinearLayout LinearLayout3;
	@ViewInject(value = R.id.withdraw_time)
	private TextView withdraw_time;
	@ViewInject(value = R.id.lilayout_down)
	private LinearLayout lilayout_down;
	@ViewInject(value = R.id.list_bank)
	private ListView list_bank;
	@ViewInject(value=R.id.withdrawNotice)
	private LinearLayout withdrawNotice;

	private Typeface icon;
	/**
	 * Count of free withdrawals as sent by the server, kept as text; it is only concatenated into
	 * messages, never parsed.
	 */
	private String freenum;
	/**
	 * Per-withdrawal upper limit from the quota reply; checkData rejects any amount above it, and
	 * it stays 0 until getQuotaData succeeds.
	 */
	private double enable;
	private Activity act;
	/**
	 * Account balance as text; it is parsed with Double.parseDouble only for display.
	 */
	private String available;
	private String dealPassword;
	/**
	 * Status of the selected card; the value 1 makes checkData refuse to withdraw and triggers the
	 * complete-details prompt.
	 */
	private int status;
	/**
	 * Record id of the selected card, passed to SetDateBakCard when the user chooses to complete
	 * the card's details.
	 */
	private String recid;
	/**
	 * Same record id as recid, but this copy is the one RSA-encrypted as "bankid" in the
	 * withdrawal request.
	 */
	private String bankcardId;
	/**
	 * Cards from the card-list reply, in server order; index 0 is the default selection and the
	 * drop-down adapter reads this list directly.
	 */
	private List<BandCard> bandCardList;
	/**
	 * Rows for the notice table; index 0 is always an empty placeholder that ListBankAdapter draws
	 * as the header row.
	 */
	private List<WithdrawBankNotice> bankNoticeList;
	private SharedPreferences sp;
	/**
	 * Groups thousands and forces two decimals, so 12345.6 is shown as "12,345.60" and 0 as
	 * "0.00".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
	private ListBankAdapter listbankAdapter;
	/**
	 * Display width in pixels, refreshed on each notice row draw and split 40/30/30 across that
	 * row's three columns.
	 */
	private int width;
	/**
	 * Row views of the notice table keyed by list position; getView returns the entry it has just
	 * stored.
	 */
	private Map<Integer, View> views=new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		ViewUtils.inject(this);
		act = this;

		bandCardList = new ArrayList<BandCard>();
		bankNoticeList = new ArrayList<WithdrawBankNotice>();

		// The "info" preferences receive the "jump" flag when the user returns to the account
		// screen after a successful withdrawal.
		sp = getSharedPreferences("info", 0);

		// 字体库
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		withdraw_xingyelogo.setTypeface(icon);
		withdral_cancel.setTypeface(icon);
		withdral_explain.setTypeface(icon);
		withdraw_down.setTypeface(icon);
		withdraw_question.setTypeface(icon);

		// These two views start hidden; nothing later in this class makes them visible again.
		LinearLayout3.setVisibility(View.GONE);
		withdraw_xingyelogo.setVisibility(View.GONE);

		// The notice adapter must exist before onStart runs, because the notice reply calls
		// notifyDataSetChanged on it.
		initBankListView();
		responseDeal();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again whenever the user comes back, for example from SetDateBakCard, so
		// both lists are emptied first to keep the replies from appending duplicates.
		bandCardList.clear();// 清空即可
		bankNoticeList.clear();
		// Re-adds the placeholder that occupies position 0 and becomes the table header; real
		// notices are appended after it.
		bankNoticeList.add(new WithdrawBankNotice());
		// The three requests are independent and their replies may arrive in any order; each one
		// only touches its own fields and views.
		getBankCardData();
		getBankNotice();
		getQuotaData();
	}

	private void getBankNotice() {
		final Map<String, String> map = new HashMap<>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.withdrawNotice);
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					// A switch of 0 hides the whole notice block and skips reading "bankdata", so
					// the adapter is not refreshed and shows only its header row.
					int switches=jsonObjectData.getInt("switch");
					if(switches==0){
						withdrawNotice.setVisibility(View.GONE);
					}else{
						withdrawNotice.setVisibility(View.VISIBLE);
						JSONArray bankdataArray = jsonObjectData.getJSONArray("bankdata");
						for(int i=0;i<bankdataArray.length();i++){
							JSONObject jsonObject2 = bankdataArray.getJSONObject(i);
							WithdrawBankNotice bandNotice = new WithdrawBankNotice();
							bandNotice.setRecid(jsonObject2.getInt("recid"));
							bandNotice.setStatus(jsonObject2.getInt("status"));
							bandNotice.setBankname(jsonObject2.getString("bankname"));
							bandNotice.setAccount(jsonObject2.getString("account"));
							bandNotice.setQuoat(jsonObject2.getString("quoat"));
							bankNoticeList.add(bandNotice);
						}
						// Refreshes the table once after all rows are appended; a JSONException
						// partway through the loop skips this refresh.
						listbankAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code,
					String msg) {

			}
		});
	}

	private void getQuotaData() {
		final Map<String, String> map = new HashMap<>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.celectMyCardUrl);
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					// The result is discarded, but getJSONObject throws JSONException when
					// "recharge" is missing, and then none of the fields or texts below are
					// updated.
					jsonObjectData.getJSONObject("recharge");
					available = jsonObjectData.getString("available");
					JSONObject jsonObjectWithdraw = jsonObjectData.getJSONObject("withdraw");
					freenum = jsonObjectWithdraw.getString("freenum");
					// Stored as a number because checkData compares the entered amount against it.
					enable = jsonObjectWithdraw.getDouble("enable");
					
					withdraw_num.setText("剩余"+freenum+"次免费提现（含本次）");
					// The balance string must parse as a number; for example "1500" is shown as
					// "1,500.00".
					withdraw_money.setText(decimalFormat.format(Double.parseDouble(available)));
					withdraw_avialable.setText(decimalFormat.format(enable));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code,
					String msg) {
			}
		});
	}

	private void getBankCardData() {
		final Map<String, String> map = new HashMap<>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.getBandcardListUrl);
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						BandCard bandCard = new BandCard();
						bandCard.setBankname(jsonObject2.getString("bankname"));
						bandCard.setAccount(jsonObject2.getString("account"));
						bandCard.setStatus(jsonObject2.getInt("status"));
						bandCard.setRecid(jsonObject2.getString("recid"));
						bandCard.setCardmobile(jsonObject2.getString("cardmobile"));
						bandCard.setLogo(jsonObject2.getString("logo"));
						bandCardList.add(bandCard);
					}
					// The first card is the default; with no card in the response none is shown.
					if (bandCardList.size() > 0) {
						withdraw_bank.setText(bandCardList.get(0).getBankname());
						// Masks characters 3 to 15 of the account. Example: "1234567890123456789"
						// becomes "123***789"; a shorter account is masked from character 3 to its end.
						withdraw_bandcard.setText(bandCardList.get(0).getAccount().replace(bandCardList.get(0).getAccount().substring(3, Math.min(16, bandCardList.get(0).getAccount().length())), "***"));
						// The selected-card fields are taken from the first card so that
						// withdrawing works without opening the drop-down.
						status=bandCardList.get(0).getStatus();
						recid=bandCardList.get(0).getRecid();
						bankcardId=bandCardList.get(0).getRecid();
						// Only the default card is checked here; a card picked later is checked in
						// the drop-down's click handler.
						if(status==1){
							showUpdateCard();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code,
					String msg) {
			}
		});
	}

	/**
	 * Reuses the success-popup layout for a prompt: the success icon is hidden and the two buttons
	 * are relabelled as cancel and "complete details". The dialog cannot be dismissed by back or
	 * outside touch, only by its buttons.
	 */
	private void showUpdateCard() {
		View popSuccessView = LayoutInflater.from(act).inflate(
				R.layout.withdrawalsuccesspop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		TextView pop_success = (TextView) popSuccessView
				.findViewById(R.id.popwtd_success);
		TextView getetete = (TextView) popSuccessView
				.findViewById(R.id.getetete);
		Button pop_totalAccount = (Button) popSuccessView
				.findViewById(R.id.popwtd_totalAccount);
		Button pop_nowInvest = (Button) popSuccessView
				.findViewById(R.id.popwtd_accountDetail);
		getetete.setText("该银行卡需要完善信息后才能提现");
		pop_success.setVisibility(View.GONE);
		pop_totalAccount.setText("取消");
		pop_nowInvest.setText("去完善");
		pop_totalAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		pop_nowInvest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(act,SetDateBakCard.class);
				// recid is read when the button is clicked, so it names whichever card was
				// selected most recently.
				intent.putExtra("recid", recid);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Attaches the click handlers of the screen's fixed views: back, explanation page, help
	 * dialog, card drop-down and the withdraw button.
	 */
	private void responseDeal() {

		withdral_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		withdral_explain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, WithdrawalExplainActivity.class));
			}
		});
		withdraw_question.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHelp();
			}
		});
		lilayout_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBankList();
			}
		});
		now_withdraw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkData();
			}
		});
	}

	/**
	 * Validates in order: the MyUtils.isFastClick guard, card status, empty text, then the range 1
	 * to enable. With enable 5000, "0.5" shows the minimum message, "6000" shows the limit message
	 * and "200" continues to the password popup.
	 */
	protected void checkData() {
		if (!MyUtils.isFastClick()) {
			if (status==1) {
				MyUtils.showToast(act, "该银行卡需要完善信息后才能提现");
			}else {
				String money = withdraw_number.getText().toString().trim();
				if (TextUtils.isEmpty(money)) {
					MyUtils.showToast(act, "请输入提现金额");
				}else {
					// Text that is not a number yet, such as a lone ".", counts as 0.
					double intMoney;
					try {
						intMoney = Double.parseDouble(money);
					} catch (NumberFormatException e) {
						intMoney = 0;
					}
					if (intMoney<1) {
						MyUtils.showToast(act, "单笔限额不能小于1元");
					}else if (intMoney>enable) {
						MyUtils.showToast(act, "单笔限额"+enable+"元");
					}else {
						// The trimmed text the user typed is encrypted, not the parsed double, so
						// "200.0" is sent as typed.
						String amount = RSAUtils.encryptData(money, act);
						String bankid = RSAUtils.encryptData(bankcardId, act);
						Map<String, String> map= new HashMap<>();
						map.put("bankid", bankid);
						map.put("amount", amount);
						// The map holds only bankid and amount here; showDealPassword adds passwd
						// before posting it.
						showDealPassword(map);
					}
				}
			}
		}
	}

	/**
	 * A touch that reaches the activity hides the keyboard while any view has focus, and the
	 * call's result is returned without passing the event to super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows a focusable, centred password popup over the screen. The map from checkData is
	 * captured by the listeners, so the password is added to that same map before it is posted.
	 */
	private void showDealPassword(final Map<String, String> map) {
		RelativeLayout popShowView = (RelativeLayout) LayoutInflater.from(act).inflate(R.layout.activity_withdrawaldealpassword, null);
		final PopupWindow dialog=new PopupWindow(popShowView,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
		dialog.setFocusable(true);
		dialog.setInputMethodMode(3);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		TextView wtd_cancel = (TextView) popShowView.findViewById(R.id.wtd_cancel);
		wtd_cancel.setTypeface(icon);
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
					// 密码输入监听
					@Override
					public void onTextChanged(String psw) {
					}

					@Override
					public void onInputFinish(String psw) {
						// Any input of 6 or more characters is accepted; shorter input only shows
						// a toast and leaves the popup open.
						if (psw != null && psw.length() >= 6) {// 密码至少6位
							// The password is MD5-encoded first, then that digest is
							// RSA-encrypted, so the plain password is never put in the map.
							map.put("passwd", RSAUtils.encryptData(MD5Utils.encode(psw), act));
							postData(map); 
							dialog.dismiss();
						} else {
							MyUtils.showToast(act, "交易密码格式错误，请重新输入");
							gridPasswordView.destroyDrawingCache();
						}
					}

				});
		// This button leaves the flow for the pay-password screen and finishes this activity, so
		// the pending withdrawal is dropped.
		pop_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(act,UpdatePayPasswordActivity.class);
				startActivity(intent);
				finish();
				dialog.dismiss();
			}
		});
		/* 设置外部不可点击 */
		dialog.setOutsideTouchable(false);
		// A background drawable is set on the popup, as is commonly done so that back presses and
		// outside touches are delivered to a PopupWindow.
		dialog.setBackgroundDrawable(new BitmapDrawable());
		dialog.showAtLocation(popShowView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a non-cancellable waiting dialog before sending, and each reply path dismisses it
	 * before showing its own result.
	 */
	protected void postData(Map<String, String> map) {
        View popShowView = LayoutInflater.from(act).inflate(R.layout.activity_showxingyedialog, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        dialog.setCancelable(false);//按外部不可取消
        dialog.show();
        dialog.getWindow().setContentView(popShowView);
        TextView pop_xingyelogo = (TextView) popShowView.findViewById(R.id.pop_xingyelogo);
        pop_xingyelogo.setTypeface(icon);
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.withdrawUrl,true,true,false);
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				dialog.dismiss();
				// msg is the server's message, shown as the body of the success dialog.
				showSuccessPop(msg);
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code,String msg) {
				// Code 1 is the case handled as a wrong trade password, offering retry or reset;
				// any other code shows the server's message as a toast.
				if (code==1) {
					showWrongDealPwd(msg);
				}else {
					MyUtils.showToast(act, msg);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds the help text with the current freenum, so it shows the count from the latest quota
	 * reply.
	 */
	private void showHelp() {
		RelativeLayout popShowView = (RelativeLayout) LayoutInflater.from(act).inflate(R.layout.withdrawalshowpop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		TextView textnum = (TextView) popShowView.findViewById(R.id.withdralnum);
		// The view is filled before it becomes the dialog's content; findViewById works because
		// popShowView is inflated and the views live in it.
		textnum.setText("用户提现需向兴业银行交纳手续费，示例平台为新用户赠送"+freenum+"次免费提现。");

		dialog.getWindow().setContentView(popShowView);
		Button pop_sure = (Button) popShowView.findViewById(R.id.popwithdraw_sure);
		pop_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Offers two exits after a successful withdrawal, back to the account screen or on to the
	 * account detail list; both finish this activity so it is not returned to.
	 */
	private void showSuccessPop(String msg) {
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.withdrawalsuccesspop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		TextView pop_success = (TextView) popSuccessView
				.findViewById(R.id.popwtd_success);
		TextView getetete = (TextView) popSuccessView
				.findViewById(R.id.getetete);
		Button pop_totalAccount = (Button) popSuccessView
				.findViewById(R.id.popwtd_totalAccount);
		Button pop_nowInvest = (Button) popSuccessView
				.findViewById(R.id.popwtd_accountDetail);
		pop_success.setTypeface(icon);
		getetete.setText(msg);
		pop_totalAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the flag synchronously, so it is stored before AccountActivity
				// starts; CLEAR_TOP brings an existing AccountActivity forward and drops the
				// activities above it.
				sp.edit().putBoolean("jump", true).commit();
				Intent intent = new Intent(act, AccountActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.dismiss();
				act.finish();
			}
		});
		pop_nowInvest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, AccountDetailActivity.class));
				dialog.dismiss();
				act.finish();
			}
		});
	}

	/**
	 * Unlike the other dialogs this one is cancellable, so back or an outside touch simply closes
	 * it and the user stays on the form.
	 */
	private void showWrongDealPwd(String msg) {
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.withdrawaldefeatpop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		TextView getetetee = (TextView) popSuccessView.findViewById(R.id.getetetee);
		Button popwtd_findpw = (Button) popSuccessView.findViewById(R.id.popwtd_findpw);
		Button popwtd_reinter = (Button) popSuccessView.findViewById(R.id.popwtd_reinter);
		getetetee.setText(msg);
		popwtd_reinter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying runs the whole validation again, which builds a fresh map and reopens
				// the password popup with the current amount and card.
				checkData();
				dialog.dismiss();
			}
		});
		popwtd_findpw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(act, UpdatePayPasswordActivity.class));
				dialog.dismiss();
				act.finish();
			}
		});
	}

	/**
	 * Builds a new drop-down each time it opens, with an adapter that reads bandCardList directly,
	 * so it always shows the latest card reply.
	 */
	private void showBankList() {
		View popView = ((LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.bandcardlistview, null);
		final PopupWindow window = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 拿到listview
		ListView bandCard_listView = (ListView) popView.findViewById(R.id.bandCard_listView);
		// The list shows full account numbers; only the selected card's number on the main screen
		// is masked.
		bandCard_listView.setAdapter(new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return bandCardList.get(position);
			}

			@Override
			public int getCount() {
				return bandCardList.size();
			}

			@Override
			public View getView(int position, View convertView,ViewGroup parent) {
				// Rows are recycled: a new row stores its two TextViews in a ViewHolder tag, and a
				// reused row reads them back instead of calling findViewById again.
				ViewHolder viewHolder = null;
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
				viewHolder.bankcard_number.setText(bandCard.getAccount());
				return convertView;
			}
		});
		bandCard_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// view为点击的条目，position为点击的位置
				BandCard bandCard = bandCardList.get(position);
				withdraw_bank.setText(bandCard.getBankname());
				// Same masking rule as for the default card.
				withdraw_bandcard.setText(bandCard.getAccount().replace(bandCard.getAccount().substring(3, Math.min(16, bandCard.getAccount().length())), "***"));
				// status and recid are set before showUpdateCard so that its button passes this
				// card's recid, and bankcardId is updated afterwards, before the popup closes.
				status=bandCard.getStatus();
				recid=bandCard.getRecid();
				if(status==1){
					showUpdateCard();
				}
				bankcardId=bandCard.getRecid();
				window.dismiss();
			}
		});
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored below the arrow icon; setOutsideTouchable lets a touch outside it
		// close the list without changing the selection.
		window.showAsDropDown(withdraw_down);
	}

	/**
	 * Holds the two TextViews of a drop-down row so that recycled rows skip the view lookups.
	 */
	private class ViewHolder {
		TextView bankcard_name;
		TextView bankcard_number;
	}
	/**
	 * Binds the notice adapter once; later changes reach the ListView through notifyDataSetChanged
	 * on the same list.
	 */
	private void initBankListView(){
		listbankAdapter=new ListBankAdapter();
		list_bank.setAdapter(listbankAdapter);
	}
	/**
	 * Draws the notice table: position 0 is the header and every other position is a card row with
	 * account, available amount and status.
	 */
	private class ListBankAdapter extends BaseAdapter {
		private LayoutInflater mInflater ;
		public ListBankAdapter(){
			mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return bankNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return bankNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View contentView,
				final ViewGroup parent) {
			if (contentView==null) {
				contentView = mInflater.inflate(R.layout.withdraw_bankitem,null);
			}
			// Width is taken from the default display on each call, so the three columns follow
			// the current screen width.
			Display display = act.getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			TextView account = (TextView) contentView.findViewById(R.id.account);
			TextView quoat=(TextView)contentView.findViewById(R.id.quoat);
			TextView status=(TextView)contentView.findViewById(R.id.status);
			// Column widths are 40%, 30% and 30%; on a 1080-pixel screen that is 432, 324 and 324
			// pixels.
			account.setWidth((int) (width*0.4));
			account.setGravity(Gravity.CENTER);
			quoat.setWidth((int) (width*0.3));
			quoat.setGravity(Gravity.CENTER);
			status.setWidth((int) (width*0.3));
			status.setGravity(Gravity.CENTER);
			contentView.setBackgroundColor(Color.WHITE);
			// 第一行为表头
			if (position==0) {
				account.setText("提现银行卡");
				quoat.setText("可提现金额");
				status.setText("银行卡状态");
			}else {
				String bankStr = bankNoticeList.get(position).getAccount();
				// Every character but the last four is replaced with "****", so "6222021234567890"
				// becomes "****7890" and the row reads as bank name followed by "(****7890)".
				bankStr = bankStr.replace(bankStr.substring(0, bankStr.length()-4), "****");
				bankStr = bankNoticeList.get(position).getBankname()+"("+bankStr+")";
				account.setText(bankStr);
				quoat.setText(bankNoticeList.get(position).getQuoat() + "元");
				int statusValue = bankNoticeList.get(position).getStatus();
				// Statuses 1 and 3 are shown in red as unbound; every other value is shown in
				// black as bound.
				if (statusValue == 1 || statusValue == 3) {
					status.setTextColor(0xfff14848);
					status.setText("已解绑");
				}else {
					status.setTextColor(Color.BLACK);
					status.setText("绑定中");
				}
			}
			// views keeps the row view of each position, however many cards the notice lists.
			views.put(position, contentView);
			return views.get(position);
		}

	}
}
