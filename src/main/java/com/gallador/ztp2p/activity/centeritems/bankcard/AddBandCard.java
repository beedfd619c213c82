/*
 * Collects and submits a new bank card. onCreate wires the cancel and explanation controls, then
 * getUserInfo fetches the user's real name, ID number and mobile into the labels and into
 * bindMobile, and postAddBandcardData installs the Next handler. On Next, the name, ID number and
 * card number are validated in that order. Only when all three pass is the card number encrypted
 * and sent to the card-check URL. The returned bank name and record id are forwarded, together
 * with the encrypted card and the mobile, to CheckBandCard. Next is disabled while that request
 * runs.
 */
package com.gallador.ztp2p.activity.centeritems.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 * 
 */
public class AddBandCard extends Activity {
	private Activity act;
	@ViewInject(R.id.addband_card)
	private EditText addband_card;
	@ViewInject(R.id.addband_cancel)
	private TextView addband_cancel;
	@ViewInject(R.id.addband_explain)
	private TextView addband_explain;
	@ViewInject(R.id.addband_name)
	private TextView addband_name;
	@ViewInject(R.id.addband_idcard)
	private TextView addband_idcard;
	@ViewInject(R.id.addband_next)
	private Button addband_next;
	// 获取的银行卡
	private String bankcard;
	/**
	 * Icon font shared by the cancel glyph.
	 */
	private Typeface icon;
	/**
	 * Filled asynchronously by getUserInfo; it is still null if Next succeeds before that reply
	 * arrives, and null is then forwarded as the mobile extra.
	 */
	protected String bindMobile;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbandcard);
		ViewUtils.inject(this);
		act = this;
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		addband_cancel.setTypeface(icon);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		
		// The phone input class gives a numeric keypad for typing the card number.
		addband_card.setInputType(InputType.TYPE_CLASS_PHONE);
		addband_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		addband_explain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the bank-card explanation page on top of this one without closing it.
				Intent explain =new Intent(act,AddBandCardExplainActivity.class);
				startActivity(explain);
			}
		});
		// Both calls return at once: getUserInfo only starts a request, and postAddBandcardData
		// only installs a listener. The labels may therefore still be empty when Next is tapped.
		getUserInfo();
		postAddBandcardData();
		
	}

	private void getUserInfo() {
		Map<String,String> map =new HashMap<String, String>();
		// The map carries no parameters of its own; the user data is selected by whatever
		// CustomHttpRequest adds.
		CustomHttpRequest chr=new CustomHttpRequest(map,act,ConstantUtils.getUserDataUrl);
		chr.handleResult(new CustomHttpRequest.DealJsonInterface() {
			
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String message) {
				try {
					JSONObject json = jsonObject.getJSONObject("data");
					String realname = json.getString("realname");
					addband_name.setText(realname);
					String idcard = json.getString("idcard");
					addband_idcard.setText(idcard);
					// Kept so it can be passed on to CheckBandCard as the bank's reserved mobile
					// number.
					bindMobile = json.getString("mobile");
				
				} catch (JSONException e) {
					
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
	 * 发送数据
	 */
	private void postAddBandcardData() {
		addband_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap that MyUtils.isFastClick flags as a repeat is ignored entirely.
				if (!MyUtils.isFastClick()) {
					String realName = addband_name.getText()
							.toString().trim();
					// The checks are nested, so the ID is checked only after the name passes, and
					// the card only after the ID passes; a failed check stops the chain with no
					// request sent.
					boolean success1 = MyUtils.checkName(act, realName);
					if (success1) {
						String idNumber = addband_idcard.getText()
								.toString().trim();
						boolean success2 = MyUtils.checkIdcard(act, idNumber);
						if (success2) {
							String bankcardNumber = addband_card.getText()
									.toString().trim();
							boolean success3 = MyUtils.checkbankcard(act,
									bankcardNumber);
							if (success3) {
								// Disabling and greying the button before the request keeps a
								// second tap from sending a duplicate check while the first is
								// still pending.
								addband_next.setClickable(false);
								addband_next.setBackgroundColor(MyUtils.disableBlue);
								// The encrypted value is both posted and stored in the field, so
								// CheckBandCard receives the encrypted card number rather than the
								// raw digits.
								bankcard = RSAUtils.encryptData(bankcardNumber, act);
								Map<String, String> map=new HashMap<String, String>();
								map.put("bankcard", bankcard);
								CustomHttpRequest chr=new CustomHttpRequest(map,act,ConstantUtils.checkBandCardUrl);
								chr.handleResult(new CustomHttpRequest.DealJsonInterface() {
									
									@Override
									public void dealJsonImpl(JSONObject jsonObject, String message) {
										try {
											JSONObject json = jsonObject.getJSONObject("data");
											String bankname = json.getString("bankname");
											String recid = json.getString("recid");
											Intent intent=new Intent(act, CheckBandCard.class);
											intent.putExtra("bankcard", bankcard);
											intent.putExtra("recid", recid);
											intent.putExtra("bankname", bankname);
											//银行预留手机号
											intent.putExtra("mobile", bindMobile);
											startActivity(intent);
											// Re-enabled after the next screen starts, so Next
											// works again when the user comes back here.
											addband_next.setClickable(true);
											addband_next.setBackgroundColor(MyUtils.enableBlue);
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									// A business failure restores the button so the user can
									// correct the card and retry.
									@Override
									public void businessInvalid(JSONObject jsonObject, int state,
											String msg) {
										addband_next.setClickable(true);
										addband_next.setBackgroundColor(MyUtils.enableBlue);
										
									}
								});
								
							}
						}
					}
				}
			}
		});
	}
}
