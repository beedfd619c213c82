/*
 * Shows the detail page of one transferable debt and starts the invest flow for it. onCreate reads
 * "debtid" from the launching intent, creates empty holders and wires the invest button. onStart
 * calls getData, whose callback fills investBean, packet, exdata, assureData and the limit and
 * income numbers, then calls dealData to render the summary and start the handler countdown, and
 * dealFourButton to build the four content tabs. Handler message 1 ticks the opening countdown
 * once per second and calls stateButtonHandle, which decides the invest button's text and whether
 * it can be pressed. The invest button goes to login, then a depository check, then jumpToInvest,
 * which forwards the loaded values as extras.
 */
package com.gallador.ztp2p.activity.invest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.invest.buttons.InvestRecordFragment;
import com.gallador.ztp2p.activity.invest.buttons.RepayPlanFragment;
import com.gallador.ztp2p.activity.logreg.LoginActivity;
import com.gallador.ztp2p.bean.InvestBean;
import com.gallador.ztp2p.bean.InvestTrBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.feras.mdv.MarkdownView;

/**
 * Every view field is filled by ViewUtils.inject in onCreate. The non-view fields are written in
 * getData's callback and read later by the tabs, the countdown and jumpToInvest.
 */
public class TraProjectActivity extends FragmentActivity {
	@ViewInject(R.id.trapro_left)
	private TextView trapro_left;
	@ViewInject(R.id.trapro_title)
	private TextView trapro_title;
	@ViewInject(R.id.trapro_dollor)
	private TextView trapro_dollor;
	@ViewInject(R.id.trapro_total)
	private TextView trapro_total;
	@ViewInject(R.id.trapro_avaliable)
	private TextView trapro_avaliable;

	@ViewInject(R.id.trapro_time)
	private TextView trapro_time;
	@ViewInject(R.id.trapro_date)
	private TextView trapro_date;
	@ViewInject(R.id.trapro_rebacktype)
	private TextView trapro_rebacktype;
	@ViewInject(R.id.trapro_fresh)
	private TextView trapro_fresh;
	@ViewInject(R.id.trapro_mininvest)
	private TextView trapro_mininvest;
	@ViewInject(R.id.trapro_projesttype)
	private TextView trapro_projesttype;
	@ViewInject(R.id.trapro_protect)
	private TextView trapro_protect;

	@ViewInject(R.id.trapro_projestdetail)
	private Button trapro_projestdetail;

	@ViewInject(R.id.trapro_projects)
	private Button trapro_projects;
	@ViewInject(R.id.trapro_replan)
	private Button trapro_replan;
	@ViewInject(R.id.trapro_investCode)
	private Button trapro_investCode;
	@ViewInject(R.id.trapro_container)
	private LinearLayout trapro_container;

	@ViewInject(R.id.trapro_yrate)
	private TextView trapro_yrate;

	@ViewInject(R.id.trapro_investState)
	private Button trapro_investState;

	@ViewInject(R.id.trapro_show1)
	private TextView trapro_show1;
	@ViewInject(R.id.trapro_show2)
	private LinearLayout trapro_show2;
	
	@ViewInject(R.id.trapro_show21)
	private LinearLayout trapro_show21;
	@ViewInject(R.id.trapro_show22)
	private LinearLayout trapro_show22;
	@ViewInject(R.id.trapro_show23)
	private LinearLayout trapro_show23;
	
	@ViewInject(R.id.trapro_dollors)
	private TextView trapro_dollors;
	@ViewInject(R.id.trapro_freshs)
	private TextView trapro_freshs;
	@ViewInject(R.id.trapro_mininvests)
	private TextView trapro_mininvests;

	/**
	 * Icon font loaded from assets in onCreate and applied in init to the glyph TextViews.
	 */
	private Typeface icon;
	/**
	 * The "info" preferences supply loginState and thirdPartyDepository to the invest button.
	 * getThirdDepositoryStateFromNet writes thirdPartyDepository back as true once binding is
	 * confirmed.
	 */
	private SharedPreferences sp;

