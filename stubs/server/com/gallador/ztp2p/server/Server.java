// Stand-in for the lending platform's HTTP server (no published one can be had): plain JDK HttpServer, in memory.
package com.gallador.ztp2p.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One POST path per ConstantUtils URL (…/logUrl), form fields RSA-encrypted with the server's key, the
 * signature checked against rsaKey, answers in the envelope {state, msg, passtime, data}.
 * Run alone: see README ("stubs/").
 */
public class Server {

	/** One endpoint: returns the answer's data (a JSONObject, a JSONArray or null). */
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** One area of the platform: registers its endpoints and seeds its data. */
	public interface Area {
		void register(Server server);

		void seed(Db db) throws Exception;
	}

	/** A failure answer: its state and msg go to the client. */
	public static class Fail extends Exception {
		final int state;

		public Fail(int state, String msg) {
			super(msg);
			this.state = state;
		}
	}

	private static class Route {
		final boolean auth;
		final Handler handler;

		Route(boolean auth, Handler handler) {
			this.auth = auth;
			this.handler = handler;
		}
	}

	private final Area[] areas = { new HomeApi(), new Market(), new AuthApi(), new SafetyApi(), new InvestApi(), new UserContentApi(),
			new AccountApi() };
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;
	public Db db;

	public static Server start(int port) throws Exception {
		Server server = new Server();
		for (Area area : server.areas) {
			area.register(server);
		}
		server.reset();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				server.serve(ex);
			}
		});
		server.http.setExecutor(Executors.newCachedThreadPool());
		server.http.start();
		return server;
	}

	/** The address to give the app's setting ztp2p.server. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Drops every change and seeds the catalogue and the users again. */
	public synchronized void reset() throws Exception {
		Db fresh = new Db();
		// the demo user, set up in full, a frozen one, and one who logs in by e-mail and has no phone
		seed(fresh, "13800138000", "", "张三", "110101199001011234").available = 50000;
		User frozen = new User();
		frozen.id = fresh.nextId();
		frozen.mobile = "13900139000";
		frozen.passwd = Crypto.md5("abc123");
		frozen.frozen = true;
		fresh.users.add(frozen);
		seed(fresh, "", "wangwu@example.com", "王五", "110101198805051234");
		for (Area area : areas) {
			area.seed(fresh);
		}
		db = fresh;
	}

	/** A user with the login password abc123, a depository account and the trade password 123456. */
	private static User seed(Db db, String mobile, String email, String realname, String idcard) {
		User u = new User();
		u.id = db.nextId();
		u.mobile = mobile;
		u.email = email;
		u.passwd = Crypto.md5("abc123");
		u.realname = realname;
		u.idcard = idcard;
		u.opened = true;
		u.dealpw = Crypto.md5("123456");
		db.users.add(u);
		return u;
	}

	/** A POST endpoint; with auth it answers 10001 to a request without a live token. */
	public void on(String path, boolean auth, Handler handler) {
		routes.put(path, new Route(auth, handler));
	}

	/** A file served by GET (the banner images). */
	public void file(String path, byte[] body) {
		files.put(path, body);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body;
			String type = "application/json; charset=UTF-8";
			if ("GET".equals(ex.getRequestMethod()) && files.containsKey(path)) {
				body = files.get(path);
				type = "image/png";
			} else {
				body = answer(path, form(read(ex.getRequestBody()))).toString().getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
		JSONObject json = new JSONObject();
		Request req = new Request(this, form);
		try {
			Route route = routes.get(path);
			if (route == null) {
				throw new Fail(1000, "未知的请求");
			}
			req.checkSignature();
			User user = db.tokens.get(req.get("token"));
			if (user != null) {
				req.user = user;
			} else if (route.auth) {
				throw new Fail(10001, "登录已失效,请重新登录");
			}
			Object data = route.handler.handle(req);
			json.put("state", "0");
			json.put("msg", req.msg);
			if (data != null) {
				json.put("data", data);
			}
		} catch (Fail f) {
			json.put("state", String.valueOf(f.state));
			json.put("msg", f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			json.put("state", "1000");
			json.put("msg", "服务器错误");
		}
		// a session that is live, or a login just made, is renewed
		if (req.user != null) {
			json.put("passtime", String.valueOf(req.time() + 1800));
		}
		return json;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("ztp2p server at " + server.base() + " (SMS and e-mail codes are printed as they are sent)");
	}
}
