/*
 * Walks the safety centre and the screens it opens, checking both what they show and what ends up
 * in the server's User records. safeCenter() builds the centre and waits until a named row shows a
 * given text, so each test starts only after the server's state has loaded; next() and started()
 * then follow the intents that taps start, building each target activity with the intent it was
 * given. Most flows change a User through the screens and then assert on the fields of the User
 * object the test holds. The private helpers pick list rows, run the three region pickers, open
 * the relation popup while data is loading and send a form again after a network failure.
 */
package com.gallador.ztp2p.auth;

import static com.gallador.ztp2p.auth.AuthTest.click;
import static com.gallador.ztp2p.auth.AuthTest.emailStep;
import static com.gallador.ztp2p.auth.AuthTest.logInWith;
import static com.gallador.ztp2p.auth.AuthTest.smsStep;
import static com.gallador.ztp2p.auth.AuthTest.type;
import static com.gallador.ztp2p.auth.AuthTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.SafeCenterActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.addr.UpdateAddrActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.telmanager.CheckTelActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.urgency.SetUrgencyActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.urgency.UpUrgencyActivity;
import com.gallador.ztp2p.activity.logreg.LoginActivity;
import com.gallador.ztp2p.activity.logreg.UpdatePasswordActivity;
import com.gallador.ztp2p.server.User;
import com.gallador.ztp2p.view.GridPasswordView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The safety centre and the screens reached from it. */
public class SafetyTest extends JobTest {

	@Test
	public void securityStatus() {
		login("13800138000");
		// The phone shows masked: its first three and last four digits with four stars between.
		Activity act = safeCenter("bindtel_state", "138****8000");
		assertEquals("已开通", text(act, R.id.account_state));
		assertEquals("未绑定", text(act, R.id.email_state));
		assertEquals("未设置", text(act, R.id.urgencyTel_state));
		assertEquals("已设置", text(act, R.id.logPw_state));
		assertEquals("已设置", text(act, R.id.dealPw_state));
		assertEquals("安全等级:中", text(act, R.id.safe_state));
	}

	@Test
	public void openDepositoryAccount() {
		User u = newUser();
		Activity sc = safeCenter("account_state", "未开通");
		// Tapping the trade-password row before the account is opened shows a dialog instead of
		// starting a screen.
		click(sc, R.id.ll_dealPw_state);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请先开通第三方存管账户", ((TextView) dialog.findViewById(R.id.getetetee)).getText().toString());
		dialog.findViewById(R.id.popwtd_findpw).performClick();
		Activity band = next(sc, R.id.ll_account_state);
		type(band, R.id.real_username, "Li Si");
		click(band, R.id.band_next);
		// A name in Latin letters fails the name check; the toast is read at once, without
		// waiting.
		assertEquals("姓名格式错误", ShadowToast.getTextOfLatestToast());
		type(band, R.id.real_username, "李四");
		type(band, R.id.real_idcard, "11010119900307123X");
		Activity set = next(band, R.id.band_next);
		click(set, R.id.openAccount);
		assertEquals("交易密码为6位数字", ShadowToast.getTextOfLatestToast());
		// Without a six-digit trade password the tap must not start the confirm screen.
		assertNull(shadowOf(set).peekNextStartedActivity());
		((GridPasswordView) set.findViewById(R.id.gpv_normal)).setPassword("654321");
		Activity confirm = next(set, R.id.openAccount);
		((GridPasswordView) confirm.findViewById(R.id.regpv_normal)).setPassword("654321");
		click(confirm, R.id.openAccount);
		// The server's record of the user is waited on until it shows the opened account, then its
		// hashed trade password and real name are checked.
		waitUntil(() -> u.opened);
		assertEquals(md5("654321"), u.dealpw);
		assertEquals("李四", u.realname);
		// The local preference follows the server once the reply has been handled.
		waitUntil(() -> prefs().getBoolean("thirdPartyDepository", false));
	}

