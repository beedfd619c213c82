/*
 * Drives the account screens against the in-process server and checks both what they show and what
 * the server's data holds afterwards. Before each test the demo user 13800138000 is logged in, and
 * tests change that user or server tables first to set up a case. Every step that waits on a reply
 * goes through waitUntil. inDialog, dialogText and listOf reach views in dialogs, popups and pager
 * tabs that the activity does not expose directly.
 */
package com.gallador.ztp2p.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.HomeActivity;
import com.gallador.ztp2p.activity.centeritems.account.AccountActivity;
import com.gallador.ztp2p.activity.centeritems.account.RechargeActivity;
import com.gallador.ztp2p.activity.centeritems.account.WithdrawalActivity;
import com.gallador.ztp2p.activity.centeritems.items.AccountDetailActivity;
import com.gallador.ztp2p.activity.centeritems.items.IDCardActivity;
import com.gallador.ztp2p.server.User;
import com.gallador.ztp2p.view.GridPasswordView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The account summary, the asset ring, recharge, withdraw, the fund records, cancelling a withdrawal. */
public class AccountJobsTest extends JobTest {
	/**
	 * The server's own user object, so tests can set fields such as opened before a screen loads
	 * and read available and frozenAmount after the server acts.
	 */
	private User demo;

	@Before
	public void logIn() {
		demo = login("13800138000");
	}

