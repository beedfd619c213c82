/*
 * Second step of changing the trade password. The user re-enters the code in the grid view, and it
 * must match the code passed in under the "passwd" extra. On a match, the code is MD5-hashed and
 * RSA-encrypted, then posted with the idcard, mcode and an encrypted token on a background thread.
 * A "state" of "0" in the JSON reply returns to SafeCenterActivity and closes this screen; any
 * other state shows the server's "msg". onCreate reads the extras before responseDeal wires the
 * listeners that use them.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.paypasswd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.SafeCenterActivity;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.GridPasswordView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetUpdateDealPasswordActivity extends Activity 
{
	private TextView reband_cancel,deal_show;
	private GridPasswordView regpv_normal;
	private Button openAccount;
	private Activity ctx;
	/**
	 * dealPassword stays null until the grid reports a finished entry; getPasswd is the first
	 * entry from the previous screen.
	 */
	private String dealPassword,getPasswd;
	private String idcard,mcode;
	/**
	 * Prefs file "info", read on the worker thread for the session token.
	 */
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetdealpassword);
		ctx=this;
		reband_cancel=(TextView) findViewById(R.id.reband_cancel);
		openAccount=(Button) findViewById(R.id.openAccount);
		regpv_normal=(GridPasswordView) findViewById(R.id.regpv_normal);
		deal_show=(TextView) findViewById(R.id.deal_textViewshow);
		// The cancel text view shows a glyph from the icon font at ConstantUtils.iconPath.
		Typeface icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		reband_cancel.setTypeface(icon);
		deal_show.setVisibility(View.GONE);
		sp=getSharedPreferences("info", Activity.MODE_PRIVATE);
		Intent intent=getIntent();
		// Requires extras: UpdateDealPasswordActivity puts all three keys, and without extras
		// bundle is null and getString throws.
		Bundle bundle=intent.getExtras();
		getPasswd=bundle.getString("passwd");
		idcard=bundle.getString("idcard");
		mcode=bundle.getString("mcode");
		responseDeal();
		
	}

	private void responseDeal() {
		reband_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ResetUpdateDealPasswordActivity.this.finish();
			}
		});
		regpv_normal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
			}
			@Override
			public void onInputFinish(String psw) 
			{
				// onTextChanged does nothing, so this keeps the last complete entry even if digits
				// are later deleted.
				dealPassword=psw;
			}
		});
		openAccount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final String  url =ConstantUtils.updateDelPwUrl;
				// The null check comes first so equals cannot be called on null; first entry
				// "123456" against "123465" takes the mismatch branch.
				if(dealPassword==null)
				{
					MyUtils.showToast(ctx, "请输入交易密码");
				}else
				if(!dealPassword.equals(getPasswd))
				{
					MyUtils.showToast(ctx, "两次输入交易密码不一致,请重新输入");
				}else{
					// The code is hashed first and the MD5 result is then RSA-encrypted, so only
					// that form is sent.
					String passwd=RSAUtils.encryptData(MD5Utils.encode(dealPassword), ctx);
					// The map is filled here on the UI thread; the token is added later on the
					// worker thread.
					final Map<String,String> map=MyUtils.getRequestHead(ctx);
					map.put("idcard",idcard);
					map.put("mcode",mcode);
					map.put("passwd",passwd);
					new Thread(){
						@Override
						public void run() 
						{
							try {
								// Both branches add the token and post; the only difference is
								// that autoLogin runs first when checkTime returns true.
								boolean resule=MyUtils.checkTime(ctx);
								if(resule)
								{
									MyUtils.autoLogin(ctx);
									// The token is read only after autoLogin returns, so whatever
									// autoLogin leaves under "token" is what gets sent.
									map.put("token",RSAUtils.encryptData(sp.getString("token",null),ctx));
									JSONObject jsonObject=HttpPostUtils.submintDataByHttpClientDoPost(map, url);
									dealJsonObject(jsonObject);
								}else{
									map.put("token",RSAUtils.encryptData(sp.getString("token",null),ctx));
									JSONObject jsonObject=HttpPostUtils.submintDataByHttpClientDoPost(map, url);
									dealJsonObject(jsonObject);
								}
							} catch (JSONException e) {
								
								// Network and parse failures are only printed, and no toast
								// follows.
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void dealJsonObject(JSONObject jsonObject) {
							try {
								System.out.println(jsonObject);
								String state=jsonObject.getString("state");
								final String msg = jsonObject.getString("msg");
								// Only state "0" counts as success; any other value, such as "1",
								// just shows msg.
								if(state.equals("0"))
								{		
									MyUtils.showToast(ctx, msg);
									// Starting an activity and finishing this one are posted to
									// the UI thread because this code runs on the worker thread.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											MyUtils.showToast(ctx, msg);
											Intent intent = new Intent(ctx,
													SafeCenterActivity.class);
											// If SafeCenterActivity is already in the back stack,
											// the activities above it, such as both password
											// screens, are cleared.
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											ResetUpdateDealPasswordActivity.this.finish();
										}
									});
									
								}
								else
								{
									MyUtils.showToast(ctx, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
		
	}
}
