// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own content: points history (table "points"), messages (table "messages": flag "1" unread, "0" read)
 * and the invitation link.
 */
public class UserContentApi implements Server.Area {

	@Override
	public void register(final Server server) {
		server.on("myPointUrl", true, req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : req.db().table("points")) {
				if (p.getInt("uid") == req.user().id) {
					rows.add(0, p);
				}
			}
			return req.page(rows);
		});
		server.on("messageURL", true, req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : req.db().table("messages")) {
				if (m.getInt("uid") == req.user().id) {
					rows.add(0, new JSONObject(m.toString()).put("flag_name", "1".equals(m.getString("flag")) ? "未读" : "已读"));
				}
			}
			return req.page(rows);
		});
		server.on("messageDetailURL", true, req -> {
			JSONObject m = req.db().find("messages", "recid", req.need("recid"));
			if (m == null || m.getInt("uid") != req.user().id) {
				throw new Server.Fail(1000, "消息不存在");
			}
			// answered as it was (an unread one shows its sending time), then marked read
			JSONObject data = new JSONObject(m.toString());
			if ("1".equals(m.getString("flag"))) {
				m.put("flag", "0").put("mtime", String.valueOf(System.currentTimeMillis() / 1000));
			}
			return data;
		});
		server.on("inviteUrl", true, req -> new JSONObject().put("qrcode", server.base() + "reg?inviter=" + req.user().id));
	}

	@Override
	public void seed(Db db) throws Exception {
		User demo = db.user("13800138000");
		long now = System.currentTimeMillis() / 1000;
		// {title, text, type, type name, unread, days ago}
		Object[][] messages = { { "注册成功", "恭喜您注册成功，完成实名认证即可开始投资。", "1", "系统消息", false, 30 },
				{ "存管账户开通成功", "您的第三方存管账户已开通，交易密码已设置。", "1", "系统消息", false, 29 },
				{ "红包到账", "您获得一个50元注册红包，单笔投资满1000元可用。", "2", "活动消息", true, 10 },
				{ "回款提醒", "您投资的项目将于下周回款，请留意账户余额。", "3", "回款消息", true, 1 } };
		for (Object[] m : messages) {
			String ctime = String.valueOf(now - (Integer) m[5] * Market.DAY);
			db.table("messages").add(new JSONObject().put("recid", String.valueOf(db.nextId())).put("uid", demo.id)
					.put("msgtitle", m[0]).put("msginfo", m[1]).put("msgtype", m[2]).put("type_name", m[3])
					.put("flag", (Boolean) m[4] ? "1" : "0").put("ctime", ctime).put("mtime", ctime));
		}
		// 14 entries: more than the client's page of 12
		String[][] reasons = { { "签到", "每日签到" }, { "投资", "投资奖励" }, { "邀请", "邀请好友注册" } };
		demo.points = 0;
		for (int i = 0; i < 14; i++) {
			int points = i % 3 == 1 ? 50 : i % 3 == 2 ? 100 : 5;
			demo.points += points;
			db.table("points").add(new JSONObject().put("recid", String.valueOf(db.nextId())).put("uid", demo.id)
					.put("points", String.valueOf(points)).put("opername", reasons[i % 3][0]).put("reason", reasons[i % 3][1])
					.put("ctime", String.valueOf(now - (14 - i) * Market.DAY)));
		}
	}
}
