/*
 * Holds the fixed strings that the app's network and display code read: an icon font path, a
 * Markdown stylesheet URL and one server endpoint per request. Every endpoint is built during
 * class initialization by appending a path to SERVER. SERVER is read once, from the system
 * property ztp2p.server, so the property has to be set before anything first touches this class;
 * setting it later changes nothing.
 */
package com.gallador.ztp2p.utils;

/**
 * 常量：图标字体、Markdown样式表和服务器接口地址。
 * 服务器地址只有一个设置：系统属性 ztp2p.server（默认本机），每个接口是它加上一个同名路径。
 */
public class ConstantUtils {
	// 服务器地址
	public static final String SERVER = System.getProperty("ztp2p.server", "http://127.0.0.1:8086/");

	// 图标字体（assets 中）
	public static final String iconPath = "fonts/iconfont.ttf";
	// 项目详情 Markdown 的样式表
	public static final String MarkdownCss = "file:///android_asset/markdown.css";

	public static final String accountViewUrl = SERVER + "accountViewUrl";
	public static final String bindBanDCardUrl = SERVER + "bindBanDCardUrl";
	public static final String cancelWithdrawalUrl = SERVER + "cancelWithdrawalUrl";
	public static final String celectMyCardUrl = SERVER + "celectMyCardUrl";
	public static final String checkBandCardUrl = SERVER + "checkBandCardUrl";
	public static final String checkECodeUrl = SERVER + "checkECodeUrl";
	public static final String checkEmailUrl = SERVER + "checkEmailUrl";
	public static final String checkMcodeUrl = SERVER + "checkMcodeUrl";
	public static final String checkMobilUrl = SERVER + "checkMobilUrl";
	public static final String couponUrl = SERVER + "couponUrl";
	public static final String exitUrl = SERVER + "exitUrl";
	public static final String forgetPWUrl = SERVER + "forgetPWUrl";
	/**
	 * Names that differ only slightly, such as getBanDCardDataUrl here and getBandcardListUrl
	 * below, are separate paths, and the server must match the exact string, case included.
	 */
	public static final String getBanDCardDataUrl = SERVER + "getBanDCardDataUrl";
	public static final String getBandcardListUrl = SERVER + "getBandcardListUrl";
	public static final String getBkCityPwUrl = SERVER + "getBkCityPwUrl";
	public static final String getBkCountyPwUrl = SERVER + "getBkCountyPwUrl";
	public static final String getCardProvinceUrl = SERVER + "getCardProvinceUrl";
	public static final String getCityPwUrl = SERVER + "getCityPwUrl";
	public static final String getCountyPwUrl = SERVER + "getCountyPwUrl";
	public static final String getProvinceUrl = SERVER + "getProvinceUrl";
	public static final String getRebackPlanUrl = SERVER + "getRebackPlanUrl";
	public static final String getUrgencyUrl = SERVER + "getUrgencyUrl";
	public static final String getUserAddPwUrl = SERVER + "getUserAddPwUrl";
	public static final String getUserDataUrl = SERVER + "getUserDataUrl";
	public static final String getUserSecurityUrl = SERVER + "getUserSecurityUrl";
	/**
	 * This path ends in URL, not Url, as do messageDetailURL, messageURL, newsURL, newsDetailURL
	 * and singleHtmlURL; a case-sensitive server treats a change of case as a different path.
	 */
	public static final String homepageRecommendURL = SERVER + "homepageRecommendURL";
	public static final String investCodeUrl = SERVER + "investCodeUrl";
	public static final String investDirDetailUrl = SERVER + "investDirDetailUrl";
	public static final String investDirUrl = SERVER + "investDirUrl";
	public static final String investListUrl = SERVER + "investListUrl";
	public static final String investTrListUrl = SERVER + "investTrListUrl";
	public static final String investTraCodeUrl = SERVER + "investTraCodeUrl";
	public static final String investTraDetailUrl = SERVER + "investTraDetailUrl";
	public static final String investTralUrl = SERVER + "investTralUrl";
	public static final String inviteUrl = SERVER + "inviteUrl";
	public static final String logUrl = SERVER + "logUrl";
	public static final String messageDetailURL = SERVER + "messageDetailURL";
	public static final String messageURL = SERVER + "messageURL";
	public static final String myAccountUrl = SERVER + "myAccountUrl";
	public static final String myInvestUrl = SERVER + "myInvestUrl";
	public static final String myPointUrl = SERVER + "myPointUrl";
	public static final String myPrinInteUrl = SERVER + "myPrinInteUrl";
	public static final String myRechargeUrl = SERVER + "myRechargeUrl";
	public static final String myWithdrawalUrl = SERVER + "myWithdrawalUrl";
	public static final String myprojectUrl = SERVER + "myprojectUrl";
	public static final String myrebackUrl = SERVER + "myrebackUrl";
	public static final String newsURL = SERVER + "newsURL";
	// 公告详情（NewsDetailActivity）
	public static final String newsDetailURL = SERVER + "newsDetailURL";
	public static final String openAccountUrl = SERVER + "openAccountUrl";
	public static final String projectTypeDebtUrl = SERVER + "projectTypeDebtUrl";
	public static final String projectTypeUrl = SERVER + "projectTypeUrl";
	public static final String rechargeUrl = SERVER + "rechargeUrl";
	/**
	 * This field and withdrawNotice have no Url suffix, and neither do their paths, since each
	 * path is the same string as its field name.
	 */
	public static final String redEnvelopeExchange = SERVER + "redEnvelopeExchange";
	public static final String regNoticeUrl = SERVER + "regNoticeUrl";
	public static final String regUrl = SERVER + "regUrl";
	public static final String replanUrl = SERVER + "replanUrl";
	public static final String rollimageUrl = SERVER + "rollimageUrl";
	public static final String sendECodeUrl = SERVER + "sendECodeUrl";
	public static final String sendMCodeUrl = SERVER + "sendMCodeUrl";
	public static final String setEmailUrl = SERVER + "setEmailUrl";
	public static final String setUrgencyUrl = SERVER + "setUrgencyUrl";
	public static final String singleHtmlURL = SERVER + "singleHtmlURL";
	public static final String submitAddUrl = SERVER + "submitAddUrl";
	public static final String unbindBanDCardUrl = SERVER + "unbindBanDCardUrl";
	public static final String updateCardUrl = SERVER + "updateCardUrl";
	public static final String updateDelPwUrl = SERVER + "updateDelPwUrl";
	public static final String updateEmailUrl = SERVER + "updateEmailUrl";
	public static final String updateTelUrl = SERVER + "updateTelUrl";
	public static final String withdrawNotice = SERVER + "withdrawNotice";
	/**
	 * These are final Strings built from a non-constant expression, so they are not compile-time
	 * constants. Other classes read them from this class at run time and get the property value
	 * read when it loaded.
	 */
	public static final String withdrawUrl = SERVER + "withdrawUrl";
}
