package com.gallador.ztp2p.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.MyInvestActivity;
import com.gallador.ztp2p.activity.centeritems.items.RebackPlanActivity;
import com.gallador.ztp2p.activity.centeritems.myinvest.InvestProjectDetail;
import com.gallador.ztp2p.activity.centeritems.myinvest.InvestRebackDetail;
import com.gallador.ztp2p.activity.centeritems.rebackplan.MonthRebackPlan;
import com.gallador.ztp2p.fragment.myinvest.RaiseingFragment;
import com.gallador.ztp2p.fragment.myinvest.RebackedFragment;
import com.gallador.ztp2p.fragment.myinvest.RebackingFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * My investments by state, an investment's progress and repayment schedule, the repayment calendar
 * and one month's plan. The demo user holds 5000 in a raising loan, 10000 in 车贷宝第6期 (10%, 6 months, 4
 * monthly interests of 83.33 paid) and 20000 in a repaid loan.
 */
public class MyInvestJobsTest extends JobTest {

	@Before
	public void logIn() {
		login("13800138000");
	}

	/** The loaded list of the tab showing this fragment. */
	private static ListView list(FragmentActivity act, Class<?> fragment, int rows) {
		ListView[] list = new ListView[1];
		waitUntil(() -> {
			for (Fragment f : act.getSupportFragmentManager().getFragments()) {
				if (fragment.isInstance(f) && f.getView() != null) {
					list[0] = f.getView().findViewById(R.id.account_listView);
				}
			}
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
		});
		return list[0];
	}

	@Test
	public void myInvestmentsByStateWithProgressAndSchedule() {
		MyInvestActivity act = Robolectric.buildActivity(MyInvestActivity.class).setup().get();
		ListView raising = list(act, RaiseingFragment.class, 1);
		assertEquals("车贷宝第8期", textIn(raising.getAdapter().getView(0, null, raising), R.id.invest_types));

		((ViewPager) act.findViewById(R.id.account_viewPager)).setCurrentItem(1);
		ListView repaying = list(act, RebackingFragment.class, 1);
		View row = repaying.getAdapter().getView(0, null, repaying);
		assertEquals("车贷宝第6期", textIn(row, R.id.invest_type));
		assertEquals("333.32", textIn(row, R.id.invest_rebacked));
		assertEquals("10166.66", textIn(row, R.id.invest_rebacking));

		// the project's progress: invested, lent out, four repayments
		row.findViewById(R.id.invest_item2Pro).performClick();
		Intent progress = shadowOf(act).getNextStartedActivity();
		assertEquals(InvestProjectDetail.class.getName(), progress.getComponent().getClassName());
		InvestProjectDetail detail = Robolectric.buildActivity(InvestProjectDetail.class, progress).setup().get();
		ListView process = detail.findViewById(R.id.prodet_listView);
		waitUntil(() -> process.getAdapter() != null && process.getAdapter().getCount() == 6);

		// its repayment schedule
		row.findViewById(R.id.invest_item2Reb).performClick();
		Intent schedule = shadowOf(act).getNextStartedActivity();
		assertEquals(InvestRebackDetail.class.getName(), schedule.getComponent().getClassName());
		InvestRebackDetail reback = Robolectric.buildActivity(InvestRebackDetail.class, schedule).setup().get();
		waitUntil(() -> "10166.66".equals(text(reback, R.id.rebdet_rebacking)));
		assertEquals("333.32", text(reback, R.id.rebdet_rebacked));
		ListView plan = reback.findViewById(R.id.rebdet_listView);
		assertEquals(6, plan.getAdapter().getCount());
		assertEquals("已还款", textIn(plan.getAdapter().getView(0, null, plan), R.id.reback2));
	}

