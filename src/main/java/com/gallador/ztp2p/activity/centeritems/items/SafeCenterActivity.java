/*
 * Shows the user's account security status and routes each security item to the screen that sets
 * or changes it. Each time the screen starts, it posts a request with the stored token on a
 * background thread. On a "0" reply it copies every section of the response into the
 * UserSecurityBean part objects held in fields. Then, on the UI thread, it paints the summary ring
 * and status texts and wires row taps. The part objects must be filled by parseJsonData before
 * initData and clickResponse read their states. Leaving through the cancel icon or the back key
 * stores "jump" as true in the "info" preferences.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.safecenter.addr.SetAddrActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.addr.UpdateAddrActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.bandaccount.BandAccountActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.emailmanager.SetEmailActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.emailmanager.UpdateEmailActivity;
import com.gallador.ztp2p.activity.logreg.UpdatePasswordActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.paypasswd.UpdatePayPasswordActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.telmanager.UpdateTelActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.urgency.SetUrgencyActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.urgency.UpUrgencyActivity;
import com.gallador.ztp2p.bean.UserSecurityBean;
import com.gallador.ztp2p.exception.OnDrawingException;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.RingView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one bean part per security item, so each refresh overwrites the same objects that the row
 * click logic later reads.
 */
public class SafeCenterActivity extends Activity {

