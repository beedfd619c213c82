/*
 * Shows four tabbed account-history pages (the titles in tabs) in a ViewPager with a
 * TabPageIndicator strip above it. onCreate fills mFragmentList through init() before it builds
 * the adapter, because the inner adapter reads that list for both its page count and its pages.
 * The back button writes a "jump" flag to the "info" preferences and then closes the screen.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.fragment.account.AccountFragment;
import com.gallador.ztp2p.fragment.account.CapitalFragment;
import com.gallador.ztp2p.fragment.account.RechargeFragment;
import com.gallador.ztp2p.fragment.account.WithdrawalFragment;
import com.gallador.ztp2p.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

//资金明细
public class AccountDetailActivity extends FragmentActivity {

	private TextView account_BackImage;
	private SharedPreferences sp;
	private Activity act;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentPagerAdapter mFragmentAdapter;
	private ViewPager mPageVp;
	private TabPageIndicator tabPageIndicator;
	/**
	 * Titles are matched to pages by index, so this order must stay the same as the add order in
	 * init().
	 */
	private final static String[] tabs = new String[] { "账户明细", "充值记录",
			"提现记录", "还本付息" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountdetail);
		Typeface icon;
		act = this;
		// Mode 0 is Context.MODE_PRIVATE, so the "info" file can only be read by this app.
		sp = getSharedPreferences("info", 0);
		mPageVp = (ViewPager) findViewById(R.id.account_viewPager);
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.titles);
		account_BackImage = (TextView) findViewById(R.id.account_BackImage);
		// Must run before the adapter is set; otherwise getCount() reads an empty list and no
		// pages appear.
		init();
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath) ;
		account_BackImage.setTypeface(icon);
		account_BackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit() writes the flag synchronously, so it is on disk before finish()
				// returns.
				sp.edit().putBoolean("jump", true).commit();
				AccountDetailActivity.this.finish();
				
			}
		});
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		mPageVp.setAdapter(adapter);
		// Must follow setAdapter: the indicator builds its tabs from the pager's adapter.
		tabPageIndicator.setViewPager(mPageVp);

	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built once in init() instead of creating new fragments here.
			return mFragmentList.get(position);
		}

		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside tabs; with four pages and four titles, positions 0
			// to 3 map to themselves.
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

	private void init() {
		mFragmentList.add(new AccountFragment());
		mFragmentList.add(new RechargeFragment());
		mFragmentList.add(new WithdrawalFragment());
		mFragmentList.add(new CapitalFragment());
	}

}
