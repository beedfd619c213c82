/*
 * Shows the user's investments as three swipeable tabs over the shared account-detail layout, with
 * the title set to "我的投资". init builds one fragment per tab in a fixed order,
 * MyFragmentPagerAdapter serves those same instances to the ViewPager, and the TabPageIndicator
 * takes its tab titles from the adapter.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.fragment.myinvest.RaiseingFragment;
import com.gallador.ztp2p.fragment.myinvest.RebackedFragment;
import com.gallador.ztp2p.fragment.myinvest.RebackingFragment;
import com.gallador.ztp2p.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName:  MyInvestActivity
 * @Description: 我的投资
 *
 */
public class MyInvestActivity extends FragmentActivity {

	private ViewPager mPageVp;
	/**
	 * The position in this list is the tab position, so it must stay in the same order as tabs.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Titles for the tabs, in the order the fragments are added in init.
	 */
	private static final String[] tabs = new String[] { "募集中", "回款中",
			"已回款" };
	private TabPageIndicator tabPageIndicator;
	private TextView textTitle;
	private TextView account_BackImage;
	private Activity act;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountdetail);
		act = this;
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);

		mPageVp = (ViewPager) findViewById(R.id.account_viewPager);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("我的投资");
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.titles);
		account_BackImage = (TextView) findViewById(R.id.account_BackImage);
		// 初始化图标字体
		Typeface icon = Typeface.createFromAsset(getAssets(),
				ConstantUtils.iconPath);
		account_BackImage.setTypeface(icon);
		// The fragments must be added before the adapter is attached, because getCount reads this
		// list's size.
		init();

		account_BackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		FragmentStatePagerAdapter adapter = new MyFragmentPagerAdapter(
				this.getSupportFragmentManager());

		mPageVp.setAdapter(adapter);

		// The indicator is bound after the pager has its adapter, since it reads page titles and
		// the count from that adapter.
		tabPageIndicator.setViewPager(mPageVp);

	}

	private void init() {
		mFragmentList.add(new RaiseingFragment());
		mFragmentList.add(new RebackingFragment());
		mFragmentList.add(new RebackedFragment());
	}

	/**
	 * MyFragmentPagerAdapter 继承 FragmentStatePagerAdapter
	 */
	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the instances built in init rather than creating new fragments.
			return mFragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within tabs; with three fragments, positions 0 to 2 map
			// straight to the three titles.
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}
}
