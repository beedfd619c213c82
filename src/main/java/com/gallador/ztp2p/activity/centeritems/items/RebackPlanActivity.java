/*
 * Shows a repayment plan grouped by year and month. On start it fetches the list of available
 * years, then loads the month records for the device's current calendar year. Both requests run on
 * a worker thread: it re-logs in when checkTime reports a timeout, adds the encrypted token, posts
 * the map, and switches to the UI thread only when state is "0". Tapping the title or the arrow
 * opens a popup of the fetched years, and picking one reloads that year's months. Tapping a month
 * opens MonthRebackPlan, and a pull-down clears both lists and repeats the startup requests.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.rebackplan.MonthRebackPlan;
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

public class RebackPlanActivity extends Activity {
	@ViewInject(R.id.title_names)
	private TextView title_names;
	@ViewInject(R.id.Plyear_down)
	private TextView Plyear_down;
	@ViewInject(R.id.Plyear_listView)
	private ListView Plyear_listView;
	@ViewInject(R.id.Plyear_BackImage)
	private TextView Plyear_BackImage;
	@ViewInject(R.id.Reback_title_zone)
	private RelativeLayout Reback_title_zone;

	/**
	 * Same object as this, kept in a field so the anonymous listeners and worker threads can use
	 * it as the Context.
	 */
	private Activity act;
	/**
	 * The "info" preferences; the token is read from here on every request, after any autoLogin.
	 */
	private SharedPreferences sp;
	/**
	 * Running count of month records parsed across every load; it is never reset, so it keeps
	 * growing with each response.
	 */
	private int num;

	private MyAdapter adapter;
	/**
	 * Rows for the year being shown; backs MyAdapter and the month click handlers, and is only
	 * changed on the UI thread.
	 */
	private List<RebackPlanYear> monthList;
	private List<String> yearList;
	/**
	 * Set only by the popup; the startup and refresh paths pass the calendar year straight to
	 * initView and leave this untouched.
	 */
	private String year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebackplanyear);
		act=this;

		// Must follow setContentView so the @ViewInject fields resolve before setTypeface and the
		// listeners use them.
		ViewUtils.inject(this);
		sp=getSharedPreferences("info", 0);
		//获取字体
		Typeface icon=Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		adapter=new MyAdapter();
		// These two views draw their text with the font loaded from ConstantUtils.iconPath, so the
		// font must be set before they are shown.
		Plyear_BackImage.setTypeface(icon);
		Plyear_down.setTypeface(icon);
		monthList = new ArrayList<>();
		yearList = new ArrayList<>();
		LoadingData.LoadingDig(act);//进度条
		//ptr
		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.fragment_pulldown_rebackHome);
		ptrFrame.setPtrHandler(new PtrHandler() {
			//refresh next
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The reload runs 1500 ms after the pull, on the main thread; refreshComplete
				// follows as soon as the request thread is started, not when its response arrives.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// parseJsonDataY appends, so without this clear every refresh would
						// duplicate the years; the notify empties the visible list at once.
						yearList.clear();
						monthList.clear();
						adapter.notifyDataSetChanged();
						initYearView();//动态获取年
 						// setOnClickListener replaces the earlier listeners, so calling this again
 						// does not stack handlers.
 						clickResponse();
						ptrFrame.refreshComplete();
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows the pull only when the month list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, Plyear_listView, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);

		initYearView();//动态获取年
		clickResponse();//点击事件
	}

	/***********
	 * 获取初始年
	 */
	private void initYearView(){
		final String rebackPlanUrl= ConstantUtils.getRebackPlanUrl;
		// paytype "3" asks the same endpoint for the year list; initView sends paytype "1" plus a
		// year. Every parameter is encrypted with RSAUtils.
		final Map<String,String> map= MyUtils.getRequestHead(act);
		//添加参数
		map.put("paytype", RSAUtils.encryptData("3", act));
		//添加子线程
		new Thread(){
			@Override
			public void run() {
				try {
					// A true result means the session timed out; autoLogin runs first so the token
					// read from sp afterwards is the renewed one. Both branches then post the same
					// map.
					final boolean resule= MyUtils.checkTime(act);
					if(resule){//超时
						MyUtils.autoLogin(act);
						map.put("token",RSAUtils.encryptData(sp.getString("token", null), act));
						//初始化数据
						JSONObject jsonObject= HttpPostUtils.submintDataByHttpClientDoPost(map, rebackPlanUrl);
						dealJsonObject(jsonObject);
					}else{
						//添加参数
						map.put("token",RSAUtils.encryptData(sp.getString("token", null), act));
						//获取数据
						JSONObject jsonObject= HttpPostUtils.submintDataByHttpClientDoPost(map, rebackPlanUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Network, encryption or parsing failures are only logged; the lists and views
					// keep their previous contents.
					e.printStackTrace();
				}
			}

			private void dealJsonObject(final JSONObject jsonObject) {
				try {
					// A response missing "state" or "msg" throws here and is only logged, so the
					// user sees nothing.
					final String state=jsonObject.getString("state");
					final String msg=jsonObject.getString("msg");
					//如果数据获取成功
					if(state.equals("0")){
						// Parsing changes yearList and the views, so it is posted to the UI
						// thread.
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								parseJsonDataY(jsonObject);//数据处理
							}
						});
					}else{
						// Any state other than "0" shows the server's msg, called from this worker
						// thread.
						MyUtils.showToast(act, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/*******
	 * 动态年份
	 * @param jsonObject
	 */
	private void parseJsonDataY(JSONObject jsonObject) {
		try {
			JSONArray jsonArray=jsonObject.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				// Each element of "data" contributes its "years" string, in server order, with no
				// de-duplication.
				yearList.add(jsonArray.getJSONObject(i).getString("years"));
			}
			// Once the years arrive, months are requested for the device clock's current year,
			// whether or not that year is in yearList.
			initView(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));//初始化界面：当年
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*******
	 * 数据点击响应
	 */
	private void clickResponse(){
		//back
		Plyear_BackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//popwindow
		Plyear_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopYear();
			}
		});
		//popwindoe
		title_names.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopYear();
			}
		});
	}

	/*******
	 * 弹出框显示内容
	 */
	protected void showPopYear() {
		//弹出框
		View view = LayoutInflater.from(act).inflate(R.layout.activity_rebackplan, null);
		// Focusable popup, full width, as tall as its list; together with the two settings below,
		// a tap outside it closes it.
		final PopupWindow window=new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
		ListView rebackPl_listView = (ListView) view.findViewById(R.id.rebackPls_listView);
		// Built fresh each time the popup opens and reads yearList directly, so it shows whatever
		// years are loaded at that moment.
		rebackPl_listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolderY viewHolder;
				if(view==null){
					viewHolder=new ViewHolderY();
					//自定义布局
					view= LayoutInflater.from(act).inflate(R.layout.address_item, null);
					viewHolder.textViews = (TextView) view.findViewById(R.id.address_items);
					view.setTag(viewHolder);//传递
				}else{
					viewHolder=(ViewHolderY) view.getTag();
				}
				//显示数据
				viewHolder.textViews.setText(yearList.get(position));
				return view;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				return yearList.get(position);
			}

			@Override
			public int getCount() {
				return yearList.size();
			}
		});
		//listView点击
		rebackPl_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取数据
				year=yearList.get(position);
				initView(year);
				window.dismiss();
			}
		});
		window.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it; an empty
		// BitmapDrawable serves that purpose.
		window.setBackgroundDrawable(new BitmapDrawable());
		// Always anchored below the arrow view, even when opened from the title.
		window.showAsDropDown(Plyear_down);
	}

	/****
	 * 获取初始化界面
	 * @param year
	 */
	private void initView(String year){
		// The title changes before the request, so it shows the requested year even if loading
		// fails.
		title_names.setText(year+"年");
		final String rebackPlanUrl= ConstantUtils.getRebackPlanUrl;
		// A new header map is built for each call, so overlapping loads do not share parameters.
		final Map<String,String> map= MyUtils.getRequestHead(act);
		//添加参数
		map.put("paytype", RSAUtils.encryptData("1", act));
		map.put("year", RSAUtils.encryptData(year, act));
		//添加子线程
		new Thread(){
			@Override
			public void run() {
				try {
					// Same timeout and token handling as initYearView.
					final boolean resule= MyUtils.checkTime(act);
					if(resule){//超时
						MyUtils.autoLogin(act);
						map.put("token",RSAUtils.encryptData(sp.getString("token", null), act));
						//初始化数据
						JSONObject jsonObject= HttpPostUtils.submintDataByHttpClientDoPost(map, rebackPlanUrl);
						dealJsonObject(jsonObject);
					}else{
						//添加参数
						map.put("token",RSAUtils.encryptData(sp.getString("token", null), act));
						//获取数据
						JSONObject jsonObject= HttpPostUtils.submintDataByHttpClientDoPost(map, rebackPlanUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void dealJsonObject(final JSONObject jsonObject) {
				try {
					final String state=jsonObject.getString("state");
					final String msg=jsonObject.getString("msg");
					//如果数据获取成功
					if(state.equals("0")){
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only a "0" state reaches the parser, on the UI thread.
								parseJsonData(jsonObject);
							}
						});
					}else{
						MyUtils.showToast(act, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/*******
	 * 数据处理
	 * @param jsonObject
	 */
	private void parseJsonData(JSONObject jsonObject) {
		// Cleared first so the list holds only this response's rows; if a record throws partway,
		// the rows already added stay.
		monthList.clear();
		try {
			// Expects data.info to be an array of objects with numeric total, amount, principal,
			// interest and unpay, plus string moments, year and month; a missing key stops the
			// loop.
			JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("info");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject2=jsonArray.getJSONObject(i);
				RebackPlanYear rebackPlanYear=new RebackPlanYear();
				rebackPlanYear.setTotal(jsonObject2.getDouble("total"));
				rebackPlanYear.setAmount(jsonObject2.getDouble("amount"));
				rebackPlanYear.setPrincipal(jsonObject2.getDouble("principal"));
				rebackPlanYear.setInterest(jsonObject2.getDouble("interest"));
				rebackPlanYear.setUnpay(jsonObject2.getDouble("unpay"));
				rebackPlanYear.setMoments(jsonObject2.getString("moments"));
				rebackPlanYear.setYear(jsonObject2.getString("year"));
				rebackPlanYear.setMonth(jsonObject2.getString("month"));
				
				monthList.add(rebackPlanYear);
				num++;
			}
			// Because num accumulates, initListView runs only when exactly one record has been
			// parsed in total. A first load of 3 records sets num to 3 and goes to flushListView.
			// Both paths attach the adapter and the click listener.
			if(num==1){//事件只走一次
				initListView();
			}else{
				flushListView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***********
	 * 初始化listView
	 */
	private void initListView(){
		// The adapter already holds monthList, so attaching it renders the parsed rows.
		Plyear_listView.setAdapter(adapter);
		//点击事件
		Plyear_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(act,MonthRebackPlan.class);
				// Year and month come from the tapped row's own fields, not from the title or the
				// year field.
				intent.putExtra("year", monthList.get(position).getYear());
				intent.putExtra("month", monthList.get(position).getMonth());
				startActivity(intent);
			}
		});
	}
	/**********
	 * 刷新页面数据
	 */
	private void flushListView(){
		Plyear_listView.setAdapter(adapter);
		// Re-attaches the shared adapter and notifies it, so the rows just parsed are drawn.
		adapter.notifyDataSetChanged();
		//点击事件
		Plyear_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(act,MonthRebackPlan.class);
				intent.putExtra("year", monthList.get(position).getYear());
				intent.putExtra("month", monthList.get(position).getMonth());
				startActivity(intent);
			}
		});
	}

	/******
	 * 自定义listView
	 */
	private class ViewHolder{
		/**
		 * The four labels of one month row, cached so a recycled row skips findViewById.
		 */
		TextView item1_type,item1_account,item1_time,item1_balance;
	}
	/**
	 * Reads monthList live; getCount and getView index it directly, so the list must only change
	 * on the UI thread.
	 */
	private class MyAdapter extends BaseAdapter{
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if(view==null){
				viewHolder=new ViewHolder();
				//自定义布局
				view= LayoutInflater.from(act).inflate(R.layout.activity_accountitem_repayplay, null);
				viewHolder.item1_type=(TextView) view.findViewById(R.id.item1_type);
				viewHolder.item1_account=(TextView) view.findViewById(R.id.item1_account);
				viewHolder.item1_time=(TextView) view.findViewById(R.id.item1_time);
				viewHolder.item1_balance=(TextView) view.findViewById(R.id.item1_balance);
				view.setTag(viewHolder);//传递
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			//显示数据
			viewHolder.item1_type.setText(monthList.get(position).getMoments());
			viewHolder.item1_account.setText("总额："+monthList.get(position).getTotal());
			// amount is labelled as already repaid and unpay as still outstanding.
			viewHolder.item1_time.setText("已回款："+monthList.get(position).getAmount());
			viewHolder.item1_balance.setText("未回款："+monthList.get(position).getUnpay());
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return monthList.get(position);
		}

		@Override
		public int getCount() {
			return monthList.size();
		}
	}
	/**
	 * Caches the single label of a year row in the popup list.
	 */
	private class ViewHolderY{
		TextView textViews;
	}
}
