/*
 * Investment screen with two pager pages, direct-investment loans and transferred debts, under a
 * tab indicator, plus a dialog for filtering. onCreate requests both project type lists, and each
 * success callback fills a label list for the grid and a map from grid position to server recid.
 * onViewCreated builds the two LoanFragment pages, binds the pager and the indicator, and wires
 * the listeners. The selected page index in currentType picks which lists and saved codes the
 * filter dialog uses. Confirming the dialog stores the chosen positions and pushes the state code
 * and the mapped recid to that page.
 */
package com.gallador.ztp2p.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.select.GridViewSelectPopWinAdapter1;
import com.gallador.ztp2p.select.GridViewSelectPopWinAdapter2;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资界面
 */
public class InvestFragmentMain extends Fragment{
	/**
	 * 投资界面的所有关键控件
	 */
	private Activity act;
	private SharedPreferences sp;
	private TextView filterIcon;
	private ViewPager viewpage;
	private TabPageIndicator tabPageIndicator;
	/**
	 * Maps a position in the matching type list to the recid the server sent. Key 0 maps to 0 for
	 * the "全部" entry, and the server items follow at keys 1, 2 and so on.
	 */
	private Map<Integer,Integer> loanMap;
	private Map<Integer,Integer> debtMap;
	private TextView filterName;
	private LinearLayout invest_filter;
	/**
	 * Labels shown in the type grid. Index 0 is always "全部", so each index lines up with a loanMap
	 * or debtMap key.
	 */
	private List<String> loanTypeList = new ArrayList<String>();
	private List<String> debtTypeList= new ArrayList<String>();
	/**
	 * Tab titles, indexed by page position.
	 */
	private static final String [] tabs={"直投项目","转让项目"};
	/**
	 * each fragment is a page
	 */
	private List<LoanFragment> mFragmentList = new ArrayList<LoanFragment>();
	/**
	 * Grid positions last confirmed in the filter dialog, kept per page so each tab keeps its own
	 * filter. The type codes are list positions, not recids.
	 */
	private int loanTypeCode = 0;
	private int debtTypeCode = 0;
	private int loanStateCode = 0;
	private int debtStateCode = 0;
	/**
	 * Index of the selected page: 0 is loan and 1 is debt, matching the InvestType ordinals and
	 * the order of mFragmentList.
	 */
	private int currentType = 0;

	/**
	 * enum variable later send to LoanFragment to return different data, the return data are for LoanFragment
	 */
	public enum InvestType{
		loan, //直投项目
		debt //转让项目
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.act = getActivity();
		this.sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
		// The 0 to 0 entries let "全部" resolve to 0 even before any type response has arrived.
		loanMap = new HashMap<Integer, Integer>();
		loanMap.put(0, 0);
		debtMap = new HashMap<Integer, Integer>();
		debtMap.put(0, 0);
		//initialize select types for filter
		getProjectType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating through this themed context lets the tab indicator pick up the
		// StyledIndicators style.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View v = localInflater.inflate(R.layout.activity_investmain, container, false);

		filterIcon = (TextView) v.findViewById(R.id.filterIcon);
		viewpage = (ViewPager) v.findViewById(R.id.invest_viewPager);
		tabPageIndicator = (TabPageIndicator) v.findViewById(R.id.invest_tab);
		invest_filter = (LinearLayout) v.findViewById(R.id.invest_filter);
		filterName = (TextView) v.findViewById(R.id.filterName);

		// Loads the icon font from assets so the text of filterIcon renders as a glyph.
		Typeface icon = Typeface.createFromAsset(act.getAssets(),
				ConstantUtils.iconPath);
		filterIcon.setTypeface(icon);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
	 super.onViewCreated(v, savedInstanceState);

		// The pages must exist before the adapter is set, because getCount and getItem read
		// mFragmentList.
		initFagments();

		// The child fragment manager is used because the pages are nested inside this fragment.
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		viewpage.setAdapter(adapter);
		// 将Tab样式和ViewPager绑定
		tabPageIndicator.setViewPager(viewpage);
		tabPageIndicator.setFillViewport(true);
		clickResponse();
	}

