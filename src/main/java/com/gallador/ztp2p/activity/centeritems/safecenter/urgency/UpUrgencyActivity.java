/*
 * Lets the user view and change their emergency contact. On creation a worker thread fetches the
 * user's current contact, fills the name and phone fields, and keeps the relation code in number;
 * only after that succeeds is the relation dictionary fetched, so number is set before its
 * description is looked up. The relation row opens a popup list backed by relative_list, and a
 * pick stores the 1-based row in clicknum. Submitting checks the name and phone, encodes the
 * values, posts them with the stored token on a worker thread, and returns to SafeCenterActivity
 * when the state is "0".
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
import android.widget.AdapterView.OnItemClickListener;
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

public class UpUrgencyActivity extends Activity {

	@ViewInject(R.id.textView_set_title)
	private TextView textView_set_title;
	@ViewInject(R.id.set_telBackImage)
	private TextView set_telBackImage;
	@ViewInject(R.id.lnlyss)
	private RelativeLayout lnlyss;
	@ViewInject(R.id.set_downicon)
	private TextView set_downicon;
	@ViewInject(R.id.set_person)
	private EditText set_person;
	@ViewInject(R.id.set_number)
	private EditText set_number;
	@ViewInject(R.id.set_relative)
	private TextView set_relative;
	@ViewInject(R.id.set_next)
	private Button set_next;
	/**
	 * Holds this activity so inner classes, toasts and utility calls can use it as the Context.
	 */
	private Activity act;
	/**
	 * Relation descriptions in server order; index i stands for relation code i + 1, the mapping
	 * used both when showing the loaded code and when a row is picked. It stays empty until the
	 * dictionary request succeeds.
	 */
	private List<String> relative_list;
	/** The relation popup's adapter, told of the relations when they arrive after it opened. */
	private BaseAdapter relativeAdapter;
	/**
	 * Null until a popup row is picked, then the 1-based row as text; at submit it takes
	 * precedence over number.
	 */
	protected String clicknum;
	private SharedPreferences sp;
	/**
	 * Relation code from the server, left at 0 while user info has not loaded, in which case
	 * submit sends "0" unless a row was picked.
	 */
	private int number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgency);
		ViewUtils.inject(this);
		act = this;
		relative_list = new ArrayList<String>();// 关系数组
		// The token sent with every request is read from these "info" preferences.
		sp = getSharedPreferences("info", MODE_PRIVATE);
		// 设置字体
		Typeface iconTF = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);

		textView_set_title.setText("修改紧急联系人");
		set_telBackImage.setTypeface(iconTF);
		set_downicon.setTypeface(iconTF);
		set_number.setInputType(InputType.TYPE_CLASS_PHONE);
		// 从服务器获取用户个人信息
		getUserinfo();
		clickResponse();

	}

	private void clickResponse() {
		// 返回键
		set_telBackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 选择与本人关系
		lnlyss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPoPwindow();
			}
		});
		// 设置紧急联系人
		set_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole submit is skipped when MyUtils.isFastClick returns true.
				if (!MyUtils.isFastClick()) {
					final String userUrl = ConstantUtils.setUrgencyUrl;
					String name = set_person.getText().toString().trim();
					// 判断姓名是否为空
					if (TextUtils.isEmpty(name)) {
						MyUtils.showToast(act, "请输入姓名");
						return;
					}
					// 判断用户名是否是姓名
					if (!(MyUtils.checkName(name))) {
						MyUtils.showToast(act, "姓名格式错误");
						return;
					}
					// base64编码
					String person = new String(Base64.encode(name.getBytes(), Base64.DEFAULT));
					// The name is encoded before the phone is checked, so a bad phone throws this
					// work away.
					person = RSAUtils.encryptData(person, act);
					// 判断电话号码
					String tell = set_number.getText().toString().trim();
					if (TextUtils.isEmpty(tell)) {
						MyUtils.showToast(act, "请输入电话");
						return;
					}
					if (!(MyUtils.checkMobile(tell))) {
						MyUtils.showToast(act, "电话格式错误");
						return;
					}
					// 按钮不可点击并改变样式
					set_next.setClickable(false);
					set_next.setBackgroundColor(MyUtils.disableBlue);
					
					String mobile = RSAUtils.encryptData(tell, act);
					final Map<String, String> map = MyUtils.getRequestHead(act);
					// 判断是否点击关系返回
					String relation = "";
					// A picked third row gives clicknum "3"; with no pick the loaded code is sent,
					// e.g. number 2 gives "2".
					if (!TextUtils.isEmpty(clicknum)) {
						relation = RSAUtils.encryptData(clicknum, act);
					} else {
						relation = RSAUtils.encryptData(number + "", act);
					}
					map.put("person", person);
					map.put("mobile", mobile);
					map.put("relation", relation);
					// 发送请求
					new Thread() {
						@Override
						public void run() {
							try {
								// All three requests in this class share these two branches; they
								// differ only in whether MyUtils.autoLogin runs before the token
								// is read.
								if (MyUtils.checkTime(act)) {
									// 自动登录并获取token
									MyUtils.autoLogin(act);
									// The token is read only after autoLogin returns, so whatever
									// is in the preferences at that moment is used.
									map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));// token
									final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dealJsonObject(jsonObject);
										}
									});
								} else {
									// 从本地获取token
									map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));// token
									final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dealJsonObject(jsonObject);
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										set_next.setClickable(true);
										set_next.setBackgroundColor(MyUtils.enableBlue);
										MyUtils.showToast(act, "网路连接错误,请检查您的网络情况");
									}
								});
							}
						}

						// Any response turns the button back on, as does a request that fails, but
						// only state "0" leaves for the safe center.
						private void dealJsonObject(JSONObject jsonObject) {
							try {
								// A response missing "state" or "msg" throws JSONException here,
								// which is only printed.
								String state = jsonObject.getString("state");
								String msg = jsonObject.getString("msg");
								if (state.equals("0")) {
									// 按钮可继续点击，设置样式
									set_next.setClickable(true);
									set_next.setBackgroundColor(MyUtils.enableBlue);
									MyUtils.showToast(act, msg);
									// 成功
									Intent intent = new Intent(act, SafeCenterActivity.class);
									// If SafeCenterActivity is already in the back stack, the
									// activities above it are closed and it is brought forward.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								} else {
									// 按钮可继续点击，设置样式
									set_next.setClickable(true);
									set_next.setBackgroundColor(MyUtils.enableBlue);
									MyUtils.showToast(act, msg);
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

	// 从服务器获取用户个人信息
	private void getUserinfo() {
		// The request carries only the common head from getRequestHead plus the token.
		final String userUrl = ConstantUtils.getUserDataUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		// 发送请求
		new Thread() {
			@Override
			public void run() {
				try {
					if (MyUtils.checkTime(act)) {
						// 自动登录并获取token
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));// token
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						// Called on the worker thread; the method below posts its work to the UI
						// thread because it touches views.
						dealJsonObject(jsonObject);
					} else {
						// 从本地获取token
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));// token
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void dealJsonObject(final JSONObject jsonObject) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String state = jsonObject.getString("state");
							String msg = jsonObject.getString("msg");
							if (state.equals("0")) {
								// The contact lives under data as ice_person, ice_telphone and
								// ice_relation.
								JSONObject data = jsonObject.getJSONObject("data");
								set_person.setText(data.getString("ice_person"));
								set_number.setText(data.getString("ice_telphone"));
								// Must be set before getUserRelative runs, since that request's
								// reply uses number to choose the description to show.
								number = data.getInt("ice_relation");
								// 获取关系字典
								getUserRelative();
							} else {
								MyUtils.showToast(act, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	// 获取用户关系数据字典
	private void getUserRelative() {
		final String userUrl = ConstantUtils.getUrgencyUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		// The "redis" value dictRelationType names which dictionary the server returns.
		map.put("redis", RSAUtils.encryptData("dictRelationType", act));
		// 发送请求
		new Thread() {
			@Override
			public void run() {
				try {
					if (MyUtils.checkTime(act)) {
						// 自动登录并获取token
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));// token
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					} else {
						// 从本地获取token
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));// token
						JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs on the worker thread, and the list and the text lookup are posted to the UI thread.
			private void dealJsonObject(final JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						// The list is built off the UI thread in a local copy and appended to
						// relative_list only on the UI thread, so the adapter never sees it change
						// from another thread.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						final List<String> relatives = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							relatives.add(item.getString("description"));
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Appends rather than replaces; this request is made once per
								// user-info success.
								relative_list.addAll(relatives);
								if (relativeAdapter != null) {
									relativeAdapter.notifyDataSetChanged();
								}
								// Code 0 means no relation to show; otherwise code 3 maps to
								// relative_list.get(2).
								if (number != 0) {
									set_relative.setText(relative_list.get(number - 1));
								}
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

	// popwindow弹出
	protected void showPoPwindow() {
		// 内容视图
		View popView = ((LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relative_spaner, null);
		// 弹出窗体
		final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// listView
		ListView listView = (ListView) popView.findViewById(R.id.relative_listView);
		// Kept in a field so a dictionary that arrives after the popup opened can refresh the
		// list; each opening builds a new adapter and replaces the old reference.
		listView.setAdapter(relativeAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				// Rows are recycled: a new row is inflated and tagged with its holder only when
				// the list has none to reuse.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(act).inflate(R.layout.relative_spaner_item, null);
					// item
					viewHolder.item = (TextView) convertView.findViewById(R.id.relative_listView_item);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// item赋值
				viewHolder.item.setText(relative_list.get(position));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return relative_list.get(position);
			}

			@Override
			public int getCount() {
				return relative_list.size();
			}
		});
		// 每条item监听
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 gives clicknum "1", the same code-to-index offset used when the loaded
				// relation is shown.
				clicknum = (position + 1) + "";
				set_relative.setText(relative_list.get(position));
				window.dismiss();
			}
		});
		// 实现外部点击响应
		window.setOutsideTouchable(true);
		// Together with setOutsideTouchable, the background lets a touch outside the popup close
		// it.
		window.setBackgroundDrawable(new BitmapDrawable());// 防止点击屏幕其它地方无法dismiss
		// 弹出窗体
		window.showAsDropDown(set_downicon);
	}

	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView item;
	}

}
