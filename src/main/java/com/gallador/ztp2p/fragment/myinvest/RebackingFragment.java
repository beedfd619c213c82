package com.gallador.ztp2p.fragment.myinvest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.myinvest.InvestProjectDetail;
import com.gallador.ztp2p.activity.centeritems.myinvest.InvestRebackDetail;
import com.gallador.ztp2p.bean.RebackingBean;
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
 * Shows the investments still awaiting repayment (type=2), 8 per page. Pulling down reloads from
 * page 1, and scrolling to the bottom appends the next page.
 */
public class RebackingFragment extends Fragment {

	private List<RebackingBean> listItems;
	private Activity act;
	private ListView listView;
	private MyAdapter myAdapter;

	/**
	 * Page counters copied from the server's "page" object. Both stay 0 until the first response,
	 * so a bottom scroll after a failed first request shows the end-of-list toast.
	 */
	private int totalPage;
	private int curpage;
	/**
	 * The page number sent as "curpage" on the next request. It starts at 1, is reset to 1 on
	 * refresh, and is raised by one for each further page; a failed request takes it back down,
	 * so that page is asked again.
	 */
	private int index = 1;
	/**
	 * True from a request until its reply is handled. Only the reply to the newest request
	 * (numbered by requests) is used, so a page asked before a refresh changes nothing.
	 */
	private boolean loading;
	private int requests;

	private SharedPreferences sp;

