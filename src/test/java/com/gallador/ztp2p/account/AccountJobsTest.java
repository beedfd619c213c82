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
import com.gallador.ztp2p.server.User;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.view.GridPasswordView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J13–J18: the account summary, the asset ring, recharge, withdraw, the fund records, cancelling a withdrawal. */
public class AccountJobsTest extends JobTest {
	private User demo;

	@Before
	public void logIn() {
		demo = login("13800138000");
		// isFastClick keeps the last tap in a static: a tap of an earlier test must not swallow this one's
		ReflectionHelpers.setStaticField(MyUtils.class, "lastClickTime", 0L);
	}

	/** Taps a view the way a user does: more than the 2 s isFastClick wants after the last tap. */
	static void tap(View v) {
		ReflectionHelpers.setStaticField(MyUtils.class, "lastClickTime", 0L);
		v.performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? ((TextView) d.findViewById(id)).getText().toString() : null;
	}

	@Test
	public void meTabShowsTheSummaryAndHidesTheAmounts() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_center).performClick();
		waitUntil(() -> "13800138000".equals(text(home, R.id.username)));
		// 50000 available + 15000 principal and 166.66 interest still to come
		assertEquals("65,166.66", text(home, R.id.totalAsset));
		assertEquals("50,000.00", text(home, R.id.availableBalance));
		assertEquals("15000.0", text(home, R.id.uncollectedPrincipal));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_logAvailable).getVisibility());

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
		demo.opened = false;
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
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
		int[] ring = ReflectionHelpers.getField(act.findViewById(R.id.ring), "values");
		assertArrayEquals(new int[] { 50000, 15000, 167, 0 }, ring);

		tap(act.findViewById(R.id.account_withdrawal));
		assertEquals(WithdrawalActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawWithoutACardAsksToBindOne() throws Exception {
		server.db.table("cards").clear();
		Activity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitUntil(() -> text(act, R.id.total_Account).equals("65,166.66"));
		tap(act.findViewById(R.id.account_withdrawal));
		assertEquals("请先绑定银行卡", dialogText(R.id.getetetee));
	}
}
