/*
 * Robolectric tests that drive the home screen's invest tab, the loan and transfer detail screens
 * and the two invest screens against a server whose data each test reads and edits through
 * server.db. A test builds an activity, clicks its views, polls with waitUntil until a list count
 * or a text appears, then checks both the screen and the server's tables (user balances, a
 * project's collected amount, applies, accountlog, coupons). The private helpers chain: openLoan
 * and openTransfer wait for the detail's title, openInvest clicks the detail's invest button and
 * builds the screen that was started, and filter works the dialog that the filter button opened.
 * Flows that reach an invest screen first log in user 13800138000, whose trade password in these
 * tests is 123456.
 */
package com.gallador.ztp2p.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.HomeActivity;
import com.gallador.ztp2p.activity.invest.CouponsActivity;
import com.gallador.ztp2p.activity.invest.DirInvest;
import com.gallador.ztp2p.activity.invest.DirProjectActivity;
import com.gallador.ztp2p.activity.invest.TraInvest;
import com.gallador.ztp2p.activity.invest.TraProjectActivity;
import com.gallador.ztp2p.activity.logreg.LoginActivity;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The invest tab's lists and filter, the project details, investing and buying transfers. */
public class InvestTest extends JobTest {

	/** The invest tab of the home screen, its list of page 0 (loans) or 1 (transfers) loaded. */
	private ListView investList(HomeActivity home, int page) {
		// Idling the main looper runs the posted work of the tab switch, so the invest fragment's
		// pages exist before they are looked up.
		home.findViewById(R.id.tab_invest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The support FragmentPagerAdapter tags each page "android:switcher:<pager
		// id>:<position>", so page 1 is found under the tag ending in ":1".
		Fragment loans = MyUtils.investFragment.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.invest_viewPager + ":" + page);
		ListView list = loans.getView().findViewById(R.id.project_listView);
		// Returns only once the first page of rows has arrived, so callers can count rows at once.
		waitUntil(() -> list.getCount() > 0);
		return list;
	}

	@Test
	public void browseLoansAndTransfers() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView loans = investList(home, 0);
		// The first page holds 8 loans; reaching the end loads 4 more for 12, and reaching it
		// again with nothing left gives only the 已到最后 toast.
		assertEquals(8, loans.getCount());
		assertEquals("新手专享第1期", row(loans, 0, R.id.title));
		scrollToEnd(loans);
		waitUntil(() -> loans.getCount() == 12);
		scrollToEnd(loans);
		assertEquals("已到最后", ShadowToast.getTextOfLatestToast());
		// pull to refresh: page 1 again
		pullToRefresh(loans);
		// Eight rows after the refresh, not 12, shows that a pull replaces the loaded pages
		// instead of appending to them.
		waitUntil(() -> loans.getCount() == 8);

		ListView debts = investList(home, 1);
		assertEquals("车贷宝第6期转让1", row(debts, 0, R.id.title));
		assertEquals("转让债权", row(debts, 0, R.id.amount_description));
		// Row 0 must open TraProjectActivity carrying the debtid of the first debts row, so the
		// list keeps the table's order for that row.
		debts.performItemClick(debts.getChildAt(0), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(TraProjectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.db.table("debts").get(0).optString("debtid"), next.getStringExtra("debtid"));
	}

	/** Picks cells of the open filter dialog, once each shows its whole label, and confirms. */
	private static void filter(int state, int type) {
		// Idling first lets the dialog opened by the filter click show, so that getLatestDialog
		// finds it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView states = dialog.findViewById(R.id.gridview1);
		GridView types = dialog.findViewById(R.id.gridview2);
		for (GridView grid : new GridView[] { states, types }) {
			// Each adapter item must have a laid-out child, which means the whole grid fits
			// without scrolling and the width check below reaches every label.
			assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
			for (int i = 0; i < grid.getChildCount(); i++) {
				// a Chinese character is about one text size wide
				TextView cell = (TextView) grid.getChildAt(i);
				// For example, a 4-character label at a text size of 14 px needs room of at least
				// 56 px after padding, or the assertion names it as cut off.
				int room = grid.getColumnWidth() - cell.getTotalPaddingLeft() - cell.getTotalPaddingRight();
				assertTrue(cell.getText() + " is cut off", room >= cell.getText().length() * cell.getTextSize());
			}
		}
		// A fresh cell from getView is clicked instead of the laid-out child, so each pick relies
		// on a listener that the adapter sets on every cell it makes.
		states.getAdapter().getView(state, null, states).performClick();
		types.getAdapter().getView(type, null, types).performClick();
		dialog.findViewById(R.id.button).performClick();
	}

