/*
 * Shows the "more" menu screen and routes each of its rows. onCreate reads the "loginState" flag
 * from the "info" preferences to decide whether the exit button is shown, then clickResponse wires
 * every control: back closes the screen, the help and about rows open their own activities, and
 * the phone text opens a call confirmation dialog through dial. The exit button sends a logout
 * request on a worker thread. When the server answers with state "0", the stored preferences are
 * wiped and the screen closes.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * 
 * @ClassName:        MoreActivity
 * @Description:      用于"更多"项目中的子项路由跳转
 *
 */
public class MoreActivity extends Activity {
	@ViewInject(R.id.exit)
	private Button exit;
	@ViewInject(R.id.more_LinearLayout1)
	private LinearLayout more_LinearLayout1;// 帮助
	@ViewInject(R.id.more_LinearLayout2)
	private LinearLayout more_LinearLayout2;
	@ViewInject(R.id.more_LinearLayout3)
	private LinearLayout more_LinearLayout3;// 关于
	@ViewInject(R.id.more_reback_textView)
	private TextView more_reback_textView;// 返回上一页
	@ViewInject(R.id.more_rightImage1)
	private TextView more_rightImage1;// 帮助   图标
	@ViewInject(R.id.more_rightImage2)
	private TextView more_rightImage2;
	@ViewInject(R.id.more_rightImage3)
	private TextView more_rightImage3;// 关于   图标
	@ViewInject(R.id.more_helpTle)
	private TextView more_helpTle;// 拨打电话
	/**
	 * Holds this activity so the anonymous listeners and the logout thread can use it as a
	 * Context.
	 */
	private Activity act;
	private SharedPreferences sp;
	/**
	 * Read only once in onCreate, so a login change made while this screen stays open does not
	 * show or hide the exit button.
	 */
	private Boolean loginState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Injection must follow setContentView so the @ViewInject fields can be found in the
		// inflated layout; before this call they are still null.
		ViewUtils.inject(this);
		act = this;
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		loginState = sp.getBoolean("loginState", false);
		// 初始化图标字体
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		// Text in these views is drawn with the icon font loaded from ConstantUtils.iconPath, so
		// their characters appear as icons.
		more_reback_textView.setTypeface(icon);
		more_rightImage1.setTypeface(icon);
		more_rightImage2.setTypeface(icon);
		more_rightImage3.setTypeface(icon);
		
		if(!loginState){
			// GONE also removes the button's space from the layout, not just its drawing.
			exit.setVisibility(View.GONE);
		}
		clickResponse();
	}

	private void clickResponse() {

		more_reback_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		more_helpTle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number dialled is whatever the help text view shows, with surrounding spaces
				// trimmed.
				dial(more_helpTle.getText().toString().trim());
			}
		});
		
		more_LinearLayout1.setOnClickListener(new View.OnClickListener() {// 帮助

			@Override
			public void onClick(View v) {
				// 帮助和帮助操作指南
				startActivity(new Intent(act,
						HelpActivity.class));
			}
		});

		more_LinearLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		more_LinearLayout3.setOnClickListener(new View.OnClickListener() {// 关于

			@Override
			public void onClick(View v) {
				// 关于
				startActivity(new Intent(act, AboutActivity.class));
			}
		});
		
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//请求网络 退出登录的网址
				final String exitUrl = ConstantUtils.exitUrl;
				// The request headers are built on the UI thread; the token is added inside the
				// thread once it is known whether it must be refreshed.
				final Map<String,String> map = MyUtils.getRequestHead(act);
				new Thread(){
					public void run() {
						try {
							// When checkTime returns true, autoLogin runs first, so the "token"
							// read from sp afterwards is the refreshed one; both branches then
							// encrypt that token, post to exitUrl and hand the reply to
							// dealJsonObject.
							final boolean resule = MyUtils.checkTime(act);
							if(resule){
								MyUtils.autoLogin(act);
								//刷新后 传递新的token
								map.put("token", RSAUtils.encryptData(sp.getString("token",null), act));
								JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, exitUrl);
								dealJsonObject(jsonObject);
							}else{
								map.put("token", RSAUtils.encryptData(sp.getString("token",null), act));
								JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, exitUrl);
								dealJsonObject(jsonObject);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// A reply missing "state" or "msg" throws JSONException, which is printed, and
					// nothing else happens; any state other than "0" only shows the server
					// message.
					private void dealJsonObject(JSONObject jsonObject) {
						try {
							String state = jsonObject.getString("state");
							String msg = jsonObject.getString("msg");
							if(state.equals("0")){
								//退出登录
								MyUtils.showToast(act, msg);
								// The clear wipes every key, including isFirstRunning, so that
								// flag is written back afterwards to keep the guide page from
								// showing again.
								sp.edit().clear().commit();
								//保存关闭过引导页的状态
								sp.edit().putBoolean("isFirstRunning", false).commit();
								finish();
							}else{
								MyUtils.showToast(act, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
				
			}
		});
	}

	/**
	 * 拨打电话（弹出确认框，确认后直接呼叫）
	 * 
	 * @param tel
	 *            电话号码
	 */
	public void dial(final String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		SharedPreferences sp = act.getSharedPreferences("info",
				Context.MODE_PRIVATE);
		// 清除保存的信息并置为未登录
		sp.edit().clear().commit();
		sp.edit().putBoolean("loginState", false).commit();
		// The dialog shows the raw number; the confirm button starts ACTION_CALL with a "tel:"
		// URI, which places the call directly and needs the CALL_PHONE permission.
		builder.setTitle("呼叫提示");
		builder.setMessage(tel);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 用intent启动拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel));
				act.startActivity(intent);
				dialog.dismiss();
			}
		});

		// A null listener still closes the dialog when "取消" is tapped.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	
}
