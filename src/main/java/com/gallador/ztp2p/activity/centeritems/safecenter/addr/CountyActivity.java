/*
 * Final step of the address picker. It receives the province and city descriptions and codes as
 * extras, posts the encrypted city code and an encrypted token to the county endpoint on a worker
 * thread, and parses the counties into proList before binding them on the UI thread. Tapping a
 * county joins the three descriptions into one address string and commits it, along with the three
 * codes and a change flag, to the "info" preferences. It then starts SetAddrActivity and finishes
 * itself.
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

public class CountyActivity extends Activity {

	private ListView listView;
	private Activity act;
	private List<ProvinceBean.City.County> proList;
	private String str1;
	private String str2;
	/**
	 * Holds the joined address text, which is set only when a county is tapped.
	 */
	private String str;
	private String num1;
	private String num2;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privince);
		act=this;
		sp=getSharedPreferences("info",MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.province_listview);
		proList = new ArrayList<ProvinceBean.City.County>();
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		str1=bundle.getString("str1");
		num1=bundle.getString("num1");
		str2=bundle.getString("str2");
		// Expects all four extras from CityActivity. num2 is the city code sent to the server,
		// while str1, str2 and num1 are only carried through so they can be saved.
		num2=bundle.getString("num2");
		getCounty();
	}
	/**
	 * 获取区县列表
	 */
	private void getCounty() {
		final String userUrl=ConstantUtils.getCountyPwUrl;
		//封装用户三级地址参数并加密
		String cityCode=RSAUtils.encryptData(num2,act);
		
		final Map<String,String> map=MyUtils.getRequestHead(act);
		map.put("city", cityCode);
		new Thread(){
			@Override
			public void run() {
				try {
					// As in the other two steps, autoLogin runs only when checkTime returns true,
					// and the token is read from preferences after it in either branch.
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
					// Errors are only printed. The list remains empty and no adapter is ever
					// attached.
					e.printStackTrace();
				}
			}
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					// Only state "0" fills the list. Otherwise the server's msg is shown and
					// nothing is bound.
					if (state.equals("0")) {// 请求成功
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item=jsonArray.getJSONObject(i);
							ProvinceBean province = new ProvinceBean();
							ProvinceBean.City city = province.new City();
							// County is nested inside City, which is nested inside ProvinceBean,
							// so two new outer objects are built for each county just to construct
							// it.
							ProvinceBean.City.County county = city.new County();
							county.setCounty(item.getString("county"));
							county.setDescription(item.getString("description"));
							proList.add(county);
						}
						// The adapter is attached on the UI thread only after all counties have
						// been added.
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
				// The ViewHolder is stored in the row's tag when the row is first inflated, so
				// recycled rows reuse the cached TextView.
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
				ProvinceBean.City.County county = proList.get(position);
				// 将这个bean对象的描述设置到listView条目中
				viewHolder.address_item.setText(county.getDescription());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Gives back the description text rather than the County object.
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
				// Joins the three descriptions with single spaces. For example, "A", "B" and a
				// tapped "C" give "A B C".
				str=str1+" "+str2+" "+proList.get(position).getDescription();
				String num3=proList.get(position).getCounty();
				//存入地址数据
				sp.edit().putBoolean("changestate", true).commit();
				sp.edit().putString("str", str).commit();
				sp.edit().putString("num1", num1).commit();
				sp.edit().putString("num2", num2).commit();
				sp.edit().putString("num3", num3).commit();
				Intent intent=new Intent(act,SetAddrActivity.class);
				// Unlike the earlier steps, no extras are passed. The chosen address goes only
				// through the preferences written above.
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