	@Test
	public void changeTradePassword() {
		User u = login("13800138000");
		Activity pay = next(safeCenter("dealPw_state", "已设置"), R.id.ll_dealPw_state);
		click(pay, R.id.pay_down);
		// Without an ID number the send button only shows a toast.
		assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
		// The bound phone is filled in from the server before the code is asked for.
		waitUntil(() -> text(pay, R.id.pay_tel).equals(u.mobile));
		type(pay, R.id.pay_idcard, u.idcard);
		click(pay, R.id.pay_down);
		waitUntil(() -> pay.findViewById(R.id.pay_linearLayout).getVisibility() == View.VISIBLE);
		type(pay, R.id.pay_code, server.db.lastCode(u.mobile));
		click(pay, R.id.pay_sure);
		// The code check ends by starting the first password screen; filling each GridPasswordView
		// starts the next one, so started() follows them without a tap.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Activity first = started(pay);
		((GridPasswordView) first.findViewById(R.id.gpv_normal)).setPassword("112233");
		Activity confirm = started(first);
		((GridPasswordView) confirm.findViewById(R.id.regpv_normal)).setPassword("112233");
		click(confirm, R.id.openAccount);
		waitUntil(confirm::isFinishing);
		assertEquals(md5("112233"), u.dealpw);
	}

	@Test
	public void changePhone() {
		User u = server.db.user("wangwu@example.com");
		// This user logs in by e-mail because no phone is bound.
		waitUntil(logInWith(u.email, "abc123")::isFinishing);
		// without a phone, a tap on the phone row (not the screen by itself) opens the change-phone screen
		Activity center = safeCenter("bindtel_state", "未设置");
		assertNull(shadowOf(center).peekNextStartedActivity());
		// Through the phone row to its check screen, then the e-mail branch of that check.
		Activity check = next(next(center, R.id.ll_bindtel_state), R.id.emailinearLayout);
		waitUntil(() -> text(check, R.id.email_username).equals(u.email));
		emailStep(check, u.email);
		waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
		Activity act = started(check);
		type(act, R.id.fg_username, "13600136000");
		click(act, R.id.tel_next);
		assertEquals("请发送验证码", ShadowToast.getTextOfLatestToast());
		smsStep(act, "13600136000");
		waitUntil(act::isFinishing);
		// back on the safety centre: the masked phone, and no way to change it from there
		Activity sc = started(act);
		// The new phone appears masked in the phone row.
		waitUntil(() -> text(sc, R.id.bindtel_state).equals("136****6000"));
		click(sc, R.id.ll_bindtel_state);
		// With a phone bound, the same row tap starts nothing.
		assertNull(shadowOf(sc).peekNextStartedActivity());
		// The new phone now works as the login name.
		waitUntil(logInWith("13600136000", "abc123")::isFinishing);
	}

	@Test
	public void bindEmail() {
		User u = login("13800138000");
		Activity act = next(safeCenter("email_state", "未绑定"), R.id.ll_email_state);
		type(act, R.id.email_username, "abc");
		click(act, R.id.email_count_down);
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		type(act, R.id.email_username, "new@example.com");
		emailStep(act, "new@example.com");
		waitUntil(act::isFinishing);
		assertEquals("new@example.com", u.email);
	}

	@Test
	public void changeEmail() {
		User u = login("13800138000");
		u.email = "old@example.com";
		// With an e-mail bound, the e-mail row leads first to a check of the old address.
		Activity check = next(next(safeCenter("email_state", "old@example.com"), R.id.ll_email_state), R.id.emailinearLayout);
		waitUntil(() -> text(check, R.id.email_username).equals("old@example.com"));
		// Going on before a code was sent gets the send-first toast.
		click(check, R.id.email_next);
		assertEquals("请发送验证码", ShadowToast.getTextOfLatestToast());
		emailStep(check, "old@example.com");
		waitUntil(check::isFinishing);
		Activity act = started(check);
		type(act, R.id.fg_username, "new@example.com");
		// The new-address screen uses the fg_ code widgets, so smsStep drives it even though the
		// code goes to an address.
		smsStep(act, "new@example.com");
		waitUntil(act::isFinishing);
		assertEquals("new@example.com", u.email);
	}

