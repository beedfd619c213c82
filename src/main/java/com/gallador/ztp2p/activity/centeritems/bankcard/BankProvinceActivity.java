/*
 * Shows a list of provinces fetched from the server and passes the chosen one on to
 * BankCountyActivity. onCreate sets up the views and an empty proList, then calls getProvince.
 * getProvince builds an encrypted request and posts it on a background thread, first re-logging in
 * when MyUtils.checkTime returns true. A state "0" reply fills proList, and initListView then
 * binds the adapter on the UI thread. A row tap sends that province's description and code to the
 * county screen and closes this one.
 */
package com.gallador.ztp2p.activity.centeritems.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.ProvinceBean;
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

public class BankProvinceActivity extends Activity {

	private Activity act;
	private SharedPreferences sp;
	private ListView listView;
	private List<ProvinceBean> proList;
	/**
	 * str1 and num1 hold the last tapped row's description and province value; only the click
	 * handler sets them.
	 */
	private String str1;
	private String num1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privince);

		act = this;
		sp = act.getSharedPreferences("info", Context.MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.province_listview);
		proList = new ArrayList<ProvinceBean>();

		getProvince();
	}

	private void getProvince() {
		// 获取省份数据
		String userUrl = ConstantUtils.getCardProvinceUrl;
		// The request names the data set it wants by sending the encrypted text "dictBankProvince"
		// under the "redis" key. The map is final so the thread can add the token later.
		String redis = RSAUtils.encryptData("dictBankProvince", act);
		final Map<String, String> map = MyUtils.getRequestHead(act);
		map.put("redis", redis);

		new Thread() {
			public void run() {
				try {
					// When checkTime returns true, autoLogin runs first, so the token read from
					// the "info" preferences just after it is the refreshed one.
					boolean resule = MyUtils.checkTime(act);
					JSONObject jsonObject;
					if (resule) {
						// 如果返回true,重新请求token
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));

						jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);

						dealJsonObject(jsonObject);
					} else {
						// 如果返回false,直接请求
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));

						jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);

						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void dealJsonObject(JSONObject jsonObject) {
				try {
					// getString throws JSONException when "state" or "msg" is missing; the catch
					// below swallows it, so the list stays empty.
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					// Only state "0" counts as success. Any other state shows the server's msg as
					// a toast instead of a list.
					if (state.equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							ProvinceBean province = new ProvinceBean();
							province.setProvince(jsonObject2.getString("province"));
							province.setDescription(jsonObject2.getString("description"));
							proList.add(province);
						}
						// The adapter is built only after every row has been added, and on the
						// main thread, because the ListView may only be touched there.
						runOnUiThread(new Runnable() {
							public void run() {
								initListView();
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

	private void initListView() {
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					// A view is inflated only when there is no recycled one. The ViewHolder kept
					// in its tag saves repeated findViewById calls.
					convertView = LayoutInflater.from(act).inflate(R.layout.address_item, null);
					viewHolder.address_item = (TextView) convertView.findViewById(R.id.address_items);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				ProvinceBean province = proList.get(position);
				viewHolder.address_item.setText(province.getDescription());
				return convertView;
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public Object getItem(int position) {
				// getItem returns the description string rather than the ProvinceBean.
				return proList.get(position).getDescription();
			}

			@Override
			public int getCount() {
				return proList.size();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				str1 = proList.get(position).getDescription();
				num1 = proList.get(position).getProvince();
				Intent intent = new Intent(act, BankCountyActivity.class);
				intent.putExtra("str1", str1);
				intent.putExtra("num1", num1);
				startActivity(intent);
				// finish removes this screen, so going back from the county screen does not land
				// on the province list.
				finish();
			}
		});
	}

	private class ViewHolder {
		TextView address_item;
	}

}