	/**
	 * The latest toast stays until another replaces it, so equal messages from two steps cannot be
	 * told apart by their text alone.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The view with this id in the newest dialog showing that holds one, or null. */
	static View inDialog(int id) {
		// Later matches overwrite earlier ones, so the last showing dialog in Robolectric's list
		// that holds the id wins.
		View found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				found = d.findViewById(id);
			}
		}
		return found;
	}

	static String dialogText(int id) {
		View v = inDialog(id);
		// Returns null while no dialog holds the view, which lets waitUntil(dialogText(...) !=
		// null) wait for a dialog to open.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void meTabShowsTheSummaryAndHidesTheAmounts() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_center).performClick();
		// The user name arriving marks the summary reply as applied.
		waitUntil(() -> "13800138000".equals(text(home, R.id.username)));
		// 50000 available + 15000 principal and 166.66 interest still to come
		assertEquals("65,166.66", text(home, R.id.totalAsset));
		assertEquals("50,000.00", text(home, R.id.availableBalance));
		// The principal shows as a plain double string, unlike the grouped two-decimal figures
		// above it.
		assertEquals("15000.0", text(home, R.id.uncollectedPrincipal));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_logAvailable).getVisibility());

		// Hiding masks the amounts and saves showAccDetail as false in the info prefs.
		home.findViewById(R.id.center_show).performClick();
		assertEquals("****", text(home, R.id.totalAsset));
		assertFalse(home.getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("showAccDetail", true));
		home.findViewById(R.id.center_hide).performClick();
		assertEquals("50,000.00", text(home, R.id.availableBalance));

		home.findViewById(R.id.linearLayout_log).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountHeaderWantsTheDepositoryAccount() {
		// Set before the activity builds, so the first summary reply already reports no depository
		// account.
		demo.opened = false;
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The ll_regAvailable block becoming visible is the sign that the reply has been applied.
		waitUntil(() -> home.findViewById(R.id.ll_regAvailable).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.linearLayout_log).performClick();
		assertEquals("请先开通第三方银行存管", toast());
	}

	@Test
	public void assetRingShowsTheAvailableBalance() {
		Activity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitUntil(() -> text(act, R.id.total_Account).equals("65,166.66"));
		assertEquals("2,233.28", text(act, R.id.total_leijishouyi));
		assertEquals("35000.00", text(act, R.id.total_leijitouzi));
		// RingView's values field holds what setValues stored: 166.66 of interest rounds to 167,
		// and the other figures are whole.
		int[] ring = ReflectionHelpers.getField(act.findViewById(R.id.ring), "values");
		assertArrayEquals(new int[] { 50000, 15000, 167, 0 }, ring);

		// tap resets the fast-click time first, so this tap is not swallowed as coming too soon
		// after another.
		tap(act.findViewById(R.id.account_withdrawal));
		assertEquals(WithdrawalActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawWithoutACardAsksToBindOne() throws Exception {
		// With no cards on the server, the screens have none to list.
		server.db.table("cards").clear();
		// the withdrawal screen itself, once its requests are answered, shows no card
		WithdrawalActivity withdraw = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("", text(withdraw, R.id.withdraw_bandcard));
		Activity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitUntil(() -> text(act, R.id.total_Account).equals("65,166.66"));
		tap(act.findViewById(R.id.account_withdrawal));
		assertEquals("请先绑定银行卡", dialogText(R.id.getetetee));
	}

	@Test
	public void aFourteenDigitCardIsMaskedToo() throws Exception {
		// The seeded 16-digit card becomes 14 digits; every screen must still mask it, each in its
		// own format.
		server.db.find("cards", "account", "6225880123456783").put("account", "62258801234567");
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		waitUntil(() -> "622***".equals(text(recharge, R.id.recharge_bandcard)));
		tap(recharge.findViewById(R.id.linearLayout_down));
		ListView cards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bandCard_listView);
		// Picking the first card from the popup must keep the same masked label.
		cards.performItemClick(null, 0, 0);
		assertEquals("622***", text(recharge, R.id.recharge_bandcard));
		WithdrawalActivity withdraw = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
		waitUntil(() -> "622***".equals(text(withdraw, R.id.withdraw_bandcard)));
		ListView list = Robolectric.buildActivity(IDCardActivity.class).setup().get().findViewById(R.id.bandcard_listView);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The card list uses its own mask: the first four digits, then stars.
		assertEquals("6225 **** ", row(list, 0, R.id.idcarditem_textview));
	}
	@Test
	public void rechargeWithTheBanksCode() throws Exception {
		RechargeActivity act = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// The bank name and minAmount both come from replies, so waiting for both means the
		// screen's data is in.
		waitUntil(() -> "招商银行".equals(text(act, R.id.recharge_bank))
				&& ReflectionHelpers.getField(act, "minAmount") != null);
		tap(act.findViewById(R.id.recharge_smscode));
		// A code request with no amount is refused on the spot, with no wait.
		assertEquals("请输入充值金额", toast());
		EditText amount = act.findViewById(R.id.recharge_number);
		// A lone dot must not break the fee line, which falls back to 0.00.
		amount.setText(".");
		assertEquals("原手续费0.00元", text(act, R.id.recharge_passFee));
		amount.setText("50001");
		tap(act.findViewById(R.id.recharge_smscode));
		// 50001 is one over the single-payment limit of 50000.
		assertEquals("单笔限额50000", toast());

		amount.setText("1000");
		tap(act.findViewById(R.id.recharge_smscode));
		waitUntil(() -> act.findViewById(R.id.recharge_rcg_show).getVisibility() == View.VISIBLE);
		// The code the server sent to the phone; the line below picks other six digits, 111111 if
		// the real code is 000000.
		String code = server.db.lastCode("13800138000");
		((EditText) act.findViewById(R.id.recharge_getsmsCode)).setText(code.equals("000000") ? "111111" : "000000");
		tap(act.findViewById(R.id.now_recharge));
		waitUntil(() -> "验证码错误".equals(toast()));
		// A wrong code must not move any money.
		assertEquals(50000, demo.available, 0);

		((EditText) act.findViewById(R.id.recharge_getsmsCode)).setText(code);
		tap(act.findViewById(R.id.now_recharge));
		waitUntil(() -> dialogText(R.id.getetetes) != null);
		assertTrue(dialogText(R.id.getetetes).contains("充值成功"));
		// 50000 + 1000 = 51000, and the newest ledger row carries the same balance.
		assertEquals(51000, demo.available, 0);
		List<JSONObject> log = server.db.table("accountlog");
		assertEquals(51000, log.get(log.size() - 1).getDouble("balance"), 0);
	}

	@Test
	public void rechargeBelowTheMinimumIsRefusedByTheServer() throws Exception {
		// the client's own check is bypassed by an amount changed after the code was sent: the server checks again
		RechargeActivity act = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		waitUntil(() -> ReflectionHelpers.getField(act, "minAmount") != null);
		// Lowering minAmount after load lets 50 pass the client's own check, so the refusal below
		// can only come from the server's 100 to 50000 range.
		ReflectionHelpers.setField(act, "minAmount", "1");
		((EditText) act.findViewById(R.id.recharge_number)).setText("50");
		tap(act.findViewById(R.id.recharge_smscode));
		waitUntil(() -> toast() != null);
		assertEquals("单笔充值金额须在100至50000元之间", toast());
		assertTrue(server.db.table("recharges").size() == 1);
	}

	/** Types the amount on the withdrawal screen, taps 立即提现 and enters the trade password. */
	private static void withdraw(WithdrawalActivity act, String amount, String password) {
		((EditText) act.findViewById(R.id.withdraw_number)).setText(amount);
		tap(act.findViewById(R.id.now_withdraw));
		// The tap opens the password popup, the newest one recorded. setPassword below fires the
		// grid's watcher, so six characters reach onInputFinish just as typing would.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((GridPasswordView) pop.findViewById(R.id.gpv_wtd_normal)).setPassword(password);
	}

	@Test
	public void withdrawThenCancelIt() throws Exception {
		WithdrawalActivity act = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
		waitUntil(() -> "招商银行".equals(text(act, R.id.withdraw_bank)) && "50,000.00".equals(text(act, R.id.withdraw_avialable)));
		assertEquals("剩余3次免费提现（含本次）", text(act, R.id.withdraw_num));
		((EditText) act.findViewById(R.id.withdraw_number)).setText("0.5");
		tap(act.findViewById(R.id.now_withdraw));
		// 0.5 and a lone dot are both below the minimum of 1; 50000.01 is just over the limit.
		assertEquals("单笔限额不能小于1元", toast());
		((EditText) act.findViewById(R.id.withdraw_number)).setText(".");
		tap(act.findViewById(R.id.now_withdraw));
		assertEquals("单笔限额不能小于1元", toast());
		((EditText) act.findViewById(R.id.withdraw_number)).setText("50000.01");
		tap(act.findViewById(R.id.now_withdraw));
		assertEquals("单笔限额50000.0元", toast());

		withdraw(act, "1000", "654321");
		waitUntil(() -> dialogText(R.id.getetetee) != null);
		// The server rejects the wrong password 654321 with a dialog, and the balance stays at
		// 50000.
		assertEquals("交易密码错误", dialogText(R.id.getetetee));
		assertEquals(50000, demo.available, 0);

		withdraw(act, "1000", "123456");
		waitUntil(() -> dialogText(R.id.getetete) != null);
		// The right password moves 1000 from available to frozen: available goes from 50000 to
		// 49000 and frozen is 1000.
		assertEquals(49000, demo.available, 0);
		assertEquals(1000, demo.frozenAmount, 0);
		inDialog(R.id.popwtd_accountDetail).performClick();
		assertEquals(AccountDetailActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// the withdrawal is listed as pending on the 提现记录 tab; cancelling it gives the money back
		AccountDetailActivity records = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		((android.support.v4.view.ViewPager) records.findViewById(R.id.account_viewPager)).setCurrentItem(2);
		// Position 2 of the pager is WithdrawalFragment, the same order as RECORD_TABS.
		ListView list = listOf(records, com.gallador.ztp2p.fragment.account.WithdrawalFragment.class);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the new pending withdrawal; row 1 offers no cancel button.
		assertEquals("处理中", ((TextView) row.findViewById(R.id.item2_state)).getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.cancelWithdraw).getVisibility());
		row.findViewById(R.id.cancelWithdraw).performClick();
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// startsWith leaves the rest of the toast text free.
		waitUntil(() -> toast() != null && toast().startsWith("已取消提现"));
		assertEquals(50000, demo.available, 0);
		// Cancelling releases the frozen 1000: available is back at 50000 and frozen is 0.
		assertEquals(0, demo.frozenAmount, 0);
	}

	@Test
	public void fundRecordsListTheLedgerAndTheRepayments() {
		AccountDetailActivity act = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		ListView ledger = listOf(act, com.gallador.ztp2p.fragment.account.AccountFragment.class);
		// The ledger tab is the pager's first page, so it loads without a page change.
		waitUntil(() -> ledger.getAdapter() != null && ledger.getAdapter().getCount() == 10);
		((android.support.v4.view.ViewPager) act.findViewById(R.id.account_viewPager)).setCurrentItem(3);
		ListView capital = listOf(act, com.gallador.ztp2p.fragment.account.CapitalFragment.class);
		waitUntil(() -> capital.getAdapter() != null && capital.getAdapter().getCount() == 10);
		// newest first: the last investment left the balance at 50000
		View last = ledger.getAdapter().getView(0, null, ledger);
		assertEquals("投资车贷宝第8期", ((TextView) last.findViewById(R.id.item1_type)).getText().toString());
		assertEquals("50,000.00", ((TextView) last.findViewById(R.id.item1_balance)).getText().toString());
		View row = capital.getAdapter().getView(0, null, capital);
		assertEquals("车贷宝第6期", ((TextView) row.findViewById(R.id.item3_band)).getText().toString());
		assertEquals("83.33", ((TextView) row.findViewById(R.id.item3_accrual)).getText().toString());
	}

	@Test
	public void fundRecordsShowABalanceInTheMillionsToTheCent() throws Exception {
		List<JSONObject> log = server.db.table("accountlog");
		for (JSONObject r : log) {
			if (r.getInt("uid") == demo.id) {
				// Every one of the demo user's ledger rows gets a balance in the millions, so row
				// 0 checks grouping and two decimals.
				r.put("balance", 12345678.91);
			}
		}
		AccountDetailActivity act = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		ListView ledger = listOf(act, com.gallador.ztp2p.fragment.account.AccountFragment.class);
		waitUntil(() -> ledger.getAdapter() != null && ledger.getAdapter().getCount() == 10);
		View last = ledger.getAdapter().getView(0, null, ledger);
		assertEquals("12,345,678.91", ((TextView) last.findViewById(R.id.item1_balance)).getText().toString());
	}

	@Test
	public void meTabWithAnEndedSessionSendsItsEntriesToLogin() {
		// Dropping every token ends the session the login stored, though the prefs still say
		// logged in.
		server.db.tokens.clear();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_center).performClick();
		waitUntil(() -> "登录已失效,请重新登录".equals(toast()));
		// After the expiry message, the Me tab falls back to its default layout.
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayout_def).getVisibility());
		// With no session, this entry must open LoginActivity.
		tap(home.findViewById(R.id.linearLayout_rank));
		assertEquals(com.gallador.ztp2p.activity.logreg.LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The four record tabs in their pager's order, and the rows the server lists for each. */
	private static final Class<?>[] RECORD_TABS = { com.gallador.ztp2p.fragment.account.AccountFragment.class,
			com.gallador.ztp2p.fragment.account.RechargeFragment.class, com.gallador.ztp2p.fragment.account.WithdrawalFragment.class,
			com.gallador.ztp2p.fragment.account.CapitalFragment.class };

	/** Shows the record tab at this position and returns its list once page 1 is in. */
	private static ListView recordTab(AccountDetailActivity act, int tab) {
		((android.support.v4.view.ViewPager) act.findViewById(R.id.account_viewPager)).setCurrentItem(tab);
		// RECORD_TABS[tab] must be the fragment at that pager position.
		ListView list = listOf(act, RECORD_TABS[tab]);
		waitUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return list;
	}

	@Test
	public void recordTabsRefreshedWhileShown() {
		AccountDetailActivity act = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		for (int tab = 0; tab < RECORD_TABS.length; tab++) {
			ListView list = recordTab(act, tab);
			// The row count before the refresh; a refresh must replace page 1, not add to it.
			int rows = list.getCount();
			// the list lays out before the server answers the refresh
			beforeTheReply(() -> {
				// While the server holds the request, the list is laid out again, which throws if
				// the adapter's data changed without a notify.
				pullToRefresh(list);
				layOut(list);
			});
			waitUntil(() -> list.getCount() == rows);
		}
	}

	@Test
	public void recordTabsAskForTheNextPageOnce() throws Exception {
		// ten more recharges and withdrawals, so that each tab has a second page
		for (String table : new String[] { "recharges", "withdrawals" }) {
			// Copies of the first row with fresh recid values from nextId, so each table gains ten
			// rows.
			JSONObject first = server.db.table(table).get(0);
			for (int i = 0; i < 10; i++) {
				server.db.table(table).add(new JSONObject(first.toString()).put("recid", String.valueOf(server.db.nextId())));
			}
		}
		AccountDetailActivity act = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		for (int tab = 0; tab < RECORD_TABS.length; tab++) {
			ListView list = recordTab(act, tab);
			android.support.v4.app.Fragment f = act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.account_viewPager + ":" + tab);
			// At most two pages of ten: with cnt at 11, all is 11; with cnt at 25, all is 20.
			int all = Math.min(20, (Integer) ReflectionHelpers.getField(f, "cnt"));
			// the user stops at the end twice before page 2 comes
			beforeTheReply(() -> {
				scrollToEnd(list);
				// The second stop at the end, made while page 2 is still outstanding, must not ask
				// for page 2 again.
				scrollToEnd(list);
			});
			waitUntil(() -> list.getCount() >= all);
			long then = System.nanoTime();
			// An extra second gives any duplicate request time to arrive before the exact count is
			// checked.
			waitUntil(() -> System.nanoTime() - then > 1_000_000_000L);
			// A duplicate page 2 would push the count past all.
			assertEquals(all, list.getCount());
		}
	}

	/** The list of the tab showing this fragment. */
	private static ListView listOf(Activity act, Class<?> fragment) {
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) act).getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				// Idling runs pending main-looper work, so a view the fragment is still building
				// exists before findViewById.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return f.getView().findViewById(R.id.account_listView);
			}
		}
		// No fragment of that class in the manager fails the test.
		throw new AssertionError("no " + fragment.getSimpleName());
	}
}
