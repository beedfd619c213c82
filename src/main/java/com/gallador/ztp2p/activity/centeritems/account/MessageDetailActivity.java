/*
 * Shows the detail of one message, identified by the "recid" string passed in the starting Intent.
 * initView encrypts the recid and puts it into the request head map. A background thread then adds
 * the token saved in the "info" preferences and posts the map to messageDetailURL. If
 * MyUtils.checkTime returns true, MyUtils.autoLogin runs before the token is read. The JSON reply
 * goes back to the UI thread, where dealJsonObject fills the content and time views.
 */
package com.gallador.ztp2p.activity.centeritems.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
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

/******************************************************************************
 *
 *由账户中心我的消息点击 进入消息详情测试的Activity 为Detail
 *               
 *父类：继承自Activity
 *                  
 *******************************************************************************/
public class MessageDetailActivity extends Activity {
	private SharedPreferences sp;
	/** 页面详情长信息部分*/
	@ViewInject(R.id.message_detail_msginfo)
	private TextView message_detail_msginfo;
	
	/** 页面详情图标部分*/
	@ViewInject(R.id.message_detail_BackImage)
	private TextView message_detail_BackImage;
	/** 页面详情标题部分*/
	@ViewInject(R.id.message_detail_title)
	private TextView message_detail_title;
	/** 页面详情时间部分部分*/
	@ViewInject(R.id.message_detail_ctime)
	private TextView message_detail_ctime;
	
	/** 当前界面的Activity对象*/
	private Activity act;
	
	/** 上一个页面传来的Recid信息getRecid*/
	private String mRecid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageremind_detail);
		//使用ViewUtils实现注解功能
		ViewUtils.inject(this);
		
		// The token read in initView's thread comes from this "info" preferences file.
		sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		
		Typeface icon = Typeface.createFromAsset(this.getAssets(), ConstantUtils.iconPath);
		message_detail_BackImage.setTypeface(icon);
		
		act = this;
		Intent intent = getIntent(); 
		// Null if the caller put no "recid" extra on the Intent.
		mRecid = intent.getStringExtra("recid");
		
		message_detail_BackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		
	}
	
	/**
	 * 加载详情数据
	 */
	private void initView() {
		
		final String messageDetailURL = ConstantUtils.messageDetailURL;
		final Map<String,String> map = MyUtils.getRequestHead(act);
		// The recid is encrypted on the UI thread before the thread starts. The token is added
		// later, inside the thread.
		map.put("recid", RSAUtils.encryptData(mRecid, act));
		new Thread(){
			public void run() {
				try {
					boolean resule = MyUtils.checkTime(act);
				
					// The two branches differ only in whether autoLogin runs first. In both, the
					// token is read from preferences after that point.
					if(resule){//token自动登录重写直接获取
						MyUtils.autoLogin(act);
						
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, messageDetailURL);
						
						// Views may only be changed on the main thread, so the reply is handed
						// back through runOnUiThread.
						act.runOnUiThread(new Runnable() {
							public void run() {
								dealJsonObject(jsonObject);
							}
						});
					}else{
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						
						final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, messageDetailURL);
						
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
				try {
					String state = jsonObject.getString("state");
					jsonObject.getString("msg");
					// Views are filled only when "state" is "0". A missing "state" or "msg" key
					// throws and skips the update.
					if(state.equals("0")){
						JSONObject jsonData = jsonObject.getJSONObject("data");
						

						message_detail_msginfo.setText(jsonData.getString("msginfo"));//内容
						// Message flag "1" shows the "ctime" timestamp; any other flag shows
						// "mtime". Both pass through RSAUtils.formatTime.
						if("1".equals(jsonData.getString("flag"))){
							message_detail_ctime.setText(RSAUtils.formatTime(jsonData.getString("ctime")));//时间
						}else {
							message_detail_ctime.setText(RSAUtils.formatTime(jsonData.getString("mtime")));//时间
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
}
