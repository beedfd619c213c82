/*
 * Lists the counties under a chosen area and stores the user's pick. onCreate reads str1 (the name
 * chosen so far) and num1 (its code) from the launching Intent, then getCounty posts the encrypted
 * code plus a token on a background thread. dealJsonObject turns each entry of the "data" array
 * into a County, and initListView then binds the list on the UI thread. Tapping a row saves the
 * joined name and both codes in the "info" preferences, opens UpDataBankCard and finishes this
 * screen.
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

public class BankCountyActivity extends Activity {
	private Activity act;
	private ListView listView;
	/**
	 * Written by the worker thread and read by the adapter only after initListView is posted to
	 * the UI thread.
	 */
	private List<ProvinceBean.City.County> proList;
	private SharedPreferences sp;
	// 获取到的省份名称
	private String str1;
	// 获取到的省份对应的编号
	private String num1;
	//省市名称
	private String str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privince);
		act = this;
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.province_listview);
		proList = new ArrayList<ProvinceBean.City.County>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Requires the launching Intent to carry extras; without them bundle is null and this line
		// throws.
		str1 = bundle.getString("str1");
		num1 = bundle.getString("num1");
		getCounty();
	}

	private void getCounty() {
		final String userUrl = ConstantUtils.getBkCountyPwUrl;
		String province = RSAUtils.encryptData(num1, act);
		// getRequestHead supplies the base parameter map, to which the encrypted province code and
		// the token are added.
		final Map<String, String> map = MyUtils.getRequestHead(act);
		map.put("province", province);
		// The HTTP post is blocking, so it runs on its own thread instead of the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// When checkTime returns true, autoLogin runs first, so the token read below
					// is taken only after it.
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);
						// The token is read from preferences at send time and encrypted like the
						// other parameters.
						map.put("token", RSAUtils.encryptData(
								sp.getString("token", null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					} else {
						map.put("token", RSAUtils.encryptData(
								sp.getString("token", null), act));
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

			// Runs on the worker thread. Only state "0" counts as success; any other state shows
			// msg, and the list is never built.
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							// 解析
							ProvinceBean provinceBean = new ProvinceBean();
							// County is an inner class, so a ProvinceBean and a City are created
							// only to serve as its enclosing instances.
							ProvinceBean.City c = provinceBean.new City();
							ProvinceBean.City.County county = c.new County();
							county.setCounty(json.getString("county"));
							county.setDescription(json.getString("description"));
							// Rows are appended in the order the server returns them, and that
							// order becomes the list order.
							proList.add(county);

						}
						// Views may only be touched on the UI thread, so the adapter is installed
						// through runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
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
				ViewHolder holder;
				// Recycled rows reuse their cached ViewHolder, so the item layout is inflated only
				// for new rows.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(act).inflate(
							R.layout.address_item, null);
					holder.address_item = (TextView) convertView
							.findViewById(R.id.address_items);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				ProvinceBean.City.County county = proList.get(position);
				holder.address_item.setText(county.getDescription());
				return convertView;
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public Object getItem(int position) {

				// Returns the description string, not the County object.
				return proList.get(position).getDescription();
			}

			@Override
			public int getCount() {

				return proList.size();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The names are joined with no separator. For example, str1 "A城" and description
				// "B区" give "A城B区".
				str = str1 + proList.get(position).getDescription();
				String num2 = proList.get(position).getCounty();
				// Each commit writes synchronously, so all three values are saved before
				// UpDataBankCard is started.
				sp.edit().putString("str", str).commit();
				sp.edit().putString("num1", num1).commit();
				sp.edit().putString("num2", num2).commit();
				Intent intent= new Intent(act,UpDataBankCard.class);
				startActivity(intent);
				// Finishing removes the county list, so pressing back from the next screen does
				// not return here.
				finish();
			}

		});

	}

	/**
	 * Caches the row's TextView so getView avoids calling findViewById again on recycled rows.
	 */
	private class ViewHolder {
		TextView address_item;
	}

}
