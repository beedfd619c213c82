/*
 * Static helpers shared across screens: setup and reading of the private "info" SharedPreferences
 * that hold login state, token and expiry; the signed timestamp/nonce request fields and a
 * blocking auto-login that renews token and expiry; number formatting for amounts and rates;
 * toasts that hop to the UI thread; a global two-second click throttle; regex input checks, each
 * paired with an Activity overload that toasts the first problem; and two modal prompts that send
 * the user to open an account or bind a card. The preference methods reassign the shared sp field
 * before using it.
 */
package com.gallador.ztp2p.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.bankcard.AddBandCard;
import com.gallador.ztp2p.activity.centeritems.safecenter.bandaccount.BandAccountActivity;
import com.gallador.ztp2p.net.HttpPostUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MyUtils {
	private static boolean result;
	/**
	 * Shared by the preference methods below; each reassigns it to the "info" file before reading,
	 * and the autoLogin worker thread writes through it.
	 */
	private static SharedPreferences sp;
	/**
	 * Time in milliseconds of the last click isFastClick accepted; it starts at 0, so the first
	 * call is not throttled.
	 */
	private static long lastClickTime;

	/**
	 * Process-wide fragment slots visible to every caller; nothing in this class reads or sets
	 * them.
	 */
	public static Fragment homeFragment = null;
	public static Fragment investFragment = null;
	public static Fragment centerFragment = null;
	public static Fragment currentFragment = null;

	// 按钮不可用状态颜色
	public static int disableBlue = 0x800067cb;
	// 按钮可用状态颜色
	public static int enableBlue = 0xff0067cb;

	/**
	 * 初始化SharedPreferences参数
	 */
	public static void InitGlobalParams(Activity act){
		//passtime,到期时间，0表示未登录。
		//token 服务器生成的token令牌。
		String[] KeyStrName = {"passtime", "token", "username","password"};
		String[] KeyStrVal = {"0", "","",""};
		String[] KeyBoolName = {"loginState", "first"};
		Boolean[] KeyBoolVal = {false, false};
		// Only keys with no stored value get a default, so calling this on each launch keeps a
		// saved token, passtime or credentials.
		sp = act.getSharedPreferences("info", Context.MODE_PRIVATE);
		for(int i=0;i<KeyStrName.length;i++){
			String keyval = KeyStrVal[i];
			String strval = sp.getString(KeyStrName[i], null);
			if(strval==null){
				sp.edit().putString(KeyStrName[i], keyval).apply();
			}
		}
		//初始化loginState，是否登录。
		for(int i=0;i<KeyBoolName.length;i++){
			// An absent boolean reads as false, and a stored false is rewritten as false, so a
			// stored true is never reset here.
			Boolean boolval = sp.getBoolean(KeyBoolName[i], false);
			if(!boolval){
				sp.edit().putBoolean(KeyBoolName[i], KeyBoolVal[i]).apply();
			}
		}
	}

	/**
	 * 将每个换行符替换为两个换行符，以便Markdown显示时保留换行
	 * @param info
	 * @return
	 */
	public static String ReplaceLineEndForMarkdown(String info){
		// Each newline becomes two, so a two-line text gains one blank line between its lines; a
		// null info throws in matcher.
		Pattern pattern = Pattern.compile("(\n)");
		info = pattern.matcher(info).replaceAll("\n\n");
		return info;
	}

	/**
	 * 格式化融资金额
	 * @param amount:原签约金额。单位：元
	 */
	public static String FormatAmountStr(String amount){
		// Non-numeric input throws NumberFormatException and null throws NullPointerException,
		// both to the caller.
		Double _amount = Double.parseDouble(amount);
		String amountStr;
		// Below 10000 the whole yuan amount is printed, rounded by %.0f, e.g. 9800 gives 9800元.
		if (_amount < 10000) {
			amountStr = String.format("%.0f元",_amount);
		}else{
			int tail;
			// From 10000 up the amount is shown in units of 10000, with as many decimals as it has
			// non-zero trailing digits down to single yuan, by testing the remainders by 10000,
			// 1000, 100 and 10 in turn. E.g. 12500: remainder by 10000 is 2500, by 1000 is 500, by
			// 100 is 0, so %.2f prints 1.25万元; 15000 stops at 1000 and prints 1.5万元.
			tail = (int) (_amount%10000);
			if(tail == 0){
				amountStr = String.format("%.0f万元", _amount /10000);
			}
			else{
				tail = (int) (_amount%1000);
				if(tail == 0){
					amountStr = String.format("%.1f万元", _amount /10000);
				}else{
					tail = (int) (_amount%100);
					if(tail == 0){
						amountStr = String.format("%.2f万元", _amount /10000);
					}else{
						tail = (int) (_amount%10);
						if(tail == 0){
							amountStr = String.format("%.3f万元", _amount /10000);
						}else{
							// Fractions of a yuan are cut by the int cast, so 12345.6 has
							// remainder 5 by 10 and prints 1.2346万元 after rounding.
							amountStr = String.format("%.4f万元", _amount /10000);
						}

					}
				}
			}
		}
		return amountStr;
	}

	public static String FormatRateStr(String rate){
		// The rate is already in percent; multiplying by 100 turns its first two decimals into
		// integer digits so the remainders can count them, and the value is divided back before
		// printing. E.g. 8.25 becomes 825: remainder by 100 is 25, by 10 is 5, so %.2f prints
		// 8.25%; 8.5 gives 850, remainder by 10 is 0, so 8.5%; 8 gives 8%.
		Double _rate = Double.parseDouble(rate) * 100;
		String rateStr= "%";
		int tail;
		tail = (int) (_rate%100);
		if(tail == 0){
			// The percent sign is passed as an argument so it is not read as part of the format
			// pattern.
			rateStr = String.format("%.0f%s", _rate /100,"%");
		}else{
			tail = (int) (_rate%10);
			if(tail == 0){
				rateStr = String.format("%.1f%s", _rate /100,"%");
			}else{
				rateStr = String.format("%.2f%s", _rate /100,"%");
			}
		}
		return rateStr;
	}

	public static String FormatRateDouble(Double rate){
		// Same digit-counting rule as FormatRateStr for an already-parsed value; a null rate
		// throws when unboxed.
		Double _rate = rate * 100;
		String rateStr= "%";
		int tail;
		tail = (int) (_rate%100);
		if(tail == 0){
			rateStr = String.format("%.0f%s", _rate /100,"%");
		}else{
			tail = (int) (_rate%10);
			if(tail == 0){
				rateStr = String.format("%.1f%s", _rate /100,"%");
			}else{
				rateStr = String.format("%.2f%s", _rate /100,"%");
			}
		}
		return rateStr;
	}

	/**
	 * 千位符设置format方法
	 * @param d
	 * @return
	 */
	public static String formatAmount(double d){
		// Groups thousands and always shows two decimals using the default locale's symbols, e.g.
		// with an English locale 1234567.891 gives 1,234,567.89 and 0 gives 0.00.
		DecimalFormat format=new DecimalFormat("#,##0.00");
		return format.format(d);
	}

	public static void showToast(final Activity ctx,final String msg) {
		// Android's UI thread is named main, so a call from it shows the toast directly; any other
		// thread posts the same toast to the UI thread through runOnUiThread.
		if ("main".equals(Thread.currentThread().getName())) {
			Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	/**
	 * 防止快速点击。控制按钮两次点击间隔时间不能小于2秒
	 * @return
	 */
	public synchronized static boolean isFastClick() {
		boolean isFC = true;
		long time = System.currentTimeMillis();
		// Synchronized on the class, so concurrent clicks read and update lastClickTime one at a
		// time. Only an accepted click moves the mark, so throttling counts from the last accepted
		// click: accepted at 0, a click at 1500 returns true, one at 2100 returns false and resets
		// the mark. Every button using this shares the one mark.
		if (time - lastClickTime < 2000) {
			isFC = true;
		} else {
			isFC = false;
			lastClickTime = time;
		}
		return isFC;
	}
	/**
	 *
	 * @param act
	 * @return  true:过期，false:未过期
	 */
	public static boolean checkTime(Activity act){
		boolean passed = false;
		sp = act.getSharedPreferences("info", Context.MODE_PRIVATE);
		// Logged-out users are never reported as expired. When logged in, passtime and
		// RSAUtils.getCurrentTime are both parsed as longs and compared, and the session counts as
		// expired from the moment the current time equals passtime; a non-numeric passtime throws
		// NumberFormatException.
		boolean isLogin = sp.getBoolean("loginState",false);
		if (isLogin){
			String strval = sp.getString("passtime", "0");
			long passtime = Long.valueOf(strval);
			long currtime = Long.valueOf(RSAUtils.getCurrentTime());
			if(currtime >= passtime){
				passed = true;
			}
		}
		return passed;
	}


	/**
	 * 被挤登出
	 */
	public static void loginElsewhere (Activity act){
		sp = act.getSharedPreferences("info",Context.MODE_PRIVATE);
		boolean loginState = sp.getBoolean("loginState",false);
		if (loginState){
			// commit writes synchronously, so code that reads loginState right after sees false;
			// token and passtime are left as they were.
			sp.edit().putBoolean("loginState",false).commit();
		}
	}

	/**
	 * 自动登陆
	 */
		public static void autoLogin(Activity act) {
		 sp = act.getSharedPreferences("info", Context.MODE_PRIVATE);
		String Timestamps, Nonce, Signature, RsaKey, LoginName, PassWord;
		final String url = ConstantUtils.logUrl;

		//取出账户
		String username = sp.getString("username", null);
		//取出密码
		final String password =sp.getString("password", null);

		//用户名密码不为空，则用之前输入的登陆
		if (username.isEmpty()==false &&password.isEmpty()==false){

			// Username and password are each encrypted with RSAUtils.encryptData before they are
			// sent as loginame and passwd.
			LoginName = RSAUtils.encryptData(username,act);
			PassWord = RSAUtils.encryptData(password, act);

			Timestamps = RSAUtils.getCurrentTime();
			Nonce = RSAUtils.getCustomData();
			String fingerprint = Timestamps+Nonce;
			Signature = null;
			try {
				// The signature covers the MD5 of timestamp followed by nonce; if signing throws,
				// the request goes out with a null signature.
				Signature = RSAUtils.sign(MD5Utils.encode(fingerprint).getBytes(),act);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			RsaKey = RSAUtils.readRsaKey(act);

			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("timestamp", Timestamps);
			map.put("nonce", Nonce);
			map.put("signature", Signature);
			map.put("rsaKey", RsaKey);
			map.put("loginame", LoginName);
			map.put("passwd", PassWord);

			// Callers read the token right after this returns, so it waits for the renewed one.
			Thread login = new Thread() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, url);
						String state = jsonObject.getString("state");
						String msg = jsonObject.getString("msg");
						// getString throws when passtime is absent, so a reply without it ends in
						// the catch and nothing is saved.
						final String passtime = jsonObject.getString("passtime");
						if (passtime != null) {

							String token = jsonObject.getJSONObject("data").getString("token");
							// Only state "0" saves the new token and passtime; any other state, or
							// any exception, leaves the stored ones unchanged.
							if (state.equals("0")) {
								sp.edit().putString("token", token).commit();
								sp.edit().putString("passtime", passtime).commit();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			login.start();
			try {
				// If the wait is interrupted, the method returns while the request may still be
				// running.
				login.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public static Map<String,String> getRequestHead(Activity act){

		String Timestamps, Nonce, Signature, RsaKey;
		// Builds the same four signed fields as autoLogin without credentials; a fresh timestamp
		// and nonce are taken on every call, so each call yields a new signature.
		Timestamps = RSAUtils.getCurrentTime();
		Nonce = RSAUtils.getCustomData();
		String fingerprint = Timestamps + Nonce;
		Signature = null;
		try {
			Signature = RSAUtils.sign(MD5Utils.encode(fingerprint).getBytes(),act);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RsaKey = RSAUtils.readRsaKey(act);

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("timestamp", Timestamps);
		map.put("nonce", Nonce);
		map.put("signature", Signature);
		map.put("rsaKey", RsaKey);
		return map;
	}


	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean isServiceRunning(Activity act,
			String serviceClassName) {
		ActivityManager activityManager = (ActivityManager) act
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			String className = runningServiceInfo.service.getClassName();
			System.out.println("className::" + className);
			if (className.equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 去除字符串开头的BOM
	 */
	public static String removeBOM(String data) {
		// Null and empty input come back unchanged; only one leading U+FEFF is removed.
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		if (data.startsWith("\uFEFF")) {
			return data.substring(1);
		} else {
			return data;
		}
	}

	/**
	 * 将光标移到输入框文本末尾
	 */

	public static void selectLocation(EditText editText) {
		CharSequence text = editText.getText();
		// Only a Spannable text can carry a selection; the cursor then sits after the last
		// character.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * 验证手机格式
	 */
	public static boolean checkMobile(String mobile) {
		// Eleven digits whose first two are 13 through 18; the one-argument checks need non-null
		// input, while the Activity overloads catch null and empty first.
		String telRegex = "^((13)|(14)|(15)|(16)|(17)|(18))\\d{9}$";

		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
	public static boolean checkMobile(Activity act, String mobile) {
		// Each Activity overload below follows this order: empty input toasts a prompt, a failed
		// pattern toasts a format error, and only a match returns true, so at most one toast is
		// shown per call.
		boolean valid = false;
		if (TextUtils.isEmpty(mobile)) {
			showToast(act, "请输入用户名");
		} else if (!checkMobile(mobile)) {
			showToast(act, "手机号格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证邮箱
	 */
	public static boolean checkEmail(String email) {
		// Accepts a local part of letters, digits, underscore, hyphen and dot, then either dotted
		// domain labels or a bracketed run of three numeric groups, then a final part of 2 to 4
		// letters or 1 to 3 digits and an optional closing bracket.
		String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(emailRegex);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean checkEmail(Activity act, String email) {
		boolean valid = false;
		if (TextUtils.isEmpty(email)) {
			showToast(act, "请输入邮箱名");
		} else if (!checkEmail(email)) {
			showToast(act, "邮箱格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 登录密码验证
	 */
	public static boolean checkPassword(String password) {
		// Six to twenty ASCII letters or digits; any other character, including a space, fails.
		String passRegex = "^([0-9A-Za-z]{6,20})$";
		Pattern p = Pattern.compile(passRegex);
		Matcher m = p.matcher(password);
		return m.matches();
	}

	public static boolean checkPassword(Activity act, String password) {
		boolean valid = false;
		if (TextUtils.isEmpty(password)) {
			showToast(act, "请输入密码");
		} else if (!checkPassword(password)) {
			showToast(act, "密码格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 交易密码验证
	 */
	public static boolean checkDealPassword(String dealpassword) {
		// Exactly six digits, e.g. 012345 passes and 12345 fails.
		String dealpassRegex = "^([0-9]{6})$";
		Pattern p = Pattern.compile(dealpassRegex);
		// a password not yet typed in full (null) is not six digits
		return dealpassword != null && p.matcher(dealpassword).matches();
	}

	/**
	 * 验证验证码
	 */
	public static boolean checkCode(String code) {
		// Exactly four digits.
		String codeRegex = "^([0-9]{4})$";
		Pattern p = Pattern.compile(codeRegex);
		Matcher m = p.matcher(code);
		return m.matches();
	}

	public static boolean checkCode(Activity act, String code) {
		boolean valid = false;
		if (TextUtils.isEmpty(code)) {
			showToast(act, "请输入验证码");
		} else if (!checkCode(code)) {
			showToast(act, "验证码格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证邮箱验证码
	 * 
	 * @param code
	 * @return
	 */
	public static boolean checkEmailCode(String code) {
		// Exactly six ASCII letters or digits, unlike checkBankCode, which takes digits only.
		String emailcodeRegex = "^([0-9A-Za-z]{6})$";
		Pattern p = Pattern.compile(emailcodeRegex);
		Matcher m = p.matcher(code);
		return m.matches();
	}

	public static boolean checkEmailCode(Activity act, String code) {
		boolean valid = false;
		if (TextUtils.isEmpty(code)) {
			showToast(act, "请输入验证码");
		} else if (!checkEmailCode(code)) {
			showToast(act, "验证码格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证验证码
	 * 
	 * @param code
	 * @return
	 */
	public static boolean checkBankCode(String code) {
		// Exactly six digits, the same rule as checkDealPassword.
		String BankCodeRegex = "^([0-9]{6})$";
		Pattern p = Pattern.compile(BankCodeRegex);
		Matcher m = p.matcher(code);
		return m.matches();
	}

	public static boolean checkBankCode(Activity act, String code) {
		boolean valid = false;
		if (TextUtils.isEmpty(code)) {
			showToast(act, "请输入验证码");
		} else if (!checkBankCode(code)) {
			showToast(act, "验证码格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证姓名
	 * 
	 * @param name
	 * @return
	 */
	public static boolean checkName(String name) {
		// Two to four characters, each in the range U+4E00 to U+9FA5; Latin letters, spaces and
		// the middle dot fail.
		String nameRegex = "^([\u4E00-\u9FA5]{2,4})$";
		Pattern p = Pattern.compile(nameRegex);
		Matcher m = p.matcher(name);
		return m.matches();
	}

	public static boolean checkName(Activity act, String name) {
		boolean valid = false;
		if (TextUtils.isEmpty(name)) {
			showToast(act, "请输入姓名");
		} else if (!checkName(name)) {
			showToast(act, "姓名格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证身份证号
	 * 
	 * @param idcard
	 * @return
	 */
	public static boolean checkIdcard(String idcard) {
		// matches() needs the whole string to fit one alternative: 17 digits followed by a digit
		// or an uppercase X, or 15 digits; a lowercase x fails.
		String idcardRegex = "^([0-9]{17}([0-9]|X))|([0-9]{15})$";
		Pattern p = Pattern.compile(idcardRegex);
		Matcher m = p.matcher(idcard);
		return m.matches();
	}

	public static boolean checkIdcard(Activity act, String idcard) {
		boolean valid = false;
		if (TextUtils.isEmpty(idcard)) {
			showToast(act, "请输入身份证号");
		} else if (!checkIdcard(idcard)) {
			showToast(act, "身份证号格式错误,请检查");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证银行卡是否正确
	 */
	public static boolean checkbankcard(String card) {
		// Fourteen to nineteen digits; spaces or hyphens between groups fail.
		String cardRegex = "^([0-9]{14,19})$";
		Pattern p = Pattern.compile(cardRegex);
		Matcher m = p.matcher(card);
		return m.matches();
	}

	public static boolean checkbankcard(Activity act, String bankcard) {
		boolean valid = false;
		if (TextUtils.isEmpty(bankcard)) {
			showToast(act, "请输入银行卡号");
		} else if (!checkbankcard(bankcard)) {
			showToast(act, "银行卡号格式错误,请检查");
		} else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 弹出开通第三方存管账户提示
	 */
	public static void showKTCG(final Activity act,final boolean isClose){
		// Both prompts reuse the same layout, relabelling its message and its two buttons.
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.withdrawaldefeatpop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		// Not cancelable, so back presses and outside taps do nothing; only the two buttons close
		// it.
		dialog.setCancelable(false);
		dialog.show();
		// The content view is set after show(), because the AlertDialog installs its own layout
		// when first shown and would otherwise replace this view.
		dialog.getWindow().setContentView(popSuccessView);
		final Button popwtd_findpw= (Button) popSuccessView.findViewById(R.id.popwtd_findpw);
		final Button popwtd_reinter= (Button) popSuccessView.findViewById(R.id.popwtd_reinter);
		TextView getetetee= (TextView) popSuccessView.findViewById(R.id.getetetee);
		getetetee.setText("请先开通第三方存管账户");
		popwtd_findpw.setText("取消");
		popwtd_reinter.setText("去开户");
		
		popwtd_reinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm opens the account screen and dismisses the dialog without finishing the
				// caller.
				Intent intent=new Intent(act,BandAccountActivity.class);
				act.startActivity(intent);
				dialog.dismiss();
			}
		});
	
		popwtd_findpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isClose, cancelling also finishes the calling activity before the dialog is
				// dismissed.
				if(isClose){
					act.finish();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 提交金额弹出绑定银行卡
	 */
	public static void showAddBank(final Activity act,final boolean isClose){
		// Same dialog as showKTCG with bind-card text; confirm opens AddBandCard instead.
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.withdrawaldefeatpop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		final Button popwtd_findpw= (Button) popSuccessView.findViewById(R.id.popwtd_findpw);
		final Button popwtd_reinter= (Button) popSuccessView.findViewById(R.id.popwtd_reinter);
		TextView getetetee= (TextView) popSuccessView.findViewById(R.id.getetetee);
		getetetee.setText("请先绑定银行卡");
		popwtd_findpw.setText("取消");
		popwtd_reinter.setText("去绑卡充值");
		
		popwtd_reinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(act,AddBandCard.class);
				act.startActivity(intent);
				dialog.dismiss();
			}
		});
	
		popwtd_findpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isClose has the same effect here: cancel finishes act before the dialog is
				// dismissed.
				if(isClose){
					act.finish();
				}
				dialog.dismiss();
			}
		});
	}
}
