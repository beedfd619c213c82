/*
 * Edits the user's saved contact address on the same layout as the add form, retitled 修改联系地址.
 * onCreate starts getUserAddress, which fetches the saved address on a background thread. It keeps
 * the stored region ids in provinceid, cityid and countyid, then fills the label, detail and
 * postcode on the UI thread. A region picked through ProvinceActivity and handed back in the
 * "info" preferences overrides those ids at submit. Submission validates, encrypts and posts to
 * submitAddUrl, returning to SafeCenterActivity when state is "0".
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

public class UpdateAddrActivity extends Activity {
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
	@ViewInject(R.id.textView_add_title)
	private TextView textView_add_title;
	private SharedPreferences sp;// 记录此地址
	private Activity act;
	private String useraddress, num1, num2, num3;// 获取地址字符串省市区,省id,市id,区id
	public static int nnn = 0;
	/**
	 * These hold the ids of the stored address; the fetch thread writes them, and submit uses each
	 * one only when that part was not picked this session.
	 */
	protected String provinceid;
	protected String cityid;
	protected String countyid;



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
		textView_add_title.setText("修改联系地址");
		add_number.setInputType(InputType.TYPE_CLASS_PHONE);
		// getUserAddress returns at once. Its runOnUiThread block is posted from another thread,
		// so it runs only after onCreate finishes, by which time the preference restore below has
		// set useraddress.
		getUserAddress();
		// When changestate is true, the pick comes from the str and num1 to num3 preferences, and
		// the flag is then cleared with a synchronous commit.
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

	private void getUserAddress() {
		// The fetch sends only the request head and the encrypted token; the token is read from
		// preferences after any autoLogin call.
		String userUrl = ConstantUtils.getUserAddPwUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		new Thread() {
			public void run() {
				try {
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);

						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);

						dealJsonObject(jsonObject);
					} else {
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);

						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					System.out.println(jsonObject);
					if (state.equals("0")) {
						// On state "0" the reply must hold a data object with names and ids for
						// province, city and county, plus address and postcode. A missing key
						// throws JSONException, which is printed and leaves the fields unchanged.
						JSONObject data =jsonObject.getJSONObject("data");
						String provinceName= data.getString("provinceName");
						String cityName= data.getString("cityName");
						String countyName= data.getString("countyName");
						provinceid = data.getString("province");
						cityid = data.getString("city");
						countyid = data.getString("county");
						final String detail= data.getString("address");
						final String postcode= data.getString("postcode");
						// The three names are joined with no separator, so 广东省, 广州市 and 天河区 become
						// 广东省广州市天河区.
						final String address = provinceName+cityName+countyName;
						// Views may only be changed on the UI thread, so the fetched values are
						// posted back with runOnUiThread. A region picked in this session (restored
						// in onCreate) keeps its label, as its ids are the ones submitted.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (useraddress == null) {
									add_set.setText(address);
								}
								add_setdetail.setText(detail);
								add_number.setText(postcode);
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

	private void clickResponse() {
		// 下拉
		this.add_downicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
				if (!MyUtils.isFastClick()) {
					String userUrl = ConstantUtils.submitAddUrl;
					// Only the prompt label is rejected here; the ids need no null check, since
					// each one falls back to the fetched id.
					if ("选择省市区".equals(add_set.getText().toString().trim())) {

						MyUtils.showToast(act, "请选择地址");

					} else {
						// Each id is chosen on its own: the session pick if it is non-null,
						// otherwise the fetched id. With no pick, num1 to num3 are null, so
						// provinceid, cityid and countyid are the ones encrypted.
						String province = null;
						if(num1!=null){
							province = RSAUtils.encryptData(num1, act);
						}
						else{
							province = RSAUtils.encryptData(provinceid, act);
						}
						String city = null;
						if(num2!=null){
							city = RSAUtils.encryptData(num2, act);
						}
						else{
							city = RSAUtils.encryptData(cityid, act);
						}
						String county = null;
						if(num3!=null){
							county = RSAUtils.encryptData(num3, act);
						}
						else{
							county = RSAUtils.encryptData(countyid, act);
						}
						String addDetail = add_setdetail.getText().toString().trim();
						if (TextUtils.isEmpty(addDetail)) {
							MyUtils.showToast(act, "请输入详细地址");
						} else {
							// A detail filled in from the fetch is Base64-encoded and encrypted
							// the same way as a typed one before being sent back.
							final String address = RSAUtils.encryptData(new String(android.util.Base64.encode(addDetail.getBytes(),Base64.DEFAULT)), act);
							String addCode = add_number.getText().toString().trim();
							// For example, a blank detail shows 请输入详细地址 before the postcode is
							// even read, and an invalid postcode shows 邮编格式错误 after the detail has
							// already been encrypted.
							if (TextUtils.isEmpty(addCode)) {
								MyUtils.showToast(act, "请输入邮编");
							} else if(!MyUtils.checkBankCode(addCode)) {
								MyUtils.showToast(act, "邮编格式错误");
							} else {

								final String postcode = RSAUtils.encryptData(addCode, act);
								// The map receives the five encrypted fields now; the token is
								// added inside the thread after any autoLogin call.
								final Map<String, String> map = MyUtils.getRequestHead(act);
								map.put("province", province);
								map.put("city", city);
								map.put("county", county);
								map.put("address", address);
								map.put("postcode", postcode);
								// This thread follows the same steps as the fetch: both branches
								// post the same map and differ only in calling MyUtils.autoLogin
								// first.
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
											// Failures are printed and dropped, so the form stays
											// open with no message.
											e.printStackTrace();
										}
									}

									// State "0" shows msg, brings SafeCenterActivity forward with
									// the screens above it cleared and finishes this one; any
									// other state only shows msg.
									private void dealJsonObject(JSONObject jsonObject) {
										try {
											String state = jsonObject.getString("state");
											String msg = jsonObject.getString("msg");
											if (state.equals("0")) {
												MyUtils.showToast(act, msg);
												Intent intent = new Intent(act,SafeCenterActivity.class);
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
