/*
 * Shows the user's messages as a paged list that grows as the user scrolls. The list field is
 * shared by getData, which appends parsed MessageBeans, by MyAdapter, which renders them, and by
 * the item click handler, which opens MessageDetailActivity with the row's recid. index is the
 * page to request. curpage and totalPage come from the latest response. When the list stops at its
 * last row, the scroll listener compares curpage with totalPage to decide between requesting the
 * next page and showing a toast. Pull-to-refresh clears the list and restarts at page 1.
 */
package com.gallador.ztp2p.activity.centeritems.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.MessageBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************
 *
 *由账户中心我的消息点击 进入消息测试的Activity
 *               
 *父类：继承自Activity
 *                  
 *******************************************************************************/
public class MessageRemingdingActivity extends Activity {
	private SharedPreferences sp;
	/** 页面消息列表部分*/
	@ViewInject(android.R.id.list)
	private ListView message_listView;
	
	/** 页面标题部分*/
	@ViewInject(R.id.message_title)
	private TextView message_title;
	
	/** 页面消息图标部分*/
	@ViewInject(R.id.message_BackImage)
	private TextView message_BackImage;
	
	/** 当前界面的Activity对象act*/
	private Activity act;
	
	/** 根据json获得list数据集合为MessageBean*/
	private List<MessageBean> list;
	
	/** 初始化当前页码index*/ 
	private int index = 1;
	
	/** 设置总的页数totalPage*/
	private int totalPage;
	
	/** 初始化已加载好的当前页面curpage*/
	private int curpage;
	
	/** MessageBean适配器adapter*/
	private MyAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageremind);
		
		//使用ViewUtils实现注解功能
		ViewUtils.inject(this);
		
		sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		
		Typeface icon = Typeface.createFromAsset(this.getAssets(), ConstantUtils.iconPath);
		message_BackImage.setTypeface(icon);
		act = this;
		
		message_title.setText("我的消息");

		message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The clicked position indexes the same list the adapter shows, so row and
					// bean match. Exceptions are only printed.
					MessageBean item = list.get(position);
					
					Intent intent = new Intent(act,MessageDetailActivity.class);
					intent.putExtra("recid", item.getRecid());
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Must exist before getData's callback appends to it and before MyAdapter counts it.
		list = new ArrayList<MessageBean> ();

		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.fragment_pulldown_message);

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Unlike the account screen, a pull is allowed only when the list can be pulled
				// down, so pulling does not conflict with scrolling through messages.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						message_listView, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The list is emptied and the adapter notified before refetching. Because
						// getData appends, skipping this would leave the old rows above the new
						// page 1.
						list.clear();
						adapter.notifyDataSetChanged();
						index = 1;
						getData();
						ptrFrame.refreshComplete();
					}
				}, 1500);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);

		// Set before the first getData, because its callback calls adapter.notifyDataSetChanged.
		adapter = new MyAdapter();
		message_listView.setAdapter(adapter);

		getData();

		message_BackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		message_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 12 rows loaded, the last visible position 11 equals size - 1. If
				// curpage is 1 and tpage is 3, index becomes 2 and page 2 is appended. When
				// curpage equals totalPage, a toast says the end is reached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (message_listView.getLastVisiblePosition() == list.size() - 1) {
						if (curpage < totalPage) {
							index++;
							getData();
						} else {
							MyUtils.showToast(act, "已到最后");
						}
					}
				}
			}

			

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/*************************
	 * 获取数据
	 ************************/
	private void getData() {
		/** 通过Map<String, String> map集合传入参数以及连接*/
		Map<String, String> map = new HashMap<String, String>();
		// Every parameter is encrypted with RSAUtils.encryptData: page size "12", paginate "1",
		// and the current index as the page number.
		map.put("pagesize", RSAUtils.encryptData("12", act));
		map.put("curpage", RSAUtils.encryptData("" + index, act));
		map.put("paginate", RSAUtils.encryptData("1", act));
    	CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.messageURL);
    	request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					JSONObject jsonObjectPage = jsonData.getJSONObject("page");
					// Both counters are overwritten by each response, and the scroll listener
					// reads them on its next idle check.
					curpage = jsonObjectPage.getInt("curpage");
					totalPage = jsonObjectPage.getInt("tpage");
					JSONArray jsonArray = jsonData.getJSONArray("info");
					// Each page's items are appended after the existing ones. If a key is missing
					// partway, earlier items stay added and the notify below is skipped.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectData = jsonArray.getJSONObject(i);
						MessageBean msgbean = new MessageBean();
						msgbean.setCtime(jsonObjectData.getString("ctime"));
						msgbean.setFlag(jsonObjectData.getString("flag"));
						msgbean.setFlag_name(jsonObjectData.getString("flag_name"));
						msgbean.setMsginfo(jsonObjectData.getString("msginfo"));
						msgbean.setMsgtitle(jsonObjectData.getString("msgtitle"));
						msgbean.setMsgtype(jsonObjectData.getString("msgtype"));
						msgbean.setMtime(jsonObjectData.getString("mtime"));
						msgbean.setRecid(jsonObjectData.getString("recid"));
						msgbean.setType_name(jsonObjectData.getString("type_name"));
						
						list.add(msgbean);
					}
					// A single notify after the whole page is parsed refreshes the ListView once.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void businessInvalid(JSONObject jsonObject, int state, String msg) {
			}
		});
	}
		
	/**
	 * Adapter over the shared list. The item id is simply the position.
	 */
	private class MyAdapter extends BaseAdapter {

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
			// Rows are recycled. A new row is inflated only when none is offered, and its three
			// TextViews are cached in the tag for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(act).inflate(R.layout.messageremind_item_design, null);
				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.message_span1);
				viewHolder.textView2 = (TextView) convertView.findViewById(R.id.message_span2);
				viewHolder.textView3 = (TextView) convertView.findViewById(R.id.message_span3);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//按照flag是不是“1”区分是否已读和未读
			//1为未读，其他为已读
			if(list.get(position).getFlag().equals("1")) {
				viewHolder.textView1.setTextColor(Color.WHITE);
				viewHolder.textView1.setBackgroundColor(Color.RED);
				viewHolder.textView2.setTextColor(0xff3366cc);
				
				viewHolder.textView1.setText(list.get(position).getType_name());
				viewHolder.textView2.setText(list.get(position).getMsgtitle());
				viewHolder.textView3.setText(RSAUtils.formatTime(list.get(position).getCtime()));
			}else {
				viewHolder.textView1.setTextColor(Color.WHITE);
				viewHolder.textView1.setBackgroundColor(0xff808080);
				viewHolder.textView2.setTextColor(0xff808080);
				
				viewHolder.textView1.setText(list.get(position).getType_name());
				viewHolder.textView2.setText(list.get(position).getMsgtitle());
				viewHolder.textView3.setText(RSAUtils.formatTime(list.get(position).getCtime()));
			}
			
			
			return convertView;
		}
	}

	/**
	 * Caches the badge, title and time TextViews of one row, stored in the row view's tag.
	 */
	private class ViewHolder{
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
}
