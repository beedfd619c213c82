/*
 * Collects a contact address and submits it to ConstantUtils.submitAddUrl. The address is a
 * province, city and county picked through ProvinceActivity, plus a detail line and a postcode.
 * onCreate injects the views, opens the "info" preferences, restores a region handed back through
 * them and wires the three click handlers. The next button validates the fields, encrypts each
 * value with RSAUtils and posts from a background thread. A reply with state "0" returns to
 * SafeCenterActivity; any other state only shows the server's msg.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.addr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.SafeCenterActivity;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAddrActivity extends Activity {
	@ViewInject(R.id.add_downicon)
	private TextView add_downicon;// 下拉
	@ViewInject(R.id.add_next)
	private Button add_next;// 下一步按钮
	@ViewInject(R.id.add_set)
	private TextView add_set;// 获取地址省市区
	@ViewInject(R.id.add_setdetail)
	private EditText add_setdetail;// 详细地址
	@ViewInject(R.id.add_number)
	private EditText add_number;// 填写邮编
	@ViewInject(R.id.addre_telBackImage)
	private TextView addre_telBackImage;// 返回

	private SharedPreferences sp;// 记录此地址
	private Activity act;
	/**
	 * The three ids stay null until a region has been restored from preferences, and the next
	 * button refuses to submit while any of them is null.
	 */
	private String useraddress, num1, num2, num3;// 获取地址字符串省市区,省id,市id,区id
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ViewUtils.inject(this);
		act = this;
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// 注入字体

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		add_downicon.setTypeface(typeface);

		addre_telBackImage.setTypeface(typeface);
		add_number.setInputType(InputType.TYPE_CLASS_PHONE);
		// A picked region is read only when changestate is true, and the flag is reset at once
		// with a synchronous commit, so a later creation of this screen does not reuse the same
		// pick.
		boolean changestate = sp.getBoolean("changestate", false);
		if (changestate) {
			useraddress = sp.getString("str", null);
			num1 = sp.getString("num1", null);
			num2 = sp.getString("num2", null);
			num3 = sp.getString("num3", null);
			this.add_set.setText(useraddress);
			sp.edit().putBoolean("changestate", false).commit();
		}
		clickResponse();
	}

	private void clickResponse() {
		// 下拉
		this.add_downicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen region comes back to this screen only through the str and num1 to
				// num3 preferences, which onCreate reads.
				Intent intent = new Intent(act, ProvinceActivity.class);
				startActivity(intent);

			}
		});
		// 返回
		this.addre_telBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 下一步按钮
		this.add_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When MyUtils.isFastClick returns true, the tap is ignored entirely.
				if (!MyUtils.isFastClick()) {
					String userUrl = ConstantUtils.submitAddUrl;
					// Checks run in order and stop at the first failure with a toast. The order
					// is: the prompt label, a missing id, an empty detail, an empty postcode, then
					// a postcode that MyUtils.checkBankCode rejects. For example, a filled detail
					// with a blank postcode shows 请输入邮编 and sends nothing.
					if ("选择省市区".equals(add_set.getText().toString().trim())) {

						MyUtils.showToast(act, "请选择地址");

					} else if (num1 == null||num2 == null||num3 == null) {

						MyUtils.showToast(act, "请选择地址");

					} else {

						final String province = RSAUtils.encryptData(num1, act);
						final String city = RSAUtils.encryptData(num2, act);
						final String county = RSAUtils.encryptData(num3, act);
						String addDetail = add_setdetail.getText().toString().trim();
						if (TextUtils.isEmpty(addDetail)) {
							MyUtils.showToast(act, "请输入详细地址");
						} else {
							// The detail is Base64-encoded from its default-charset bytes before
							// RSA encryption; Base64.DEFAULT adds line breaks to long output, and
							// they are encrypted too.
							final String address = RSAUtils.encryptData(new String(android.util.Base64.encode(addDetail.getBytes(),Base64.DEFAULT)), act);
							String addCode = add_number.getText().toString().trim();
							if (TextUtils.isEmpty(addCode)) {
								MyUtils.showToast(act, "请输入邮编");
							} else if(!MyUtils.checkBankCode(addCode)) {
								MyUtils.showToast(act, "邮编格式错误");
							} else {

								final String postcode = RSAUtils.encryptData(addCode, act);
								// The token is not added here but inside the thread, after any
								// autoLogin call.
								final Map<String, String> map = MyUtils.getRequestHead(act);
								map.put("province", province);
								map.put("city", city);
								map.put("county", county);
								map.put("address", address);
								map.put("postcode", postcode);
								// Both branches send the same map and differ only in calling
								// MyUtils.autoLogin before the token is read from preferences.
								new Thread() {
									public void run() {
										try {
											boolean resule = MyUtils.checkTime(act);
											if (resule) {// 已超时，重新登录
												MyUtils.autoLogin(act);

												map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
												JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);

												dealJsonObject(jsonObject);
											} else {
												// 未超时，直接使用token
												map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
												JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);

												dealJsonObject(jsonObject);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}catch (Exception e) {
											// Failures are printed and dropped, so a failed
											// request leaves the form as it was and shows no
											// message.
											e.printStackTrace();
										}
									}

									private void dealJsonObject(JSONObject jsonObject) {
										try {
											String state = jsonObject.getString("state");
											String msg = jsonObject.getString("msg");
											if (state.equals("0")) {
												MyUtils.showToast(act, msg);
												Intent intent = new Intent(act,SafeCenterActivity.class);
												// FLAG_ACTIVITY_CLEAR_TOP closes the screens above
												// an existing SafeCenterActivity, and finish()
												// removes this one as well.
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
											} else {
												MyUtils.showToast(act, msg);

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}.start();

							}
						}
					}

				}

			}
		});

	}

}
