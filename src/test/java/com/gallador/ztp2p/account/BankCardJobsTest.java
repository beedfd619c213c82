/*
 * Drives the bank-card screens under Robolectric as the logged-in demo user, and checks both what
 * each screen shows and the rows the test server stores. The list screen opens a dialog for each
 * card that leads to editing or unbinding it. Binding goes from AddBandCard to CheckBandCard,
 * where an SMS code is required. Completing or modifying a branch walks the cascading province,
 * city and branch dialogs through pick. Each test reads the server's cards table through card to
 * see the result.
 */
package com.gallador.ztp2p.account;

import static com.gallador.ztp2p.account.AccountJobsTest.dialogText;
import static com.gallador.ztp2p.account.AccountJobsTest.inDialog;
import static com.gallador.ztp2p.account.AccountJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.account.RechargeActivity;
import com.gallador.ztp2p.activity.centeritems.bankcard.AddBandCard;
import com.gallador.ztp2p.activity.centeritems.bankcard.CheckBandCard;
import com.gallador.ztp2p.activity.centeritems.bankcard.SetDateBakCard;
import com.gallador.ztp2p.activity.centeritems.bankcard.UpDataBankCard;
import com.gallador.ztp2p.activity.centeritems.items.IDCardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** My bank cards, binding one, unbinding one, completing and modifying its opening branch. */
public class BankCardJobsTest extends JobTest {
	/** The demo user's cards as seeded: a complete one (招商银行) and one still without its branch (工商银行). */
	private static final String CMB = "6225880123456783", ICBC = "6222021009876546";

	/**
	 * Runs before every test, so each screen opens for the user who owns the two seeded cards.
	 */
	@Before
	public void logIn() {
		login("13800138000");
	}

	/**
	 * Returns the server's cards row whose account equals this number, so a test can check what a
	 * screen stored.
	 */
	private static JSONObject card(String account) {
		return server.db.find("cards", "account", account);
	}

	/** Picks the row with this label in the province/city/branch dialog on top, once its list has loaded. */
	private static void pick(String label) {
		// A one-element array lets the polling lambda hand out the list it finds, since a lambda
		// cannot assign a local variable.
		ListView[] list = new ListView[1];
		waitUntil(() -> {
			list[0] = (ListView) inDialog(R.id.province_listview);
			// The rows arrive after the dialog opens, so scanning before the adapter has items
			// would wrongly report the label as missing.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
		});
		// Clicks the first row whose item equals the label, passing its position as the id as
		// well.
		for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
			if (label.equals(list[0].getAdapter().getItem(i))) {
				list[0].performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test and names the label when no row matches.
		throw new AssertionError("no " + label);
	}

	@Test
	public void myCardsListAndUnbindOne() throws Exception {
		ActivityController<IDCardActivity> screen = Robolectric.buildActivity(IDCardActivity.class).setup();
		IDCardActivity act = screen.get();
		ListView list = act.findViewById(R.id.bandcard_listView);
		// Two rows stand for both seeded cards.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("招商银行", row(list, 0, R.id.idcarditem_name));
		// The masked number shows CMB's first four digits and its last digit only.
		assertEquals("6225 **** 3", row(list, 0, R.id.idcarditem_textview));

		// the complete card offers 修改银行卡, the other 完善银行卡
		list.performItemClick(null, 0, 0);
		Button update = (Button) inDialog(R.id.update_bankcard);
		assertEquals("修改银行卡", update.getText().toString());
		update.performClick();
		// Robolectric records the started activity without launching it, so the test checks its
		// class and the recid extra taken from the server row.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(UpDataBankCard.class.getName(), next.getComponent().getClassName());
		assertEquals(card(CMB).getString("recid"), next.getStringExtra("recid"));
		// back on the list, it reloads
		beforeTheReply(() -> {
			// Cycles the lifecycle as if the user came back from the edit screen, which makes the
			// list load again.
			screen.pause().stop().restart().resume();
			layOut(list);
		});
		waitUntil(() -> list.getAdapter().getCount() == 2);

		// The second row is ICBC, the card without a branch.
		list.performItemClick(null, 1, 1);
		assertEquals("完善银行卡", ((Button) inDialog(R.id.update_bankcard)).getText().toString());
		inDialog(R.id.unbind_bankcard).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertFalse(card(ICBC).getBoolean("active"));
	}

	@Test
	public void aCardWithAPendingWithdrawalStaysBound() throws Exception {
		// Seeds a withdrawal with status 1 against CMB's recid for this user, which the unbind at
		// 107 is expected to refuse.
		server.db.table("withdrawals").add(new JSONObject().put("recid", "9").put("uid", server.db.user("13800138000").id)
				.put("bankid", card(CMB).getString("recid")).put("amount", 100).put("fee", 0).put("status", 1).put("ctime", 0));
		IDCardActivity act = Robolectric.buildActivity(IDCardActivity.class).setup().get();
		ListView list = act.findViewById(R.id.bandcard_listView);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		inDialog(R.id.unbind_bankcard).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> toast() != null);
		assertEquals("该银行卡有处理中的提现，暂不能解绑", toast());
		assertTrue(card(CMB).getBoolean("active"));
	}

