/*
 * Shows one direct-investment loan and controls its invest button. On each start it posts the
 * encrypted loan id and fills a shared InvestBean from the JSON reply, along with the bean's inner
 * AssureData, Exdata and Packet objects. It then renders the summary, the four tabs and the
 * button. A Handler message loop re-renders the button each second while the opening countdown
 * runs. A tap on the button goes through login, then a depository-binding check, then opens
 * DirInvest with values copied from the loaded bean, so the reply must be parsed before the button
 * becomes usable.
 */
package com.gallador.ztp2p.activity.invest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
 * Fields marked with ViewInject are bound by ViewUtils.inject in onCreate, so none of them may be
 * used before that call.
 */
public class DirProjectActivity extends FragmentActivity {
	@ViewInject(R.id.dirpro_left)
	private TextView dirpro_left;
	@ViewInject(R.id.dirpro_title)
	private TextView dirpro_title;
	@ViewInject(R.id.dirpro_total)
	private TextView dirpro_total;
	@ViewInject(R.id.dirpro_yrate)
	private TextView dirpro_yrate;
	@ViewInject(R.id.dirpro_time)
	private TextView dirpro_time;
	@ViewInject(R.id.dirpro_avaliable)
	private TextView dirpro_avaliable;
	@ViewInject(R.id.dirpro_show1)
	private TextView dirpro_show1;
	@ViewInject(R.id.dirpro_dollors)
	private TextView dirpro_dollors;
	@ViewInject(R.id.dirpro_dollor)
	private TextView dirpro_dollor;
	@ViewInject(R.id.dirpro_freshs)
	private TextView dirpro_freshs;
	@ViewInject(R.id.dirpro_fresh)
	private TextView dirpro_fresh;
	@ViewInject(R.id.dirpro_mininvests)
	private TextView dirpro_mininvests;
	@ViewInject(R.id.dirpro_mininvest)
	private TextView dirpro_mininvest;
	@ViewInject(R.id.dirpro_show2)
	private LinearLayout dirpro_show2;
	@ViewInject(R.id.dirpro_show21)
	private LinearLayout dirpro_show21;
	@ViewInject(R.id.dirpro_show22)
	private LinearLayout dirpro_show22;
	@ViewInject(R.id.dirpro_show23)
	private LinearLayout dirpro_show23;
	@ViewInject(R.id.dirpro_protect)
	private TextView dirpro_protect;
	@ViewInject(R.id.dirpro_projesttype)
	private TextView dirpro_projesttype;
	@ViewInject(R.id.dirpro_rebacktype)
	private TextView dirpro_rebacktype;
	@ViewInject(R.id.dirpro_dateText)
	private TextView dirpro_dateText;
	@ViewInject(R.id.dirpro_date)
	private TextView dirpro_date;
	@ViewInject(R.id.dirpro_investState)
	private Button dirpro_investState;
	@ViewInject(R.id.dirpro_projects)
	private Button dirpro_projects;
	@ViewInject(R.id.dirpro_projestdetail)
	private Button dirpro_projestdetail;
	@ViewInject(R.id.dirpro_investCode)
	private Button dirpro_investCode;
	@ViewInject(R.id.dirpro_replan)
	private Button dirpro_replan;
	@ViewInject(R.id.dirpro_container)
	private LinearLayout dirpro_container;
	/**
	 * Icon font loaded from assets; init applies it to the back arrow and the small icon labels.
	 */
	private Typeface icon;
	private Activity act;
	/**
	 * Loan id read from the launching intent; getData sends it encrypted, while DirInvest and the
	 * tab fragments get it plain.
	 */
	private String loanid;
	/**
	 * Created once in onCreate and refilled in place by every getData reply; the handler, the tabs
	 * and jumpToInvest all read from it.
	 */
	private InvestBean investBean;
	private InvestBean.AssureData assureData;
	private InvestBean.Exdata exdata;
	private InvestBean.Packet packet;
	/**
	 * Holds the "loginState" flag and the cached "thirdPartyDepository" flag, both read on each
	 * button tap.
	 */
	private SharedPreferences sp;
	private String avaliable;
	/**
	 * Invest limits from the reply's limitData object, handed to DirInvest unchanged.
	 */
	private double min;
	private double max;

