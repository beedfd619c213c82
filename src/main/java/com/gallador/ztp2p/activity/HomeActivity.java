/*
 * Hosts three tab fragments in one container and switches among them by hiding and showing rather
 * than replacing, so each keeps its state. onCreate builds the fragments and stores them in shared
 * MyUtils fields. It adds all three in one transaction with two hidden, and wires each tab
 * TextView to showTab by index. showTab keeps MyUtils.currentFragment pointing at the visible
 * fragment. onResume reads one-shot flags from the "info" SharedPreferences, clears them and
 * switches tab.
 */
package com.gallador.ztp2p.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.fragment.CenterFragment;
import com.gallador.ztp2p.fragment.HomeFragment;
import com.gallador.ztp2p.fragment.InvestFragmentMain;
import com.gallador.ztp2p.utils.MyUtils;

/**
 * 主界面：首页、投资、我的账户三个标签页。
 */
public class HomeActivity extends FragmentActivity {
	private SharedPreferences sp;
	/**
	 * Tab labels, indexed the same as fragments: 0 home, 1 invest, 2 center; showTab relies on
	 * both arrays sharing that order.
	 */
	private TextView[] tabs;
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyUtils.InitGlobalParams(this);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// 三个标签页只创建一次，切换时显示/隐藏，保留各自的状态
		MyUtils.homeFragment = new HomeFragment();
		MyUtils.investFragment = new InvestFragmentMain();
		MyUtils.centerFragment = new CenterFragment();
		MyUtils.currentFragment = MyUtils.homeFragment;
		fragments = new Fragment[] { MyUtils.homeFragment, MyUtils.investFragment, MyUtils.centerFragment };
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content, MyUtils.homeFragment)
				.add(R.id.main_content, MyUtils.investFragment).hide(MyUtils.investFragment)
				.add(R.id.main_content, MyUtils.centerFragment).hide(MyUtils.centerFragment)
				.commit();
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home),
				(TextView) findViewById(R.id.tab_invest), (TextView) findViewById(R.id.tab_center) };
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each anonymous listener captures its own index rather
			// than the loop variable.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		// currentFragment already equals homeFragment here, so this starts no transaction and only
		// colours the tabs.
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 其他页面要求回到“我的账户”或“投资”标签页
		if (sp.getBoolean("jump", false)) {
			// Cleared before switching so the jump happens once, not on every later resume.
			sp.edit().putBoolean("jump", false).commit();
			showTab(2);
		}
		if (sp.getBoolean("jumpToInvest", false)) {
			sp.edit().putBoolean("jumpToInvest", false).commit();
			showTab(1);
		}
	}

	private void showTab(int index) {
		// Choosing the tab already shown skips the transaction instead of hiding and re-showing
		// the same fragment.
		if (fragments[index] != MyUtils.currentFragment) {
			getSupportFragmentManager().beginTransaction().hide(MyUtils.currentFragment)
					.show(fragments[index]).commit();
			MyUtils.currentFragment = fragments[index];
		}
		for (int i = 0; i < tabs.length; i++) {
			// Every tab is repainted on each call, so only the selected one carries
			// MyUtils.enableBlue and the rest the fixed grey.
			tabs[i].setTextColor(i == index ? MyUtils.enableBlue : 0xff666666);
		}
	}
}
