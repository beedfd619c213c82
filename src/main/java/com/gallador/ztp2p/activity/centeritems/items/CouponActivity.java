/*
 * Shows two tabbed pages, HongbaoFragment and JiaxiquanFragment, in a ViewPager with a
 * TabPageIndicator strip. xUtils ViewUtils fills the @ViewInject fields from the layout. init()
 * then fills mFragmentList, and the inner adapter takes its page count and pages from that list.
 * The back button writes the "jump" flag to the "info" preferences before finishing.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.fragment.coupon.HongbaoFragment;
import com.gallador.ztp2p.fragment.coupon.JiaxiquanFragment;
import com.gallador.ztp2p.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends FragmentActivity {

	
	private SharedPreferences sp;
	private Activity act;
	@ViewInject(R.id.coupon_titles)
	private TabPageIndicator coupon_titles ;
	@ViewInject(R.id.coupon_viewPager)
	private ViewPager coupon_viewPager ;
	@ViewInject(R.id.coupon_BackImage)
	private TextView coupon_BackImage ;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private final static String[] tabs = new String[] { "我的红包","我的加息券"};
	private Typeface icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// Must come after setContentView; the annotated fields stay null until inject finds the
		// views in the inflated layout.
		ViewUtils.inject(this);
		act = this ;
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath) ;
		sp = getSharedPreferences("info", 0);
		coupon_BackImage.setTypeface(icon);
		coupon_BackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the flag is saved before the activity closes.
				sp.edit().putBoolean("jump", true).commit();
				CouponActivity.this.finish();
				
			}
		});
		// Fills the list before the adapter is attached, so the pager sees two pages from the
		// start.
		init();
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		coupon_viewPager.setAdapter(adapter);
		coupon_titles.setViewPager(coupon_viewPager);

	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		public CharSequence getPageTitle(int position) {
			// Only positions 0 and 1 occur because getCount() returns 2, so the modulo leaves them
			// unchanged.
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

	private void init() {
		mFragmentList.add(new HongbaoFragment());
		mFragmentList.add(new JiaxiquanFragment());
	}

}