	/**
	 * get all the filter objects there are when start this page
	 * 初始化项目类型信息：包括参数存储，向服务器请求获得全部数据
	 */
	private void getProjectType(){
		String projectTypeUrl = ConstantUtils.projectTypeUrl;
		// "全部" is added before the request so it stays at index 0, ahead of the items the callback
		// appends.
		loanTypeList.add("全部");
		Map<String, String> headMap = new HashMap<String, String>();
		CustomHttpRequest customHttpRequest = new CustomHttpRequest(headMap,act,projectTypeUrl);
		customHttpRequest.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject,
					String requestAddress) {
				try {
					JSONArray data = jsonObject.getJSONArray("data");
					
					for (int i=0;i<data.length();i++){
						JSONObject jsob = data.getJSONObject(i);
						loanTypeList.add(jsob.getString("loan_type"));
						// Uses i+1 because key 0 is taken by "全部". For example, the first item of
						// "data" lands at list index 1 and map key 1.
						loanMap.put(i+1, jsob.getInt("recid"));
					}
				} catch (JSONException e) {
					// A parse error ends the loop, leaving only the items read up to that point.
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject,
					int requestCodeFromServer, String requestAddress) {
			}
		});
		// The transfer types follow the same scheme, filling debtTypeList and debtMap.
		debtTypeList.add("全部");
		projectTypeUrl = ConstantUtils.projectTypeDebtUrl;
		Map<String, String> headMap1 = new HashMap<String, String>();
		CustomHttpRequest customHttpRequest1 = new CustomHttpRequest(headMap1,act,projectTypeUrl);
		customHttpRequest1.handleResult(new CustomHttpRequest.DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObject,
					String requestAddress) {
				try {
					JSONArray data = jsonObject.getJSONArray("data");
					
					for (int i=0;i<data.length();i++){
						JSONObject jsob = data.getJSONObject(i);
						debtTypeList.add(jsob.getString("loan_type"));
						debtMap.put(i+1, jsob.getInt("recid"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void businessInvalid(JSONObject jsonObject,
					int requestCodeFromServer, String requestAddress) {
			}
		});
	}


	/**
	 * adds one page fragment per invest type, once: a recreated view keeps the pages that the
	 * child fragment manager still holds
	 */
	private void initFagments() {
		// Guards against adding a second pair of pages when the view is recreated.
		if (!mFragmentList.isEmpty()) {
			return;
		}
		mFragmentList.add(LoanFragment.newInstance(InvestType.loan.ordinal()));
		mFragmentList.add(LoanFragment.newInstance(InvestType.debt.ordinal()));
	}

	/**
	 * sets up the filter button and tracks the selected page
	 */
	private void clickResponse() {
		invest_filter.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
                showPopwindow();
                // The label reads "取消" while the dialog is open, and the dismiss listener sets it
                // back.
                filterName.setText("取消");
            }
        });
		
		// The listener is registered on the indicator, since TabPageIndicator takes the pager's
		// own listener and forwards page changes to this one.
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentType = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	/**
	 * A popup window to show filters for show user what kind of loans they might be interest for select in appropriate class of loans
	 * 
	 */
	private void showPopwindow() {
	// 利用layoutInflater获得View
	LayoutInflater inflater = (LayoutInflater) act
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View popView = inflater.inflate(R.layout.projectfilter, null);
	final Dialog dialog = new AlertDialog.Builder(act).create();
	// Allows the back key to close the dialog.
	dialog.setCancelable(true);        // 设置true，返回键可用，false为不可用
	dialog.show();
	// The content is set after show(), once the dialog's window exists.
	dialog.setContentView(popView);
	
	
	GridView gridView = (GridView) popView.findViewById(R.id.gridview1);

	// Transfers have no "还款中" state, so one position means different states on each page. Position
	// 3 is "已还款" for transfers but "还款中" for loans.
	if(currentType == 1){
		final List<String> stateData = Arrays.asList("全部", "投标中","投标结束",  "已还款");
		GridViewSelectPopWinAdapter1 adapter = new GridViewSelectPopWinAdapter1(act, stateData,
			debtStateCode);
		gridView.setAdapter(adapter);
	}else{
		final List<String> stateData = Arrays.asList("全部", "投标中","投标结束", "还款中", "已还款");
		GridViewSelectPopWinAdapter1 adapter = new GridViewSelectPopWinAdapter1(act, stateData,
			loanStateCode);
		gridView.setAdapter(adapter);
	}
	
	GridView gridView1 = (GridView) popView.findViewById(R.id.gridview2);
	if(currentType==1){
		GridViewSelectPopWinAdapter2 adapter = new GridViewSelectPopWinAdapter2(act,
				debtTypeList, debtTypeCode);
				gridView1.setAdapter(adapter);
	}else{
	GridViewSelectPopWinAdapter2 adapter = new GridViewSelectPopWinAdapter2(act,
		loanTypeList, loanTypeCode);
		gridView1.setAdapter(adapter);
	}
	
	Button button = (Button) popView.findViewById(R.id.button);
	button.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        // Dismissing fires the dismiss listener below, which restores the "筛选" label.
        dialog.dismiss();
            //保存当前页的筛选条件并更新列表
            if(currentType ==1){
	            // The selection is read through static getTab on the adapter classes, not from the
	            // adapter instances created above.
	            debtStateCode = GridViewSelectPopWinAdapter1.getTab();
	            debtTypeCode = GridViewSelectPopWinAdapter2.getTab();
            }else{
            	loanStateCode = GridViewSelectPopWinAdapter1.getTab();
	            loanTypeCode = GridViewSelectPopWinAdapter2.getTab();
            }

            filterChange();
    }
    });
	
	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    @Override
	    public void onDismiss(DialogInterface dialogInterface) {
	        filterName.setText("筛选");
	    }
	});

	}
	
	/**
	 * applies the chosen state and type filter to the current page
	 */
	private void filterChange() {
			if(currentType==0){
				// The state code is passed as a grid position, while the type position is turned
				// into a server recid through the map. For example, choosing type position 2 sends
				// loanMap.get(2), the recid of the second server item.
				mFragmentList.get(currentType).filter(loanStateCode,loanMap.get(loanTypeCode));
			}else{
				mFragmentList.get(currentType).filter(debtStateCode,debtMap.get(debtTypeCode));
			}
		
		// Refreshes the indicator's tabs from the adapter.
		tabPageIndicator.notifyDataSetChanged();		
	}
	/**
	 * supplies the page fragments and their titles
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		public MyFragmentPagerAdapter(
				FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int pos) {
			// Returns the instances built in initFagments, so the pages filterChange addresses are
			// the ones the pager shows.
			return mFragmentList.get(pos);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title index within the two entries of tabs.
			return tabs[position % tabs.length];
		}
		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

}
