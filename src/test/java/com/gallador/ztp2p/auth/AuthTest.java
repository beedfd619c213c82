/*
 * Exercises the login and password screens end to end: each test builds an activity, fills its
 * fields with type(), taps with click() and checks the toasts, the finished state, the started
 * intents, the "loginState", "password" and "token" preferences and the server's user and token
 * tables. The static helpers are shared with SafetyTest, which imports type, click, logInWith,
 * smsStep, emailStep and wrong. Code screens are driven with the last code the server issued for a
 * phone or address, and wrong() turns that code into one that is sure to differ.
 */
package com.gallador.ztp2p.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallador.ztp2p.JobTest;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.account.AccountActivity;
import com.gallador.ztp2p.activity.centeritems.items.MoreActivity;
import com.gallador.ztp2p.activity.logreg.FgPasswordActivity;
import com.gallador.ztp2p.activity.logreg.LoginActivity;
import com.gallador.ztp2p.activity.logreg.NewPassword;
import com.gallador.ztp2p.activity.logreg.RegistLoginActivity;
import com.gallador.ztp2p.activity.logreg.UpdatePasswordActivity;
import com.gallador.ztp2p.activity.logreg.UpdatePasswordByEmailActivity;
import com.gallador.ztp2p.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register, log in, reset the login password by phone or e-mail, log out, call customer service. */
public class AuthTest extends JobTest {

	@Test
	public void register() {
		Activity act = Robolectric.buildActivity(RegistLoginActivity.class).setup().get();
		type(act, R.id.edt_username, "13700137000");
		// Registering before a code was requested must stop with a toast; it is asserted without
		// waiting, so the check happens on the client.
		click(act, R.id.regist);
		assertEquals("请发送验证码", ShadowToast.getTextOfLatestToast());
		click(act, R.id.count_down);
		// The code row shows only after the send request was accepted, so the code is read from
		// the server only then.
		waitUntil(() -> act.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
		String code = server.db.lastCode("13700137000");
		// A wrong code is tried first and must be rejected before the right one is accepted.
		type(act, R.id.edt_smsCode, wrong(code));
		click(act, R.id.regist);
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(act, R.id.edt_smsCode, code);
		click(act, R.id.regist);
		waitUntil(act::isFinishing);
		// The success toast carries the generated initial password; the captured value, hashed,
		// must equal the password the server stored.
		Matcher m = Pattern.compile("初始登录密码为(\\w+)").matcher(ShadowToast.getTextOfLatestToast());
		assertTrue(m.find());
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(md5(m.group(1)), server.db.user("13700137000").passwd);
	}

	@Test
	public void logIn() {
		// A five-character password fails the format check; the toast is read at once, without
		// waiting for a reply.
		Activity act = logInWith("13800138000", "12345");
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
		act = logInWith("13800138000", "abc123");
		waitUntil(act::isFinishing);
		// result 1 lets the screen that asked for the login go on
		assertEquals(1, shadowOf(act).getResultCode());
		SharedPreferences sp = prefs();
		assertTrue(sp.getBoolean("loginState", false));
		assertEquals(md5("abc123"), sp.getString("password", null));
		// The stored token must map, in the server's token table, to the user who just logged in.
		assertEquals(server.db.user("13800138000"), server.db.tokens.get(sp.getString("token", null)));
	}

	@Test
	public void anExpiredSessionIsRenewedBeforeTheRequest() {
		// passtime has passed and the server has dropped the token: the stored login renews it first
		login("13800138000");
		// A passtime of 0 counts as expired, and with the server's tokens cleared the old token is
		// useless, so the account total can only load after a fresh login from the stored
		// credentials.
		prefs().edit().putString("passtime", "0").commit();
		server.db.tokens.clear();
		Activity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitUntil(() -> text(act, R.id.total_Account).equals("65,166.66"));
		assertTrue(prefs().getBoolean("loginState", false));
	}

	@Test
	public void wrongPasswordAndFrozenAccount() {
		Activity act = logInWith("13800138000", "abc124");
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the login screen open.
		assertFalse(act.isFinishing());
		Activity frozen = logInWith("13900139000", "abc123");
		// A frozen account shows a dialog instead of finishing, and no token may be issued for it.
		waitUntil(() -> frozen.findViewById(R.id.relativelayoutspace2).getVisibility() == View.VISIBLE);
		TextView reward = ShadowDialog.getLatestDialog().findViewById(R.id.reward);
		assertTrue(reward.getText().toString().contains("冻结"));
		assertTrue(server.db.tokens.isEmpty());
	}

	@Test
	public void resetPasswordByPhone() {
		Activity fg = Robolectric.buildActivity(FgPasswordActivity.class).setup().get();
		click(fg, R.id.telLinearLayout);
		Intent next = shadowOf(fg).getNextStartedActivity();
		assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());
		Activity act = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
		type(act, R.id.fg_username, "13800138000");
		click(act, R.id.tel_next);
		assertEquals("请发送验证码", ShadowToast.getTextOfLatestToast());
		smsStep(act, "13800138000");
		setNewPassword(act, "new456");
		// The new password is stored hashed in the preferences too; afterwards the new one logs in
		// and the old one is refused.
		assertEquals(md5("new456"), prefs().getString("password", null));
		waitUntil(logInWith("13800138000", "new456")::isFinishing);
		logInWith("13800138000", "abc123");
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void resetPasswordByEmail() {
		server.db.user("13800138000").email = "demo@example.com";
		Activity fg = Robolectric.buildActivity(FgPasswordActivity.class).setup().get();
		click(fg, R.id.emailinearLayout);
		Intent next = shadowOf(fg).getNextStartedActivity();
		Activity act = Robolectric.buildActivity(UpdatePasswordByEmailActivity.class, next).setup().get();
		type(act, R.id.email_username, "abc@");
		click(act, R.id.email_count_down);
		assertEquals("邮箱号格式错误", ShadowToast.getTextOfLatestToast());
		type(act, R.id.email_username, "demo@example.com");
		click(act, R.id.email_count_down);
		// The screen's private cliable field is read by reflection as the sign that the send
		// request has come back.
		waitUntil(() -> ReflectionHelpers.<Boolean>getField(act, "cliable"));
		type(act, R.id.email_code, server.db.lastCode("demo@example.com"));
		click(act, R.id.email_next);
		setNewPassword(act, "mail789");
		assertEquals(md5("mail789"), server.db.user("demo@example.com").passwd);
	}

	@Test
	public void newPasswordSentAgainAfterNetworkFailure() throws Exception {
		// The flg extra selects the path NewPassword serves; both values are checked for sending
		// again after a network failure.
		for (String flg : new String[] { "1", "2" }) {
			Activity act = Robolectric.buildActivity(NewPassword.class, new Intent().putExtra("flg", flg)).setup().get();
			type(act, R.id.newpassword, "new456");
			sentOffline(act.findViewById(R.id.new_commit));
		}
	}

	@Test
	public void logOut() {
		User demo = login("13800138000");
		Activity act = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(act, R.id.exit);
		waitUntil(act::isFinishing);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("loginState", false));
		// Logging out must also drop the user's token on the server, not only clear the local
		// login state.
		assertFalse(server.db.tokens.containsValue(demo));
	}