	@Test
	public void setEmergencyContact() {
		User u = login("13800138000");
		Activity act = next(safeCenter("urgencyTel_state", "未设置"), R.id.ll_urgencyTel_state);
		type(act, R.id.set_person, "王五");
		type(act, R.id.set_number, "13500135000");
		click(act, R.id.set_next);
		assertEquals("请选择关系", ShadowToast.getTextOfLatestToast());
		// The relation choices are loaded into the private relative_list field; the popup is
		// opened only once it has entries.
		waitUntil(() -> !((List<?>) ReflectionHelpers.getField(act, "relative_list")).isEmpty());
		click(act, R.id.lnlyss);
		// Picking row 1 of the popup stores relation 2 on the server and shows that row's label,
		// as the assertions below show.
		pick(shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.relative_listView), 1);
		assertEquals("配偶", text(act, R.id.set_relative));
		click(act, R.id.set_next);
		waitUntil(act::isFinishing);
		assertEquals("王五", u.icePerson);
		assertEquals("13500135000", u.iceMobile);
		assertEquals(2, u.iceRelation);
	}

	@Test
	public void updateEmergencyContact() {
		User u = login("13800138000");
		u.icePerson = "王五";
		u.iceMobile = "13500135000";
		u.iceRelation = 2;
		Activity act = next(safeCenter("urgencyTel_state", "王五 13500135000"), R.id.ll_urgencyTel_state);
		waitUntil(() -> text(act, R.id.set_number).equals("13500135000"));
		// A five-digit number fails the phone format check before any request.
		type(act, R.id.set_number, "12345");
		click(act, R.id.set_next);
		assertEquals("电话格式错误", ShadowToast.getTextOfLatestToast());
		type(act, R.id.set_number, "13500135999");
		click(act, R.id.set_next);
		waitUntil(act::isFinishing);
		assertEquals("13500135999", u.iceMobile);
		// Changing only the number leaves the saved relation as it was.
		assertEquals(2, u.iceRelation);
	}

	@Test
	public void setAddress() {
		User u = login("13800138000");
		Activity form = next(safeCenter("addr_state", "未设置"), R.id.ll_addr_state);
		Activity act = pickRegion(form);
		// The region label joins the province, city and county names with spaces, and the county
		// code is what the server stores.
		assertEquals("江苏省 苏州市 吴中区", text(act, R.id.add_set));
		type(act, R.id.add_setdetail, "东吴北路1号");
		type(act, R.id.add_number, "1000");
		click(act, R.id.add_next);
		// A four-digit postcode fails the format check; the six-digit one below passes.
		assertEquals("邮编格式错误", ShadowToast.getTextOfLatestToast());
		type(act, R.id.add_number, "215000");
		click(act, R.id.add_next);
		waitUntil(act::isFinishing);
		assertEquals("320506", u.county);
		assertEquals("东吴北路1号", u.address);
		assertEquals("215000", u.postcode);
	}

	@Test
	public void updateAddress() {
		User u = login("13800138000");
		u.province = "110000";
		u.city = "110100";
		u.county = "110105";
		u.provinceName = "北京市";
		u.cityName = "北京市";
		u.countyName = "朝阳区";
		u.address = "建国路1号";
		u.postcode = "100020";
		// The address row joins the province, city, county and street names with no spaces.
		Activity act = next(safeCenter("addr_state", "北京市北京市朝阳区建国路1号"), R.id.ll_addr_state);
		waitUntil(() -> text(act, R.id.add_setdetail).equals("建国路1号"));
		type(act, R.id.add_setdetail, "");
		click(act, R.id.add_next);
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(act, R.id.add_setdetail, "建国路2号");
		click(act, R.id.add_next);
		waitUntil(act::isFinishing);
		assertEquals("建国路2号", u.address);
		// Editing only the street leaves the saved county code in place.
		assertEquals("110105", u.county);
		// a region just picked, as the county picker leaves it: shown and sent over the saved one
		prefs().edit().putBoolean("changestate", true).putString("str", "江苏省 苏州市 吴中区").putString("num1", "320000")
				.putString("num2", "320500").putString("num3", "320506").commit();
		// A fresh screen reads changestate and the picked codes from the preferences, while the
		// street still comes from the server.
		Activity again = Robolectric.buildActivity(UpdateAddrActivity.class).setup().get();
		waitUntil(() -> text(again, R.id.add_setdetail).equals("建国路2号"));
		assertEquals("江苏省 苏州市 吴中区", text(again, R.id.add_set));
		click(again, R.id.add_next);
		waitUntil(again::isFinishing);
		// The county sent is the picked num3 code, not the saved one.
		assertEquals("320506", u.county);
	}

	@Test
	public void changeLoginPasswordOpensPhoneCheck() {
		login("13800138000");
		Activity sc = safeCenter("logPw_state", "已设置");
		click(sc, R.id.ll_logPw_state);
		assertEquals(UpdatePasswordActivity.class.getName(), shadowOf(sc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownTokenAsksToLogInAgain() {
		login("13800138000");
		Activity act = next(safeCenter("email_state", "未绑定"), R.id.ll_email_state);
		// Clearing the server's tokens after the screen has loaded makes its next request carry an
		// unknown token.
		server.db.tokens.clear();
		type(act, R.id.email_username, "new@example.com");
		emailStep(act, "new@example.com");
		// the re-login dialog (the request's progress dialog is an AlertDialog too)
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "登录已失效,请重新登录".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The local login state is already cleared while the dialog is still up.
		assertFalse(prefs().getBoolean("loginState", true));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rejectedCodeResetsSendButton() throws Exception {
		User u = login("13800138000");
		// the check before a new trade password
		Activity pay = next(safeCenter("dealPw_state", "已设置"), R.id.ll_dealPw_state);
		waitUntil(() -> text(pay, R.id.pay_tel).equals(u.mobile));
		type(pay, R.id.pay_idcard, u.idcard);
		click(pay, R.id.pay_down);
		waitUntil(() -> pay.findViewById(R.id.pay_linearLayout).getVisibility() == View.VISIBLE);
		// A wrong code for the trade-password check.
		type(pay, R.id.pay_code, wrong(server.db.lastCode(u.mobile)));
		click(pay, R.id.pay_sure);
		// After the rejection the send button must be ready again.
		waitUntil(() -> sendAgain(pay, R.id.pay_down));
		// the check of the bound phone before a new one
		Activity tel = Robolectric.buildActivity(CheckTelActivity.class).setup().get();
		waitUntil(() -> text(tel, R.id.fg_username).equals(u.mobile));
		click(tel, R.id.fg_count_down);
		waitUntil(() -> tel.findViewById(R.id.fg_linearLayout).getVisibility() == View.VISIBLE);
		type(tel, R.id.fg_smsCode, wrong(server.db.lastCode(u.mobile)));
		click(tel, R.id.tel_next);
		// tel_next must also be clickable again, since the offline send below taps it.
		waitUntil(() -> sendAgain(tel, R.id.fg_count_down) && tel.findViewById(R.id.tel_next).isClickable());
		sentOffline(tel.findViewById(R.id.tel_next));
	}

	@Test
	public void relationPopupOpenedWhileLoading() {
		User u = login("13800138000");
		Activity set = pickWhileLoading(SetUrgencyActivity.class, 1);
		assertEquals("配偶", text(set, R.id.set_relative));
		u.icePerson = "王五";
		u.iceMobile = "13500135000";
		u.iceRelation = 2;
		// The saved relation 2 shows the label of row 1, so picking row 2 while loading checks
		// that the late load does not overwrite the pick.
		Activity up = pickWhileLoading(UpUrgencyActivity.class, 2);
		assertEquals("子女", text(up, R.id.set_relative));
	}

	@Test
	public void emergencyContactSentAgainAfterNetworkFailure() throws Exception {
		login("13800138000");
		Activity set = Robolectric.buildActivity(SetUrgencyActivity.class).setup().get();
		type(set, R.id.set_person, "王五");
		type(set, R.id.set_number, "13500135000");
		waitUntil(() -> !((List<?>) ReflectionHelpers.getField(set, "relative_list")).isEmpty());
		click(set, R.id.lnlyss);
		pick(shadowOf(set.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.relative_listView), 1);
		submitOffline(set);
		// The server holds the contact only after the send that followed the failure.
		assertEquals("13500135000", server.db.user("13800138000").iceMobile);
		Activity up = Robolectric.buildActivity(UpUrgencyActivity.class).setup().get();
		// The update screen shows the saved relation once its data has loaded.
		waitUntil(() -> text(up, R.id.set_relative).equals("配偶"));
		type(up, R.id.set_number, "13500135999");
		submitOffline(up);
		assertEquals("13500135999", server.db.user("13800138000").iceMobile);
	}

	@Test
	public void depositoryNoteShowsServerPage() {
		newUser();
		// The explanation link on the account-opening screen.
		Activity note = next(next(safeCenter("account_state", "未开通"), R.id.ll_account_state), R.id.explain);
		WebView web = note.findViewById(R.id.user_agreement_detail_webview);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("开通存管账户需实名认证"));
		// The page is loaded with the encoding given as utf-8.
		assertEquals("utf-8", shadowOf(web).getLastLoadDataWithBaseURL().encoding);
	}

	/** The code screen after a rejected code: the message, and its send button ready to send again. */
	private static boolean sendAgain(Activity act, int id) {
		// All three conditions must hold together, because the toast alone may still be left from
		// an earlier rejection.
		return "验证码错误".equals(ShadowToast.getTextOfLatestToast()) && text(act, id).equals("重新获取短信验证码")
				&& act.findViewById(id).isClickable();
	}

	/** Opens the relation popup at once, while the server holds its answers; picks the row once the relations show. */
	private static Activity pickWhileLoading(Class<? extends Activity> screen, int position) {
		// A one-element array lets the lambda hand the built activity out, since a local captured
		// by a lambda must be effectively final.
		Activity[] opened = new Activity[1];
		beforeTheReply(() -> {
			opened[0] = Robolectric.buildActivity(screen).setup().get();
			// tap() is used instead of click(), so the main looper is not idled at this point.
			tap(opened[0].findViewById(R.id.lnlyss));
		});
		Activity act = opened[0];
		ListView list = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.relative_listView);
		// The count of 6 is fixed, so the server's relation list must keep six entries.
		waitUntil(() -> list.getCount() == 6);
		pick(list, position);
		return act;
	}

	/** Sends the contact with the server unreachable, then again once it is back. */
	private static void submitOffline(Activity act) throws Exception {
		sentOffline(act.findViewById(R.id.set_next));
		// Logs in again, then submits the same filled form a second time.
		login("13800138000");
		click(act, R.id.set_next);
		waitUntil(act::isFinishing);
	}

	/** A user just registered: only a phone and a login password. */
	private static User newUser() {
		User u = new User();
		// The id comes from the server's own sequence, so it does not clash with the users already
		// stored.
		u.id = server.db.nextId();
		u.mobile = "13700137000";
		// The password is stored hashed, as the server stores the other users' passwords.
		u.passwd = md5("abc123");
		server.db.users.add(u);
		return login(u.mobile);
	}

	/** The safety centre once its rows show the states (the given row with the given text). */
	private static Activity safeCenter(String row, String shown) {
		Activity act = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
		// The row's id is found by its resource name, so callers pass the id's name as a string.
		int id = act.getResources().getIdentifier(row, "id", act.getPackageName());
		waitUntil(() -> text(act, id).equals(shown));
		return act;
	}

	/** Taps the view and builds the screen it starts. */
	private static Activity next(Activity act, int id) {
		click(act, id);
		return started(act);
	}

	private static Activity started(Activity act) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		try {
			// The class comes from the intent's component, so any screen that was started can be
			// built without the caller naming it; asSubclass fails if the class is not an
			// Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Wraps the checked exception so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Province, city and county pickers: the second entry of each; returns the address form they open. */
	private static Activity pickRegion(Activity form) {
		Activity act = next(form, R.id.add_downicon);
		// Three rounds for province, city and county: each pick starts the next picker and the
		// last one starts the address form, whose region text setAddress checks.
		for (int i = 0; i < 3; i++) {
			ListView list = act.findViewById(R.id.province_listview);
			// Row 1 is picked, so the list needs at least two entries.
			waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
			pick(list, 1);
			act = started(act);
		}
		return act;
	}

	private static void pick(ListView list, int position) {
		// The row view is null, but the id comes from the adapter, so listeners that read the id
		// get the real one.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
