/*
 * Sorts the client behind an HTTP request into integer type codes, mostly by case-insensitive
 * substring matches of the User-Agent header against an ordered table built once in a static
 * block. getClientType walks that table and adds special cases for WeChat, WeCom, DingTalk and
 * Feishu desktop builds. It then falls back to a configured User-Agent list, a session flag and a
 * configured host list before answering PC. isMobile, isFromKK, isFromKKApp and getClientTypeStr
 * all build on getClientType, while getDingClientType runs a shorter variant. The other helpers
 * build a URL prefix and pull KK version text from the User-Agent.
 */
package com.selnotix.kmss.sys.mobile.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MobileUtil {

	private static final Log logger = LogFactory.getLog(MobileUtil.class);

	/**
	 * isMobile treats negative codes as desktop and zero and above as mobile, except THIRD_MAXHUB;
	 * codes 7 to 10 form the KK range tested by isFromKK.
	 */
	public static final int WXWORK_PC = -9; // 企业微信PC
	public static final int FEISHU_PC = -6; // 飞书 PC
	public static final int WELINK_PC = -5; // 华为WeLink PC
	public static final int DING_PC = -3; // 钉钉PC
	public static final int DING_IPHONE = -4; // 钉钉iPhone
	public static final int GOVDING_PC = -7; // 政务钉钉PC
	public static final int GOVDING_IPHONE = -8; // 政务钉钉iPhone
	public static final int KK_PC = -2; // kk-pc
	public static final int PC = -1; // PC浏览器
	public static final int WEB = 0; // web
	public static final int WEB_IPHONE = 1; // web的iPhone
	public static final int EKP_IPHONE = 2; // EKP(移动知晓) iPhone
	public static final int EKP_IPAD = 3; // EKP(移动知晓) iPad
	public static final int EKP_ANDRIOD = 4; // EKP(移动知晓) Android
	public static final int EKP_ANDRIODPAD = 5; // EKP(移动知晓)
												// Android-pad
	public static final int THIRD_WEIXIN = 6;// 第三方-微信
	public static final int KK_IPHONE = 7; // KK iPhone
	public static final int KK_ANDRIOD = 8;// KK Android
	public static final int KK5_IPHONE = 9; // KK5.0 iPhone
	public static final int KK5_ANDRIOD = 10;// KK5.0 Android
	public static final int DING_ANDRIOD = 11;// ding-androiid
	public static final int THIRD_WXWORK = 12; // 第三方-企业微信
	public static final int THIRD_365 = 13; // 第三方-coco集成
	public static final int GOVDING_ANDRIOD = 14;// Gov-Ding-Android
	public static final int THIRD_MAXHUB = 20; // 第三方-MAXHUB

	public static final int THIRD_WELINK = 21; // 第三方-华为WeLink

	public static final int THIRD_FEISHU = 22; // 第三方-飞书

	/**
	 * Semicolon-separated User-Agent fragments, read once at class load; used only when no table
	 * entry matched.
	 */
	private final static String FLAG_USERAGENT = ResourceUtil
			.getKmssConfigString("third.phone.summary.flag");

	/**
	 * Semicolon-separated host names, read once at class load; a matching request host makes
	 * getClientType answer WEB.
	 */
	private final static String FLAG_DOMAIN = ResourceUtil
			.getKmssConfigString("third.phone.summary.domain");

	/**
	 * Ordered pairs of a lowercase fragment and its type, and the first fragment found wins.
	 * Longer fragments must come before their prefixes: "ekp-i-android-kk5" before
	 * "ekp-i-android-kk" before "ekp-i-android", and "com.huawei.welink" before "welink", or the
	 * longer cases would never be reached.
	 */
	private static final List<Map<String, Object>> _UA_MAP = new ArrayList<Map<String, Object>>();

	static {
		// getClientType relies on this entry matching first when a User-Agent holds both
		// micromessenger and wxwork.
		Map<String, Object> tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", THIRD_WEIXIN);
		tmpUa.put("value", "micromessenger");
		_UA_MAP.add(tmpUa);
		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", THIRD_WXWORK);
		tmpUa.put("value", "wxwork");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", THIRD_365);
		tmpUa.put("value", "coco");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", THIRD_MAXHUB);
		tmpUa.put("value", "ekp-i-android-maxhub");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", KK5_IPHONE);
		tmpUa.put("value", "ekp-i-kk5"); // iPhone-KK5.0
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", KK5_ANDRIOD);
		tmpUa.put("value", "ekp-i-android-kk5"); // ANDROID-KK5.0
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", KK_IPHONE);
		tmpUa.put("value", "ekp-i-kk"); // iPhone-KK
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", KK_ANDRIOD);
		tmpUa.put("value", "ekp-i-android-kk");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", EKP_ANDRIOD);
		tmpUa.put("value", "ekp-i-android");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", EKP_ANDRIODPAD);
		tmpUa.put("value", "ekp-i-hd-android");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", EKP_IPAD);
		tmpUa.put("value", "ekp-i-hd");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", EKP_IPHONE);
		tmpUa.put("value", "ekp-i");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", DING_ANDRIOD);
		tmpUa.put("value", "dingtalk");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", GOVDING_ANDRIOD);
		tmpUa.put("value", "taurusapp");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
        tmpUa.put("type", THIRD_WELINK);
        tmpUa.put("value", "com.huawei.welink");
        _UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", THIRD_WELINK);
		tmpUa.put("value", "huawei-anyoffice");
		_UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
        tmpUa.put("type", WELINK_PC);
        tmpUa.put("value", "welink");
        _UA_MAP.add(tmpUa);

		tmpUa = new HashMap<String, Object>();
		tmpUa.put("type", THIRD_FEISHU);
		tmpUa.put("value", "lark");
		_UA_MAP.add(tmpUa);

	}

	/**
	 * Looks up key "sysMobile.pda.comefrom." plus the code in the sys-mobile bundle, e.g. DING_PC
	 * gives "sysMobile.pda.comefrom.-3".
	 */
	public static final String getClientTypeStr(RequestContext request) {
		int type = getClientType(request);
		return ResourceUtil.getString("sysMobile.pda.comefrom." + type,
				"sys-mobile");
	}

	public static final int getClientType(HttpServletRequest request) {
		return getClientType(new RequestContext(request));
	}

	/**
	 * After the first table match, DingTalk rules apply whatever entry matched. dingtalk-win gives
	 * DING_PC, or GOVDING_PC with taurusapp; then iphone or android with dingtalk, then with
	 * taurusapp. It sets no session flag, skips the configured lists and answers PC when nothing
	 * matches.
	 */
	public static final int getDingClientType(RequestContext request) {
		HttpServletRequest hRequest = request.getRequest();
		if (hRequest == null) {
			return PC;
		}
		String userAgent = hRequest.getHeader("User-Agent");
		if (StringUtil.isNotNull(userAgent)) {
			userAgent = userAgent.toLowerCase();
			Iterator iterator = _UA_MAP.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> tmpFlag = (Map<String, Object>) iterator
						.next();
				if (userAgent.indexOf((String) tmpFlag.get("value")) > -1) {
					/**钉钉Pc特殊判断**/
					if (userAgent.indexOf("dingtalk-win") > -1
							&& userAgent.indexOf("dingtalk") > -1) {
						if (userAgent.indexOf("taurusapp") > -1) {
							return GOVDING_PC;
						}
						return DING_PC;
					}
					/**钉钉iphone特殊判断**/
					if (userAgent.indexOf("iphone") > -1
							&& userAgent.indexOf("dingtalk") > -1) {
						return DING_IPHONE;
					}
					// 钉钉 Android
					if (userAgent.indexOf("android") > -1
							&& userAgent.indexOf("dingtalk") > -1) {
						return DING_ANDRIOD;
					}

					// 政务钉钉 iOS
					if (userAgent.indexOf("iphone") > -1
							&& userAgent.indexOf("taurusapp") > -1) {
						return GOVDING_IPHONE;
					}
					// 政务钉钉 Android
					if (userAgent.indexOf("android") > -1
							&& userAgent.indexOf("taurusapp") > -1) {
						return GOVDING_ANDRIOD;
					}

					return (Integer) tmpFlag.get("type");
				}
			}

		}
		return PC;
	}

	/**
	 * 根据UserAgent标识获取当前客户端类型
	 */
	public static final int getClientType(RequestContext request) {
		// Rules run in order: the table, the configured fragments, the session flag, the
		// configured hosts; the first that fires decides, and PC is the default.
		HttpServletRequest hRequest = request.getRequest();
		if (hRequest == null) {
			return PC;
		}
		String userAgent = hRequest.getHeader("User-Agent");
		if (StringUtil.isNotNull(userAgent)) {
			logger.debug("UA:" + userAgent);
			userAgent = userAgent.toLowerCase();
			Iterator iterator = _UA_MAP.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> tmpFlag = (Map<String, Object>) iterator
						.next();
				if (userAgent.indexOf((String) tmpFlag.get("value")) > -1) {
					/**企业微信Pc,微信Pc特殊判断**/
					if (userAgent.indexOf("wxwork") > -1 && (int) tmpFlag.get("type") == THIRD_WEIXIN ) {
						if (userAgent.indexOf("mobile") <= 0 && (userAgent.indexOf("windowswechat") > 0
								|| userAgent.indexOf("wechat") > 0 || userAgent.indexOf("wxworklocal") > 0)) {
							return WXWORK_PC;
						}
						//session中设置为1，确保只要打开的方式是移动端，就一路都走移动端逻辑
						request.getRequest().getSession().setAttribute("S_PADFlag", "1");
						// The session flag just set lets later requests in this session with an
						// unrecognised User-Agent still reach the WEB branch below.
						return (Integer) THIRD_WXWORK;
					}
					
					if((int) tmpFlag.get("type") == THIRD_WEIXIN) {
						request.getRequest().getSession().setAttribute("S_PADFlag", "1");
						return (Integer) THIRD_WEIXIN;
					}

					/**钉钉Pc特殊判断**/
					if (userAgent.indexOf("dingtalk-win") > -1
							|| userAgent.indexOf("dingtalk") > -1 && 
							userAgent.indexOf("macos") > -1) {
						// Reached for any matched entry when the User-Agent has dingtalk-win, or
						// both dingtalk and macos, since && binds before ||.
						if (userAgent.indexOf("taurusapp") > -1) {
							return GOVDING_PC;
						}
						return DING_PC;
					}
					Integer type = (Integer) tmpFlag.get("type");
					//飞书PC
					if(THIRD_FEISHU == type && !userAgent.contains("mobile")){
						return FEISHU_PC;
					}

					return (Integer) tmpFlag.get("type");
				}
			}

			// 配置的自定义UA标识
			if (StringUtil.isNotNull(FLAG_USERAGENT)) {
				// Fragments are trimmed and lowercased, so "abc; XYZ" yields "abc" and "xyz".
				String[] mobileSignValueList = FLAG_USERAGENT.split(";");
				if (mobileSignValueList.length > 0) {
					String tmpType;
					for (int i = 0; i < mobileSignValueList.length; i++) {
						tmpType = mobileSignValueList[i].trim().toLowerCase();
						if (userAgent.toLowerCase().indexOf(tmpType) > -1) {
							return WEB;
						}
					}
				}
			}
		}

		// session中有移动端标识时走入移动端逻辑
		if ("1".equalsIgnoreCase((String) hRequest.getSession().getAttribute(
				"S_PADFlag"))) {
			// Set by an earlier WeChat or WeCom request; also checked when the User-Agent header
			// is empty.
			return WEB;
		}

		// The host comes from "_host", then "host", then the server name; a header value such as
		// "srv:8080" is cut at the first colon, leaving "srv".
		String domainUrl = getAgentHeader(hRequest, "host");
		if (StringUtil.isNull(domainUrl)) {
			domainUrl = hRequest.getServerName();
		} else {
			if (domainUrl.indexOf(":") > -1) {
				domainUrl = domainUrl.substring(0, domainUrl.indexOf(":"));
			}
		}

		// 如果uri中的domainUrl和配置中的domainUrl一致，默认按照移动端处理
		if (StringUtil.isNotNull(domainUrl)
				&& StringUtil.isNotNull(FLAG_DOMAIN)) {
			// An entry must equal the whole host name, ignoring case.
			String[] pdaAccessDomains = FLAG_DOMAIN.split(";");
			for (String dUrl : pdaAccessDomains) {
				if (domainUrl.equalsIgnoreCase(dUrl)) {
					return WEB;
				}
			}
		}

		return PC;
	}

	/**
	 * 是否移动端
	 */
	public static boolean isMobile(HttpServletRequest request) {
		int clientType = getClientType(request);
		// PC, every other negative code and THIRD_MAXHUB give false.
		if (clientType >= 0 && clientType != THIRD_MAXHUB) {
			return true;
		}
		return false;
	}

	/**
	 * 根据访问的请求获取请求头前缀
	 */
	public static final String getUrlPrefix(RequestContext request) {
		HttpServletRequest hRequest = request.getRequest();

		String headerScheme = getAgentHeader(hRequest, "scheme");
		String headerHost = getAgentHeader(hRequest, "host");

		if (StringUtil.isNull(headerScheme)) {
			headerScheme = hRequest.getScheme();
		}
		if (StringUtil.isNull(headerHost)) {
			headerHost = hRequest.getServerName();

			if (hRequest.getServerPort() != 80)
				headerHost += ":" + hRequest.getServerPort();
		}

		String dns = (headerScheme + "://" + headerHost);

		dns += (request.getContextPath() + "/");

		return dns;
	}

	private static final String getAgentHeader(HttpServletRequest request,
			String key) {
		// The underscore form is read first, so "_host" beats "host".
		String headerInfo = request.getHeader("_" + key);
		if (StringUtil.isNull(headerInfo))
			headerInfo = request.getHeader(key);

		return headerInfo;
	}

	public static final boolean isFromKKApp(RequestContext request) {
		// True only for codes 7 to 10 when there is no referer header. getClientType runs twice
		// here, each time with its session side effects.
		if (getClientType(request) > THIRD_WEIXIN
				&& getClientType(request) <= KK5_ANDRIOD
				&& StringUtil
						.isNull(request.getRequest().getHeader("referer"))) {
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isFromKK(RequestContext request) {
		if (getClientType(request) > THIRD_WEIXIN
				&& getClientType(request) <= KK5_ANDRIOD) {
			return true;
		} else {
			return false;
		}
	}

	public static final String getKKVersion(RequestContext request) {
		// Returns the text after "kkPlus/" up to the next space, e.g. "kkPlus/v5.2.1 x" gives
		// "v5.2.1".
		return getVersion(request, "kkPlus/", " ");
	}

	public static final String getSimpleKKVersion(RequestContext request) {
		// The separator is a regex, so "\\." splits on literal dots: "kkPlus/v5.2.1" gives "5".
		return getVersion(request, "kkPlus/v", "\\.");
	}

	private static String getVersion(RequestContext request, String target,
			String el) {
		HttpServletRequest hRequest = request.getRequest();
		if (hRequest == null) {
			return "";
		}
		String version = "";
		String userAgent = hRequest.getHeader("User-Agent");
		// The match is case-sensitive because the header is not lowercased. If the target ends the
		// header, the remainder is empty and "" is returned.
		if (StringUtil.isNotNull(userAgent) && userAgent.indexOf(target) > -1) {
			String _ver = userAgent.substring(userAgent.indexOf(target)
					+ target.length());
			version = _ver.split(el)[0];
		}
		return version;
	}
}
