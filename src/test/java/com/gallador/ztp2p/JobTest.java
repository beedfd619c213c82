package com.gallador.ztp2p;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.gallador.ztp2p.server.Crypto;
import com.gallador.ztp2p.server.Server;
import com.gallador.ztp2p.server.User;
import com.gallador.ztp2p.utils.RSAUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putBoolean("loginState", true).putString("username", mobile).putString("password", user.passwd)
				.putString("token", token)
				.putString("passtime", String.valueOf(Long.parseLong(RSAUtils.getCurrentTime()) + 3600)).commit();
		return user;
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static String md5(String text) {
		return Crypto.md5(text);
	}
}
