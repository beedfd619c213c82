/*
 * Shows a paged list of investment items fetched from a server, either direct project bids or
 * transfer bids depending on the InvestType argument, with pull-to-refresh, load-more when
 * scrolling stops at the end, filtering, and a once-a-second countdown for upcoming items. getData
 * posts encrypted paging and filter parameters to url, parses the reply into InvestBeanMain rows
 * appended to listitem, restarts the countdown handler and refreshes MyAdapter. listitem, index,
 * curpage and totalPage are shared by the adapter, the scroll listener, the refresh handler,
 * filter and the handler. onCreate must run before onCreateView because url and listitem are set
 * there, and initListView must run before getData or filter because both use myAdapter.
 */
package com.gallador.ztp2p.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.invest.DirProjectActivity;
import com.gallador.ztp2p.activity.invest.TraProjectActivity;
import com.gallador.ztp2p.bean.InvestBeanMain;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.RingView2;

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

public class LoanFragment extends Fragment {

	/**
	 * Page number sent with the next request, counting from 1; the scroll listener raises it by
	 * one, and view creation, filter and refresh reset it to 1.
	 */
	private int index = 1;

	private List<InvestBeanMain> listitem;
	@ViewInject(R.id.project_listView)
	private ListView project_listView;
	private MyAdapter myAdapter;

	private SharedPreferences sp;
	private Activity act;
	/**
	 * totalPage and curpage come from the page object of the last reply; load-more continues only
	 * while curpage < totalPage. Both are 0 before any reply, so reaching the end then shows the
	 * end-of-list toast.
	 */
	private int totalPage;
	private int curpage;

	/**
	 * Sent as the status and type request values; both stay 0 until filter is called.
	 */
	private int stateCode;
	private int typeCode;

	private String url;
	private int InvestType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
		listitem = new ArrayList<InvestBeanMain>();
		
		// Any value other than 0 selects the transfer list, both here and in parsing, row clicks
		// and row labels.
		InvestType = getArguments().getInt("InvestType");
		if (InvestType == 0) {// 项目投标
			url = ConstantUtils.investListUrl;
		} else {// 转让投标
			url = ConstantUtils.investTrListUrl;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invest, container, false);
		
		project_listView = (ListView) view.findViewById(R.id.project_listView);

		// The list and page outlive a recreated view: page 1 is loaded into an empty list.
		index = 1;
		listitem.clear();
		initListView();
		handlePullDown(view);
		getData();
		
