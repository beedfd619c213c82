package com.gallador.ztp2p;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallador.ztp2p.server.Crypto;
import com.gallador.ztp2p.server.Db;
import com.gallador.ztp2p.server.Server;
import com.gallador.ztp2p.server.User;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.GridPasswordView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Base of the job tests: the replacement server in-process, the app's setting pointed at it, data reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static Server server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = Server.start(0);
			System.setProperty("ztp2p.server", server.base());
		}
		server.reset();
		// isFastClick keeps the last tap in a static: a tap of an earlier test must not swallow this one's
		ReflectionHelpers.setStaticField(MyUtils.class, "lastClickTime", 0L);
	}

	/** Runs the main looper until the condition holds: the app posts on worker threads and comes back on it. */
	protected static void waitUntil(BooleanSupplier done) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Logs the user in as LoginActivity leaves it: a live token and the prefs it stores. */
	protected static User login(String mobile) {
		User user = server.db.user(mobile);
		String token = "token-" + user.id;
		server.db.tokens.put(token, user);
		prefs().edit()
				.putBoolean("loginState", true).putString("username", mobile).putString("password", user.passwd)
				.putString("token", token)
				.putString("passtime", String.valueOf(Long.parseLong(RSAUtils.getCurrentTime()) + 3600)).commit();
		return user;
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	/** Taps a view the way a user does: more than the 2 s isFastClick wants after the last tap. */
	protected static void tap(View v) {
		ReflectionHelpers.setStaticField(MyUtils.class, "lastClickTime", 0L);
		v.performClick();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static String textIn(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A text in the list's row at this position. */
	protected static String row(ListView list, int position, int id) {
		return textIn(list.getAdapter().getView(position, null, list), id);
	}

	/** Stops a scroll on the list's last row, as the user does to page on. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the steps while the server holds every request: what they ask for is answered only after them. */
	protected static void beforeTheReply(Runnable steps) {
		synchronized (server) {
			steps.run();
		}
	}

	/** Pulls the list's Ptr layout down as a user does (its PtrHandler's refresh) and lets the refresh's delay pass. */
	protected static void pullToRefresh(ListView list) {
		in.srain.cube.views.ptr.PtrFrameLayout ptr = (in.srain.cube.views.ptr.PtrFrameLayout) list.getParent();
		((in.srain.cube.views.ptr.PtrHandler) ReflectionHelpers.getField(ptr, "mPtrHandler")).onRefreshBegin(ptr);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
	}

	/** Lays the list out a pixel lower, as its parent's next layout pass moves it: a ListView throws if its adapter changed unannounced. */
	protected static void layOut(ListView list) {
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
	}

	/** Destroys the fragment's view and makes it again while the fragment lives on, as leaving it and coming back does. */
	protected static void remakeView(android.support.v4.app.Fragment f) {
		android.support.v4.app.FragmentManager fm = f.getFragmentManager();
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}

	/** Runs the steps with the server unreachable; then a new server on the same port answers with the same data. */
	protected static void offline(Runnable steps) throws Exception {
		int port = URI.create(server.base()).getPort();
		Db db = server.db;
		server.stop();
		try {
			steps.run();
		} finally {
			server = Server.start(port);
			server.db = db;
		}
	}

	/** Taps the button with the server unreachable: it comes back usable, with the app's network message. */
	protected static void sentOffline(View button) throws Exception {
		offline(() -> {
			tap(button);
			waitUntil(() -> button.isClickable() && "网路连接错误,请检查您的网络情况".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	/** Types the trade password into the grid of the newest popup. */
	protected static void tradePassword(String password) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridPasswordView) pop.getContentView().findViewById(R.id.gpv_wtd_normal)).setPassword(password);
	}

	protected static String md5(String text) {
		return Crypto.md5(text);
	}
}
