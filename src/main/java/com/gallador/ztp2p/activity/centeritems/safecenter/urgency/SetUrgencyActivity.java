/*
 * Lets the user set an emergency contact: a name, a phone number and a relation picked from a list
 * the server supplies. onCreate starts a background load of relation descriptions, which are added
 * to relative_list on the UI thread. The relation row opens a popup whose adapter reads that same
 * list, and picking row i stores relation id i+1 in clicknum. Submit checks name, phone and
 * relation in that order, disables itself, posts on a background thread, and goes back to
 * SafeCenterActivity on success.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.urgency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.SafeCenterActivity;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUrgencyActivity extends Activity {
	private Activity act;
	@ViewInject(R.id.set_telBackImage)
	private TextView set_telBackImage;
	@ViewInject(R.id.lnlyss)
	private RelativeLayout lnlyss;
	@ViewInject(R.id.set_downicon)
	private TextView set_downicon;
	@ViewInject(R.id.textView_set_title)
	private TextView textView_set_title;
	@ViewInject(R.id.set_next)
	private Button set_next;
	@ViewInject(R.id.set_person)
	private EditText set_person;
	@ViewInject(R.id.set_number)
	private EditText set_number;
	@ViewInject(R.id.set_relative)
	private TextView set_relative;
	/**
	 * Relation descriptions in server order; the row at position p is sent as relation id p+1. It
	 * is filled only on the UI thread.
	 */
	private List<String> relative_list;
	/** The relation popup's adapter, told of the relations when they arrive after it opened. */
	private MyListViewAdapter myAdapter;
	/**
	 * Null until a popup row is picked; submit refuses to post while it is empty.
	 */
	private String clicknum;//关系id
	
	/**
	 * Holds the "token" value that each request reads just before posting.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgency);
		ViewUtils.inject(this);
		
		act = this;
		relative_list=new ArrayList<String>();
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		
		Typeface typeFace = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		set_telBackImage.setTypeface(typeFace);// 设置字图标
		set_downicon.setTypeface(typeFace);// 设置字图标
		
		set_number.setInputType(InputType.TYPE_CLASS_PHONE);
		
		//关系
		getUserRelative();
		//点击事件
		clickResponse();	
	}
	
	//获取用户关系
	private void getUserRelative(){
		final String userUrl = ConstantUtils.getUrgencyUrl;
		// Base request fields; the worker thread adds the token to this same map before posting.
		final Map<String, String> map = MyUtils.getRequestHead(act);
		// The "redis" value names the dictionary to fetch and is encrypted like the other fields.
		String redis=RSAUtils.encryptData("dictRelationType", act);
		map.put("redis", redis);
		new Thread(){
			@Override
			public void run() {
				try {
					// When checkTime returns true, autoLogin runs before the token is read, so any
					// token it stores is the one sent. Otherwise the stored token is sent as is.
					boolean resule = MyUtils.checkTime(act);		
					if (resule) {
						//登陆
						MyUtils.autoLogin(act);
						String token = sp.getString("token",null);
						String tokens = RSAUtils.encryptData(token, act);
						map.put("token", tokens);
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					} else {
						String token = sp.getString("token",null);
						String tokens = RSAUtils.encryptData(token, act);
						map.put("token", tokens);
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			private void dealJsonObject(JSONObject jsonObject) {		
					try {
						String state = jsonObject.getString("state");
						String msg = jsonObject.getString("msg");			
						// A "state" of "0" means success; any other state shows the server
						// message.
						if (state.equals("0")) {
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							// Collected in a local list on the worker thread, then handed to the
							// UI thread in one step.
							final List<String> relatives = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item=jsonArray.getJSONObject(i);
								relatives.add(item.getString("description"));
							}
							// The list backs the popup's adapter, so it is filled on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									relative_list.addAll(relatives);
									// myAdapter is null if the popup was never opened; a later
									// opening builds a new adapter over the filled list.
									if (myAdapter != null) {
										myAdapter.notifyDataSetChanged();
									}
								}
							});
						}else {
							MyUtils.showToast(act, msg);
						}
					 } catch (JSONException e) {
						e.printStackTrace();
					}
				
			}
		}.start();
	}
	
	private void clickResponse() {
		set_telBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		lnlyss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showPoPwindow();
			}
		});
		
		set_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that isFastClick reports as too quick is ignored.
				if (MyUtils.isFastClick()) {
				}else {
					String userUrl = ConstantUtils.setUrgencyUrl;
					String name = set_person.getText().toString().trim();
					if (TextUtils.isEmpty(name)) {
						MyUtils.showToast(act, "请输入姓名");
					} else {
						if (!MyUtils.checkName(name)) {
							MyUtils.showToast(act, "姓名格式错误");
						}else {
							// The name is Base64-encoded before RSA encryption; "Ann" becomes
							// "QW5u", and Base64.DEFAULT appends a line break.
							String person= new String( Base64.encode(name.getBytes(), Base64.DEFAULT));
							final String encryptedPerson = RSAUtils.encryptData(person, act);
							String tell = set_number.getText().toString().trim();
							if (TextUtils.isEmpty(tell)) {
								MyUtils.showToast(act, "请输入电话");
							} else {
								// The one-argument checkMobile overload is used here, unlike the
								// phone screens.
								boolean canMobile = MyUtils.checkMobile(tell);
								if (canMobile) { //电话号码判断
									String mobile = RSAUtils.encryptData(tell, act);
									if (TextUtils.isEmpty(clicknum)) {
										MyUtils.showToast(act, "请选择关系");
									}else {
									// The button is disabled here to block repeat submits while
									// the request runs. Both state branches of dealJsonObject
									// enable it again, and so does a request that fails.
									set_next.setClickable(false);
									// The disabled colour shows the locked state until enableNext
									// restores it.
									set_next.setBackgroundColor(MyUtils.disableBlue);
									// clicknum is sent as the relation id, for example "1" for the
									// first row.
									String relation=RSAUtils.encryptData(clicknum, act);
									final Map<String, String> map = MyUtils.getRequestHead(act);
									map.put("person", encryptedPerson);//姓名
									map.put("mobile", mobile);//电话
									map.put("relation",relation);//关系id
									new Thread(){
										@Override
										public void run() {
											try {
												boolean resule = MyUtils.checkTime(act);		
												if (resule) {
													//登陆
													MyUtils.autoLogin(act);
													String token = sp.getString("token",null);
													String tokens = RSAUtils.encryptData(token, act);
													map.put("token", tokens);
													JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
													dealJsonObject(jsonObject);
												} else {
													String token = sp.getString("token",null);
													String tokens = RSAUtils.encryptData(token, act);
													map.put("token", tokens);
													JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
													dealJsonObject(jsonObject);
												}
											} catch (JSONException e){
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
												// A request that throws re-enables submit before
												// showing a network error.
												enableNext();
												MyUtils.showToast(act, "网路连接错误,请检查您的网络情况");
											}
										}
											
									private void dealJsonObject(JSONObject jsonObject) {
										try {
											String state = jsonObject.getString("state");
											String msg = jsonObject.getString("msg");			
											if (state.equals("0")) {
												MyUtils.showToast(act, msg);
												Intent intent = new Intent(act,SafeCenterActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												// Re-enabled before finish, so the button is not
												// left locked.
												enableNext();
												finish();
											}else {
												enableNext();
												MyUtils.showToast(act, msg);													
											}
										 } catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}.start();
									}
								}else {
									MyUtils.showToast(act, "电话格式错误");
								}
							}
						}
					}
				}
			}
		});
	}
	/***
	 * 下拉框
	 */
	protected void showPoPwindow() {
		View popView = ((LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.relative_spaner, null);
		// The final argument makes the popup focusable, so it takes touches while shown.
		final PopupWindow window = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView listView = ((ListView) popView.findViewById(R.id.relative_listView));
		// A new adapter is created on each opening and stored in the field, so the relation loader
		// notifies the one on screen.
		myAdapter = new MyListViewAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Converts the 0-based row to a 1-based id string: position 0 gives "1",
						// position 2 gives "3".
						clicknum = position+1+"";
						set_relative.setText(relative_list.get(position));
						window.dismiss();
					}
				});
		window.setOutsideTouchable(true);
		// Together with setOutsideTouchable, a background drawable lets a tap outside the popup
		// close it.
		window.setBackgroundDrawable(new BitmapDrawable());
		// Opens just below the down-arrow icon.
		window.showAsDropDown(set_downicon);
	}
	/** Turns the submit button back on. The request thread calls it, so it posts to the UI thread. */
	private void enableNext() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				set_next.setClickable(true);
				set_next.setBackgroundColor(MyUtils.enableBlue);
			}
		});
	}

	/**
	 * Reads relative_list directly. An empty list shows no rows until the load fills it.
	 */
	private class MyListViewAdapter extends BaseAdapter {
		/**
		 * Scratch fields overwritten on each getView call; they only hold meaning during that
		 * call.
		 */
		private View view;
		private ViewHolder viewHolder;
		@Override
		public int getCount() {
			return relative_list.size();
		}
		@Override
		public Object getItem(int position) {
			return relative_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();				
				view = LayoutInflater.from(act).inflate(R.layout.relative_spaner_item,null);
				viewHolder.item = (TextView) view.findViewById(R.id.relative_listView_item);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// Reads relative_list at call time, so rows added after a notifyDataSetChanged appear.
			viewHolder.item.setText(relative_list.get(position));
			return view;
		}
	}
	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView item;
	}
}