		return view;
	}

	/**
	 * The type travels in the arguments Bundle rather than a field, so it is still there when the
	 * system recreates the fragment and onCreate reads it again.
	 */
	public static LoanFragment newInstance(int investtype) {
		Bundle args = new Bundle();
		args.putInt("InvestType", investtype);
		
		LoanFragment fragment = new LoanFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * A new filter restarts from page 1 with an empty list, so rows from the old filter are not
	 * mixed in. The list is told of the emptying at once, since it may lay out before the reply.
	 */
	public void filter(int filterState, int filterType) {
		stateCode = filterState;
		typeCode =filterType;
		this.index = 1;
		this.listitem.clear();
		myAdapter.notifyDataSetChanged();
		getData();
	}

	private void handlePullDown(View view) {
		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.fragment_pulldown_invest);
		
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The reload starts 1500 ms after the pull, and the refresh header is closed at
				// the end of that delayed run.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refresh clears the list and restarts at page 1. refreshComplete runs
						// right after the request is issued, not when its response arrives, so the
						// list is told of the emptying at once.
						listitem.clear();
						myAdapter.notifyDataSetChanged();
						index = 1;
						getData();
						ptrFrame.refreshComplete();
					}
				}, 1500);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling is allowed only when project_listView can no longer scroll up, which is
				// checked on the list itself rather than the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						project_listView, header);
			}
		});
		// Keys the stored last-update time shown in the refresh header to this fragment.
		ptrFrame.setLastUpdateTimeRelateObject(this);

	}

	protected void getData() {
		Map<String, String> map = new HashMap<String, String>();
		// Each page holds 8 rows; every value, the page number and filter codes included, is
		// encrypted with RSAUtils.encryptData before sending.
		map.put("pagesize", RSAUtils.encryptData("8", act));
		map.put("curpage", RSAUtils.encryptData("" + index, act));
		map.put("paginate", RSAUtils.encryptData("1", act));
		map.put("status", RSAUtils.encryptData("" + stateCode, act));//标的状态
		map.put("type", RSAUtils.encryptData("" + typeCode, act));//标的类型

		CustomHttpRequest request = new CustomHttpRequest(map, act,
				url);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					// Removing any pending tick before rows are added keeps a single countdown
					// chain. The sendEmptyMessage(1) below restarts it with an immediate first
					// tick, so each loaded countdown below 3600 drops by one second as soon as it
					// arrives.
					handler.removeMessages(1);
					
					JSONObject jsonObjectdata = jsonObject
							.getJSONObject("data");
					JSONArray jsonArray = jsonObjectdata.getJSONArray("info");

					JSONObject page = jsonObjectdata
							.getJSONObject("page");
					curpage = page.getInt("curpage");
					totalPage = page.getInt("tpage");

					// A missing key or wrong type throws JSONException and ends the loop; rows
					// added before it stay in listitem, but the countdown restart and list refresh
					// are skipped.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectitem = jsonArray
								.getJSONObject(i);
						InvestBeanMain itemdata = new InvestBeanMain();
						
						if (InvestType == 0) {// 项目投标
							itemdata.setLoanid(jsonObjectitem.getInt("loanid"));
							itemdata.setTitle(jsonObjectitem.getString("title"));
							itemdata.setRepay_type(jsonObjectitem.getString("repay_type"));
							itemdata.setYrate(jsonObjectitem.getString("yrate"));
							itemdata.setAmount(jsonObjectitem.getString("amount"));
							itemdata.setSperoid(jsonObjectitem.getString("speroid"));
							itemdata.setState_name(jsonObjectitem.getString("state_name"));
							itemdata.setCompletion(jsonObjectitem.getInt("completion"));
							itemdata.setState(jsonObjectitem.getInt("state"));
							itemdata.setDowntime(jsonObjectitem.getString("downtime"));
							// downtime is kept as text and also parsed with Integer.parseInt into
							// the countdown seconds, so it must be a decimal integer string.
							itemdata.setCountdown(Integer.parseInt(jsonObjectitem.getString("downtime")));
							// Start-time text shown when the countdown is 3600 seconds or more;
							// transfer rows take it from publish_timeshow instead.
							itemdata.setStimeShow(jsonObjectitem.getString("collect_stimeshow"));
						} else {// 转让投标
							// Transfer rows also carry debtid, which the click handler passes on,
							// and leaveday.
							itemdata.setLoanid(jsonObjectitem.getInt("loanid"));
							itemdata.setDebtid(jsonObjectitem.getInt("debtid"));
							itemdata.setTitle(jsonObjectitem.getString("debttitle"));
							itemdata.setRepay_type(jsonObjectitem.getString("repay_type"));
							itemdata.setYrate(jsonObjectitem.getString("yrate"));
							itemdata.setAmount(jsonObjectitem.getString("amount"));
							itemdata.setSperoid(jsonObjectitem.getString("speroid"));
							itemdata.setState_name(jsonObjectitem.getString("state_name"));
							itemdata.setCompletion(jsonObjectitem.getInt("completion"));
							itemdata.setState(jsonObjectitem.getInt("state"));
							itemdata.setDowntime(jsonObjectitem.getString("downtime"));
							itemdata.setCountdown(Integer.parseInt(jsonObjectitem.getString("downtime")));
							itemdata.setStimeShow(jsonObjectitem.getString("publish_timeshow"));
							itemdata.setLeaveday(jsonObjectitem.getInt("leaveday"));
						}

						listitem.add(itemdata);
					}
					
					handler.sendEmptyMessage(1);

					myAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void businessInvalid(JSONObject o, int responseCode,
					String errorMsg) {

			}
		});

	}

	private void initListView() {
		myAdapter = new MyAdapter();

		project_listView.setAdapter(myAdapter);
		
		project_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes listitem directly. Project rows open DirProjectActivity with
				// loanid, and transfer rows open TraProjectActivity with debtid, both passed as
				// strings.
				if (InvestType == 0) {						
					Intent intent = new Intent(act,
							DirProjectActivity.class);
					intent.putExtra("loanid",
							String.valueOf(listitem.get(position).getLoanid()));
					startActivity(intent);
				} else {
				
					Intent intent = new Intent(act, TraProjectActivity.class);
					intent.putExtra("debtid",
							String.valueOf(listitem.get(position).getDebtid()));
					startActivity(intent);
				}
				
			}

		});
		
		project_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more runs only when scrolling stops with the last row visible. Example: 8
				// rows loaded, so the last visible position 7 equals size-1; with curpage 1 and
				// totalPage 3, index becomes 2 and page 2 is appended.
				if (scrollState == SCROLL_STATE_IDLE) {

					if (project_listView.getLastVisiblePosition() == listitem
							.size() - 1) {

						if (curpage < totalPage) {
							index += 1;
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

	private class MyAdapter extends BaseAdapter {
		/**
		 * Taken from act when initListView creates the adapter, so onCreate must already have set
		 * act.
		 */
		private LayoutInflater minflate = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return listitem.size();
		}

		@Override
		public Object getItem(int position) {
			return listitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = minflate.inflate(
						R.layout.activity_invest_itemtrmain, null);
				viewHolder = new ViewHolder();

				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.transfer = (TextView) convertView
						.findViewById(R.id.transfer);
				viewHolder.repayType = (TextView) convertView
						.findViewById(R.id.repayType);
				viewHolder.yrates = (TextView) convertView
						.findViewById(R.id.yrates);
				viewHolder.Money = (TextView) convertView
						.findViewById(R.id.Money);
				viewHolder.Amount_description = (TextView) convertView
						.findViewById(R.id.amount_description);
				viewHolder.peroid = (TextView) convertView
						.findViewById(R.id.peroid);
				viewHolder.peroid_description = (TextView) convertView
						.findViewById(R.id.period_description);
				viewHolder.stateName = (TextView) convertView
						.findViewById(R.id.stateName);
				viewHolder.ring = (RingView2) convertView.findViewById(R.id.ring);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Mirrors InvestType == 0; only state 3 uses it, to choose blue or green.
			boolean isLoan = true;

			if (InvestType == 0) {
				viewHolder.Amount_description.setText("项目总额");
				viewHolder.peroid_description.setText("项目期限");
				viewHolder.peroid.setText(listitem
						.get(position).getSperoid());
			} else {
				isLoan = false;
				viewHolder.Amount_description.setText("转让债权");
				viewHolder.peroid_description.setText("剩余期限");
				viewHolder.peroid.setText(listitem
						.get(position).getSperoid());
			}

			viewHolder.title.setText(listitem.get(position)
					.getTitle());
			viewHolder.repayType.setText(listitem
					.get(position).getRepay_type());
			viewHolder.yrates.setText(listitem.get(position).getYrate());
			viewHolder.Money.setText(listitem.get(position).getAmount());

			int state = listitem.get(position).getState();
			// Rounding depends on the half-way mark: below 50 rounds up, 50 or more rounds down. A
			// fraction such as 0.3 therefore shows 1 and 99.7 shows 99, so a started item never
			// shows 0 and an unfinished one never shows 100.
			double rateDouble = listitem.get(position).getCompletion();
			int rate;
			if ( rateDouble< 50) {//0-50之间向正无穷大取整
				rate = (int) Math.ceil(rateDouble);
			} else {//大于50向负无穷大取整
				rate = (int) Math.floor(rateDouble);
			}
			
			// States 1 to 4 each set ring visibility, text and color. Any other state changes
			// nothing, so a recycled row keeps whatever the earlier row it showed had set.
			switch (state) {
			case 1:// 预告
				viewHolder.ring.setVisibility(View.GONE);
				viewHolder.stateName.setTextColor(0xfff7592a);//红色
				String countDownTime;
				int downtimeInt = listitem.get(position).getCountdown();
				// Example: 125 seconds gives 125/60 = 2 minutes and 125%60 = 5 seconds. Exactly 0
				// shows the released text, and 3600 or more shows the start-time text instead of a
				// countdown.
				if (downtimeInt < 3600) {
					if (downtimeInt < 60) {
						if (downtimeInt == 0) {
							countDownTime = "\n已放标";
						} else {
							countDownTime = String.valueOf(downtimeInt) + "秒\n开放投标";
						}
					} else {
						int minute = downtimeInt / 60;
						int second = downtimeInt % 60;
						countDownTime = String.valueOf(minute) + "分"
								+ String.valueOf(second) + "秒\n开放投标";
					}
				} else {
					countDownTime = listitem
							.get(position).getStimeShow()
							+ "\n开放投标";
				}
				viewHolder.stateName.setText(countDownTime);
				break;
			// States 2 to 4 show the ring with values {100, rate} and the light track color first,
			// then the state color.
			case 2:
				viewHolder.ring.setVisibility(View.VISIBLE);
				viewHolder.stateName.setText(listitem
						.get(position).getState_name());
				viewHolder.stateName.setTextColor(0xff4a9be7);//蓝色
				viewHolder.ring.setColors(new int[] { 0xffe9edf1, 0xff4a9be7 });
				viewHolder.ring.setValues(new int[] { 100, rate });
				break;
			case 3:
				viewHolder.ring.setVisibility(View.VISIBLE);
				if (isLoan) {
					viewHolder.stateName.setTextColor(0xff4a9be7);//蓝色
					viewHolder.ring.setColors(new int[] { 0xffe9edf1,
							0xff4a9be7 });
				} else {
					viewHolder.stateName.setTextColor(0xff2baa3f);//绿色
					viewHolder.ring.setColors(new int[] { 0xffe9edf1,
							0xff2baa3f });
				}
				viewHolder.stateName.setText(listitem
						.get(position).getState_name());
				viewHolder.ring.setValues(new int[] { 100, rate });
				break;
			case 4:
				viewHolder.ring.setVisibility(View.VISIBLE);
				viewHolder.stateName.setTextColor(0xff2baa3f);//绿色
				viewHolder.ring.setColors(new int[] { 0xffe9edf1, 0xff2baa3f });
				viewHolder.stateName.setText(listitem
						.get(position).getState_name());
				viewHolder.ring.setValues(new int[] { 100, rate });
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views in its tag so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView title;
		TextView transfer;
		TextView repayType;
		TextView yrates;
		TextView Money;
		TextView Amount_description;
		TextView peroid;
		TextView peroid_description;
		TextView stateName;
		RingView2 ring;

	}

	/**
	 * Each tick lowers every state-1 countdown between 1 and 3599 by one, keeps 0 at 0, refreshes
	 * the list, and schedules the next tick one second later only if some countdown was still
	 * positive. Example: a row at 2 goes to 1, then 0, and on the third tick stays 0 and ends the
	 * chain if no other row is counting. Rows at 3600 or more are never lowered, so they never
	 * enter the countdown range through ticks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				boolean isNeedCountTime = false;
				for (int i=0; i<listitem.size(); i++) {
					if (listitem.get(i).getState() == 1) {
						InvestBeanMain item = listitem.get(i);
						int time = item.getCountdown();
						if (time < 3600) {
							if (time > 0) {
								isNeedCountTime = true;
								item.setCountdown(time - 1);
							} else {
								item.setCountdown(0);
							}
						} 
					}
				}
				myAdapter.notifyDataSetChanged();
				if (isNeedCountTime) {
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		};
	};

}
