/*
 * Shows the repayment details of the year and month passed in the launching Intent, loaded page by
 * page from the repayment plan service. onCreate wires the views and makes the first getData call,
 * which posts an encrypted request on a worker thread. A successful reply is handed to
 * parseJsonData on the UI thread, which appends rows to monthListitem and refreshes MyAdapter. The
 * shared index field picks the page: a pull-down resets it to 1 and clears the list, and scrolling
 * to the last row raises it while curpage is below totalPage.
 */
package com.gallador.ztp2p.activity.centeritems.rebackplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.RebackPlanYear;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.LoadingData;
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
 * 还款计划活动详情
 */
public class MonthRebackPlan extends Activity {

	/**
	 * Holds this activity so that the anonymous classes and the worker thread can use it as the
	 * context for requests, encryption, toasts and inflation.
	 */
	private Activity act;
	/**
	 * Read from the Intent extras "year" and "month". They are used both in the title and as
	 * request parameters.
	 */
	private String year;
	private String month;

	@ViewInject(R.id.rebackPl_BackImage)
	private TextView rebackPl_BackImage;

	@ViewInject(R.id.hiden_name)
	private TextView hiden_name;

	@ViewInject(R.id.title_name)
	private TextView title_name;

	@ViewInject(R.id.rebackPl_listView)
	private ListView rebackPl_listView;

	/**
	 * The backing list shared by MyAdapter, parseJsonData and the scroll listener. Pages are
	 * appended in the order their replies arrive, and only a pull-down refresh empties the list.
	 */
	private List<RebackPlanYear.Month> monthListitem;
	private MyAdapter myAdapter;
	/**
	 * Paging state taken from the last successful reply. Both stay 0 until a reply arrives, so
	 * reaching the end of the list before then shows the end toast instead of fetching.
	 */
	private int curpage;
	private int totalPage;

	/**
	 * The "info" preferences, from which getData reads the token it encrypts into each request.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebackplans);
		ViewUtils.inject(this);
		act = this;
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// 设置返回按钮
		Typeface font = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		rebackPl_BackImage.setTypeface(font);
		hiden_name.setVisibility(View.GONE);
		monthListitem = new ArrayList<>();

		Intent ite = getIntent();
		Bundle bun = ite.getExtras();
		year = bun.getString("year");
		month = bun.getString("month");
		// Puts the year and month around fixed Chinese text to build the screen title.
		title_name.setText(year + "年" + month + "月还款明细");

		LoadingData.LoadingDig(act);

		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.fragment_pulldown_rebackMonth);

		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After a 1.5 s delay, the refresh goes back to page 1. It clears the list and
				// notifies the adapter, so old rows disappear before the new first page is asked
				// for. refreshComplete runs right after getData starts its thread, so the header
				// closes without waiting for the reply.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						index = 1;
						monthListitem.clear();
						myAdapter.notifyDataSetChanged();
						getData();
						clickResponse();
						ptrFrame.refreshComplete();
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the ListView itself cannot scroll further up. The check
				// uses the list, not the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						rebackPl_listView, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
		initListView();
		getData();
		clickResponse();
	}

	/**
	 * The page number sent as curpage. It is set to 1 on refresh and incremented by the scroll
	 * listener before each request for the next page.
	 */
	private int index = 1; // 获取数据第一页

