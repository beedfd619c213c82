/*
 * Robolectric tests for the logged-in user's own screens: the coupon pages, the invest coupon
 * lists, exchanging an envelope, points, messages and the invite link. Each test logs in user
 * 13800138000, builds the screen, waits on list counts that come from the server, and checks rows,
 * toasts and the server's tables. Several tests make a view again or refresh while a request is
 * pending, then check that the lists keep their counts and start again from their first page.
 */
package com.gallador.ztp2p.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.account.MessageDetailActivity;
import com.gallador.ztp2p.activity.centeritems.account.MessageRemingdingActivity;
import com.gallador.ztp2p.activity.centeritems.items.CouponActivity;
import com.gallador.ztp2p.activity.centeritems.items.InviteFriendsActivity;
import com.gallador.ztp2p.activity.centeritems.items.MyIntegrateActivity;
import com.gallador.ztp2p.fragment.invest.HongbaosFragment;
import com.gallador.ztp2p.fragment.invest.JiaxiquansFragment;
import com.gallador.ztp2p.server.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My red envelopes and rate coupons, the exchange, my points, messages, inviting friends. */
public class MineTest extends JobTest {

	/**
	 * The pager's pages are found by the support FragmentPagerAdapter tag "android:switcher:<pager
	 * id>:<position>".
	 */
	private static ListView couponList(CouponActivity act, int page) {
		Fragment f = act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.coupon_viewPager + ":" + page);
		return f.getView().findViewById(R.id.coupons_listView);
	}

	@Test
	public void myCoupons() {
		login("13800138000");
		CouponActivity act = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// Idling lets the pager attach both pages before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView envelopes = couponList(act, 0);
		ListView rates = couponList(act, 1);
		// The user has 6 red envelopes and 2 rate coupons, each list fitting in one page.
		waitUntil(() -> envelopes.getCount() == 6 && rates.getCount() == 2);
		assertEquals("¥50元", row(envelopes, 0, R.id.coupon_span2));
		assertEquals("已过期", row(envelopes, 3, R.id.coupon_span5));
		// Row 3 has expired and row 4 can still be exchanged; exchangeRedEnvelope uses row 4.
		assertEquals("立即兑换", row(envelopes, 4, R.id.coupon_span5));
		assertEquals("加息券", row(rates, 0, R.id.coupon_span1));
		scrollToEnd(envelopes);
		assertEquals("已到最后", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * -1 until the fragment has set an adapter, so polling can tell a list that has not loaded
	 * from an empty one.
	 */
	private static int rows(Fragment f) {
		ListView list = f.getView().findViewById(R.id.coupons_listView);
		return list.getAdapter() == null ? -1 : list.getCount();
	}

	@Test
	public void investCouponListsOnceAfterViewRecreated() {
		login("13800138000");
		// A bare FragmentActivity hosts both fragments in android.R.id.content, away from the
		// screens that normally hold them.
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment envelopes = new HongbaosFragment();
		Fragment rates = new JiaxiquansFragment();
		// the invest coupon lists, in a bare activity
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, envelopes).add(android.R.id.content, rates).commit();
		waitUntil(() -> rows(envelopes) == 6 && rows(rates) == 2);
		// a status 1 row recycled for a used coupon shows as a new row for it does
		ListView list = envelopes.getView().findViewById(R.id.coupons_listView);
		int shown = list.getAdapter().getView(2, null, list).findViewById(R.id.coupons_span5).getVisibility();
		// Row 0's view is passed as the convertView, so the adapter must reset what row 0 set on
		// it when it reuses that view for row 2.
		View recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertEquals(shown, recycled.findViewById(R.id.coupons_span5).getVisibility());

		// back from the back stack: the views are made again, and every coupon is listed once
		remakeView(envelopes);
		remakeView(rates);
		// The wait ends once both have adapters; the exact counts then show that no coupon was
		// added twice.
		waitUntil(() -> rows(envelopes) >= 0 && rows(rates) >= 0);
		assertEquals(6, rows(envelopes));
		assertEquals(2, rows(rates));
	}

	@Test
	public void exchangeRedEnvelope() throws Exception {
		User demo = login("13800138000");
		CouponActivity act = Robolectric.buildActivity(CouponActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView envelopes = couponList(act, 0);
		waitUntil(() -> envelopes.getCount() == 6);
		// Row 4 is the envelope marked 立即兑换, and its button asks for the trade password.
		envelopes.getAdapter().getView(4, null, envelopes).findViewById(R.id.coupon_span5).performClick();
		tradePassword("654321");
		waitUntil(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		envelopes.getAdapter().getView(4, null, envelopes).findViewById(R.id.coupon_span5).performClick();
		tradePassword("123456");
		waitUntil(() -> "兑换成功，请留意您的账户余额".equals(ShadowToast.getTextOfLatestToast()));
		// the list reloads: the envelope is exchanged
		waitUntil(() -> envelopes.getAdapter().getCount() == 6 && row(envelopes, 4, R.id.coupon_span5).equals("已兑换"));
		// The 10-yuan envelope takes the balance from 50,000 to 50,010, and the log's last row
		// records both the amount and the new balance.
		assertEquals(50010, demo.available, 0.001);
		JSONObject log = server.db.table("accountlog").get(server.db.table("accountlog").size() - 1);
		assertEquals(10, log.getDouble("amount"), 0.001);
		assertEquals(50010, log.getDouble("balance"), 0.001);
	}

	@Test
	public void couponListsRefreshedWhileShownAndMadeAgainFromPageOne() throws Exception {
		login("13800138000");
		// three more envelopes: a second page of them
		JSONObject envelope = server.db.table("coupons").get(0);
		for (int i = 0; i < 3; i++) {
			// Copies of row 0 with new recids make 9 envelopes: a first page of 8 and a second
			// page of 1.
			server.db.table("coupons").add(new JSONObject(envelope.toString()).put("recid", server.db.nextId()));
		}
		CouponActivity act = Robolectric.buildActivity(CouponActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView envelopes = couponList(act, 0);
		ListView rates = couponList(act, 1);
		waitUntil(() -> envelopes.getCount() == 8 && rates.getCount() == 2);
		for (ListView list : new ListView[] { envelopes, rates }) {
			int rows = list.getCount();
			// the list lays out before the server answers
			beforeTheReply(() -> {
				pullToRefresh(list);
				layOut(list);
			});
			// A refresh during layout must end with the same count, not with duplicate or missing
			// rows.
			waitUntil(() -> list.getCount() == rows);
		}
		scrollToEnd(envelopes);
		waitUntil(() -> envelopes.getCount() == 9);
		// The envelope page's view is made again after both pages had loaded.
		remakeView(act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.coupon_viewPager + ":0"));
		ListView again = couponList(act, 0);
		waitUntil(() -> again.getCount() > 0);
		// The remade list shows only the first page of 8, not the 9 rows loaded before.
		assertEquals(8, again.getCount());
	}

	@Test
	public void myPoints() {
		login("13800138000");
		MyIntegrateActivity act = Robolectric.buildActivity(MyIntegrateActivity.class).setup().get();
		ListView list = act.findViewById(R.id.points_listView);
		// 12 points rows on the first page, then 2 more once the end is reached.
		waitUntil(() -> list.getCount() == 12);
		assertEquals("+50", row(list, 0, R.id.integ_span1));
		scrollToEnd(list);
		waitUntil(() -> list.getCount() == 14);
		scrollToEnd(list);
		assertEquals("已到最后", ShadowToast.getTextOfLatestToast());
		// pulled down, the list starts again from page 1
		beforeTheReply(() -> {
			pullToRefresh(list);
			layOut(list);
		});
		// The pull starts again from the first page, so the count goes back to 12.
		waitUntil(() -> list.getCount() == 12);
	}

	@Test
	public void readMessage() {
		login("13800138000");
		MessageRemingdingActivity act = Robolectric.buildActivity(MessageRemingdingActivity.class).setup().get();
		ListView list = act.findViewById(android.R.id.list);
		waitUntil(() -> list.getCount() == 4);
		beforeTheReply(() -> {
			pullToRefresh(list);
			layOut(list);
		});
		// The refresh ends with the same 4 messages.
		waitUntil(() -> list.getCount() == 4);
		assertEquals("回款提醒", row(list, 0, R.id.message_span2));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		waitUntil(() -> text(detail, R.id.message_detail_msginfo).equals("您投资的项目将于下周回款，请留意账户余额。"));
		// Once the detail has loaded, the server's row for the message has flag "0".
		assertEquals("0", server.db.find("messages", "recid", open.getStringExtra("recid")).optString("flag"));
	}

	@Test
	public void inviteFriends() {
		User demo = login("13800138000");
		InviteFriendsActivity act = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		// The link ends with the user's id as the inviter.
		waitUntil(() -> text(act, R.id.linkUrl).endsWith("reg?inviter=" + demo.id));
		assertNotNull(((BitmapDrawable) ((ImageView) act.findViewById(R.id.QRCodeImage)).getDrawable()).getBitmap());
		// A long click copies the link, shows 已复制, and puts the link's text on the clipboard.
		act.findViewById(R.id.linkUrl).performLongClick();
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(act, R.id.linkUrl), clip.getText().toString());
	}
}
