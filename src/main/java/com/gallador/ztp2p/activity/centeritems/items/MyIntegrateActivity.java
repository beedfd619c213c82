/*
 * Shows the user's points history as a paged list with pull-to-refresh. getData posts the page
 * index and paging parameters, each RSA-encrypted, on a worker thread, refreshing the token first
 * if checkTime asks for it. The reply is parsed on the UI thread, which appends records to list
 * and stores curpage and totalPage. The scroll listener requests the next page when the list rests
 * at its last row, and pull-to-refresh resets to page one. All of them share index, list and the
 * page counters, and the adapter reads list directly.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.Integratebean;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName:  MyIntegrateActivity
 * @Description:我的积分
 */
public class MyIntegrateActivity extends Activity {

	@ViewInject(R.id.points_title)
	private TextView points_title;// 标题
	@ViewInject(R.id.points_BackImage)
	private TextView points_BackImage;// 后退
	@ViewInject(R.id.points_listView)
	private ListView points_listView;
	private SharedPreferences sp;
	private MyAdapter myAdapter;
	private Activity act;
	/**
	 * Both counters stay 0 until a successful reply arrives, so reaching the bottom before then
	 * gives 0 < 0, which is false, and the "已到最后" toast is shown.
	 */
	private int curpage;
	private int totalPage;
	/**
	 * The 1-based page requested next: the scroll listener increments it and a refresh resets it
	 * to 1.
	 */
	private int index = 1;
	/**
	 * Accumulates records from every page loaded so far; a refresh is the only thing that clears
	 * it.
	 */
	private List<Integratebean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myintegrate);
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// 初始化图标字体
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		points_BackImage.setTypeface(icon);
		act = this;
		points_title.setText("我的积分");
		// The list must exist before initListView and getData, since the adapter and the parser
		// both use it.
		list = new ArrayList<Integratebean>();
		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) MyIntegrateActivity.this
				.findViewById(R.id.fragment_pulldown_points);
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 延时
				frame.postDelayed(new Runnable() {

					@Override
					public void run() {
						// After the 1500 ms delay the page index is reset and the list is emptied
						// and redrawn, then page one is fetched. getData only starts a thread, so
						// refreshComplete releases the header before the new data arrives.
						index = 1;
						list.clear();
						myAdapter.notifyDataSetChanged();
						getData();
						ptrFrame.refreshComplete();
					}
				}, 1500);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						points_listView, header);
			}
		});
		// The "last updated" time shown in the header is stored under this activity.
		ptrFrame.setLastUpdateTimeRelateObject(MyIntegrateActivity.this);

		// The adapter must be set before getData, because the reply handler and the refresh both
		// call myAdapter.notifyDataSetChanged.
		initListView();

		getData();
		points_BackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// 请求网络 我的积分的接口
		final String myPointUrl = ConstantUtils.myPointUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		
		// Each request asks for 12 rows with paginate "1"; curpage is index as text, so the third
		// page sends "3", encrypted like the other values.
		map.put("pagesize", RSAUtils.encryptData("12", act));
		map.put("curpage", RSAUtils.encryptData(index + "", act));
		map.put("paginate", RSAUtils.encryptData("1", act));

		new Thread() {
			public void run() {
				try {

					// Same token step as logout: when checkTime is true, autoLogin runs before the
					// stored token is read and encrypted.
					final boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);
						// 刷新后 传递新的token
						map.put("token", RSAUtils.encryptData(
								sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map,
										myPointUrl);
						
						// The parsing is posted to the UI thread because it changes list and
						// notifies the adapter, which the ListView reads.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								dealJsonObject(jsonObject);
							}
						});
						

					} else {
						map.put("token", RSAUtils.encryptData(
								sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map,
										myPointUrl);

						act.runOnUiThread(new Runnable() {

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
				}
			}

			// On state "0" it expects data.page with curpage and tpage, and a data.info array
			// whose entries each carry ctime, opername, points, reason and recid as strings. Any
			// other state leaves the list unchanged, and a missing key throws JSONException, which
			// is printed.
			private void dealJsonObject(JSONObject jsonObject) {

				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						
						JSONObject jsonObjectPage = data.getJSONObject("page");
						curpage = jsonObjectPage.getInt("curpage");
						totalPage = jsonObjectPage.getInt("tpage");
						
						JSONArray jsonArray = data.getJSONArray("info");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectData = jsonArray
									.getJSONObject(i);
							Integratebean integratebean = new Integratebean();
							integratebean.setCtime(jsonObjectData
									.getString("ctime"));
							integratebean.setOpername(jsonObjectData
									.getString("opername"));
							integratebean.setPoints(jsonObjectData
									.getString("points"));
							integratebean.setReason(jsonObjectData
									.getString("reason"));
							integratebean.setRecid(jsonObjectData
									.getString("recid"));
							list.add(integratebean);
						}
						// The adapter is notified once, after the whole page has been appended.
						myAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 初始化
	 */
	private void initListView() {
		myAdapter = new MyAdapter();
		points_listView.setAdapter(myAdapter);
		points_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 在空闲状态时
				// 判断最后的item的索引是不是等于适配器中总的条目数,如果是,就加载下一页的数据
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& points_listView.getLastVisiblePosition() == list
								.size() - 1) {
					if (curpage < totalPage) {
						index++;
						getData();
					} else {
						MyUtils.showToast(act, "已到最后");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Serves list to the ListView. Each row shows points with a "+" sign, the operator name, and
	 * the ctime formatted by RSAUtils.formatDate.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater minflate;

		public MyAdapter() {
			minflate = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; its three TextViews are
			// found once and kept in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = minflate.inflate(R.layout.integrateitem, null);
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.integ_span1);
				viewHolder.textView2 = (TextView) convertView
						.findViewById(R.id.integ_span2);
				viewHolder.textView3 = (TextView) convertView
						.findViewById(R.id.integ_span3);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView1.setText("+"
					+ list.get(position).getPoints());
			viewHolder.textView2.setText(list.get(position).getOpername());
			viewHolder.textView3
					.setText(RSAUtils.formatDate(list.get(position).getCtime()));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	/**
	 * Caches the row's three TextViews so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
}