	private void clickResponse() {

		rebackPl_BackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthRebackPlan.this.finish();
			}
		});
	}

	private void getData() {

		// Every parameter value is encrypted with RSAUtils.encryptData and added to the common
		// request head from MyUtils. curpage carries index as it stands when this method is
		// called.
		String rebackPlanUrl = ConstantUtils.getRebackPlanUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		map.put("paytype", RSAUtils.encryptData("2", act));
		map.put("year", RSAUtils.encryptData(year, act));// 获取该年的还款数据
		map.put("month", RSAUtils.encryptData(month, act)); // 获取该月的还款数据
		map.put("pagesize", RSAUtils.encryptData("8", act));// 分页大小
		map.put("curpage", RSAUtils.encryptData(index + "", act));// 当前页
		map.put("paginate", RSAUtils.encryptData("1", act));

		// The request runs off the UI thread. When checkTime returns true, autoLogin runs before
		// the token is read from sp. Otherwise the stored token is used directly. Both branches
		// then post the same map and pass the reply to dealJsonObject.
		new Thread() {
			public void run() {
				JSONObject jsonObject;
				try {
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						// 重新登录
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString(
								"token", null), act));
						jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(
								map, rebackPlanUrl);
						dealJsonObject(jsonObject);
					} else {
						// 在有效期内，不需要重新登录
						map.put("token", RSAUtils.encryptData(sp.getString(
								"token", null), act));
						jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(
								map, rebackPlanUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only a state of "0" counts as success; any other state shows msg. If state or msg is
			// missing, getString throws, the exception is printed, and nothing is shown.
			private void dealJsonObject(final JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");// 错误码
					String msg = jsonObject.getString("msg");// 错误信息
					if (state.equals("0")) {
						// parseJsonData changes monthListitem and the adapter, so it is posted to
						// the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								parseJsonData(jsonObject);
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

	/**
	 * 解析月还款计划数据
	 */
	private void parseJsonData(JSONObject jsonObject) {
		try {
			System.out.println(jsonObject);
			JSONObject data = jsonObject.getJSONObject("data");

			// 获取分页数据
			JSONObject jsonObjectPage = data.getJSONObject("page");
			// For example, a reply with curpage 1 and tpage 3 lets the scroll listener ask for two
			// more pages.
			curpage = jsonObjectPage.getInt("curpage");// 当前页
			totalPage = jsonObjectPage.getInt("tpage");// 总页数

			JSONArray jsonArray = data.getJSONArray("info");
			List<RebackPlanYear.Month> rows = new ArrayList<>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject3 = jsonArray.getJSONObject(i);
				RebackPlanYear rebackPlanYear = new RebackPlanYear();

				// Month is an inner class, so each row needs an enclosing RebackPlanYear instance;
				// a new one is made per row.
				RebackPlanYear.Month month = rebackPlanYear.new Month();
				// getInt, getString and getDouble throw on a missing key. One bad row then stops
				// the loop, and no row of this page reaches the list.
				month.setState(jsonObject3.getInt("state"));
				month.setTitle(jsonObject3.getString("title"));
				month.setFlag_name(jsonObject3.getString("flag_name"));
				month.setFlag(jsonObject3.getInt("flag"));
				month.setRepay_type(jsonObject3.getString("repay_type"));
				// pay_date is formatted and stored, but the adapter only displays payed_date.
				String date = RSAUtils.formatDate(jsonObject3
						.getString("pay_date"));
				month.setPay_date(date);
				String payed_date = RSAUtils.formatDate(jsonObject3
						.getString("payed_date"));
				month.setPayed_date(payed_date);
				month.setPrincipal(jsonObject3.getDouble("principal"));
				month.setInterest(jsonObject3.getDouble("interest"));
				rows.add(month);
			}
			// Rows are appended rather than replacing the list, so each page extends what earlier
			// pages loaded.
			monthListitem.addAll(rows);

			// parseJsonData is already called on the UI thread, so runOnUiThread runs this notify
			// at once.
			runOnUiThread(new Runnable() {
				public void run() {
					myAdapter.notifyDataSetChanged();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化
	private void initListView() {

		myAdapter = new MyAdapter();
		rebackPl_listView.setAdapter(myAdapter);

		rebackPl_listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last item visible. Example: page 1 of 3
				// gives 8 rows, so the last visible position 7 equals 8 - 1. Then curpage 1 <
				// totalPage 3, index becomes 2, and page 2 is requested and appended. Once curpage
				// reaches totalPage, the toast "已到最后" appears instead.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (rebackPl_listView.getLastVisiblePosition() == monthListitem
							.size() - 1) {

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

	/**
	 * Binds monthListitem to the list rows, using the position as the item id.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater minflate = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return monthListitem.size();
		}

		@Override
		public Object getItem(int position) {
			return monthListitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A new row view is inflated and its child views are looked up only once. Recycled
			// views get their holder back from the tag.
			if (view == null) {
				mViewHolder = new ViewHolder();

				view = LayoutInflater.from(act).inflate(
						R.layout.activity_monthrebackitem, null);

				mViewHolder.item1_seqno = (TextView) view
						.findViewById(R.id.item1_seqno);

				mViewHolder.item1_flag = (TextView) view
						.findViewById(R.id.item1_flag);

				mViewHolder.item1_repay_type = (TextView) view
						.findViewById(R.id.item1_repay_type);

				mViewHolder.item1_payed_date = (TextView) view
						.findViewById(R.id.item1_payed_date);

				mViewHolder.item1_principal = (TextView) view
						.findViewById(R.id.item1_principal);

				mViewHolder.item1_interest = (TextView) view
						.findViewById(R.id.item1_interest);

				mViewHolder.item1_interestLabel = (TextView) view
						.findViewById(R.id.interestLabel);

				view.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}
			mViewHolder.item1_seqno.setText(monthListitem.get(position).getTitle());
			mViewHolder.item1_flag.setText(monthListitem.get(position)
					.getFlag_name());
			// A flag of 2 is drawn in green, and every other flag in red.
			if (monthListitem.get(position).getFlag() == 2) {
				mViewHolder.item1_flag.setTextColor(Color.rgb(57, 175, 111));
			} else {
				mViewHolder.item1_flag.setTextColor(Color.rgb(241, 72, 72));
			}
			mViewHolder.item1_repay_type.setText(monthListitem.get(position)
					.getRepay_type());
			// Principal and interest are doubles joined to an empty string, so a value of 100
			// shows as "100.0".
			mViewHolder.item1_principal.setText(monthListitem.get(position)
					.getPrincipal() + "");
			mViewHolder.item1_interest.setText(monthListitem.get(position)
					.getInterest() + "");
			// State 1 adds "(最长期限)" to the date label and changes the interest label to
			// "截止昨日利息（元）". Each branch sets both texts, so a recycled view never keeps the labels
			// of its previous row.
			if (monthListitem.get(position).getState() == 1) {
				mViewHolder.item1_payed_date
						.setText("还款时间(最长期限)："
								+ monthListitem.get(position).getPayed_date());
				mViewHolder.item1_interestLabel.setText("截止昨日利息（元）");
			} else {
				mViewHolder.item1_payed_date.setText("还款时间："
						+ monthListitem.get(position).getPayed_date());
				mViewHolder.item1_interestLabel.setText("利息（元）");
			}

			return view;
		}

	}

	/**
	 * Caches the seven TextViews of a row so that getView can skip findViewById when a view is
	 * recycled.
	 */
	private class ViewHolder {
		TextView item1_seqno;
		TextView item1_flag;
		TextView item1_repay_type;
		TextView item1_payed_date;
		TextView item1_principal;
		TextView item1_interest;
		TextView item1_interestLabel;
	}

}