	private Activity act;
	/**
	 * Holds the parsed debt fields. The handler lowers its downtime in place, and
	 * stateButtonHandle reads state and downtime from it.
	 */
	private InvestTrBean investBean;

	/**
	 * Key from the launching intent; sent encrypted to the detail endpoint and passed on to
	 * TraInvest and InvestRecordFragment.
	 */
	private String debtid;
	private InvestBean.Packet packet;
	private InvestBean.Exdata exdata;

	private InvestBean.AssureData assureData;
	/**
	 * Taken from loanInfo and used only to create RepayPlanFragment for the repayment-plan tab.
	 */
	private String loanid;

	/**
	 * Investment bounds from limitData, forwarded unchanged to TraInvest as "min" and "max".
	 */
	protected double max;
	protected double min;

	/**
	 * Read from debtInfo and forwarded to TraInvest as "discount".
	 */
	private double discount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, or the annotated fields would find no
		// views.
		setContentView(R.layout.activity_traprojectdetail);
		act = this;
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", MODE_PRIVATE);
		// The typeface is created before init because init applies it to the icon TextViews.
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		init();

		Intent intent = getIntent();
		// The launching intent must carry extras with a "debtid" string, since getExtras() returns
		// null when an intent has no extras.
		debtid = intent.getExtras().getString("debtid");
		investBean = new InvestTrBean();

