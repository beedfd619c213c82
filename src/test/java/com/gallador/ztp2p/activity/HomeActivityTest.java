/*
 * Drives the home activity and the help screens under Robolectric against the server that JobTest
 * provides, checking rendered views, started intents and the shared MyUtils fragment fields. Each
 * test builds a fresh activity with setup(), waits on a view condition because the server answers
 * arrive later, and only then asserts. The refresh test uses answered(), which looks at every
 * dialog shown so far, so any progress dialog still up keeps its wait open. The tab test writes
 * flags into the "info" preferences file and replays pause and resume on one controller, so
 * HomeActivity reads the flags on resume.
 */
package com.gallador.ztp2p.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.HelpActivity;
import com.gallador.ztp2p.activity.centeritems.items.HelpDetailActivity;
import com.gallador.ztp2p.activity.invest.DirProjectActivity;
import com.gallador.ztp2p.activity.invest.TraProjectActivity;
import com.gallador.ztp2p.utils.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home tab (banner, announcements, recommended projects), the tab flags other screens set, the news and the help pages. */
public class HomeActivityTest extends JobTest {

	@Test
	public void homeShowsRecommendationsAndOpensTheTappedProject() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.recommend_listView);
		// The recommendation list fills only after the server answers, so nothing below reads it
		// until it has rows.
		waitUntil(() -> list.getCount() > 0);
		// the banner pages the server's images, each loaded
		ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.kanner)).getChildAt(0);
		// The banner count is compared with a fixed 3, so the server's banner data must keep three
		// entries for this to pass.
		assertEquals(3, banner.getAdapter().getCount());
		// instantiateItem builds the last page (position 2) so its image load starts; the wait
		// after it requires the drawable to arrive.
		ImageView page = (ImageView) banner.getAdapter().instantiateItem(banner, 2);
		waitUntil(() -> page.getDrawable() != null);
		// Header views take the first positions of a ListView, so the first project row sits at
		// the header count.
		int first = list.getHeaderViewsCount();
		assertEquals("车贷宝第8期", ((TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.invest_ttitles)).getText().toString());
		// With a null view, performItemClick still reaches the list's item listener; the intent it
		// started is then taken from the activity's shadow.
		list.performItemClick(null, first, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(DirProjectActivity.class.getName(), next.getComponent().getClassName());
		// The loanid extra must equal the one in the second row of the server's loans table, which
		// is the project the first list row shows.
		assertEquals(server.db.table("loans").get(1).optString("loanid"), next.getStringExtra("loanid"));
		// a transfer opens its own detail by debtid
		int last = first + list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1;
		list.performItemClick(null, last, 0);
		assertEquals(TraProjectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Whether every request of the screen is answered: each shows its progress dialog until then. */
	private static boolean answered() {
		// Robolectric keeps every dialog shown so far, so this passes only when none of them is
		// still showing, not when none was opened.
		return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing);
	}

	@Test
	public void homeRefreshedOrMadeAgainListsEachItemOnce() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.recommend_listView);
		// Both parts are needed: rows can appear while another request's progress dialog is still
		// up.
		waitUntil(() -> list.getCount() > 0 && answered());
		// The row count after the first full load is the baseline that every later reload must
		// match.
		int rows = list.getCount();
		// the list lays out before the server answers
		beforeTheReply(() -> {
			pullToRefresh(list);
			layOut(list);
		});
		waitUntil(() -> answered());
		// A refresh must replace the rows rather than add the reply to them, even with a layout
		// pass made while the request was pending.
		assertEquals(rows, list.getCount());

		// Rebuilding the view of the same home fragment runs its loading again; the list, the
		// flipper and the banner must each still hold one copy of their data.
		remakeView(MyUtils.homeFragment);
		waitUntil(() -> answered());
		assertEquals(rows, ((ListView) home.findViewById(R.id.recommend_listView)).getCount());
		assertEquals(2, ((ViewFlipper) home.findViewById(R.id.viewfilpper_news)).getChildCount());
		assertEquals(3, ((ViewPager) ((ViewGroup) home.findViewById(R.id.kanner)).getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void tappedAnnouncementOpensItsDetail() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewFlipper news = home.findViewById(R.id.viewfilpper_news);
		waitUntil(() -> news.getChildCount() == 2);
		assertTrue(((TextView) news.getChildAt(0)).getText().toString().startsWith("平台系统升级公告["));
		news.getChildAt(0).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The intent the tap started is passed to a fresh NewsDetailActivity, whose title and body
		// are then waited for.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
		waitUntil(() -> text(detail, R.id.message_detail_title).equals("平台系统升级公告"));
		assertTrue(text(detail, R.id.message_detail_msginfo).contains("暂停服务两小时"));
	}

	@Test
	public void jumpFlagsSelectTheirTabOnceOnResume() {
		// The controller is kept so that pause().resume() can replay the lifecycle on this same
		// activity.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		assertSame(MyUtils.homeFragment, MyUtils.currentFragment);
		// commit() writes synchronously, so the flag is in place before the resume below reads it.
		home.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putBoolean("jump", true).commit();
		// On resume the "jump" flag selects the centre tab, hides home and is cleared, as the
		// assertion on the flag afterwards shows.
		controller.pause().resume();
		assertSame(MyUtils.centerFragment, MyUtils.currentFragment);
		assertTrue(MyUtils.homeFragment.isHidden());
		assertFalse(home.getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("jump", true));
		home.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putBoolean("jumpToInvest", true).commit();
		controller.pause().resume();
		assertSame(MyUtils.investFragment, MyUtils.currentFragment);
		// A resume with no flag set keeps the invest tab, so a flag selects its tab only once.
		controller.pause().resume();
		assertSame(MyUtils.investFragment, MyUtils.currentFragment);
		// A tap on the home tab still switches back after the flags have been used.
		home.findViewById(R.id.tab_home).performClick();
		assertSame(MyUtils.homeFragment, MyUtils.currentFragment);
	}

	@Test
	public void helpTopicShowsItsPage() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView topics = help.getListView();
		// Row 6 is chosen by position; getView builds the row passed as the clicked view, and the
		// position doubles as the id.
		topics.performItemClick(topics.getAdapter().getView(6, null, topics), 6, 6);
		Intent next = shadowOf(help).getNextStartedActivity();
		HelpDetailActivity page = Robolectric.buildActivity(HelpDetailActivity.class, next).setup().get();
		WebView web = page.findViewById(R.id.user_agreement_detail_webview);
		// The help page is loaded into the WebView only once the server's reply has arrived, so
		// the loaded data is waited for before the checks.
		waitUntil(() -> shadowOf(web).getLastLoadData() != null);
		assertEquals("积分红包", text(page, R.id.user_agreement_detail_title));
		assertTrue(shadowOf(web).getLastLoadData().data.contains("积分可兑换红包"));
	}
}
