/*
 * First step of the address picker, which needs no extras. It posts an encrypted fixed key under
 * "redis", plus an encrypted token, to the province endpoint on a worker thread, parses the reply
 * into proList, and binds it on the UI thread. Tapping a province passes its description and code
 * to CityActivity and finishes this screen.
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

public class ProvinceActivity extends Activity {

	private ListView listView;
	private Activity act;
	/**
	 * Each entry is a top-level ProvinceBean, unlike the later steps, which use its inner classes.
	 */
	private List<ProvinceBean> proList;
	private String str1;
	/**
	 * Set only from the tapped row and then passed on as an extra.
	 */
	private String num1;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privince);
		act=this;
		sp=getSharedPreferences("info",MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.province_listview);
		proList = new ArrayList<ProvinceBean>();
		getProvince();
	}
	/**
	 * 获取省份列表
	 */
	private void getProvince() {
		final String userUrl=ConstantUtils.getProvinceUrl;
		//封装redis参数并加密
		String redis=RSAUtils.encryptData("dictProvince", act);
		
		final Map<String,String> map=MyUtils.getRequestHead(act);
		map.put("redis", redis);
		new Thread(){
			@Override
			public void run() {
				try {
					// When checkTime returns true, autoLogin runs before the token is read from
					// preferences. Otherwise the stored token is sent as it is.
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
					// Any failure is only logged, and the screen keeps an empty list with no
					// adapter.
					e.printStackTrace();
				}
				
			}
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					// A state other than "0" shows msg as a toast and adds nothing to proList.
					if (state.equals("0")) {// 请求成功
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item=jsonArray.getJSONObject(i);
							ProvinceBean province = new ProvinceBean();
							province.setProvince(item.getString("province"));
							province.setDescription(item.getString("description"));
							proList.add(province);
						}
						// Binding waits until every province has been added, and it runs on the UI
						// thread because views cannot be changed from the worker.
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
				// A new row is inflated with a null parent only when there is no recycled view to
				// reuse. Recycled rows get their holder back from the tag.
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
				ProvinceBean province = proList.get(position);
				// 将这个bean对象的描述设置到listView条目中
				viewHolder.address_item.setText(province.getDescription());

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// The item is the description text, and the item id is just the position.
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
				// Description and code are read from the same row. The code becomes num1, which
				// CityActivity encrypts and sends as its province parameter.
				str1=proList.get(position).getDescription();
				num1=proList.get(position).getProvince();
				Intent intent=new Intent(act,CityActivity.class);
				intent.putExtra("str1", str1);
				intent.putExtra("num1", num1);
				// Because this screen finishes right after starting CityActivity, going back from
				// the city list does not return here.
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