		// Packet, Exdata and AssureData are inner classes, so they are created through an
		// InvestBean instance. They stay empty until getData's callback fills them.
		InvestBean investbean = new InvestBean();
		packet = investbean.new Packet();
		exdata = investbean.new Exdata();
		assureData = investbean.new AssureData();
		// Checks are made in order: no login opens LoginActivity, a false depository flag triggers
		// a server check, and only after both pass does the user reach jumpToInvest.
		trapro_investState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean loginState = sp.getBoolean("loginState", false);
				boolean openState = sp.getBoolean("thirdPartyDepository",
						false);
				if (!loginState) {
					Intent intent = new Intent(act, LoginActivity.class);
					startActivityForResult(intent, 1);
				} else if (!openState) {
					// A false cached flag is re-checked with the server, because the user may have
					// bound the account after the flag was stored.
					getThirdDepositoryStateFromNet();
				} else {
					jumpToInvest();
				}
			}
		});
		// The button starts disabled. stateButtonHandle enables it only for state 2, or for state
		// 1 once downtime reaches 0.
		trapro_investState.setClickable(false);
		trapro_investState.setBackgroundColor(MyUtils.disableBlue);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the data each time the screen becomes
		// visible again, for example after returning from login or TraInvest.
		getData();
	}

	private void init() {
		trapro_left.setTypeface(icon);
		trapro_dollor.setTypeface(icon);
		trapro_fresh.setTypeface(icon);
		trapro_mininvest.setTypeface(icon);
		trapro_protect.setTypeface(icon);

		// The single-line summary is shown by default. dealData swaps in the three-row panel when
		// subdes is empty.
		trapro_show1.setVisibility(View.VISIBLE);
		trapro_show2.setVisibility(View.GONE);

		trapro_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TraProjectActivity.this.finish();
			}
		});

	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		// Drops any pending tick so a reload does not run two countdown chains at once. dealData
		// posts a new message after the data is rendered.
		handler.removeMessages(1);

		Map<String, String> map = new HashMap<String, String>();
		map.put("debtid", RSAUtils.encryptData(debtid, act));
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.investTraDetailUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				// A missing key or a wrong type throws JSONException, which is only logged. Fields
				// set before the failure keep their new values, but dealData and dealFourButton
				// are skipped, so the button stays disabled on a first load.
				try {

					JSONObject jsonData = jsonObject.getJSONObject("data");

					JSONObject jsonDebtInfo = jsonData
							.getJSONObject("debtInfo");
					JSONObject jsonLoanInfo = jsonData.getJSONObject("loanInfo");
					JSONObject jsonPacket = jsonData.getJSONObject("packet");
					JSONObject jsonexData = jsonData.getJSONObject("exData");
					JSONObject jsonAssureData = jsonData
							.getJSONObject("assureData");
					JSONObject jsLimitData = jsonData
							.getJSONObject("limitData");
					JSONObject jsIncomeData = jsonData
							.getJSONObject("incomeData");
					investBean.setDowntime(jsonDebtInfo.getInt("downtime"));
					investBean.setPublish_timeshow(jsonDebtInfo
							.getString("publish_timeshow"));

					// interest and income are fields declared at the end of the class. Both are
					// forwarded to TraInvest.
					interest = jsIncomeData.getDouble("interest");
					income = jsIncomeData.getDouble("income");
					min = jsLimitData.getDouble("min");
					max = jsLimitData.getDouble("max");

					assureData.setLoan_detail_info(jsonAssureData
							.getString("loan_detail_info"));
					assureData.setRisk_info(jsonAssureData
							.getString("risk_info"));
					assureData.setAssure_info(jsonAssureData
							.getString("assure_info"));

					assureData.setAssure_type(jsonAssureData
							.getString("assure_type"));
					assureData.setDescription(jsonAssureData
							.getString("description"));

					exdata.setAssurance(jsonexData.getString("assurance"));
					exdata.setSubdes(jsonexData.getString("subdes"));
					exdata.setPackdes(jsonexData.getString("packdes"));
					exdata.setDebtdes(jsonexData.getString("debtdes"));
					exdata.setLimitdes(jsonexData.getString("limitdes"));
					exdata.setInvestdes(jsonexData.getString("investdes"));
					exdata.setRepaydes(jsonexData.getString("repaydes"));
					exdata.setUsepacket(jsonexData.getInt("usepacket"));
					exdata.setUseedebt(jsonexData.getInt("useedebt"));
					exdata.setUselimit(jsonexData.getInt("uselimit"));
					exdata.setShowinvest(jsonexData.getInt("showinvest"));
					exdata.setShowrepay(jsonexData.getInt("showrepay"));

					packet.setPacket(jsonPacket.getInt("packet"));
					packet.setRate(jsonPacket.getInt("rate"));

					investBean.setTitle(jsonDebtInfo.getString("title"));
					investBean.setYrate(jsonLoanInfo.getString("yrate"));
					investBean.setMrate(jsonLoanInfo.getString("mrate"));
					investBean.setRate(jsonLoanInfo.getString("rate"));
					investBean.setAmount(jsonDebtInfo.getString("amount"));
					investBean.setSperoid(jsonDebtInfo.getString("speroid"));
					investBean.setCollected(jsonDebtInfo.getString("collected"));
					investBean.setSdate(jsonLoanInfo.getString("sdate"));
					investBean.setRepay_type(jsonLoanInfo
							.getString("repay_type"));
					investBean.setEdate(jsonLoanInfo.getString("edate"));
					investBean.setLoantype_id(jsonLoanInfo
							.getInt("loantype_id"));
					investBean
							.setRepay_type(jsonLoanInfo.getString("repay_type"));

					investBean.setState(jsonDebtInfo.getInt("state"));
					investBean.setStatus(jsonDebtInfo.getInt("status"));
					investBean
							.setState_name(jsonDebtInfo.getString("state_name"));
					loanid = jsonLoanInfo.getString("loanid");

					investBean.setDebtid(jsonDebtInfo.getString("debtid"));
					discount = jsonDebtInfo.getDouble("discount");

					investBean.setLeaveday(jsonDebtInfo.getString("leaveDay"));
					JSONObject assureInfo = jsonData
							.getJSONObject("assureInfo");
					assureData.setEntername(assureInfo.getString("entername"));
					// dealData runs first, which starts the handler. The tabs are then rebuilt,
					// and their click listeners capture the freshly parsed exdata flags.
					dealData();
					dealFourButton();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code,
					String msg) {
			}
		});
	}

	/**
	 * 处理网络数据
	 */
	private void dealData() {
		trapro_title.setText(investBean.getTitle());

		trapro_total.setText(investBean.getAmount());
		trapro_yrate.setText(investBean.getYrate());
		// A status of 390 or more replaces the available amount with the transfer-complete text.
		if (investBean.getStatus() >= 390) {
			trapro_avaliable.setText("转让完成");
		} else {
			trapro_avaliable.setText(investBean.GetAvailable());
		}
		trapro_time.setText(investBean.getSperoid());
		String subdes = exdata.getSubdes();
		// A non-empty subdes wins and is shown alone. Otherwise each of the three rows is shown
		// only when its flag is non-zero; for example usepacket 1, useedebt 0 and uselimit 0 show
		// only the packet row, filled with packdes.
		if (subdes != null && subdes.length() > 0) {
			trapro_show1.setText(exdata.getSubdes());
			trapro_show1.setVisibility(View.VISIBLE);
			trapro_show2.setVisibility(View.GONE);
		} else {
			int showUsePacket = exdata.getUsepacket();
			if(showUsePacket == 0){
				trapro_show21.setVisibility(View.GONE);
			}else {
				trapro_show21.setVisibility(View.VISIBLE);
				trapro_dollors.setText(exdata.getPackdes());
			}
			
			int showUseedebt = exdata.getUseedebt();
			if(showUseedebt == 0){
				trapro_show22.setVisibility(View.GONE);
			}else {
				trapro_show22.setVisibility(View.VISIBLE);
				trapro_freshs.setText(exdata.getDebtdes());
			}
			
			int showUselimit = exdata.getUselimit();
			if(showUselimit == 0){
				trapro_show23.setVisibility(View.GONE);
			}else {
				trapro_show23.setVisibility(View.VISIBLE);
				trapro_mininvests.setText(exdata.getLimitdes());
			}
			trapro_show1.setVisibility(View.GONE);
			trapro_show2.setVisibility(View.VISIBLE);
		}
		trapro_projesttype.setText(exdata.getAssurance());

		trapro_rebacktype.setText(investBean.getRepay_type());

		trapro_date.setText(investBean.getSdate());

		// Posts the first tick. It runs once even when no countdown is needed, so the button is
		// always set from the new state.
		handler.sendEmptyMessage(1);
	}

	private void getThirdDepositoryStateFromNet() {
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.accountViewUrl, true, true, false);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					String isbind = data.getString("isbind");

					// Only the string "1" counts as bound: it caches true and proceeds to invest.
					// Any other value shows the MyUtils.showKTCG prompt with false. The catch
					// takes every exception, so a missing "data" object or "isbind" key is only
					// logged.
					if (isbind.equals("1")) {
						sp.edit().putBoolean("thirdPartyDepository", true)
								.commit();
						jumpToInvest();

					} else {
						MyUtils.showKTCG(act, false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code,
					String msg) {
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void jumpToInvest() {
		Intent intent = new Intent(act, TraInvest.class);
		intent.putExtra("debtid", debtid);
		intent.putExtra("title", investBean.getTitle());
		intent.putExtra("yrate", investBean.getYrate());
		// The leave-day count gets the day suffix, so "30" is sent as "30天".
		intent.putExtra("time", investBean.getLeaveday() + "天");
		intent.putExtra("avaliable", investBean.GetAvailableWithnoSuffix());
		intent.putExtra("packet", packet.getPacket());
		intent.putExtra("rate", packet.getRate());
		intent.putExtra("type", investBean.getRepay_type_id());
		intent.putExtra("mrate", investBean.getMrate());
		intent.putExtra("rates", investBean.getRate());
		intent.putExtra("sdate", investBean.getSdate());
		intent.putExtra("edate", investBean.getEdate());
		intent.putExtra("loanType_id", investBean.getLoantype_id());
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("interest", interest);
		intent.putExtra("income", income);
		intent.putExtra("discount", discount);
		// getAmoutPure must return a numeric string, otherwise Double.parseDouble throws
		// NumberFormatException and the activity is not started.
		intent.putExtra("amount",
				Double.parseDouble(investBean.getAmoutPure()));

		startActivity(intent);
	}

	/**
	 * 处理四个按钮的点击事件
	 */
	@SuppressWarnings("deprecation")
	private void dealFourButton() {
		// Highlights the first tab and adds a placeholder view. The performClick below then clears
		// the container and shows the filled project detail.
		trapro_projestdetail.setTextColor(0xFF0067CB);
		View viewd = act.getLayoutInflater().inflate(R.layout.project_detail,
				null);

		trapro_container.addView(viewd);
		trapro_projestdetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trapro_projestdetail.setTextColor(0xFF0067CB);
				trapro_projects.setTextColor(Color.BLACK);
				trapro_replan.setTextColor(Color.BLACK);
				trapro_investCode.setTextColor(Color.BLACK);

				// Every tab clears the container before inflating its own view, so at most one
				// tab's content is added at a time.
				trapro_container.removeAllViews();
				View view = act.getLayoutInflater().inflate(
						R.layout.project_detail, null);
				MarkdownView markdownView = (MarkdownView) view
						.findViewById(R.id.markdownView_detail);
				// The loan detail text is rendered as Markdown.
				markdownView.loadMarkdown(assureData.getLoan_detail_info());
				trapro_container.addView(view);

			}
		});
		trapro_projestdetail.performClick();

		trapro_projects.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trapro_projestdetail.setTextColor(Color.BLACK);
				trapro_projects.setTextColor(0xFF0067CB);
				trapro_replan.setTextColor(Color.BLACK);
				trapro_investCode.setTextColor(Color.BLACK);

				trapro_container.removeAllViews();
				View view = act.getLayoutInflater().inflate(
						R.layout.assure_view, null);

				TextView assure_enterprise = (TextView) view
						.findViewById(R.id.assure_enterprise);
				assure_enterprise.setText(assureData.getEntername());

				TextView assure_mode = (TextView) view
						.findViewById(R.id.assure_mode);
				assure_mode.setText(assureData.getDescription());

				MarkdownView markdownView_assure = (MarkdownView) view
						.findViewById(R.id.markdownView_assure);
				markdownView_assure.loadMarkdown(assureData.getAssure_info());

				MarkdownView markdownView_risk = (MarkdownView) view
						.findViewById(R.id.markdownView_risk);
				markdownView_risk.loadMarkdown(assureData.getRisk_info());
				trapro_container.addView(view);
			}
		});

		// Copied once per dealFourButton call. 0 shows the plain repaydes text; any other value
		// replaces the container content with RepayPlanFragment built from loanid.
		final int showRepay = exdata.getShowrepay();
		trapro_replan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trapro_projestdetail.setTextColor(Color.BLACK);
				trapro_projects.setTextColor(Color.BLACK);
				trapro_replan.setTextColor(0xFF0067CB);
				trapro_investCode.setTextColor(Color.BLACK);

				trapro_container.removeAllViews();
				if (showRepay == 0) {
					View view = act.getLayoutInflater().inflate(
							R.layout.repayplan_view, null);
					TextView textView = (TextView) view
							.findViewById(R.id.button_textview1);
					textView.setText(exdata.getRepaydes());
					trapro_container.addView(view);
				} else {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();

					// The fragment is placed into the same container that was just cleared by
					// removeAllViews.
					transaction.replace(R.id.trapro_container,
							RepayPlanFragment.newInstance(loanid)).commit();
				}
			}
		});

		// Works like showRepay: 0 shows investdes text, any other value shows InvestRecordFragment
		// for this debtid.
		final int showInvest = exdata.getShowinvest();
		trapro_investCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trapro_projestdetail.setTextColor(Color.BLACK);
				trapro_projects.setTextColor(Color.BLACK);
				trapro_replan.setTextColor(Color.BLACK);
				trapro_investCode.setTextColor(0xFF0067CB);
				trapro_container.removeAllViews();

				if (showInvest == 0) {
					View view = act.getLayoutInflater().inflate(
							R.layout.repayplan_view, null);

					TextView textView = (TextView) view
							.findViewById(R.id.button_textview1);
					textView.setText(exdata.getInvestdes());
					trapro_container.addView(view);
				} else {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();

					transaction.replace(
							R.id.trapro_container,
							InvestRecordFragment.newInstance(
									1, debtid))
							.commit();

				}
			}
		});

	}

	/**
	 * 按钮状态处理,根据不同的状态设置不同的投资状态
	 */
	private void stateButtonHandle() {
		// State 1 means bidding has not opened yet. The countdown text depends on downtime in
		// seconds: 45 gives "45秒开放投标", 125 gives minute 2 and second 5, shown as "2分5秒开放投标", and
		// 3600 or more shows publish_timeshow with "开放投标".
		int state = investBean.getState();
		String countDownTime = null;
		switch (state) {
		case 1:
			trapro_investState.setClickable(false);
			trapro_investState.setBackgroundColor(MyUtils.disableBlue);
			int downtime = investBean.getDowntime();
			if (downtime < 3600) {
				if (downtime < 60) {
					// At zero the button becomes enabled and countDownTime stays null, so the
					// check below keeps the "立即投资" text instead of overwriting it.
					if (downtime == 0) {
						trapro_investState.setText("立即投资");
						trapro_investState.setClickable(true);
						trapro_investState.setBackgroundColor(MyUtils.enableBlue);
					} else {
						countDownTime = String.valueOf(downtime) + "秒开放投标";
					}
				} else {
					int mimute = downtime / 60;
					int second = downtime % 60;
					countDownTime = String.valueOf(mimute) + "分"
							+ String.valueOf(second) + "秒开放投标";
				}
			} else {
				countDownTime = investBean.getPublish_timeshow() + "开放投标";
			}
			if (countDownTime != null) {
				trapro_investState.setText(countDownTime);
			}
			break;
		// State 2 is the only state that enables the button directly.
		case 2:
			trapro_investState.setText("立即投资");
			trapro_investState.setClickable(true);
			trapro_investState.setBackgroundColor(MyUtils.enableBlue);
			break;
		// States 3 to 5 and all other values disable the button and show the server's state_name.
		case 3:
		case 4:
		case 5:
			trapro_investState.setClickable(false);
			trapro_investState.setBackgroundColor(MyUtils.disableBlue);
			trapro_investState.setText(investBean.getState_name());
			break;
		default:
			trapro_investState.setClickable(false);

			trapro_investState.setBackgroundColor(MyUtils.disableBlue);
			trapro_investState.setText(investBean.getState_name());
			break;
		}
	}

	/**
	 * 每秒递减开放投标倒计时并刷新按钮状态
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				boolean isNeedCountTime = false;

				if (investBean.getState() == 1) {
					int time = investBean.getDowntime();
					if (time < 3600) {
						if (time > 0) {
							isNeedCountTime = true;
							investBean.setDowntime(time - 1);
						} else {
							investBean.setDowntime(0);
						}
					}
				}
				// The handler is created during construction on the main thread, so handleMessage
				// already runs there and runOnUiThread executes the refresh at once.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						stateButtonHandle();

					}
				});

				if (isNeedCountTime)
					handler.sendEmptyMessageDelayed(1, 1000);
				break;
			}
		};
	};

	/**
	 * Expected income read from incomeData and forwarded to TraInvest as "income".
	 */
	private double income;

	/**
	 * Interest read from incomeData and forwarded to TraInvest as "interest".
	 */
	private double interest;

}