	@Test
	public void filterByStateAndType() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView loans = investList(home, 0);
		home.findViewById(R.id.invest_filter).performClick();
		// The label reads 取消 while the dialog is open and goes back to 筛选 once a choice is
		// confirmed, as checked below.
		assertEquals("取消", text(home, R.id.filterName));
		filter(3, 2); // 还款中, 车贷
		// Two loans are both 还款中 and 车贷, and the list shows only those once the filtered request
		// is answered.
		waitUntil(() -> loans.getCount() == 2);
		assertEquals("车贷宝第6期", row(loans, 0, R.id.title));
		assertEquals("还款中", row(loans, 1, R.id.stateName));
		assertEquals("筛选", text(home, R.id.filterName));

		// the transfer grid has no 还款中: its position 3 is 已还款
		ListView debts = investList(home, 1);
		((ViewPager) home.findViewById(R.id.invest_viewPager)).setCurrentItem(1);
		// With the pager moved to page 1, the same filter button applies to the transfer list
		// instead of the loan list.
		home.findViewById(R.id.invest_filter).performClick();
		filter(3, 0);
		waitUntil(() -> debts.getCount() == 2);
		assertEquals("已还款", row(debts, 0, R.id.stateName));
	}

	@Test
	public void loanListRefreshedOrFilteredWhileShown() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView loans = investList(home, 0);
		// the list lays out before the server answers
		beforeTheReply(() -> {
			// The pull and a layout pass both happen while the refresh is unanswered, so the list
			// must stay consistent with its adapter until the new rows arrive.
			pullToRefresh(loans);
			layOut(loans);
		});
		waitUntil(() -> loans.getCount() == 8);
		home.findViewById(R.id.invest_filter).performClick();
		beforeTheReply(() -> {
			// The same check for a filter confirmed while its request is still open.
			filter(3, 2);
			layOut(loans);
		});
		waitUntil(() -> loans.getCount() == 2);
	}

	@Test
	public void investTabMadeAgainHasItsTwoPagesFromPageOne() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView loans = investList(home, 0);
		scrollToEnd(loans);
		waitUntil(() -> loans.getCount() == 12);
		// The tab's view is made again after two pages of loans had loaded, as on a return from
		// the back stack.
		remakeView(MyUtils.investFragment);
		ListView again = investList(home, 0);
		assertEquals(2, ((ViewPager) home.findViewById(R.id.invest_viewPager)).getAdapter().getCount());
		// The remade list starts again from the first page of 8 instead of keeping the 12 rows,
		// and the pager still has only its two pages.
		assertEquals(8, again.getCount());
		// the filter reaches the page shown
		home.findViewById(R.id.invest_filter).performClick();
		filter(3, 2);
		waitUntil(() -> again.getCount() == 2);
	}

	@Test
	public void loanDetail() throws Exception {
		// Row 1 of the loans table, titled 车贷宝第8期, is the loan used by most tests here.
		JSONObject loan = server.db.table("loans").get(1);
		DirProjectActivity act = Robolectric.buildActivity(DirProjectActivity.class,
				new Intent().putExtra("loanid", loan.getString("loanid"))).setup().get();
		waitUntil(() -> text(act, R.id.dirpro_title).equals("车贷宝第8期"));
		// 11.4万元 is 114,000 yuan still open to investment.
		assertEquals("11.4万元", text(act, R.id.dirpro_avaliable));
		assertEquals("立即投资", text(act, R.id.dirpro_investState));
		act.findViewById(R.id.dirpro_projects).performClick();
		assertEquals("联合融资担保有限公司", text(act, R.id.assure_enterprise));
		// the guarantee's Markdown is shown as HTML with the app's stylesheet
		String assure = shadowOf((android.webkit.WebView) act.findViewById(R.id.markdownView_assure)).getLastLoadDataWithBaseURL().data;
		assertTrue(assure.contains("<h2>担保措施</h2>") && assure.contains(ConstantUtils.MarkdownCss));
		act.findViewById(R.id.dirpro_replan).performClick();
		// The repayment plan tab lists 6 rows.
		waitUntil(() -> count(act, R.id.button3_listview) == 6);
		act.findViewById(R.id.dirpro_investCode).performClick();
		// The expected count comes from the server's table, counted by the same rule as the
		// detail's record list.
		int records = records(loan);
		waitUntil(() -> count(act, R.id.button4_listview) == records);
		// logged out, 立即投资 opens the login screen
		act.findViewById(R.id.dirpro_investState).performClick();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// once logged in, with a depository account, it goes on to the invest screen
		login("13800138000");
		// Result code 1 is handed back for the login request; the detail then goes on as it would
		// for a tap by a user who is logged in.
		shadowOf(act).receiveResult(login, 1, null);
		assertEquals(DirInvest.class.getName(), nextStarted(act).getComponent().getClassName());
	}

	@Test
	public void loginWithoutDepositoryAccount() throws Exception {
		// The user has no depository account, so the invest tap made after login must stop at the
		// prompt.
		server.db.user("13800138000").opened = false;
		DirProjectActivity act = openLoan(1);
		act.findViewById(R.id.dirpro_investState).performClick();
		Intent login = shadowOf(act).getNextStartedActivity();
		login("13800138000");
		shadowOf(act).receiveResult(login, 1, null);
		// as a tap of a logged-in user: the depository prompt, not the invest screen
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.getetetee) != null);
		assertEquals("请先开通第三方存管账户", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.getetetee)).getText().toString());
		// The prompt replaces the start of any screen.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/** The detail's tab list loaded anew: refreshed by a pull, then its view made again (back from the back stack). */
	private static void reload(DirProjectActivity act, int listId, int rows) {
		ListView list = act.findViewById(listId);
		beforeTheReply(() -> { // before the reply, the list knows its rows are gone
			pullToRefresh(list);
			// ListView's count must equal its adapter's count, because Android throws on the next
			// layout when an adapter changes without notifying the list.
			assertEquals(list.getAdapter().getCount(), list.getCount());
		});
		waitUntil(() -> list.getCount() == rows);
		// The fragment in dirpro_container is remade, which rebuilds the tab's list view from the
		// fragment's data.
		remakeView(act.getSupportFragmentManager().findFragmentById(R.id.dirpro_container));
		// Each request shows a dialog, so waiting for the latest one to close waits for the reload
		// to end before rows are counted.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(rows, count(act, listId));
	}

	@Test
	public void planAndRecordsReloaded() throws Exception {
		DirProjectActivity act = openLoan(1);
		act.findViewById(R.id.dirpro_replan).performClick();
		waitUntil(() -> count(act, R.id.button3_listview) == 6);
		reload(act, R.id.button3_listview, 6);
		int records = records(server.db.table("loans").get(1));
		act.findViewById(R.id.dirpro_investCode).performClick();
		waitUntil(() -> count(act, R.id.button4_listview) == records);
		reload(act, R.id.button4_listview, records);
	}

	@Test
	public void recordsPagedOnceWhileAPageIsOut() throws Exception {
		JSONObject loan = server.db.table("loans").get(1);
		// The loop adds rows from the current record count up to 17; for example, with 5 records
		// it adds 12, named 137****0015 through 137****0026 with rising ctime, and debtid 0 makes
		// records() count them.
		for (int i = records(loan); i < 17; i++) { // 17 records: pages of 8, 8 and 1
			server.db.table("applies").add(new JSONObject().put("applyid", server.db.nextId()).put("uid", 0)
					.put("loginame", "137****00" + (10 + i)).put("loanid", loan.getInt("loanid")).put("debtid", 0)
					.put("amount", 100.0).put("paid", 100.0).put("status", "raising").put("ctime", 1700000000L + i));
		}
		DirProjectActivity act = openLoan(1);
		act.findViewById(R.id.dirpro_investCode).performClick();
		waitUntil(() -> count(act, R.id.button4_listview) == 8);
		ListView list = act.findViewById(R.id.button4_listview);
		// Each request shows one dialog, so the number of shown dialogs serves as a count of
		// requests made so far.
		int requests = ShadowDialog.getShownDialogs().size();
		beforeTheReply(() -> { // page 2 is not answered before the list stops at its end again
			scrollToEnd(list);
			scrollToEnd(list);
		});
		// Two scrolls to the end while page 2 is out must send only one request.
		assertEquals(requests + 1, ShadowDialog.getShownDialogs().size());
		// 16 rows are two pages of 8, and the next scroll brings the last single record.
		waitUntil(() -> list.getCount() == 16);
		scrollToEnd(list);
		waitUntil(() -> list.getCount() == 17);
		scrollToEnd(list);
		assertEquals("已到最后", ShadowToast.getTextOfLatestToast());
	}

	/** The loan's investment records, as its detail lists them. */
	private static int records(JSONObject loan) throws Exception {
		int records = 0;
		for (JSONObject a : server.db.table("applies")) {
			// Only rows for this loan with debtid 0 count, so applies made to transfers of the
			// loan are left out.
			records += a.getInt("loanid") == loan.getInt("loanid") && a.getInt("debtid") == 0 ? 1 : 0;
		}
		return records;
	}

	private static int count(android.app.Activity act, int listId) {
		ListView list = act.findViewById(listId);
		// -1 while the tab's list is not in the view yet, so waitUntil can poll before the tab
		// content exists instead of failing on null.
		return list == null ? -1 : list.getCount();
	}

	@Test
	public void transferDetail() throws Exception {
		TraProjectActivity act = openTransfer(0);
		// 1.5万元 is the 15,000 yuan left of this transfer, the same figure the server names when
		// buyTransfer asks for more.
		assertEquals("1.5万元", text(act, R.id.trapro_avaliable));
		act.findViewById(R.id.trapro_investCode).performClick();
		waitUntil(() -> count(act, R.id.button4_listview) == 1);
		// a transfer sold out reads 转让完成
		TraProjectActivity done = openTransfer(1);
		// Row 1 of debts has nothing left, so both its amount and its button change wording.
		assertEquals("转让完成", text(done, R.id.trapro_avaliable));
		assertEquals("投标结束", text(done, R.id.trapro_investState));
	}

	private TraProjectActivity openTransfer(int row) throws Exception {
		JSONObject debt = server.db.table("debts").get(row);
		TraProjectActivity act = Robolectric.buildActivity(TraProjectActivity.class,
				new Intent().putExtra("debtid", debt.getString("debtid"))).setup().get();
		// Waiting for the title matching the debts row ensures the detail has loaded before
		// callers read it.
		waitUntil(() -> text(act, R.id.trapro_title).equals(debt.optString("title")));
		return act;
	}

	/** The screen the activity starts next, once it has (it may ask the server first). */
	private static Intent nextStarted(android.app.Activity act) {
		Intent[] next = new Intent[1];
		// A one-element array holds the result because the lambda cannot assign a local; the
		// assignment inside the condition keeps the first intent that is found.
		waitUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The invest screen as the detail's 立即投资 opens it, its balance loaded. */
	private static <T extends android.app.Activity> T openInvest(android.app.Activity detail, int button, Class<T> screen) {
		detail.findViewById(button).performClick();
		Intent next = nextStarted(detail);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T act = Robolectric.buildActivity(screen, next).setup().get();
		// The screen's private field available is read by reflection; it becomes non-null once the
		// balance has loaded.
		waitUntil(() -> ReflectionHelpers.getField(act, "available") != null);
		return act;
	}

	private DirInvest openLoanInvest(int row) throws Exception {
		// Logging in first makes the detail's invest button go on to DirInvest instead of to the
		// login screen.
		login("13800138000");
		return openInvest(openLoan(row), R.id.dirpro_investState, DirInvest.class);
	}

	private DirProjectActivity openLoan(int row) throws Exception {
		JSONObject loan = server.db.table("loans").get(row);
		DirProjectActivity detail = Robolectric.buildActivity(DirProjectActivity.class,
				new Intent().putExtra("loanid", loan.getString("loanid"))).setup().get();
		waitUntil(() -> text(detail, R.id.dirpro_title).equals(loan.optString("title")));
		return detail;
	}

	/** The invest screen opened while its balance request is held: an amount that is no number, then 立即投资 before the balance is known. */
	private static void investEarly(android.app.Activity detail, int button, Class<? extends android.app.Activity> screen,
			int money, int amount, int invest, String noNumber) {
		detail.findViewById(button).performClick();
		Intent next = nextStarted(detail);
		beforeTheReply(() -> { // the balance request waits for the server
			// The screen is built inside beforeTheReply, so its balance request stays unanswered
			// while the amount is typed and the button is pressed.
			android.app.Activity act = Robolectric.buildActivity(screen, next).setup().get();
			EditText field = act.findViewById(money);
			field.setText(noNumber);
			// Text that does not parse as a number gives an amount of 0.00.
			assertEquals("0.00", text(act, amount));
			act.findViewById(invest).performClick();
			// An amount that cannot be parsed is refused like one below the minimum of 100.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("购买份额不能低于100.0"));
			field.setText("1000");
			// A valid 1000 goes on to the trade password even though the balance is still unknown.
			act.findViewById(invest).performClick();
		});
		tradePassword("123456");
		waitUntil(() -> successText().equals("用户申请投资成功"));
	}

	@Test
	public void amountNoNumberAndBalanceNotLoaded() throws Exception {
		login("13800138000");
		// "1,000" has a comma and "." has no digits; neither parses as a number.
		investEarly(openLoan(1), R.id.dirpro_investState, DirInvest.class, R.id.dirInvest_money, R.id.dirinvest_amount,
				R.id.dirPro_invest, "1,000");
		investEarly(openTransfer(0), R.id.trapro_investState, TraInvest.class, R.id.tra_money, R.id.tra_amount, R.id.tra_invest, ".");
	}

	private static String successText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty string when there is no dialog or no success text, so waitUntil can compare it
		// without null checks.
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.getetete);
		return text == null ? "" : text.getText().toString();
	}

	@Test
	public void investInLoanWithCoupon() throws Exception {
		DirInvest act = openLoanInvest(1);
		((EditText) act.findViewById(R.id.dirInvest_money)).setText("2000");
		act.findViewById(R.id.HB_to).performClick();
		// The coupon list is started for a result, and its intent is used to build CouponsActivity
		// directly.
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, pick).setup().get();
		ListView list = coupons.findViewById(R.id.coupons_listView);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // 50 yuan from 1000 up
		assertEquals("选好了50元", text(coupons, R.id.coupons_sure));
		coupons.findViewById(R.id.coupons_sure).performClick();
		// The coupon screen's result is passed back by hand, since the two activities are built
		// separately.
		shadowOf(act).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		// 2000 minus the 50-yuan envelope gives 1,950.00 to pay.
		assertEquals("1,950.00", text(act, R.id.dirinvest_amount));

		act.findViewById(R.id.dirPro_invest).performClick();
		tradePassword("123456");
		waitUntil(() -> successText().equals("用户申请投资成功"));
		// The balance of 50,000 drops by the 1,950 paid: 50000 − 1950 = 48050.
		assertEquals(48050, server.db.users.get(0).available, 0.001);
		JSONObject loan = server.db.table("loans").get(1);
		// Collected rises by the full 2000 invested, not by the amount paid: 86000 + 2000 = 88000.
		assertEquals(88000, loan.getDouble("collected"), 0.001);
		JSONObject apply = server.db.table("applies").get(server.db.table("applies").size() - 1);
		assertEquals(2000, apply.getDouble("amount"), 0.001);
		assertEquals("raising", apply.getString("status"));
		// The coupon chosen for the apply is marked with status 3 on the server.
		assertEquals(3, server.db.find("coupons", "recid", apply.get("coupon")).getInt("status"));
	}

	@Test
	public void investMistakes() throws Exception {
		DirInvest act = openLoanInvest(1);
		EditText money = act.findViewById(R.id.dirInvest_money);
		money.setText("50");
		act.findViewById(R.id.dirPro_invest).performClick();
		// Amounts must lie between 100 and 100000, so 50 is refused before the password is asked.
		assertEquals("购买份额不能低于100.0且不能高于100000.0", ShadowToast.getTextOfLatestToast());
		money.setText("1000");
		act.findViewById(R.id.dirPro_invest).performClick();
		tradePassword("654321");
		// 654321 is not the trade password, so the server refuses the apply.
		waitUntil(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// the balance fell elsewhere after the screen loaded it: the server refuses
		server.db.users.get(0).available = 500;
		// The screen still holds the balance it loaded earlier, so only the server can notice that
		// 1000 is more than 500.
		act.findViewById(R.id.dirPro_invest).performClick();
		tradePassword("123456");
		waitUntil(() -> "可用余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal changes the loan's collected amount or the balance.
		assertEquals(86000, server.db.table("loans").get(1).getDouble("collected"), 0.001);
		assertEquals(500, server.db.users.get(0).available, 0.001);
	}

	@Test
	public void expectedInterestCountsTheDaysOfTheRealMonths() throws Exception {
		// 等额本息 for the 21 days from 20 January to 10 February: 10000 × 0.875% × 21 / 30
		server.db.table("loans").get(1).put("repay_type_id", 2).put("repay_type", "等额本息")
				.put("sdate", "2030-01-20").put("edate", "2030-02-10");
		DirInvest act = openLoanInvest(1);
		((EditText) act.findViewById(R.id.dirInvest_money)).setText("10000");
		// 10000 × 0.875% is 87.5 for a 30-day month; the term is 11 days of January (31 − 20) plus
		// 10 of February, so 87.5 × 21 / 30 = 61.25.
		assertEquals("61.25", text(act, R.id.dirinvest_interest));
	}

	@Test
	public void couponBelowItsThreshold() throws Exception {
		DirInvest act = openLoanInvest(1);
		((EditText) act.findViewById(R.id.dirInvest_money)).setText("2000");
		act.findViewById(R.id.HB_to).performClick();
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class,
				shadowOf(act).getNextStartedActivityForResult().intent).setup().get();
		ListView list = coupons.findViewById(R.id.coupons_listView);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		// The order is 2000, below this coupon's 5000 threshold, so picking it only shows the
		// toast.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 20 yuan from 5000 up
		assertEquals("该优惠券单笔购买份额满5000.0元方可使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyTransfer() throws Exception {
		login("13800138000");
		TraInvest act = openInvest(openTransfer(0), R.id.trapro_investState, TraInvest.class);
		EditText money = act.findViewById(R.id.tra_money);
		// more than is left of the transfer (15000): the server refuses
		money.setText("16000");
		// 16000 is more than the 15000 left, so the server refuses after the password.
		act.findViewById(R.id.tra_invest).performClick();
		tradePassword("123456");
		waitUntil(() -> "项目可投金额不足，剩余15000元".equals(ShadowToast.getTextOfLatestToast()));

		money.setText("1000");
		// The price is read before the purchase because the balance and the account log are
		// checked against the amount shown, not against the 1000 entered.
		String pay = text(act, R.id.tra_amount);
		act.findViewById(R.id.tra_invest).performClick();
		tradePassword("123456");
		waitUntil(() -> successText().equals("用户申请投资成功"));
		assertEquals(50000 - Double.parseDouble(pay.replace(",", "")), server.db.users.get(0).available, 0.001);
		// The transfer's collected amount counts the 1000 entered, while the balance and the log
		// below use the price that was paid.
		assertEquals(6000, server.db.table("debts").get(0).getDouble("collected"), 0.001);
		JSONObject log = server.db.table("accountlog").get(server.db.table("accountlog").size() - 1);
		// The account log's last row records the payment as a negative amount.
		assertEquals(-Double.parseDouble(pay.replace(",", "")), log.getDouble("amount"), 0.001);
	}
}
