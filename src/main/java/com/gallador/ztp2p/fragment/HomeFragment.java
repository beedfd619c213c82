/*
 * Builds a home screen from three server requests: recommended projects for a list, announcements
 * for an auto-flipping text ticker, and image URLs handed to the Kanner view. onCreate creates the
 * lists that the request callbacks append to. onCreateView wires the views, builds the adapters,
 * then fires the three requests; pull-to-refresh clears everything and fires them again. The
 * recommend callback starts a Handler tick that decrements the countdowns of items in state 1 once
 * a second and redraws the list until none is still counting. Because the refresh and the
 * callbacks call notifyDataSetChanged on the adapters, initRecommendView must run before either.
 */
package com.gallador.ztp2p.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.NewsDetailActivity;
import com.gallador.ztp2p.activity.invest.DirProjectActivity;
import com.gallador.ztp2p.activity.invest.TraProjectActivity;
import com.gallador.ztp2p.bean.NewsBean;
import com.gallador.ztp2p.bean.RecommendBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.CustomHttpRequest.DealJsonInterface;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.RingView2;
import com.gallador.ztp2p.view.RollViewPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import krelve.view.Kanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	private int tpage;
	private int curpage;
	/**
	 * Receives the collected image URLs as an array through setImagesUrl; a refresh stops and
	 * empties it before new URLs arrive.
	 */
	Kanner kanner;
	private Activity act;
	private ListView recommend_listView;
	private RollViewPager rollViewPager;
	private LinearLayout dots_ll;
	private LinearLayout top_news_viewpager;
	/**
	 * Both adapters hold the very list objects below, so appending to a list and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private MyAdapter myAdapterNovice;
	private MyAdapter myAdapterRecommend;
	/**
	 * Filled only by the request callbacks and read by initNewsView, the adapters, the click
	 * listener and the countdown handler; they live as long as the fragment, not the view.
	 */
	private List<NewsBean> listNews;
	private List<String> imageUrls;
	private List<RecommendBean> listFreshman;
	private List<RecommendBean> listRecommend;
	private int PageIndex = 1;
	private SharedPreferences sp;
	private ViewFlipper viewfilpper_news;
	private TextView icon_bell;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		listNews = new ArrayList<NewsBean>();
		imageUrls = new ArrayList<String>();
		listFreshman = new ArrayList<RecommendBean>();
		listRecommend = new ArrayList<RecommendBean>();
		sp = act.getSharedPreferences("info", Context.MODE_PRIVATE);
		rollViewPager = new RollViewPager(act);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home, container, false);

		kanner = (Kanner) view.findViewById(R.id.kanner);
		recommend_listView = (ListView) view
				.findViewById(R.id.recommend_listView);
		viewfilpper_news = (ViewFlipper) view
				.findViewById(R.id.viewfilpper_news);

		// The bell text is drawn with the font loaded from the asset at ConstantUtils.iconPath, so
		// its characters render as icon glyphs.
		icon_bell = (TextView) view.findViewById(R.id.icon_bell);
		Typeface icon = Typeface.createFromAsset(getActivity().getAssets(),
				ConstantUtils.iconPath);
		icon_bell.setTypeface(icon);
		// 首页下拉刷新
		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.fragment_pulldown_recommend);
		// The reload runs one second after the pull. refreshComplete is called as soon as the
		// three request calls return, whether or not their replies have arrived.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {

						// The list, news and image callbacks all append to these lists and views.
						// Everything is cleared first so a refresh replaces the old entries
						// instead of adding to them; the list is told at once, since it may lay out
						// or be tapped before the reply.
						try {
							listFreshman.clear();
							listRecommend.clear();
							myAdapterRecommend.notifyDataSetChanged();
							listNews.clear();
							viewfilpper_news.removeAllViews();
							kanner.stopPlay();
							kanner.removeAllViews();
							imageUrls.clear();
							getRecommendData();
							getNewsData();
							getImageData();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ptrFrame.refreshComplete();
					}
				}, 1000);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Tests the list rather than the content view passed in, so a pull only starts a
				// refresh when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						recommend_listView, header);
			}
		});
		// Lets the pull header track the last update time for this fragment instance.
		ptrFrame.setLastUpdateTimeRelateObject(this);

		try {
			// The lists outlive a recreated view: emptied so the first load fills them once.
			listFreshman.clear();
			listRecommend.clear();
			listNews.clear();
			imageUrls.clear();
			// 初始化推荐列表
			initRecommendView();
			// 获取推荐项目
			getRecommendData();
			// 获取公告
			getNewsData();
			getImageData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * 获取公告信息
	 */
	private void getNewsData() {
		String url = ConstantUtils.newsURL;

		Map<String, String> keyAndValueMap = new HashMap<String, String>();
		// --------------RSA数据加密----------------
		String aliasStr = "3";// 公告分类ID，加密后传递
		aliasStr = RSAUtils.encryptData(aliasStr, act);
		keyAndValueMap.put("catid", aliasStr);
		CustomHttpRequest chr = new CustomHttpRequest(keyAndValueMap, act, url);
		chr.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject object, String result) {
				try {

					// Expects data.info to be an array of objects. Every field is read with
					// getString, so one missing key throws and ends the loop. Entries added before
					// it stay in listNews, and initNewsView is then skipped.
					JSONObject data = object.getJSONObject("data");
					JSONArray info = data.getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						JSONObject aloneObject = info.getJSONObject(i);

						NewsBean newBean = new NewsBean();
						newBean.setRecid(aloneObject.getString("recid"));
						newBean.setTitle(aloneObject.getString("title"));
						newBean.setCatname(aloneObject.getString("catname"));
						newBean.setThumb(aloneObject.getString("thumb"));
						newBean.setDescription(aloneObject
								.getString("description"));
						newBean.setPtime(aloneObject.getString("ptime"));

						listNews.add(newBean);
					}
					// Builds views for every entry in listNews, not just the new ones; this gives
					// no duplicates only because a refresh clears both the list and the flipper
					// first.
					initNewsView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Server-side errors are ignored here, so the ticker stays empty until the next
			// refresh.
			@Override
			public void businessInvalid(JSONObject object, int errcode,
					String description) {
			}

		});

	}

	/**
	 * 初始化公告信息显示
	 */
	private void initNewsView() {
		
		int len = listNews.size();
		// One TextView per announcement; the flipper shows them one at a time.
		for (int i = 0; i < len; i++) {
			TextView tv = new TextView(viewfilpper_news.getContext());
			// Captured per iteration, so each text view's click opens its own item by recid.
			final String localRecid = listNews.get(i).getRecid();
			// 处理时间格式
			String timeStr = RSAUtils.formatDate(listNews.get(i).getPtime());
			// Title plus the formatted time in grey brackets, e.g. "Notice<font color='gray' size
			// = 1>[time]</font>", which Html.fromHtml turns into styled text.
			final String notice = listNews.get(i).getTitle()
					+ "<font color='gray' size = 1>[" + timeStr + "]</font>";
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击滚动公告，进入新闻详情
					Intent intent = new Intent(act, NewsDetailActivity.class);
					intent.putExtra("recid", localRecid);
					startActivity(intent);

				}
			});
			tv.setText(Html.fromHtml(notice));
			tv.setTextSize(12);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			viewfilpper_news.addView(tv);
		}
		// Moves to the next announcement every 4000 ms and keeps flipping on its own.
		viewfilpper_news.setFlipInterval(4000);
		viewfilpper_news.setAutoStart(true);
		viewfilpper_news.startFlipping();

	}

	private void getRecommendData() {
		String url = ConstantUtils.homepageRecommendURL;

		Map<String, String> keyAndValueMap = new HashMap<String, String>();
		CustomHttpRequest chr = new CustomHttpRequest(keyAndValueMap, act, url);
		// 解析返回结果
		chr.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject object, String result) {

				try {
					// Cancels any pending tick first; otherwise a refresh would leave the old
					// chain running beside the new one, and each countdown would drop two seconds
					// per second.
					handler.removeMessages(1);
					// 解析新手专享列表
					JSONObject data = object.getJSONObject("data");
					JSONObject beginnerObject = data
							.getJSONObject("beginner");
					// 信息条数
					beginnerObject.getInt("cnt");
					JSONArray beginnerArray = beginnerObject
							.getJSONArray("info");
					int beginnerLen = beginnerArray.length();
					for (int i = 0; i < beginnerLen; i++) {
						// 解析返回的JSON信息将其放在bean中
						JSONObject bean = beginnerArray.getJSONObject(i);
						RecommendBean item = new RecommendBean();
						item.setTitle(bean.getString("title"));
						item.setRepay_type(bean.getString("repay_type"));
						item.setAmount(bean.getDouble("amount"));
						item.setYrate(bean.getString("yrate"));
						item.setSperoid(bean.getString("speroid"));
						item.setCollected(bean.getDouble("collected"));
						// 项目状态
						item.setState(bean.getInt("state"));
						item.setState_name(bean.getString("state_name"));
						// 对应的项目ID
						item.setLoanid(bean.getInt("loanid"));
						item.setDebtid(bean.getInt("debtid"));
						item.setCompletion(bean.getDouble("completion"));
						item.setDowntime(bean.getString("downtime"));
						// 开标时间
						item.setCollect_stime(bean
								.getString("collect_stimeshow"));
						// 设置倒计时
						item.setCountdown(Integer.parseInt(bean
								.getString("downtime")));
						listFreshman.add(item);
					}
					// 解析推荐项目信息列表
					JSONObject recommendObject = data
							.getJSONObject("recommend");
					recommendObject.getInt("cnt");
					JSONArray recommendArray = recommendObject
							.getJSONArray("info");
					for (int i = 0; i < recommendArray.length(); i++) {
						// 解析返回的JSON信息将其放在bean中
						JSONObject bean = recommendArray.getJSONObject(i);
						RecommendBean item = new RecommendBean();
						item.setTitle(bean.getString("title"));
						item.setRepay_type(bean.getString("repay_type"));
						item.setAmount(bean.getDouble("amount"));
						item.setYrate(bean.getString("yrate"));
						item.setSperoid(bean.getString("speroid"));
						item.setCollected(bean.getDouble("collected"));
						// 项目状态
						item.setState(bean.getInt("state"));
						item.setState_name(bean.getString("state_name"));
						// 对应的项目ID
						item.setLoanid(bean.getInt("loanid"));
						item.setDebtid(bean.getInt("debtid"));
						item.setCompletion(bean.getDouble("completion"));
						item.setDowntime(bean.getString("downtime"));
						// 开标时间
						item.setCollect_stime(bean
								.getString("collect_stimeshow"));
						// 设置倒计时
						item.setCountdown(Integer.parseInt(bean
								.getString("downtime")));
						// 剩余期限
						item.setLeaveday(bean.getInt("leaveday"));
						listRecommend.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 开始倒计时
				handler.sendEmptyMessage(1);

				// 数据改变后用适配器刷新一次数据，并不是重新申请一个适配器
				myAdapterNovice.notifyDataSetChanged();
				myAdapterRecommend.notifyDataSetChanged();

			}

			@Override
			public void businessInvalid(JSONObject object, int errcode,
					String description) {
			}
		});
	}

	/**
	 * 初始化推荐列表
	 */
	protected void initRecommendView() {
		// 新手专享适配器
		myAdapterNovice = new MyAdapter(listFreshman);
		// Rows come from listRecommend; taps are resolved against the same list, so a row's
		// position indexes the right bean.
		myAdapterRecommend = new MyAdapter(listRecommend);
		// 推荐项目适配器
		recommend_listView.setAdapter(myAdapterRecommend);
		// 推荐项目列表项目点击事件相应
		RecommendListClickResponse(recommend_listView, listRecommend);

	}

	/**
	 * 列表项目点击监听
	 * 
	 * @param lv 对应的listview
	 * @param list 对应的list
	 */
	private void RecommendListClickResponse(ListView lv,
			final List<RecommendBean> list) {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A positive loanid opens the direct project screen, otherwise a positive debtid
				// opens the transfer screen; with both at 0 the tap does nothing. Ids go as
				// strings, e.g. loanid 25 becomes "25".
				int lid = list.get(position).getLoanid();
				int did = list.get(position).getDebtid();
				// 直投、债权区分
				if (lid > 0) {
					Intent intent = new Intent(act, DirProjectActivity.class);
					intent.putExtra("loanid", lid + "");
					startActivity(intent);
				} else if (did > 0) {
					Intent intent = new Intent(act, TraProjectActivity.class);
					intent.putExtra("debtid", did + "");
					startActivity(intent);
				}

			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		private List<RecommendBean> localList;
		/**
		 * Initialized when the adapter is constructed, from act, so adapters must be built after
		 * onCreate has set act.
		 */
		private LayoutInflater minflate = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyAdapter() {
		}

		public MyAdapter(List<RecommendBean> list) {
			this.localList = list;
		}

		@Override
		public int getCount() {
			return localList.size();
		}

		@Override
		public Object getItem(int position) {
			return localList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable ids of their own.
			return position;
		}

		// 每项view的设置
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder hold;
			// Inflates and looks up child views once per new row and caches them in the tag;
			// recycled rows reuse the holder.
			if (convertView == null) {
				convertView = minflate.inflate(R.layout.activity_invest_itemtr,
						null);
				hold = new ViewHolder();
				hold.title = (TextView) convertView
						.findViewById(R.id.invest_ttitles);
				hold.transfer = (TextView) convertView.findViewById(R.id.tr_show);
				hold.repayType = (TextView) convertView
						.findViewById(R.id.invest_tstyless);
				hold.yrate = (TextView) convertView
						.findViewById(R.id.invest_tyrates);
				hold.yrateDescription = (TextView) convertView
						.findViewById(R.id.invest_tname1);
				hold.amount = (TextView) convertView
						.findViewById(R.id.invest_ttotals);
				hold.amountDescription = (TextView) convertView
						.findViewById(R.id.amount_description);
				hold.period = (TextView) convertView
						.findViewById(R.id.invest_ttimes);
				hold.periodDescription = (TextView) convertView
						.findViewById(R.id.period_description);
				hold.stateName = (TextView) convertView
						.findViewById(R.id.invest_tstates);
				hold.ring = (RingView2) convertView
						.findViewById(R.id.invest_tring);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			// 默认为直投
			boolean directFlag = true;
			// 判断直投或债权
			int lid = localList.get(position).getLoanid();
			int did = localList.get(position).getDebtid();

			// When both ids are 0 neither branch runs, so the transfer label, captions and period
			// keep whatever the recycled row last showed.
			if (lid > 0) {
				// 直投
				hold.transfer.setVisibility(View.GONE);
				hold.amountDescription.setText("项目总额");
				hold.periodDescription.setText("项目期限");
				hold.period.setText(localList.get(position).getSperoid());

			} else if (did > 0) {
				directFlag = false;
				// 转让
				hold.transfer.setVisibility(View.VISIBLE);
				hold.amountDescription.setText("转让债权");
				hold.periodDescription.setText("剩余期限");
				hold.period.setText(localList.get(position).getSperoid());
			}

			hold.title.setText(localList.get(position).getTitle());
			hold.repayType.setText(localList.get(position).getRepay_type());
			hold.yrate.setText(localList.get(position).getYrate());
			// The double is turned into text first, e.g. 100000.0 becomes "100000.0", before
			// MyUtils.FormatAmountStr formats it.
			hold.amount.setText(MyUtils.FormatAmountStr(String
					.valueOf(localList.get(position).getAmount())));

			// 项目状态
			int state = localList.get(position).getState();
			double completion = localList.get(position).getCompletion();
			int percent;
			// Rounds toward the middle: 0.3 gives 1 and 99.7 gives 99, so a project with any
			// progress never shows 0 and an unfinished one never shows 100. Exactly 0 stays 0.
			if (completion < 50) {
				percent = (int) Math.ceil(completion);
			} else {
				percent = (int) Math.floor(completion);
			}
			int downtimeInt;
			// State 1 shows a text countdown with no ring; states 2 to 4 show the ring filled to
			// percent. Any other state leaves the recycled row's ring and label unchanged.
			switch (state) {
			case 1:
				hold.ring.setVisibility(View.GONE);
				hold.stateName.setTextColor(0xfff7592a);
				// 获取剩余投标时间，准备开启倒计时
				downtimeInt = localList.get(position).getCountdown();
				String countDownTime;
				// 如果剩余时间小于3600，开启倒计时
				if (downtimeInt < 3600) {
					if (downtimeInt < 60) {
						if (downtimeInt == 0) {
							countDownTime = "\n已放标";
						} else {
							countDownTime = String.valueOf(downtimeInt)
									+ "秒\n开放投标";
						}
					} else {
						int minute = downtimeInt / 60;
						int second = downtimeInt % 60;
						countDownTime = String.valueOf(minute) + "分"
								+ String.valueOf(second) + "秒\n开放投标";
					}
				} else {
					countDownTime = localList.get(position)
							.getCollect_stime() + "\n开放投标";
				}
				hold.stateName.setText(countDownTime);
				break;
			case 2:
				hold.ring.setVisibility(View.VISIBLE);
				hold.stateName.setText(localList.get(position).getState_name());
				hold.stateName.setTextColor(0xff4a9be7);
				// The colors pair with the values: the first is the full track at 100, the second
				// the filled part at percent.
				hold.ring.setColors(new int[] { 0xffe9edf1, 0xff4a9be7 });
				hold.ring.setValues(new int[] { 100, percent });
				break;
			case 3:
				hold.ring.setVisibility(View.VISIBLE);
				// For state 3 the color tells direct projects from transfers; directFlag is false
				// only when the debtid branch ran.
				if (directFlag == true) {
					hold.stateName.setTextColor(0xff4a9be7);
					hold.ring.setColors(new int[] { 0xffe9edf1, 0xff4a9be7 });
				} else {
					hold.stateName.setTextColor(0xff2baa3f);
					hold.ring.setColors(new int[] { 0xffe9edf1, 0xff2baa3f });
				}
				hold.stateName.setText(localList.get(position).getState_name());
				hold.ring.setValues(new int[] { 100, percent });
				break;
			case 4:
				hold.ring.setVisibility(View.VISIBLE);
				hold.stateName.setTextColor(0xff2baa3f);
				hold.ring.setColors(new int[] { 0xffe9edf1, 0xff2baa3f });
				hold.stateName.setText(localList.get(position).getState_name());
				hold.ring.setValues(new int[] { 100, percent });
				break;
			}

			return convertView;
		}

	}

	private void getImageData() {
		String url = ConstantUtils.rollimageUrl;
		Map<String, String> keyAndValueMap = new HashMap<String, String>();
		CustomHttpRequest chr = new CustomHttpRequest(keyAndValueMap, act,
				url);
		// 返回图片结果并显示
		chr.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject object, String result) {
				try {
					JSONObject data = object.getJSONObject("data");
					JSONArray info = data.getJSONArray("info");
					// Each info entry is read as a plain URL string and appended in server order.
					for (int i = 0; i < info.length(); i++) {
						String imgurl = info.getString(i);
						imageUrls.add(imgurl);
					}
						// A failure inside the view's setImagesUrl is logged on its own and does
						// not reach the JSON catch.
						try {
							String[] imgs = imageUrls
									.toArray(new String[imageUrls.size()]);
							kanner.setImagesUrl(imgs);
						} catch (Exception e) {
							e.printStackTrace();
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject object, int errcode,
					String description) {
			}
		});
	}

	/**
	 * 控件ViewHolder容器类
	 */
	public class ViewHolder {
		/**
		 * Child views of one row, looked up once in getView and kept in the row's tag.
		 */
		TextView title;
		TextView yrateDescription;
		TextView amountDescription;
		TextView periodDescription;
		TextView repayType;
		TextView yrate;
		TextView amount;
		TextView period;
		TextView stateName;
		TextView transfer;
		RingView2 ring;
	}

	/**
	 * 倒计时的handler,每隔一秒更新一次
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 待开标项目倒计时，判断是否需要继续倒计时
				boolean flag = false;
				for (int i = 0; i < listFreshman.size(); i++) {

					if (listFreshman.get(i).getState() == 1) {
						RecommendBean item = listFreshman.get(i);
						int curtime = item.getCountdown();
						// Items with an hour or more left are not decremented and never set the
						// flag, so an item at 3700 stays at 3700 and keeps showing its opening
						// time.
						if (curtime < 3600) {
							// E.g. 2 becomes 1, then 0, both with the flag set; the next tick sees
							// 0, keeps it at 0 and sets no flag. If nothing else is counting, the
							// chain stops after that redraw.
							if (curtime > 0) {
								flag = true;
								item.setCountdown(--curtime);
							} else {
								// curtime <= 0 时
								item.setCountdown(0);
							}
						}
					}
				}
				for (int i = 0; i < listRecommend.size(); i++) {

					if (listRecommend.get(i).getState() == 1) {
						RecommendBean item = listRecommend.get(i);
						int curtime = item.getCountdown();
						if (curtime < 3600) {
							if (curtime > 0) {
								flag = true;
								item.setCountdown(--curtime);
							} else {
								// curtime <= 0 时
								item.setCountdown(0);
							}
						}
					}
				}
				// Redraws both lists on every tick so the new seconds appear, even when no value
				// changed.
				myAdapterNovice.notifyDataSetChanged();
				myAdapterRecommend.notifyDataSetChanged();
				// 如果列表中还有项目在倒计时，则一秒后继续
				if (flag == true) {
					// Schedules the next tick in one second; the chain continues only while some
					// item is still counting.
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			default:
				break;
			}
		};
	};

}
