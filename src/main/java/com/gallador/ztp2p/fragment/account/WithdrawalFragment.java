/*
 * Shows the user's withdrawal records as a paged list, with pull-to-refresh, loading of further
 * pages on scrolling to the bottom, and cancelling of records in certain states. initData asks the
 * server for page 1 on a background thread, then parses the reply on the UI thread into listItems
 * and calls dealListView, which installs the adapter and the scroll listener. addData asks for
 * page curpage + 1 and appends to the same list. The loading flag, together with curpage and tpage
 * from the last parsed reply, decides when another page may be fetched. A confirmed cancel posts
 * the record id, then clears the list and reloads from page 1.
 */
package com.gallador.ztp2p.fragment.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.MyWithdrawal;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.LoadingData;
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

/**
 * 提现记录
 * 
 */
public class WithdrawalFragment extends Fragment{
	private Activity act = null;//总Activity for context
	private ListView listView;
	/**
	 * curpage and tpage are the current page and total page count from the most recently parsed
	 * reply; the scroll listener compares them to decide whether another page exists.
	 */
	private int curpage,cnt,tpage;
	private boolean loading;// 下一页请求未返回时为true，避免重复请求同一页
	private List<MyWithdrawal> listItems;//ListView的数据集合
	private MyAdapter myAdapter;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		act = getActivity();
		// The "token" value sent with every list request is read from these preferences.
		sp=this.getActivity().getSharedPreferences("info",
				Activity.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh list is made each time the view is created; it is only changed on the UI thread,
		// because the adapter reads it directly.
		listItems=new ArrayList<MyWithdrawal>();//ListView的数据集合
		View view=inflater.inflate(R.layout.activity_accountlist, container, false);
		listView = (ListView) view.findViewById(R.id.account_listView);
		final PtrClassicFrameLayout ptrFrame =(PtrClassicFrameLayout)  view.findViewById(R.id.fragment_pulldown_account_detail);
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// After 1500 ms the list is cleared and the adapter notified, so the old rows
				// vanish before initData refetches page 1; refreshComplete runs as soon as the
				// request thread has started, not when its reply arrives.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						listItems.clear();
						if (myAdapter != null) {
							myAdapter.notifyDataSetChanged();
						}
						initData();
						ptrFrame.refreshComplete();
					}
				}, 1500);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling starts a refresh only when the library's default check finds listView
				// can be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		LoadingData.LoadingDig(act);
		initData();

		return view;
	}
	/**
	 * Always requests page 1 with a page size of 10, so refreshes and reloads start the paging
	 * over; each parameter value is passed through RSAUtils.encryptData before it goes into the
	 * request map.
	 */
	private void initData() {
		final String userUrl = ConstantUtils.myWithdrawalUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		map.put("pagesize", RSAUtils.encryptData("10", act));
		map.put("curpage", RSAUtils.encryptData("1", act));
		map.put("paginate", RSAUtils.encryptData("1", act));

		new Thread() {
			public void run() {
				try {
					// The two branches differ only in that MyUtils.autoLogin runs first when
					// checkTime returns true; in both, the token is read from preferences only
					// after that point.
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						// Parsing is posted to the UI thread because it changes listItems and the
						// ListView.
						act.runOnUiThread(new Runnable() {
							public void run() {
								dealJsonObject(jsonObject);
							}
						});
					} else {
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						act.runOnUiThread(new Runnable() {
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

			// State "0" means success: the page fields are stored and each "info" entry is
			// appended as a MyWithdrawal. A JSONException part way through leaves the entries
			// already added in listItems, but dealListView is then not called.
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject page = data.getJSONObject("page");
						JSONArray jsonArray = data.getJSONArray("info");
						curpage = page.getInt("curpage");
						cnt = page.getInt("cnt");
						tpage = page.getInt("tpage");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							MyWithdrawal mAccount = new MyWithdrawal();
							mAccount.setReason(obj.getString("reason"));
							mAccount.setAmount(obj.getString("amount"));
							mAccount.setCtime(obj.getString("ctime"));
							mAccount.setAvailable_amount(obj
									.getString("available_amount"));
							mAccount.setBankname(obj.getString("bankname"));
							mAccount.setBankaccount(obj.getString("bankaccount"));
							mAccount.setStatus(obj.getString("status"));
							mAccount.setTitle(obj.getString("title"));
							mAccount.setStatus_name(obj.getString("status_name"));
							mAccount.setRecid(obj.getString("recid"));
							listItems.add(mAccount);
						}
						// A new adapter and a new scroll listener are installed on every
						// successful page-1 load.
						dealListView();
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
	 * 当ListView数据加载处理完成后， 实例化自定义的MyAdapter类。
	 */
	private void dealListView() {

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

		// 为listView对象添加滚动侦听器，判断是否滚动至底部
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { // 滚动停止
				// Fires once scrolling stops with the last row visible; for example, with 10 rows,
				// getLastVisiblePosition must be 9.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (listView.getLastVisiblePosition() == listItems
								.size() - 1)) { // 最后一个条目可见
					// With curpage 1 and tpage 3 the next page is fetched unless a request is
					// already pending; with curpage 3 and tpage 3 the end-of-list toast appears
					// instead.
					if(curpage< tpage){// 还有下一页
						if (!loading) {
							addData();// 添加新数据
						}
					}else{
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
	 * Reads listItems directly and uses each row's position as its id, so it reflects any change
	 * to the list after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater minflate = (LayoutInflater) act
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled; the holder is stored as the view's tag so that findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = minflate.inflate(R.layout.activity_accountitem2, null);
				viewHolder = new ViewHolder();
				viewHolder.item1_title = (TextView) convertView.findViewById(R.id.item2_ttt);
				viewHolder.item1_account = (TextView) convertView.findViewById(R.id.item2_account);
				viewHolder.item1_time = (TextView) convertView.findViewById(R.id.item2_time);
				viewHolder.item1_balance = (TextView) convertView.findViewById(R.id.item2_balance);
				viewHolder.item1_bank = (TextView) convertView.findViewById(R.id.item2_band);
				viewHolder.item1_state = (TextView) convertView.findViewById(R.id.item2_state);
				viewHolder.cancelWithdraw = (LinearLayout) convertView.findViewById(R.id.cancelWithdraw);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			viewHolder.item1_title.setText(listItems.get(position).getTitle());
			viewHolder.item1_balance.setText(listItems.get(position).getAvailable_amount());
			String total = listItems.get(position).getAmount();
			// The amount string is parsed to pick the text colour: "-50" is red, "250" is green
			// (100 or more), and "80" is black.
			float num = Float.parseFloat(total);
			viewHolder.item1_account.setText(MyUtils.formatAmount(num));
			if (num < 0) {
				viewHolder.item1_account.setTextColor(0xFFF14848);
			} else {
				if (num >= 100) {
					viewHolder.item1_account.setTextColor(0xFF39AF6F);
				} else {
					viewHolder.item1_account.setTextColor(0xFF000000);
				}
			}
			viewHolder.item1_time.setText(RSAUtils.formatTime(listItems.get(position).getCtime()));
			String bankAccount = listItems.get(position).getBankaccount();
			// The characters between the first four and the last four are replaced with "****";
			// for example, "6222021234567890" gives the middle "02123456" and is shown as
			// "6222****7890".
			String middle=bankAccount.substring(4, bankAccount.length() - 4);
			bankAccount = bankAccount.replace(middle, "****");
			viewHolder.item1_bank.setText(listItems.get(position).getBankname() + " "+bankAccount);
			viewHolder.item1_state.setText(listItems.get(position).getStatus_name());
			
			// Only statuses 1, 5 and 7 show the cancel button. Both branches set its visibility,
			// because a recycled row must not keep the previous row's state.
			int status = Integer.parseInt(listItems.get(position).getStatus());
			
			if(status==1 || status==5 || status==7){
				viewHolder.cancelWithdraw.setVisibility(View.VISIBLE);
				viewHolder.cancelWithdraw.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener captures the position at bind time and looks up that row's
						// recid when tapped.
						showCancelTip(listItems.get(position).getRecid());
					}
				});
			}else{
				viewHolder.cancelWithdraw.setVisibility(View.GONE);
			}
			return convertView;

		}

	}

	/**
	 * Holds one row's views, looked up once when the row is inflated.
	 */
	public class ViewHolder {
		TextView item1_title;
		TextView item1_account;
		TextView item1_time;
		TextView item1_balance;
		TextView item1_bank;
		TextView item1_state;
		LinearLayout cancelWithdraw;

	}

	/**
	 * 弹出取消提现的确认框
	 *
	 */
	public void showCancelTip(final String recid){
		AlertDialog.Builder builder=new AlertDialog.Builder(act);
		builder.setTitle("提示");
		builder.setMessage("您确定要取消该项提现？");
		builder.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelWithdraw(recid);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("再想想", null);
		builder.show();
	}
	
	/**
	 * Posts only the encrypted recid through CustomHttpRequest. On success it shows the server
	 * message and clears the list, then restarts paging from page 1; the adapter is notified at
	 * once, so the list stays empty until the reload's reply arrives.
	 */
	private void cancelWithdraw(final String recid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("recid", RSAUtils.encryptData(recid, act));
		
		CustomHttpRequest request = new CustomHttpRequest(params, act, ConstantUtils.cancelWithdrawalUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				MyUtils.showToast(act, msg);
				listItems.clear();
				initData();
				myAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void businessInvalid(JSONObject jsonObject, int code, String msg) {
				
				
			}
		});
	}
	/**
	 * Works like initData but asks for page curpage + 1 and appends its rows to the list already
	 * shown instead of rebuilding the adapter.
	 */
	protected void addData() {
		
		final String userUrl = ConstantUtils.myWithdrawalUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		// The next page number comes from the curpage of the last response, so it only advances
		// once a page has been parsed; loading keeps it from being asked for again before then.
		String index = String.valueOf(curpage + 1);
		map.put("pagesize", RSAUtils.encryptData("10", act));
		map.put("curpage", RSAUtils.encryptData(index, act));
		map.put("paginate", RSAUtils.encryptData("1", act));
		// The flag is set on the UI thread before the request thread starts, so a second
		// idle-at-bottom scroll event cannot ask for the same page again.
		loading = true;

		new Thread() {
			public void run() {
				try {
					boolean resule = MyUtils.checkTime(act);
					if (resule) {
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						act.runOnUiThread(new Runnable() {
							public void run() {
								dealJsonObject(jsonObject);
							}
						});
					} else {
						map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
						final JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						act.runOnUiThread(new Runnable() {
							public void run() {
								dealJsonObject(jsonObject);
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing the flag on failure lets a later scroll to the bottom try the same
					// page again.
					loading = false;
				} catch (Exception e) {
					e.printStackTrace();
					loading = false;
				}
			}

			private void dealJsonObject(JSONObject jsonObject) {
				// The flag is cleared before parsing, so an error state or a malformed reply still
				// allows a retry.
				loading = false;
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject page = data.getJSONObject("page");
						JSONArray jsonArray = data.getJSONArray("info");
						// This curpage becomes the base for the next request; if the reply reports
						// page 2, the next scroll to the bottom asks for page 3.
						curpage = page.getInt("curpage");
						cnt = page.getInt("cnt");
						tpage = page.getInt("tpage");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							MyWithdrawal mAccount = new MyWithdrawal();
							mAccount.setReason(obj.getString("reason"));
							mAccount.setAmount(obj.getString("amount"));
							mAccount.setCtime(obj.getString("ctime"));
							mAccount.setAvailable_amount(obj.getString("available_amount"));
							mAccount.setBankname(obj.getString("bankname"));
							mAccount.setBankaccount(obj.getString("bankaccount"));
							mAccount.setStatus(obj.getString("status"));
							mAccount.setTitle(obj.getString("title"));
							mAccount.setStatus_name(obj.getString("status_name"));
							mAccount.setRecid(obj.getString("recid"));
							listItems.add(mAccount);
						}
						// Only the existing adapter is notified; calling dealListView here would
						// replace the adapter that is already showing the earlier pages.
						myAdapter.notifyDataSetChanged();
					} else {
						MyUtils.showToast(act, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}.start();

	}
}
