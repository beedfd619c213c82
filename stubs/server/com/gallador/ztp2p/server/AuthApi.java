// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

/** Login, registration, SMS and e-mail codes, password reset and logout. */
public class AuthApi implements Server.Area {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
	static final String DIGITS = "0123456789";
	/** A mobile number the client accepts. */
	static final String MOBILE = "^1[3-8]\\d{9}$";

	@Override
	public void register(Server server) {
		server.on("logUrl", false, req -> {
			User user = req.db().user(req.need("loginame"));
			if (user == null || !user.passwd.equalsIgnoreCase(req.need("passwd"))) {
				throw new Server.Fail(1000, "用户名或密码错误");
			}
			if (user.frozen) {
				throw new Server.Fail(20802, "账户已被冻结");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			req.db().tokens.put(token, user);
			req.user = user;
			req.msg = "登录成功";
			return new JSONObject().put("token", token);
		});
		server.on("regUrl", false, req -> {
			String mobile = req.need("mobile");
			if (!mobile.matches(MOBILE)) {
				throw new Server.Fail(1000, "手机号格式错误");
			}
			if (req.db().user(mobile) != null) {
				throw new Server.Fail(1000, "该手机号已注册");
			}
			checkCode(req.db(), mobile, req.need("mcode"));
			// no password is sent: the account gets an initial one, told in the answer
			String password = random(DIGITS, 6);
			User user = new User();
			user.id = req.db().nextId();
			user.mobile = mobile;
			user.passwd = Crypto.md5(password);
			req.db().users.add(user);
			req.msg = "注册成功,初始登录密码为" + password + ",请登录后修改";
			return null;
		});
		server.on("regNoticeUrl", false, req -> {
			if (!"1".equals(req.get("type"))) {
				throw new Server.Fail(1000, "没有公告");
			}
			return new JSONObject().put("description", "注册只需手机号和短信验证码,初始登录密码将在注册成功后告知您。");
		});
		server.on("checkMobilUrl", false, req -> {
			if (req.db().user(req.need("mobile")) == null) {
				throw new Server.Fail(1000, "该手机号未注册");
			}
			req.msg = "该手机号已注册";
			return null;
		});
		server.on("checkEmailUrl", false, req -> {
			String email = req.need("email");
			for (User user : req.db().users) {
				if (user.email.equalsIgnoreCase(email)) {
					req.msg = "该邮箱已被使用";
					return null;
				}
			}
			throw new Server.Fail(1000, "该邮箱未绑定任何账户");
		});
		server.on("sendMCodeUrl", false, req -> {
			String mobile = req.need("mobile");
			if (!mobile.matches(MOBILE)) {
				throw new Server.Fail(1000, "手机号格式错误");
			}
			req.db().send(mobile, random(DIGITS, 4));
			String masked = InvestApi.mask(mobile);
			req.msg = "2".equals(req.get("flg")) ? "语音验证码将致电" + masked + ",请注意接听" : "验证码已发送至" + masked;
			return null;
		});
		server.on("checkMcodeUrl", false, req -> {
			checkCode(req.db(), req.need("mobile"), req.need("mcode"));
			req.msg = "验证成功";
			return null;
		});
		server.on("sendECodeUrl", false, req -> {
			String email = req.need("email");
			req.db().send(email, random(ALNUM, 6));
			req.msg = "验证码已发送至" + email;
			return null;
		});
		server.on("checkECodeUrl", false, req -> {
			checkCode(req.db(), req.need("email"), req.need("ecode"));
			req.msg = "验证成功";
			return null;
		});
		server.on("forgetPWUrl", false, req -> {
			User user;
			if ("1".equals(req.get("flg"))) {
				String mobile = req.need("mobile");
				checkCode(req.db(), mobile, req.need("mcode"));
				user = req.db().user(mobile);
			} else if ("2".equals(req.get("flg"))) {
				String email = req.need("email");
				checkCode(req.db(), email, req.need("ecode"));
				user = req.db().user(email);
			} else {
				throw new Server.Fail(1000, "参数flg错误");
			}
			if (user == null) {
				throw new Server.Fail(1000, "该账户不存在");
			}
			user.passwd = req.need("passwd").toLowerCase();
			req.msg = "密码修改成功,请重新登录";
			return null;
		});
		server.on("exitUrl", false, req -> {
			String token = req.get("token");
			if (token != null) {
				req.db().tokens.remove(token);
			}
			req.msg = "已退出登录";
			return null;
		});
	}

	@Override
	public void seed(Db db) {
	}

	/** The code must be the last one sent to this phone or e-mail address. */
	static void checkCode(Db db, String to, String code) throws Server.Fail {
		String sent = db.lastCode(to);
		if (sent == null) {
			throw new Server.Fail(1000, "请先获取验证码");
		}
		if (!sent.equalsIgnoreCase(code)) {
			throw new Server.Fail(1000, "验证码错误");
		}
	}

	/** n characters picked at random from the alphabet. */
	static String random(String alphabet, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return s.toString();
	}
}