	// 重写onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = getActivity();
		// The "token" entry read from this store is sent with every request.
		sp = getActivity().getSharedPreferences("info", Activity.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listItems = new ArrayList<RebackingBean>();

		final View view = inflater.inflate(R.layout.activity_accountlist,
				container, false);
		listView = (ListView) view.findViewById(R.id.account_listView);

		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.fragment_pulldown_account_detail);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The reload runs 1500 ms after the pull starts.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page is reset and the list cleared before getData, so the reply to
						// this request becomes the whole list. getData returns as soon as its
						// thread starts, so the header closes before the reply arrives.
						index = 1;
						listItems.clear();
						myAdapter.notifyDataSetChanged();
						getData();
						ptrFrame.refreshComplete();
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A refresh is only allowed when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);

		// 加载数据
		LoadingData.LoadingDig(act);

		// The adapter is created before the first request, because each reply calls
		// myAdapter.notifyDataSetChanged().
		dealListView();
		getData();

		return view;
	}

	/**
	 * Every parameter is passed through RSAUtils.encryptData before sending. The request runs on a
	 * new thread, and rows from a successful reply are appended to listItems on the UI thread.
	 */
	private void getData() {
		final String userUrl = ConstantUtils.myInvestUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		map.put("type", RSAUtils.encryptData("2", act));// 待还款中:type=2
		map.put("pagesize", RSAUtils.encryptData("8", act));
		map.put("curpage", RSAUtils.encryptData("" + index, act));// 页数
		map.put("paginate", RSAUtils.encryptData("1", act));
		loading = true;
		final int asked = ++requests;

		new Thread() {
			@Override
			public void run() {
				try {
					// When checkTime returns true, autoLogin runs first, and the token is read
					// from preferences only after it returns.
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString(
								"token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					} else {
						map.put("token", RSAUtils.encryptData(sp.getString(
								"token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failed();
				} catch (Exception e) {
					e.printStackTrace();
					MyUtils.showToast(act, "网路连接错误,请检查您的网络情况");
					failed();
				}
			}

			// Every failed reply ends here: the page is asked again on the next scroll.
			private void failed() {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (asked == requests) {
							index--;
							loading = false;
						}
					}
				});
			}

			// Only state "0" is handled as success; any other state shows the server's msg. A
			// missing key throws JSONException, which is printed, and no row of the page is added.
			private void dealJsonObject(final JSONObject jsonObject) {
				try {
					final String state = jsonObject.getString("state");
					final String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONObject data = jsonObject
								.getJSONObject("data");

						JSONObject page = data
								.getJSONObject("page");
						final int cur = page.getInt("curpage");
						final int total = page.getInt("tpage");

						JSONArray jsonArray = data
								.getJSONArray("info");
						// Rows are appended, not replaced. Page 2 lands after page 1's 8 rows.
						final List<RebackingBean> rows = new ArrayList<RebackingBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);

							RebackingBean myAccount = new RebackingBean();
							myAccount.setTitle(item.getString("title"));
							myAccount.setYrate(item.getDouble("yrate"));
							myAccount.setPeriod(item
									.getString("period"));
							myAccount.setRepay_type(item
									.getString("repay_type"));
							myAccount.setAmount(item
									.getString("amount"));
							myAccount.setPayed(item.getString("payed"));
							myAccount.setWaitpay(item
									.getString("waitpay"));
							myAccount.setApplyid(item
									.getString("applyid"));

							rows.add(myAccount);
						}
						// The rows are added and the adapter is notified on the UI thread.
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (asked == requests) {
									curpage = cur;
									totalPage = total;
									listItems.addAll(rows);
									myAdapter.notifyDataSetChanged();
									loading = false;
								}
							}
						});
					} else {
						MyUtils.showToast(act, msg);
						failed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failed();
				}
			}
		}.start();
	}

	private void dealListView() {
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// This fires only when the last row is visible, e.g. with 8 rows loaded, last
					// visible position 7 equals size-1. While a page is loading nothing more is asked.
					if (!loading && listView.getLastVisiblePosition() == (listItems.size() - 1)) {
						// For example, curpage 2 of tpage 3 requests page 3. When curpage equals
						// tpage, the toast says the end is reached.
						if (curpage < totalPage) {
							index = index + 1;
							getData();
						} else {
							MyUtils.showToast(act, "已到最后");
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater minflate;

		public MyAdapter() {
			minflate = (LayoutInflater) RebackingFragment.this.act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored in the tag, so every field and listener
		 * is set again on each bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = minflate.inflate(R.layout.activity_myinvestitem2,
						null);
				viewHolder = new ViewHolder();
				viewHolder.invest_type = (TextView) convertView
						.findViewById(R.id.invest_type);
				viewHolder.invest_accrual = (TextView) convertView
						.findViewById(R.id.invest_accrual);
				viewHolder.invest_time = (TextView) convertView
						.findViewById(R.id.invest_time);
				viewHolder.invest_style = (TextView) convertView
						.findViewById(R.id.invest_style);
				viewHolder.invest_inv2Account = (TextView) convertView
						.findViewById(R.id.invest_inv2Account);
				viewHolder.invest_rebacked = (TextView) convertView
						.findViewById(R.id.invest_rebacked);
				viewHolder.invest_rebacking = (TextView) convertView
						.findViewById(R.id.invest_rebacking);
				viewHolder.invest_item2Pro = (Button) convertView
						.findViewById(R.id.invest_item2Pro);
				viewHolder.invest_item2Reb = (Button) convertView
						.findViewById(R.id.invest_item2Reb);
				viewHolder.incomeText = (TextView) convertView
						.findViewById(R.id.incomeText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// This label is fixed for every row in this tab.
			viewHolder.incomeText.setText("待回款(元)");
			viewHolder.invest_type.setText(listItems.get(position).getTitle());
			viewHolder.invest_accrual.setText(MyUtils
					.FormatRateDouble(listItems.get(position).getYrate()));
			viewHolder.invest_style.setText(listItems.get(position)
					.getRepay_type());
			viewHolder.invest_time.setText(listItems.get(position).getPeriod());
			viewHolder.invest_inv2Account.setText(listItems.get(position)
					.getAmount());
			viewHolder.invest_rebacked.setText(listItems.get(position)
					.getPayed());
			viewHolder.invest_rebacking.setText(listItems.get(position)
					.getWaitpay());

			// The id is captured per bind, so a recycled row's buttons open the detail for the row
			// now shown.
			final String applyId = listItems.get(position).getApplyid();
			viewHolder.invest_item2Pro.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(act, InvestProjectDetail.class);
					intent.putExtra("applyId", applyId);
					startActivity(intent);
				}
			});
			viewHolder.invest_item2Reb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(act, InvestRebackDetail.class);
					intent.putExtra("applyId", applyId);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	public class ViewHolder {
		TextView invest_type;
		TextView invest_accrual;
		TextView invest_time;
		TextView invest_style;
		TextView invest_inv2Account;
		TextView invest_rebacked;
		TextView invest_rebacking;
		Button invest_item2Pro;
		Button invest_item2Reb;
		TextView myinvest_more1;
		TextView myinvest_down1;
		TextView myinvest_more2;
		TextView myinvest_down2;
		TextView incomeText;
	}
}