	@Test
	public void callCustomerService() {
		Activity act = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The number shown in this row is the one the call intent must dial.
		String tel = text(act, R.id.more_helpTle);
		click(act, R.id.more_helpTle);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("呼叫提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the button click posted before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	/** On the code screen that leads to NewPassword: waits for it, types the new password and submits. */
	private static void setNewPassword(Activity from, String password) {
		// peek leaves the intent in place so that the get on the next line can take it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Activity act = Robolectric.buildActivity(NewPassword.class, shadowOf(from).getNextStartedActivity()).setup().get();
		type(act, R.id.newpassword, password);
		click(act, R.id.new_commit);
		waitUntil(act::isFinishing);
		assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the login screen without waiting, so the caller chooses what to wait for:
	 * isFinishing on success or a toast on rejection.
	 */
	static Activity logInWith(String name, String password) {
		Activity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(act, R.id.log_username, name);
		type(act, R.id.log_password, password);
		click(act, R.id.login);
		return act;
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** A tap, not taken for a double tap (the app drops taps within 2 s of the last). */
	static void click(Activity act, int id) {
		tap(act.findViewById(id));
		// Idling the main looper runs what the tap posted, so toasts and started intents can be
		// asserted right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for an SMS code on a code screen, types the one sent to this phone or address and goes on. */
	static void smsStep(Activity act, String to) {
		click(act, R.id.fg_count_down);
		waitUntil(() -> act.findViewById(R.id.fg_linearLayout).getVisibility() == View.VISIBLE);
		type(act, R.id.fg_smsCode, server.db.lastCode(to));
		click(act, R.id.tel_next);
	}

	/** The same on an e-mail code screen. */
	static void emailStep(Activity act, String to) {
		click(act, R.id.email_count_down);
		// The e-mail screen has no code row to reveal, so the send is taken as done once the
		// status text starts with the sent message.
		waitUntil(() -> text(act, R.id.smsCodeMsg).startsWith("验证码已发送"));
		type(act, R.id.email_code, server.db.lastCode(to));
		click(act, R.id.email_next);
	}

	static String wrong(String code) {
		// Adds one modulo 10000 and pads to four digits: 0420 gives 0421 and 9999 gives 0000;
		// parseInt needs a numeric code.
		String other = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		assertNotEquals(code, other);
		return other;
	}
}