	@ViewInject(R.id.safe_ring)
	private RingView safe_ring;
	@ViewInject(R.id.safe_state)
	private TextView safe_state;
	@ViewInject(R.id.ll_bindtel_state)
	private LinearLayout ll_bindtel_state;
	@ViewInject(R.id.bindtel_state)
	private TextView bindtel_state;
	@ViewInject(R.id.ll_account_state)
	private LinearLayout ll_account_state;
	@ViewInject(R.id.account_state)
	private TextView account_state;
	@ViewInject(R.id.ll_email_state)
	private LinearLayout ll_email_state;
	@ViewInject(R.id.email_state)
	private TextView email_state;
	@ViewInject(R.id.ll_urgencyTel_state)
	private LinearLayout ll_urgencyTel_state;
	@ViewInject(R.id.urgencyTel_state)
	private TextView urgencyTel_state;
	@ViewInject(R.id.ll_addr_state)
	private LinearLayout ll_addr_state;
	@ViewInject(R.id.addr_state)
	private TextView addr_state;
	@ViewInject(R.id.ll_logPw_state)
	private LinearLayout ll_logPw_state;
	@ViewInject(R.id.logPw_state)
	private TextView logPw_state;
	@ViewInject(R.id.ll_dealPw_state)
	private LinearLayout ll_dealPw_state;
	@ViewInject(R.id.dealPw_state)
	private TextView dealPw_state;
	@ViewInject(R.id.safe_cancel)
	private TextView safe_cancel;
	@ViewInject(R.id.bindtel_state_right)
	private TextView bindtel_state_right;
	@ViewInject(R.id.account_state_right)
	private TextView account_state_right;
	@ViewInject(R.id.email_state_right)
	private TextView email_state_right;
	@ViewInject(R.id.urgencyTel_state_right)
	private TextView urgencyTel_state_right;
	@ViewInject(R.id.addr_state_right)
	private TextView addr_state_right;
	@ViewInject(R.id.logPw_state_right)
	private TextView logPw_state_right;
	@ViewInject(R.id.dealPw_state_right)
	private TextView dealPw_state_right;
	/**
	 * The "info" preferences supply the token and the depository flag, and receive the "jump" flag
	 * when the screen is left.
	 */
	private SharedPreferences sp;
	/**
	 * The bean and its part objects are created once in onCreate and refilled in place by every
	 * successful parseJsonData.
	 */
	private UserSecurityBean userSecurityBean;
	private UserSecurityBean.Mobiles mobile;
	private UserSecurityBean.Xingye xingye;
	private UserSecurityBean.Email email;
	private UserSecurityBean.Contacts contacts;
	private UserSecurityBean.Address address;
	private UserSecurityBean.Passwd passwd;
	private UserSecurityBean.Paypasswd paypasswd;
	private UserSecurityBean.Safe safe;
	private Activity act;
	/**
	 * Seeded from preferences in onCreate. parseJsonData only ever sets it to true, so within one
	 * activity instance a server-reported open account is never turned back off.
	 */
	private boolean thirdPartyDepository=false;
	private String gesturePassword;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safecenter);
		// Injection must follow setContentView so the annotated fields resolve to views, and
		// precede the typeface calls that use them.
		ViewUtils.inject(this);
		act = this;
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		thirdPartyDepository = sp.getBoolean("thirdPartyDepository", false);

		gesturePassword = sp.getString("gesturePassword", null);
		
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		// 为图标赋值
		safe_cancel.setTypeface(icon);
		bindtel_state_right.setTypeface(icon);
		account_state_right.setTypeface(icon);
		email_state_right.setTypeface(icon);
		urgencyTel_state_right.setTypeface(icon);
		addr_state_right.setTypeface(icon);
		logPw_state_right.setTypeface(icon);
		dealPw_state_right.setTypeface(icon);
		
		// Inner parts are built with the bean's qualified new, so each is bound to this bean
		// instance; they must exist before onStart triggers the first parse.
		userSecurityBean = new UserSecurityBean();
		mobile = userSecurityBean.new Mobiles();
		xingye = userSecurityBean.new Xingye();
		email = userSecurityBean.new Email();
		contacts = userSecurityBean.new Contacts();
		address = userSecurityBean.new Address();
		passwd = userSecurityBean.new Passwd();
		paypasswd = userSecurityBean.new Paypasswd();
		safe = userSecurityBean.new Safe();
		
		safe_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes "jump" before finishing, matching onBackPressed, so both exits leave the
				// same flag behind.
				sp.edit().putBoolean("jump", true).commit();
				finish();
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Fetching in onStart rather than onCreate refreshes the rows when the user returns from
		// any of the screens opened here.
		getUserinfoData();
	}

	/**
	 * 各项点击响应事件
	 */
	private void clickResponse() {
		
		// A bound phone cannot be changed here. Otherwise a tap on the row opens
		// UpdateTelActivity, or shows the dialog when the flag is false.
		if (mobile.getState().equals("1")) {
			ll_bindtel_state.setClickable(false);
			bindtel_state_right.setVisibility(View.GONE);
		} else {
			ll_bindtel_state.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (thirdPartyDepository) {
						Intent updateTelIntent = new Intent(act,
								UpdateTelActivity.class);
						startActivity(updateTelIntent);
					}else {
						showKTCG();
					}
				}
			});
		}
		
		// An unopened account ("0") opens the account binding screen; any other state makes the
		// row unclickable, so an earlier listener no longer fires on touch.
		if (xingye.getState().equals("0")) {
			itemClickResponse(ll_account_state, BandAccountActivity.class);
		} else {
			ll_account_state.setClickable(false);
		}
		// Email, emergency contact and address rows share one pattern: state "0" opens the set
		// screen, any other state opens the update screen.
		if (email.getState().equals("0")) {
			itemClickResponse(ll_email_state, SetEmailActivity.class);
		} else {
			itemClickResponse(ll_email_state, UpdateEmailActivity.class);
		}
		if (contacts.getState().equals("0")) {
			itemClickResponse(ll_urgencyTel_state, SetUrgencyActivity.class);
		} else {
			itemClickResponse(ll_urgencyTel_state, UpUrgencyActivity.class);
		}
		if (address.getState().equals("0")) {
			itemClickResponse(ll_addr_state, SetAddrActivity.class);
		} else {
			itemClickResponse(ll_addr_state, UpdateAddrActivity.class);
		}
		// Only a login password already set ("1") can be changed from here; every other state
		// disables the row.
		if (passwd.getState().equals("1")) {
			itemClickResponse(ll_logPw_state,
					UpdatePasswordActivity.class);
		}else {
			ll_logPw_state.setClickable(false);
		}
		
		// Without a payment password ("0") the row always shows the open-account dialog, whatever
		// the depository flag says; otherwise it opens the payment password update screen.
		if (paypasswd.getState().equals("0")) {
			ll_dealPw_state.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showKTCG();

				}
			});
		} else {
			itemClickResponse(ll_dealPw_state,
					UpdatePayPasswordActivity.class);
		}
	}

	/**
	 * Builds a non-cancelable dialog, so only its two buttons close it. show() runs before the
	 * window content is replaced, because the custom layout is installed on the dialog's window
	 * after it has been shown. The confirm button leads to account binding, and the cancel button
	 * only dismisses.
	 */
	private void showKTCG() {
		View popSuccessView = LayoutInflater.from(act).inflate(
				R.layout.withdrawaldefeatpop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(popSuccessView);
		final Button popwtd_findpw = (Button) popSuccessView
				.findViewById(R.id.popwtd_findpw);
		final Button popwtd_reinter = (Button) popSuccessView
				.findViewById(R.id.popwtd_reinter);

		TextView getetetee = (TextView) popSuccessView
				.findViewById(R.id.getetetee);
		getetetee.setText("请先开通第三方存管账户");
		popwtd_findpw.setText("取消");
		popwtd_reinter.setText("去开户");
		popwtd_reinter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(SafeCenterActivity.this.act,
						BandAccountActivity.class);
				SafeCenterActivity.this.startActivity(intent);
				// The dialog is dismissed before this activity finishes so its window does not
				// outlive the activity that owns it.
				dialog.dismiss();
				SafeCenterActivity.this.act.finish();
			}
		});
		
		popwtd_findpw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	/**
	 * 各项条目点击事件
	 * 
	 * @param linearLayout
	 * @param cazz
	 *            要跳转的activity
	 */
	private void itemClickResponse(LinearLayout linearLayout,
			final Class<? extends Activity> cazz) {
		// setOnClickListener replaces any earlier listener, so repeated refreshes do not stack
		// handlers on the same row.
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, cazz);
				startActivity(intent);
			}
		});
	}

	/**
	 * Request headers are built on the calling thread. The thread then, when MyUtils.checkTime
	 * returns true, calls MyUtils.autoLogin first. In both branches the token is read from
	 * preferences after that point, encrypted with RSAUtils, added to the headers and posted.
	 */
	private void getUserinfoData() {

		String getUserSecurityUrl = ConstantUtils.getUserSecurityUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		
		new Thread() {		
			public void run() {
				try {
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(
								sp.getString("token", null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map,
										getUserSecurityUrl);
						dealJsonObject(jsonObject);

					} else {
						map.put("token", RSAUtils.encryptData(
								sp.getString("token", null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map,
										getUserSecurityUrl);
						dealJsonObject(jsonObject);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A top-level state of "0" means success and hands the response to parseJsonData on
			// the UI thread, since that path updates views. Any other state shows the server's msg
			// as a toast instead. A missing state or msg key throws a JSONException that is
			// printed, and nothing is shown.
			private void dealJsonObject(final JSONObject jsonObject) {
				try {
					System.out.println(jsonObject);
					final String state = jsonObject.getString("state");
					final String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The object is passed as a string and parsed again inside
								// parseJsonData.
								parseJsonData(jsonObject.toString());

							}
						});

					} else {
						MyUtils.showToast(act, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Every section except safe must carry all five keys (field, state, fdata, oper, desc); safe
	 * needs only field, state and fdata. A missing key throws JSONException and skips initData.
	 * The sections copied before that point keep their new values, while the views still show the
	 * old ones.
	 */
	private void parseJsonData(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			JSONObject jsonData = jsonObject.getJSONObject("data");
			JSONObject jsonMobile = jsonData.getJSONObject("mobile");
			mobile.setField(jsonMobile.getString("field"));
			mobile.setState(jsonMobile.getString("state"));
			mobile.setFdata(jsonMobile.getString("fdata"));
			mobile.setOper(jsonMobile.getString("oper"));
			mobile.setDesc(jsonMobile.getString("desc"));
			JSONObject jsonXingye = jsonData.getJSONObject("xingye");
			xingye.setField(jsonXingye.getString("field"));
			String xingyeDepository = jsonXingye.getString("state");
			xingye.setState(xingyeDepository);
			// Only a depository state of exactly "1" turns the flag on; "0" or any other value
			// leaves it as it was.
			if (xingyeDepository.equals("1")) {
				thirdPartyDepository = true;
			}
			xingye.setFdata(jsonXingye.getString("fdata"));
			xingye.setOper(jsonXingye.getString("oper"));
			xingye.setDesc(jsonXingye.getString("desc"));
			JSONObject jsonEmail = jsonData.getJSONObject("email");
			email.setField(jsonEmail.getString("field"));
			email.setState(jsonEmail.getString("state"));
			email.setFdata(jsonEmail.getString("fdata"));
			email.setOper(jsonEmail.getString("oper"));
			email.setDesc(jsonEmail.getString("desc"));
			JSONObject jsonContacts = jsonData.getJSONObject("contacts");
			contacts.setField(jsonContacts.getString("field"));
			contacts.setState(jsonContacts.getString("state"));
			contacts.setFdata(jsonContacts.getString("fdata"));
			contacts.setOper(jsonContacts.getString("oper"));
			contacts.setDesc(jsonContacts.getString("desc"));
			JSONObject jsonAddress = jsonData.getJSONObject("address");
			address.setField(jsonAddress.getString("field"));
			address.setState(jsonAddress.getString("state"));
			address.setFdata(jsonAddress.getString("fdata"));
			address.setOper(jsonAddress.getString("oper"));
			address.setDesc(jsonAddress.getString("desc"));
			JSONObject jsonPasswd = jsonData.getJSONObject("passwd");
			passwd.setField(jsonPasswd.getString("field"));
			passwd.setState(jsonPasswd.getString("state"));
			passwd.setFdata(jsonPasswd.getString("fdata"));
			passwd.setOper(jsonPasswd.getString("oper"));
			passwd.setDesc(jsonPasswd.getString("desc"));
			JSONObject jsonPaypasswd = jsonData.getJSONObject("paypasswd");
			paypasswd.setField(jsonPaypasswd.getString("field"));
			paypasswd.setState(jsonPaypasswd.getString("state"));
			paypasswd.setFdata(jsonPaypasswd.getString("fdata"));
			paypasswd.setOper(jsonPaypasswd.getString("oper"));
			paypasswd.setDesc(jsonPaypasswd.getString("desc"));
			JSONObject jsonSafe = jsonData.getJSONObject("safe");
			safe.setField(jsonSafe.getString("field"));
			safe.setState(jsonSafe.getString("state"));
			safe.setFdata(jsonSafe.getString("fdata"));
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the safe state is non-null. Safe states "3", "2" and "1" each set the summary
	 * text from fdata, a text colour, and a ring colour/value pair before drawing. Any other safe
	 * state leaves the ring untouched but still updates the rows and their listeners.
	 */
	private void initData() {
		if (safe.getState() != null){
			if (safe.getState().equals("3")) {
				safe_state.setText(safe.getFdata());
				safe_state.setTextColor(0xFFE96969);
				safe_ring.setColors(new int[] { 0xFFFFFFFF, 0xFFE96969 });
				safe_ring.setValues(new int[] {3,1});
	
				try {
					safe_ring.startDraw();
				} catch (OnDrawingException e) {
					
					e.printStackTrace();
				} 
			} else if (safe.getState().equals("2")) {
				safe_state.setText(safe.getFdata());
				safe_state.setTextColor(0xFFF6B55A);
				safe_ring.setColors(new int[] { 0xFFF6B55A, 0xFFFFFFFF });
				safe_ring.setValues(new int[] { 6, 5 });
	
				try {
					safe_ring.startDraw();
				} catch (OnDrawingException e) {
					
					e.printStackTrace();
				}
			} else if (safe.getState().equals("1")) {
				safe_state.setText(safe.getFdata());
				safe_state.setTextColor(0xFF39AF6F);
				safe_ring.setColors(new int[] {0xFF39AF6F, 0xFFFFFFFF });
				safe_ring.setValues(new int[] { 1, 0 });
	
				try {
					safe_ring.startDraw();
				} catch (OnDrawingException e) {
					
					e.printStackTrace();
				}
			}
			// For each row, state "0" shows the not-set text and "1" shows the stored data. Any
			// other value leaves the row's previous text in place.
			if (mobile.getState().equals("0")) {
				bindtel_state.setText("未设置");
			} else if (mobile.getState().equals("1")) {
				// Masking requires fdata to have at least four characters; for example
				// "12345678901" becomes "123****8901".
				String mobileLocal = mobile.getFdata();
				// 只保留前三位和后四位
				mobileLocal = mobileLocal.substring(0, 3) + "****"
						+ mobileLocal.substring(mobileLocal.length() - 4);
				bindtel_state.setText(mobileLocal);
	
			}
			if (xingye.getState().equals("0")) {
				account_state.setText("未开通");
			} else if (xingye.getState().equals("1")) {
				account_state.setText("已开通");
				// An opened account hides the row's arrow icon; clickResponse makes the same row
				// unclickable.
				account_state_right.setVisibility(View.GONE);
	
			}
			if (email.getState().equals("0")) {
				email_state.setText("未绑定");
			} else if (email.getState().equals("1")) {
				email_state.setText(email.getFdata());
			}
			if (contacts.getState().equals("0")) {
				urgencyTel_state.setText("未设置");
			} else if (contacts.getState().equals("1")) {
				urgencyTel_state.setText(contacts.getFdata());
			}
			if (address.getState().equals("0")) {
				addr_state.setText("未设置");
			} else if (address.getState().equals("1")) {
				addr_state.setText(address.getFdata());
			}
			if (passwd.getState().equals("0")) {
				logPw_state.setText("未设置");
			} else if (passwd.getState().equals("1")) {
				logPw_state.setText("已设置");
			}
			if (paypasswd.getState().equals("0")) {
				dealPw_state.setText("未设置");
			} else if (paypasswd.getState().equals("1")) {
				dealPw_state.setText("已设置");
			}
			
			
			// Listeners are wired last so each row's target matches the states just parsed; a null
			// safe state skips this, leaving rows as they were.
			clickResponse();
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling so the "jump" flag is stored before finishing, the
		// same as the cancel icon.
		sp.edit().putBoolean("jump", true).commit();
		finish();
	}

}