	@Test
	public void bindACardWithTheBanksCode() throws Exception {
		AddBandCard add = Robolectric.buildActivity(AddBandCard.class).setup().get();
		// Waits until the holder's name has loaded, so the form is ready before any number is
		// typed.
		waitUntil(() -> "张三".equals(text(add, R.id.addband_name)));
		EditText number = add.findViewById(R.id.addband_card);
		number.setText("6217001234567");
		tap(add.findViewById(R.id.addband_next));
		// The 13-digit number is rejected at once, since the toast is read without waiting.
		assertEquals("银行卡号格式错误,请检查", toast());
		number.setText("6217001234567894");
		tap(add.findViewById(R.id.addband_next));
		// This 16-digit number is rejected only after a wait, so its check finishes later than the
		// format check.
		waitUntil(() -> "银行卡号无效，请检查".equals(toast()));

		number.setText("6217001234567893");
		tap(add.findViewById(R.id.addband_next));
		// Once the valid number is accepted, the next activity is checked and its intent is
		// replayed into a new CheckBandCard controller.
		waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent intent = shadowOf(add).getNextStartedActivity();
		assertEquals(CheckBandCard.class.getName(), intent.getComponent().getClassName());
		CheckBandCard check = Robolectric.buildActivity(CheckBandCard.class, intent).setup().get();
		assertEquals("建设银行", text(check, R.id.checkaddband_band));
		tap(check.findViewById(R.id.checkaddband_bind));
		// Binding before a code has been sent is refused.
		assertEquals("请发送验证码", toast());
		tap(check.findViewById(R.id.checkcount_down));
		waitUntil(() -> text(check, R.id.xzvssde).startsWith("验证码已发送"));
		((EditText) check.findViewById(R.id.checkedt_smsCode)).setText(server.db.lastCode("13800138000"));
		// Binds using the code the server last issued for the user's phone.
		tap(check.findViewById(R.id.checkaddband_bind));
		waitUntil(() -> dialogText(R.id.getetete) != null);
		JSONObject card = card("6217001234567893");
		assertEquals("建设银行", card.getString("bankname"));
		// The new row carries the bank name shown on the check screen and status 1.
		assertEquals(1, card.getInt("status"));
	}

	@Test
	public void completeACardsBranch() throws Exception {
		Intent intent = new Intent().putExtra("recid", card(ICBC).getString("recid"));
		SetDateBakCard act = Robolectric.buildActivity(SetDateBakCard.class, intent).setup().get();
		waitUntil(() -> text(act, R.id.bk_number).length() > 0);
		tap(act.findViewById(R.id.bk_next));
		// Pressing next with no address chosen is refused.
		assertEquals("请选择开户地址", toast());

		// The ccc view opens the province dialog; the first pick fills the city dialog and the
		// second sets the address text.
		act.findViewById(R.id.ccc).performClick();
		pick("广东省");
		pick("广州市");
		assertEquals("广东省 广州市", text(act, R.id.bk_address));
		// The ddd view opens the branch list for the chosen city.
		act.findViewById(R.id.ddd).performClick();
		pick("工商银行广州市城东支行");
		tap(act.findViewById(R.id.bk_next));
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(IDCardActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		JSONObject card = card(ICBC);
		// Completing the branch leaves status 0, unlike the 1 a new binding gets.
		assertEquals(0, card.getInt("status"));
		assertEquals("010258102", card.getString("org_code"));
	}

	@Test
	public void modifyACardsBranch() throws Exception {
		Intent intent = new Intent().putExtra("recid", card(CMB).getString("recid"));
		UpDataBankCard act = Robolectric.buildActivity(UpDataBankCard.class, intent).setup().get();
		// Waits for the card's current branch to show, so later picks are not overwritten by the
		// initial load.
		waitUntil(() -> text(act, R.id.bk_adddetail).equals("招商银行深圳市分行营业部"));
		act.findViewById(R.id.ccc).performClick();
		// 上海市 is picked twice, once as province and once as city.
		pick("上海市");
		pick("上海市");
		act.findViewById(R.id.ddd).performClick();
		pick("招商银行上海市分行营业部");
		act.findViewById(R.id.bk_next).performClick();
		waitUntil(() -> dialogText(R.id.getetete) != null);
		JSONObject card = card(CMB);
		assertEquals("310000", card.getString("province"));
		assertEquals("030829001", card.getString("org_code"));
		// the screen stays under the success popup until one of its buttons is tapped
		assertFalse(act.isFinishing());
		// Tapping this popup button starts RechargeActivity and only then finishes the screen.
		inDialog(R.id.popwtd_accountDetail).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void aProvinceWithoutACountyKeepsTheCardsAddress() throws Exception {
		Intent intent = new Intent().putExtra("recid", card(CMB).getString("recid"));
		UpDataBankCard act = Robolectric.buildActivity(UpDataBankCard.class, intent).setup().get();
		waitUntil(() -> text(act, R.id.bk_adddetail).equals("招商银行深圳市分行营业部"));
		act.findViewById(R.id.ccc).performClick();
		pick("上海市");
		// both pickers are closed without picking a county
		AlertDialog counties = ReflectionHelpers.getField(act, "dialog1");
		// Waits until the county dialog's list has an adapter before cancelling, so the cancel
		// happens after the county list has loaded.
		waitUntil(() -> ((ListView) counties.findViewById(R.id.province_listview)).getAdapter() != null);
		counties.cancel();
		((AlertDialog) ReflectionHelpers.getField(act, "dialog")).cancel();
		// Saves with neither county nor branch newly chosen.
		act.findViewById(R.id.bk_next).performClick();
		waitUntil(() -> dialogText(R.id.getetete) != null);
		// The province and county asserted here are the card's seeded values, although 上海市 was
		// picked.
		assertEquals("440000", card(CMB).getString("province"));
		assertEquals("5840", card(CMB).getString("county"));
	}
}
