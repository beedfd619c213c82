/*
 * Second step of a three-screen address picker. It takes the chosen province's description and
 * code from the Intent extras and posts the encrypted code, with an encrypted token, to the city
 * endpoint on a background thread. The reply is parsed into proList, and the list is then bound on
 * the UI thread. Tapping a city sends the province values plus that city's description and code to
 * CountyActivity and closes this screen.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.addr;

import android.app.Activity;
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

public class CityActivity extends Activity {

	private ListView listView;
	private Activity act;
	/**
	 * Filled only by the worker thread's parsing. The adapter is attached only after every entry
	 * of the reply has been added, so the list is read only once it is complete.
	 */
	private List<ProvinceBean.City> proList;
	private String str1;
	private String str2;
	private String num1;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privince);
		act=this;
		sp=getSharedPreferences("info",MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.province_listview);
		proList = new ArrayList<ProvinceBean.City>();
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Expects the str1 and num1 extras that ProvinceActivity puts. num1 is the province code
		// that getCity sends, and str1 is only passed on to the next screen.
		str1=bundle.getString("str1");
		num1=bundle.getString("num1");
		getCity();
	}
	/**
	 * 获取城市列表
	 */
	private void getCity() {
		final String userUrl=ConstantUtils.getCityPwUrl;
		//封装用户二级地址参数并加密
		String provinceCode=RSAUtils.encryptData(num1,act);
		
		// Declared final so that the anonymous Thread below can add the token to this same
		// parameter map before posting it.
		final Map<String,String> map=MyUtils.getRequestHead(act);
		map.put("province", provinceCode);
		new Thread(){
			@Override
			public void run() {
				try {
					// Both branches send the same request. The only difference is that autoLogin
					// runs first when checkTime returns true, and the token is read from
					// preferences after that call.
					boolean resule=MyUtils.checkTime(act);
					if(resule){
						MyUtils.autoLogin(act);
						//填加用户令牌参数并加密
						map.put("token",RSAUtils.encryptData(sp.getString("token", null), act));
						JSONObject jsonObject=HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}else{
						//填加用户令牌参数并加密
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						JSONObject jsonObject=HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Any failure here is only logged. proList stays empty and no adapter is set,
					// so the screen shows a blank list.
					e.printStackTrace();
				}
			}
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					// The server marks success with state "0". Any other value shows msg as a
					// toast and leaves the list unbound.
					if (state.equals("0")) {// 请求成功
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item=jsonArray.getJSONObject(i);
							ProvinceBean provinceBean = new ProvinceBean();
							// City is an inner class of ProvinceBean, so a new outer instance is
							// created just to build each City.
							ProvinceBean.City city = provinceBean.new City();
							city.setCity(item.getString("city"));
							city.setDescription(item.getString("description"));
							proList.add(city);
						}
						// Views may only be touched on the UI thread, so the adapter is created
						// there after parsing finishes on the worker thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								initListView();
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

	private void initListView() {
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 对ListView进行优化
				ViewHolder viewHolder;
				// A row is inflated only when the ListView has no recycled view. A recycled row
				// already carries its ViewHolder in its tag, so findViewById is skipped.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					// 加载一个ListView的item对象
					convertView = LayoutInflater.from(act).inflate(
							R.layout.address_item, null);
					viewHolder.address_item = (TextView) convertView
							.findViewById(R.id.address_items);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// 得到一个bean对象所对应的item
				ProvinceBean.City city = proList.get(position);
				// 将这个bean对象的描述设置到listView条目中
				viewHolder.address_item.setText(city.getDescription());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the description string, not the City bean, while getItemId is simply the
				// position.
				return proList
						.get(position).getDescription();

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
				// The description and code come from the same entry. For example, tapping position
				// 2 passes the third city's description as str2 and its code as num2.
				str2=proList.get(position).getDescription();
				String num2=proList.get(position).getCity();
				Intent intent=new Intent(act,CountyActivity.class);
				intent.putExtra("str1", str1);
				intent.putExtra("num1", num1);
				intent.putExtra("str2", str2);
				intent.putExtra("num2", num2);
				// finish() removes this screen from the back stack, so going back from
				// CountyActivity does not return to the city list.
				startActivity(intent);
				//关闭当前activity
				finish();
			}
		});
	}

	private class ViewHolder {
		TextView address_item;
	}

}
