/*
 * Shows the user agreement. onCreate inflates the layout, injects the annotated views, applies the
 * icon font to the back button and sets the title, then initView fetches the agreement text. The
 * request runs on a background thread. It first calls MyUtils.checkTime, and MyUtils.autoLogin
 * when that returns true, then posts the request headers plus an encrypted catdir and token to
 * ConstantUtils.singleHtmlURL. The JSON reply is handed back to the UI thread, and only a state of
 * "0" loads data.content into the WebView.
 */
package com.gallador.ztp2p.activity.logreg;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议
 */
public class AgreementActivity extends Activity 
{
	@ViewInject(R.id.user_agreement_detail_BackImage)
	private TextView user_agreement_detail_BackImage;
	@ViewInject(R.id.user_agreement_detail_title)
	private TextView user_agreement_detail_title;
	@ViewInject(R.id.user_agreement_detail_webview)
	private WebView user_agreement_detail_webview;
	
	private Activity act;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.activity_agreement);
			// Fills the @ViewInject fields, so it must run after setContentView and before any of
			// those fields is used.
			ViewUtils.inject(this);
			sp = getSharedPreferences("info", 0);
			Typeface icon = Typeface.createFromAsset(this.getAssets(), ConstantUtils.iconPath);
	    	user_agreement_detail_BackImage.setTypeface(icon);
	    	act = this;
	    	user_agreement_detail_title.setText("用户协议");
			
			user_agreement_detail_BackImage.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					AgreementActivity.this.finish();
				}
			});
			
			initView();
	}

	private void initView() 
	{
		String url = ConstantUtils.singleHtmlURL;
		
		// The map is final because the background thread adds the token to it after initView has
		// returned.
		final Map<String, String> map = MyUtils.getRequestHead(act);	
		map.put("catdir",RSAUtils.encryptData("reag", act));
		
		new Thread(){
			
			public void run(){
				
				try {
					boolean resule = MyUtils.checkTime(act);
					if(resule){
						MyUtils.autoLogin(act);
						// The token is read from preferences only after autoLogin has run, so the
						// request carries whatever token is stored at that point.
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
						// The WebView must be touched on the UI thread, so the parsed reply is
						// passed there rather than handled on this thread.
						act.runOnUiThread(new Runnable() {
							
							public void run() {
								dealJsonObject(jsonObject);
							}
						});
					}else{
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, url);
						act.runOnUiThread(new Runnable() {
							
							public void run() {
								dealJsonObject(jsonObject);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void dealJsonObject(JSONObject jsonObject) {
				try{
					String state = jsonObject.getString("state");
					// msg is read and discarded, but getString throws JSONException when it is
					// absent, so a reply without msg loads nothing.
					jsonObject.getString("msg");
					if(state.equals("0")){
						String content = jsonObject.getJSONObject("data").getString("content");
						user_agreement_detail_webview.getSettings().setDefaultTextEncodingName("UTF -8");
						user_agreement_detail_webview.loadData(content, "text/html; charset=UTF-8", null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}.start();
	}
}