	/** The list holds this many rows and keeps them: no other page reply is still on its way. */
	private static void holds(ListView list, int rows) throws InterruptedException {
		waitUntil(() -> list.getCount() == rows);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, list.getCount());
	}

	@Test
	public void eachTabPagesOnByEightOnePageAtATime() throws Exception {
		// 16 more of each of the demo user's investments: 17 in each state, three pages of 8
		List<JSONObject> applies = server.db.table("applies");
		for (JSONObject a : new ArrayList<>(applies)) {
			for (int i = 0; a.optInt("uid") == server.db.user("13800138000").id && i < 16; i++) {
				applies.add(new JSONObject(a.toString()).put("applyid", server.db.nextId()));
			}
		}
		MyInvestActivity act = Robolectric.buildActivity(MyInvestActivity.class).setup().get();
		ViewPager pager = act.findViewById(R.id.account_viewPager);
		Class<?>[] tabs = { RaiseingFragment.class, RebackingFragment.class, RebackedFragment.class };
		for (int tab = 0; tab < tabs.length; tab++) {
			pager.setCurrentItem(tab);
			ListView list = list(act, tabs[tab], 8);
			if (tab + 1 < tabs.length) {
				list(act, tabs[tab + 1], 8);
			}
			// the network is down at the end of the list: the user is told, and the same page comes next time
			ShadowToast.reset();
			offline(() -> {
				scrollToEnd(list);
				waitUntil(() -> "网路连接错误,请检查您的网络情况".equals(ShadowToast.getTextOfLatestToast()));
			});
			// stopped at the end twice before page 2 arrives (the server answers under its lock): page 2 alone,
			// added on the UI thread as the list is told
			beforeTheReply(() -> {
				scrollToEnd(list);
				scrollToEnd(list);
			});
			// the reply's task is posted to the UI thread, not run yet
			for (long end = System.nanoTime() + 15_000_000_000L; shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end;) {
				Thread.sleep(5);
			}
			assertEquals("rows changed before the list was told", list.getCount(), list.getAdapter().getCount());
			holds(list, 16);
			// pulled down while page 3 is on its way: the list is told it is empty, and page 1 alone follows
			beforeTheReply(() -> {
				scrollToEnd(list);
				pullToRefresh(list);
				assertEquals(0, list.getCount());
			});
			holds(list, 8);
			scrollToEnd(list);
			holds(list, 16);
			scrollToEnd(list);
			holds(list, 17);
			scrollToEnd(list);
			assertEquals("已到最后", ShadowToast.getTextOfLatestToast());
		}
		// a tab's view made again (two tabs away and back) starts at page 1
		pager.setCurrentItem(0);
		list(act, RaiseingFragment.class, 8);
		pager.setCurrentItem(2);
		list(act, RebackedFragment.class, 8);
	}

	@Test
	public void repaymentCalendarByYearAndMonth() {
		RebackPlanActivity act = Robolectric.buildActivity(RebackPlanActivity.class).setup().get();
		// it opens on the current year
		ListView months = act.findViewById(R.id.Plyear_listView);
		waitUntil(() -> (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "年").equals(text(act, R.id.title_names))
				&& months.getAdapter() != null && months.getAdapter().getCount() > 0);
		beforeTheReply(() -> {
			pullToRefresh(months);
			layOut(months);
		});
		waitUntil(() -> months.getAdapter().getCount() > 0);
		act.findViewById(R.id.title_names).performClick();
		ListView years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rebackPls_listView);
		int last = years.getAdapter().getCount() - 1;
		String year = String.valueOf(years.getAdapter().getItem(last));
		years.performItemClick(null, last, last);

		// the latest month holds the last instalment of 车贷宝第6期: its interest and the principal, not yet paid
		waitUntil(() -> text(act, R.id.title_names).equals(year + "年") && "未回款：10083.33".equals(textIn(months.getAdapter()
				.getView(months.getAdapter().getCount() - 1, null, months), R.id.item1_balance)));
		int end = months.getAdapter().getCount() - 1;
		months.performItemClick(null, end, end);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(year, intent.getStringExtra("year"));

		MonthRebackPlan month = Robolectric.buildActivity(MonthRebackPlan.class, intent).setup().get();
		ListView items = month.findViewById(R.id.rebackPl_listView);
		waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("车贷宝第6期", textIn(item, R.id.item1_seqno));
		assertEquals("待还款", textIn(item, R.id.item1_flag));
	}
}