	// Counts the opening downtime down once per second while it is under an hour
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Only state 1 counts down; for any other state the button is rendered once and
				// the loop stops.
				boolean isNeedCountTime = false;
				if(investBean.getState() == 1){
					int time = investBean.getDowntime();
					// At 3600 seconds or more the value is left alone and no further tick is
					// posted, so the button keeps the start-time text until the next reload.
					if(time < 3600){
						// Example: with downtime 1 the value is set to 0 and a tick is
						// rescheduled; the next tick sees 0, keeps it at 0 and stops, so the loop
						// ends just after the button turns clickable.
						if(time > 0){
							isNeedCountTime = true;
							investBean.setDowntime(time - 1);
						} else {
							investBean.setDowntime(0);
						}
					}
				}
				// Renders after the decrement, so the label shows the new remaining seconds.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						stateButtonHandle();								
					}
				});
				// Rescheduling only after a decrement ends the chain once the count reaches zero.
				if(isNeedCountTime){
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dirprojectdetail);
		act = this;
		ViewUtils.inject(this);
		
		// Same "info" preferences file that holds the login and depository flags.
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		init();
		
		Intent intent = getIntent();
		// Throws if the intent has no extras, so callers must pass "loanid".
		loanid = intent.getExtras().getString("loanid");
		// The inner objects are created through this bean instance because they are inner classes;
		// their fields stay empty until the first reply.
		investBean = new InvestBean();
		assureData = investBean.new AssureData();
		exdata = investBean.new Exdata();
		packet = investBean.new Packet();
		dirpro_investState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks run in order: a user not logged in gets LoginActivity with request code
				// 1, answered in onActivityResult; a logged-in user without the cached binding
				// triggers a server check; otherwise DirInvest opens directly.
				boolean loginState = sp.getBoolean("loginState", false);
				boolean openState = sp.getBoolean("thirdPartyDepository", false);
				if(!loginState){
					Intent intent = new Intent(act, LoginActivity.class);
					startActivityForResult(intent,1);
				} else if (!openState){
					getThirdDepositoryStateFromNet();
				} else {
					jumpToInvest();
				}
				
			}
		});
		// Kept disabled until stateButtonHandle runs on a parsed reply, so jumpToInvest cannot
		// read an unfilled bean.
		dirpro_investState.setClickable(false);
		dirpro_investState.setBackgroundColor(MyUtils.disableBlue);
		
		
		
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, including returns from LoginActivity or DirInvest, so the figures
		// and state are refreshed each time.
		getData();
	}
	
	
	private void init(){
		dirpro_left.setTypeface(icon);
		dirpro_dollor.setTypeface(icon);
		dirpro_fresh.setTypeface(icon);
		dirpro_mininvest.setTypeface(icon);
		dirpro_protect.setTypeface(icon);
		// Layout before any data: the subdes line is shown and the three optional rows are hidden;
		// dealData may swap this.
		dirpro_show1.setVisibility(View.VISIBLE);
		dirpro_show2.setVisibility(View.GONE);
		dirpro_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	/**
	 * Posts the encrypted id to investDirDetailUrl; a businessInvalid reply does nothing, so the
	 * screen keeps what it showed before.
	 */
	private void getData(){
		// Drops any pending tick so a reload never runs two countdown chains at once; dealData
		// starts a fresh one.
		handler.removeMessages(1);
		Map<String, String> map = new HashMap();
		map.put("loanid", RSAUtils.encryptData(loanid, act));
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.investDirDetailUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				// Every key read here is required; a missing one throws JSONException, which skips
				// dealData and dealFourButton, leaving the button disabled and the tabs empty.
				try {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					JSONObject jsonLoanInfo = jsonData.getJSONObject("loanInfo");
					investBean.setTitle(jsonLoanInfo.getString("title"));
					investBean.setYrate(jsonLoanInfo.getString("yrate"));
					investBean.setMrate(jsonLoanInfo.getString("mrate"));
					investBean.setRate(jsonLoanInfo.getString("rate"));
					investBean.setRepay_type_id(jsonLoanInfo.getInt("repay_type_id"));
					investBean.setAmount(jsonLoanInfo.getString("amount"));
					investBean.setSperoid(jsonLoanInfo.getString("speroid"));
					investBean.setCollected(jsonLoanInfo.getString("collected"));
					investBean.setState(jsonLoanInfo.getInt("state"));
					investBean.setStatus(jsonLoanInfo.getInt("status"));
					investBean.setState_name(jsonLoanInfo.getString("state_name"));
					investBean.setLoanid(jsonLoanInfo.getInt("loanid"));
					investBean.setSdate(jsonLoanInfo.getString("sdate"));
					investBean.setEdate(jsonLoanInfo.getString("edate"));
					investBean.setLoantype_id(jsonLoanInfo.getInt("loantype_id"));
					investBean.setRepay_type(jsonLoanInfo.getString("repay_type"));
					investBean.setCollect_etime(jsonLoanInfo.getString("collect_etime"));
					investBean.setDowntime(jsonLoanInfo.getInt("downtime"));
					investBean.setCollect_stimeshow(jsonLoanInfo.getString("collect_stimeshow"));
					
					JSONObject jsonAssureData = jsonData.getJSONObject("assureData");
					String markdownstr = jsonAssureData.getString("loan_detail_info");
					// Each markdown text goes through MyUtils.ReplaceLineEndForMarkdown before it
					// is stored, so the tab views can load it as is.
					markdownstr = MyUtils.ReplaceLineEndForMarkdown(markdownstr);
					assureData.setLoan_detail_info( markdownstr);
					markdownstr = MyUtils.ReplaceLineEndForMarkdown( jsonAssureData.getString("risk_info"));
					assureData.setRisk_info(markdownstr);
					markdownstr = MyUtils.ReplaceLineEndForMarkdown( jsonAssureData.getString("assure_info"));
					assureData.setAssure_info(markdownstr);
					assureData.setAssure_type( jsonAssureData.getString("assure_type"));
					assureData.setDescription(jsonAssureData.getString("description"));
					
					
					JSONObject jsonPacket = jsonData.getJSONObject("packet");
					packet.setPacket(jsonPacket.getInt("packet"));
					packet.setRate(jsonPacket.getInt("rate"));
					
					JSONObject jsonExdata = jsonData.getJSONObject("exData");
					exdata.setAssurance(jsonExdata.getString("assurance"));
					exdata.setSubdes(jsonExdata.getString("subdes"));
					exdata.setPackdes(jsonExdata.getString("packdes"));
					exdata.setDebtdes(jsonExdata.getString("debtdes"));
					exdata.setLimitdes(jsonExdata.getString("limitdes"));
					exdata.setInvestdes(jsonExdata.getString("investdes"));
					exdata.setRepaydes(jsonExdata.getString("repaydes"));
					exdata.setUsepacket(jsonExdata.getInt("usepacket"));
					exdata.setUseedebt(jsonExdata.getInt("useedebt"));
					exdata.setUselimit(jsonExdata.getInt("uselimit"));
					exdata.setShowinvest(jsonExdata.getInt("showinvest"));
					exdata.setShowrepay(jsonExdata.getInt("showrepay"));
					
					JSONObject jsLimitData = jsonData.getJSONObject("limitData");
					min = jsLimitData.getDouble("min");
					max = jsLimitData.getDouble("max");
					
					JSONObject assureInfo = jsonData.getJSONObject("assureInfo");
					assureData.setEntername(assureInfo.getString("entername"));
					
					// dealData ends by posting the first tick, which renders the button from the
					// state stored just above.
					dealData();
					dealFourButton();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void businessInvalid(JSONObject jsonObject, int code, String msg) {
				
			}
		});
		
	}
	

	private void dealData(){
		dirpro_title.setText(investBean.getTitle());
		dirpro_total.setText(investBean.getAmount());
		dirpro_yrate.setText(investBean.getYrate());
		dirpro_time.setText(investBean.getSperoid());
		// Status values of 150 and above show the fixed completion text instead of the available
		// amount.
		if(investBean.getStatus() >= 150){
			dirpro_avaliable.setText("募集完成");
		} else {
			dirpro_avaliable.setText(investBean.GetAvailable());
		}
		String subdes = exdata.getSubdes();
		// A null or empty subdes switches to the three-row layout, where each row shows only when
		// its flag is nonzero; e.g. usepacket 1, useedebt 0, uselimit 1 shows the packet and limit
		// rows only.
		if(subdes == null || subdes.length() <= 0){
			int showUsePacket = exdata.getUsepacket();
			if(showUsePacket == 0){
				dirpro_show21.setVisibility(View.GONE);
			}else{
				dirpro_show21.setVisibility(View.VISIBLE);
				dirpro_dollors.setText(exdata.getPackdes());
			}
			int showUseedebt = exdata.getUseedebt();
			if(showUseedebt == 0){
				dirpro_show22.setVisibility(View.GONE);
			}else{
				dirpro_show22.setVisibility(View.VISIBLE);
				dirpro_freshs.setText(exdata.getDebtdes());
			}
			int showUselimit = exdata.getUselimit();
			if(showUselimit == 0){
				dirpro_show23.setVisibility(View.GONE);
			}else{
				dirpro_show23.setVisibility(View.VISIBLE);
				dirpro_mininvests.setText(exdata.getLimitdes());
			}
			dirpro_show1.setVisibility(View.GONE);
			dirpro_show2.setVisibility(View.VISIBLE);
		}else{
			dirpro_show1.setText(exdata.getSubdes());
			dirpro_show1.setVisibility(View.VISIBLE);
			dirpro_show2.setVisibility(View.GONE);
		}
		dirpro_projesttype.setText(exdata.getAssurance());
		dirpro_rebacktype.setText(investBean.getRepay_type());
		int state = investBean.getState();
		// States 1 to 3 show the deadline label with the formatted collect_etime, and states 4 and
		// up show the other label with sdate. A state of 0 or below leaves both labels unchanged.
		if(state < 4 && state > 0){
			dirpro_dateText.setText("募集截止时间：");
			dirpro_date.setText(RSAUtils.formatTime(investBean.getCollect_etime()));
		}else if(state >= 4){
			dirpro_dateText.setText("计息日：");
			dirpro_date.setText(investBean.getSdate());
		}
		// Starts the tick loop; for states other than 1 it renders the button once and stops.
		handler.sendEmptyMessage(1);
		
	}

	private void getThirdDepositoryStateFromNet() {
		Map<String, String> map = new HashMap();
		// The request body is empty; the flags are passed to CustomHttpRequest as they stand.
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.accountViewUrl, true, true, false);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jsonObject, String msg) {
				try {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					// A positive binding is cached with commit, so later taps skip this request;
					// any isbind other than "1" calls MyUtils.showKTCG instead of opening the
					// invest screen.
					if (jsonData.getString("isbind").equals("1")) {
						sp.edit().putBoolean("thirdPartyDepository", true).commit();
						jumpToInvest();
					} else {
						MyUtils.showKTCG(act, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject, int code, String msg) {
			}
		});
	}

	private void jumpToInvest() {
		// Every extra comes from the bean as last loaded; nothing is fetched again here.
		Intent intent = new Intent(act, DirInvest.class);
		intent.putExtra("loanid", loanid);
		intent.putExtra("title", investBean.getTitle());
		intent.putExtra("yrate", investBean.getYrate());
		intent.putExtra("time", investBean.getSperoid());
		intent.putExtra("avaliable", investBean.GetAvailable());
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
		startActivity(intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login answers 1. The depository account is checked as a tap on the
		// invest button checks it, before the invest screen opens.
		if(resultCode == 1){
			if (sp.getBoolean("thirdPartyDepository", false)) {
				jumpToInvest();
			} else {
				getThirdDepositoryStateFromNet();
			}
		}
	}

	/**
	 * Builds the four tabs. Each click highlights its own label with 0xff0067cb, turns the other
	 * three black, clears dirpro_container and fills it again.
	 */
	private void dealFourButton() {
		
		dirpro_projestdetail.setTextColor(0xff0067cb);
		View viewdetail = act.getLayoutInflater().inflate(R.layout.project_detail, null);
		dirpro_container.addView(viewdetail);
		dirpro_projestdetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dirpro_projestdetail.setTextColor(0xff0067cb);
				dirpro_projects.setTextColor(Color.BLACK);
				dirpro_replan.setTextColor(Color.BLACK);
				dirpro_investCode.setTextColor(Color.BLACK);
				dirpro_container.removeAllViews();
				String loanDeatailMarkdown = assureData.getLoan_detail_info();
				View view = act.getLayoutInflater().inflate(R.layout.project_detail, null);
				// The markdown load is wrapped so a failure still adds the view, only without
				// content.
				try {
					MarkdownView markdownView = (MarkdownView) view.findViewById(R.id.markdownView_detail);
					markdownView.loadMarkdown(loanDeatailMarkdown, ConstantUtils.MarkdownCss);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dirpro_container.addView(view);
				
			}
		});
		// Selects the detail tab first, which also replaces the view added just above.
		dirpro_projestdetail.performClick();		
		
		
		dirpro_projects.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dirpro_projestdetail.setTextColor(Color.BLACK);
				dirpro_projects.setTextColor(0xff0067cb);
				dirpro_replan.setTextColor(Color.BLACK);
				dirpro_investCode.setTextColor(Color.BLACK);
				dirpro_container.removeAllViews();
				View view = act.getLayoutInflater().inflate(R.layout.assure_view, null);
				TextView assure_enterprise = (TextView) view.findViewById(R.id.assure_enterprise);
				assure_enterprise.setText(assureData.getEntername());
				TextView assure_mode = (TextView) view.findViewById(R.id.assure_mode);
				assure_mode.setText(assureData.getDescription());
				MarkdownView markdownView_assure = (MarkdownView) view.findViewById(R.id.markdownView_assure);
				markdownView_assure.loadMarkdown(assureData.getAssure_info(), ConstantUtils.MarkdownCss);
				MarkdownView markdownView_risk = (MarkdownView) view.findViewById(R.id.markdownView_risk);
				markdownView_risk.loadMarkdown(assureData.getRisk_info(), ConstantUtils.MarkdownCss);
				dirpro_container.addView(view);
			}
		});		
		
		// Read once when the listeners are set, so each tab keeps the flag from the reply that
		// built it.
		final int showRepay = exdata.getShowrepay();
		dirpro_replan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dirpro_projestdetail.setTextColor(Color.BLACK);
				dirpro_projects.setTextColor(Color.BLACK);
				dirpro_replan.setTextColor(0xff0067cb);
				dirpro_investCode.setTextColor(Color.BLACK);
				dirpro_container.removeAllViews();
				// Flag 0 shows repaydes as plain text indented with leading spaces; any other
				// value puts RepayPlanFragment for this loan into the container.
				if(showRepay == 0){
					View view = act.getLayoutInflater().inflate(R.layout.repayplan_view, null);
					TextView textView = (TextView) view.findViewById(R.id.button_textview1);
					textView.setText("      "+exdata.getRepaydes());
					dirpro_container.addView(view);
				}else{
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.dirpro_container, RepayPlanFragment.newInstance(loanid)).commit(); 
				}
				
			}
		}); 
		final int showInvest = exdata.getShowinvest();
		dirpro_investCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dirpro_projestdetail.setTextColor(Color.BLACK);
				dirpro_projects.setTextColor(Color.BLACK);
				dirpro_replan.setTextColor(Color.BLACK);
				dirpro_investCode.setTextColor(0xff0067cb);
				dirpro_container.removeAllViews();
				// Same choice for the invest records: flag 0 shows investdes, otherwise
				// InvestRecordFragment with first argument 0 and this loan id.
				if(showInvest == 0){
					View view = act.getLayoutInflater().inflate(R.layout.repayplan_view, null);
					TextView textView = (TextView) view.findViewById(R.id.button_textview1);
					textView.setText(exdata.getInvestdes());
					dirpro_container.addView(view);
				}else{
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.dirpro_container, InvestRecordFragment.newInstance(0,loanid)).commit();
				}
				
			}
		});
	}
	
	/**
	 * Maps the loan state to the button's text, color and clickability; called on each tick from
	 * the handler.
	 */
	private void stateButtonHandle(){
		
		int state = investBean.getState();
		switch(state){
		case 1:
			dirpro_investState.setClickable(false);
			dirpro_investState.setBackgroundColor(MyUtils.disableBlue);
			
			String countDownTime = null;
			int downtimeInt = investBean.getDowntime();
			// Text by remaining seconds: 3600 or more shows collect_stimeshow plus a suffix, 60 to
			// 3599 shows minutes and seconds (125 gives 2 and 5), 1 to 59 shows seconds, and 0
			// enables the button.
			if(downtimeInt < 3600){
				if(downtimeInt < 60){
					if(downtimeInt == 0){
						dirpro_investState.setText("立即投资");
						dirpro_investState.setClickable(true);
						dirpro_investState.setBackgroundColor(MyUtils.enableBlue);
						// Leaves the switch here so the null countDownTime is never set as the
						// text.
						break;
					}else{
						countDownTime = String.valueOf(downtimeInt) + "秒开放投标";
					}
				}else{
					int mimute = downtimeInt / 60;
					int second = downtimeInt % 60;
					countDownTime = String.valueOf(mimute) +"分" + String.valueOf(second) + "秒开放投标";
				}
			}else{
				countDownTime = investBean.getCollect_stimeshow() + "开放投标";
			}
			dirpro_investState.setText(countDownTime);
			break;
		// State 2 is the only other state that enables the button.
		case 2:
			dirpro_investState.setText("立即投资");
			dirpro_investState.setClickable(true);
			dirpro_investState.setBackgroundColor(MyUtils.enableBlue);
			break;
		// States 3 to 5, and any value not matched above, disable the button and show the server's
		// state_name.
		case 3:
		case 4:
		case 5:
			dirpro_investState.setClickable(false);
			dirpro_investState.setBackgroundColor(MyUtils.disableBlue);
			dirpro_investState.setText(investBean.getState_name());
			break;
		default:
			dirpro_investState.setClickable(false);
			dirpro_investState.setBackgroundColor(MyUtils.disableBlue);
			dirpro_investState.setText(investBean.getState_name());
			break;
		}
	}

	
}
