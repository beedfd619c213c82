// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The home tab's content: recommendations, announcements, banner images and the HTML pages by catdir. */
public class HomeApi implements Server.Area {
	private static final String[][] PAGES = {
			{ "reag", "用户注册协议", "注册即表示您同意遵守平台的各项规则，妥善保管账户与密码。" },
			{ "czts", "充值提示", "充值金额每笔不低于100元、不高于50000元，充值免手续费，资金由存管银行保管。" },
			{ "txts", "提现提示", "提现金额不低于1元，每月有免费提现次数，到账时间为1至2个工作日。" },
			{ "invite", "邀请规则", "好友通过您的邀请链接注册并投资，您将获得积分奖励。" },
			{ "yhksm", "银行卡说明", "请绑定本人名下的借记卡，预留手机号需与银行登记一致。" },
			{ "mapr", "第三方存管说明", "开通存管账户需实名认证，投资资金全程由银行存管。" },
			{ "ybwt", "常见问题", "登录、注册、投资与提现的常见问题解答。" },
			{ "reghelp", "注册帮助", "使用手机号注册，输入短信或语音验证码并设置登录密码。" },
			{ "chongzhi", "充值帮助", "在我的账户中选择充值，输入金额与银行验证码即可。" },
			{ "pay", "支付帮助", "投资时需要输入6位交易密码。" },
			{ "nesa", "新手帮助", "新手专享项目仅限首次投资的用户。" },
			{ "zhaiquan", "债权转让帮助", "转让项目的收益按剩余期限计算。" },
			{ "jifen", "积分帮助", "投资与邀请可获得积分，积分可兑换红包。" },
			{ "name", "实名认证帮助", "实名认证需填写真实姓名与身份证号码。" },
			{ "sfgz", "收费规则", "充值免费，提现超出免费次数后每笔收取手续费。" },
			{ "about", "关于我们", "一个为个人提供借贷撮合服务的网络借贷信息中介平台。" },
			{ "rule", "转让规则", "持有满30天的债权可以转让，转让价格按折让率计算。" } };
	private static final String[] BANNERS = { "banner1.png", "banner2.png", "banner3.png" };
	private static final Color[] BANNER_COLORS = { new Color(0x0067cb), new Color(0xf45656), new Color(0x2e9e5b) };

	@Override
	public void register(final Server server) {
		for (int i = 0; i < BANNERS.length; i++) {
			server.file("img/" + BANNERS[i], png(BANNER_COLORS[i]));
		}
		server.on("homepageRecommendURL", false, req -> {
			JSONArray beginner = new JSONArray();
			JSONArray recommend = new JSONArray();
			for (JSONObject loan : req.db().table("loans")) {
				JSONObject item = Market.item(loan);
				(loan.optBoolean("beginner") ? beginner : recommend).put(item);
			}
			for (JSONObject debt : req.db().table("debts")) {
				recommend.put(Market.item(debt).put("loanid", 0));
			}
			return new JSONObject().put("beginner", list(beginner)).put("recommend", list(recommend));
		});
		server.on("newsURL", false, req -> {
			JSONArray info = new JSONArray();
			String catid = req.get("catid");
			for (JSONObject news : req.db().table("news")) {
				if (news.optString("catid").equals(catid)) {
					info.put(news);
				}
			}
			return new JSONObject().put("info", info);
		});
		server.on("newsDetailURL", false, req -> {
			JSONObject news = req.db().find("news", "recid", req.get("recid"));
			if (news == null) {
				throw new Server.Fail(1000, "公告不存在");
			}
			return news;
		});
		server.on("rollimageUrl", false, req -> {
			JSONArray info = new JSONArray();
			for (String name : BANNERS) {
				info.put(server.base() + "img/" + name);
			}
			return new JSONObject().put("info", info);
		});
		server.on("singleHtmlURL", false, req -> {
			String catdir = req.get("catdir");
			for (String[] page : PAGES) {
				if (page[0].equals(catdir)) {
					return new JSONObject().put("content", "<html><body><h3>" + page[1] + "</h3><p>" + page[2] + "</p></body></html>");
				}
			}
			throw new Server.Fail(1000, "页面不存在");
		});
	}

	@Override
	public void seed(Db db) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		String[][] news = { { "平台系统升级公告", "系统将于周日凌晨升级，届时暂停服务两小时。" },
				{ "新手专享项目上线", "首次投资的用户可投资新手专享项目。" } };
		for (int i = 0; i < news.length; i++) {
			db.table("news").add(new JSONObject().put("recid", String.valueOf(db.nextId())).put("catid", "3")
					.put("catname", "公告").put("thumb", "").put("title", news[i][0]).put("description", news[i][1])
					.put("content", "<p>" + news[i][1] + "</p>").put("ptime", String.valueOf(now - Market.DAY * (i + 1))));
		}
	}

	private static JSONObject list(JSONArray info) throws Exception {
		return new JSONObject().put("cnt", info.length()).put("info", info);
	}

	private static byte[] png(Color color) {
		try {
			BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 64, 32);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
