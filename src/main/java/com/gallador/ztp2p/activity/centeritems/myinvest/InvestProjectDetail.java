/*
 * Loads and shows the process history of one investment application, named by the "applyId" extra.
 * onCreate wires the close button and calls initData. initData starts a worker thread that posts
 * the encrypted id and token to ConstantUtils.myprojectUrl, then parses the reply's process array
 * into ProjectProcessBean entries appended to list. Only after that loop finishes is dealListView
 * posted to the UI thread, so list is written on the worker thread and read afterwards by the
 * adapter.
 */
package com.gallador.ztp2p.activity.centeritems.myinvest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.ProjectProcessBean;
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

public class InvestProjectDetail extends Activity {
	private Activity act;
	@ViewInject(R.id.pro_cancel)
	private TextView pro_cancel;
	/**
	 * Preferences file "info" opened in private mode (0); the request token is read from it.
	 */
	private SharedPreferences sp;
	@ViewInject(R.id.prodet_listView)
	private ListView prodet_listView;
	private List<ProjectProcessBean> list;
	private String applyid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_item_prodet);
		act = this;
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", 0);
		list = new ArrayList<>();
		Intent intent = getIntent();
		// The extras must hold "applyId"; the id is only encrypted into the request, never
		// displayed.
		applyid = intent.getExtras().getString("applyId");
		// Applies the icon font so the close button's glyph text renders as an icon.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		pro_cancel.setTypeface(iconfont);
		pro_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InvestProjectDetail.this.finish();
			}
		});
		initData();
	}

	private void initData() {
		final String userUrl = ConstantUtils.myprojectUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		// The head map from MyUtils gains the encrypted application id here; the token is added
		// later on the worker thread.
		map.put("applyid", RSAUtils.encryptData(applyid, act));
		
		new Thread() {
			public void run() {
				try {
					// 检查用户登录超时
					boolean resule = MyUtils.checkTime(act);
					// Both branches send the same request; the only difference is that autoLogin
					// runs first, and the token is read from sp after it returns.
					if (resule) {
						// 自动登录
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token",
								null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					} else {
						map.put("token", RSAUtils.encryptData(sp.getString("token",
								null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Expects state and msg, and for state "0" a data.process array whose entries each
			// carry type, amount, ctime and notes. A missing key throws JSONException, which is
			// printed, and the list is never bound. Any other state shows the server's msg as a
			// toast instead.
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("process");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							ProjectProcessBean processBean = new ProjectProcessBean();
							processBean.setType(jsonObject3.getString("type"));
							processBean.setAmount(jsonObject3.getString("amount"));
							processBean.setCtime(jsonObject3.getString("ctime"));
							processBean.setNotes(jsonObject3.getString("notes"));
							
							list.add(processBean);
						}
						// Binding touches views, so it is posted to the UI thread once every row
						// has been added.
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dealListView();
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
	private void dealListView() {
		prodet_listView.setAdapter(new BaseAdapter() {
			
			@Override
			public int getCount() {
				return list.size();
			}
			
			@Override
			public Object getItem(int position) {
				return list.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// A new row is inflated once, and its four TextViews are stored in its tag;
				// recycled rows reuse them and skip the lookups.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(act).inflate(R.layout.projectitem, null);
					viewHolder.textView1 = (TextView) convertView.findViewById(R.id.proi1);
					viewHolder.textView2 = (TextView) convertView.findViewById(R.id.proi2);
					viewHolder.textView3 = (TextView) convertView.findViewById(R.id.proi3);
					viewHolder.textView4 = (TextView) convertView.findViewById(R.id.proi4);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.textView1.setText(list.get(position).getType());
				viewHolder.textView2.setText(list.get(position).getAmount());
				// Only ctime is reformatted, through RSAUtils.formatTime; the other fields are
				// shown as received.
				viewHolder.textView3.setText(RSAUtils.formatTime(list.get(position).getCtime()));
				viewHolder.textView4.setText(list.get(position).getNotes());
				return convertView;
			}
		});
	}
	/**
	 * Caches one row's text views: type, amount, formatted time and notes, in that order.
	 */
	public class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
	}
}
