/*
 * Builds the mall service URLs, wraps DES encryption and decryption with URL encoding, and works
 * out which client this installation is and whether it is authorized. Every URL getter joins a
 * fixed path onto MALL_DOMMAIN through getUri. The client ID comes from the license's customer ID,
 * or else from a hash of the license file and the local address. That ID is the key for looking up
 * authorization records through the Spring service, and those records give the access token and
 * the per-type enable check. Version, hash ID, name and service are cached in static fields on
 * first use.
 */
package com.selnotix.kmss.third.mall.util;

import com.selnotix.kmss.sys.cluster.util.NetUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.third.mall.model.ThirdMallAuthorize;
import com.selnotix.kmss.third.mall.service.IThirdMallAuthorizeService;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.version.VersionXMLUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MallUtil {

	private static final Log logger = LogFactory.getLog(MallUtil.class);

	private static IThirdMallAuthorizeService thirdMallAuthorizeService;

	/**
	 * Looks up the Spring bean on the first call and keeps it in the static field for later calls.
	 */
	public static IThirdMallAuthorizeService getMallAuthorizeService() {
		if (thirdMallAuthorizeService == null) {
			thirdMallAuthorizeService = (IThirdMallAuthorizeService) SpringBeanUtil
					.getBean("thirdMallAuthorizeService");
		}
		return thirdMallAuthorizeService;
	}

	/**
	 * Appended to every caller-supplied key before building the DES cipher, so encrypt and decrypt
	 * must receive the same securityKey.
	 */
	public static final String CLIENTKEY = "_Selnotix";

	/**
	 * Matched as a substring of a record's business keys by enableMall.
	 */
	public static final String KEY_XFORM = "sys_xform";
	public static final String KEY_PORTAL = "sys_portal";

	public static final String AHTU_CALLBACK_URI = "/third/mall/thirdMallAuthorize.do?method=callback";
	public static final String AHTU_CALLBACK_PAGE_URI = "/sys/profile/index.jsp#integrate/saas/mall";

	/**
	 * Base for every URL getter; while it is empty, getUri returns the fixed path unchanged,
	 * because "" gets a "/" and then the path minus its leading "/".
	 */
	public static String MALL_DOMMAIN = "";


	private static final String AUTH_MALLAUTHORIZE_URI = "/km/reuse/sso/kmReuseAuthorize.do?method=authorize";

	private static final String ACCESS_TOKEN_URI = "/km/reuse/sso/kmReuseAuthorize.do?method=getAccessToken";

	private static final String REFRESH_TOKEN_URI = "/km/reuse/sso/kmReuseAuthorize.do?method=refreshToken";

	/**
	 * 具体模板
	 */
	private static final String XFORM_MORE_URI = "/km/reuse/km_reuse_xform_set/kmReuseXformSet.do?method=goodsList";

	/**
	 * 未授权时获取列表
	 */
	private static final String XFORM_URI = "/km/reuse/km_reuse_xform_set/kmReuseXformSet.do?method=goodsList";

	private static final String PORTAL_DATA_URI = "/km/reuse/km_reuse_theme_set/kmReuseThemeSet.do?method=goodsList";

	/**
	 * 获取 whait list 数据
	 */
	private static final String MALL_API_RESOURCE_URI = "/km/reuse/sso/api/kmReuseApi.do";

	private static String version;

	private static String md5Id;
	private static String md5Name;

	/**
	 * 授权地扯
	 * 
	 * @return
	 */
	public static String getMallAuthorizeUri() {
		return getUri(AUTH_MALLAUTHORIZE_URI);
	}

	/**
	 * accesstoken地扯
	 * 
	 * @return
	 */
	public static String getMallAccessTokenUri() {
		return getUri(ACCESS_TOKEN_URI);
	}

	/**
	 * refreshtoken地扯
	 * 
	 * @return
	 */
	public static String getMallRefreshTokenUri() {
		return getUri(REFRESH_TOKEN_URI);
	}

	/**
	 * 对字符加密
	 **/
	public static String encrypt(String str, String securityKey)
			throws Exception {
		// The cipher key is securityKey plus CLIENTKEY, matching decrypt.
		DESEncrypt encrypt = new DESEncrypt(securityKey + CLIENTKEY);
		String encodeStr = encrypt.encryptString(str);
		// URL-encodes the cipher text so it can be passed as a query parameter.
		return URLEncoder.encode(encodeStr, "UTF-8");
	}

	/**
	 * 对字符解密
	 *
	 * @throws Exception
	 */
	public static String decrypt(String str, String securityKey)
			throws Exception {
		DESEncrypt encrypt = new DESEncrypt(securityKey + CLIENTKEY);
		// Undoes the URL encoding applied by encrypt before decryption.
		str = URLDecoder.decode(str, "UTF-8");
		// URLDecoder turns '+' into a space, so this puts back any '+' that reached here without
		// percent-encoding.
		str = str.replace(' ', '+');
		return encrypt.decryptString(str);
	}

	/**
	 * 查看更多模板
	 * 
	 * @return
	 */
	public static String getMallTemplateMoreUri() {
		return getUri(XFORM_MORE_URI);
	}

	/**
	 * 未授权时获取列表
	 * 
	 * @return
	 */
	public static String getMallTemplateNoAuthUri() {
		return getUri(XFORM_URI);
	}

	/**
	 * 获取 whait list 数据
	 */
	public static String getMallResourceUri() {
		return getUri(MALL_API_RESOURCE_URI);
	}

	/**
	 * 提供portal钩子获取数据
	 * 
	 * @return
	 */
	public static String getPortalDataUri() {
		return getUri(PORTAL_DATA_URI);
	}

	/**
	 * Expects uri to start with "/", since its first character is dropped; adds a "/" only when
	 * the domain lacks one, so the join never doubles the slash.
	 */
	private static String getUri(String uri) {
		String urlAddr = MALL_DOMMAIN;
		if (!MALL_DOMMAIN.endsWith("/")) {
			urlAddr += "/";
		}
		urlAddr += uri.substring(1);
		return urlAddr;
	}

	/**
	 * 获取门户accessToken
	 * 
	 * @return
	 */
	public static String getAccessToken() {
		// Stays empty when there is no customer ID, no record, or an exception.
		String accessToken = "";
		try {
			String corpID = getCustomerId();
			if (StringUtil.isNull(corpID)) {
				return accessToken;
			}

			List<ThirdMallAuthorize> list = getMallAuthorizeService()
					.findClientAuthorize(corpID);
			if (list.isEmpty()) {
				return accessToken;
			}

			// Only the first record's token is used, even if several are returned.
			ThirdMallAuthorize auth = list.get(0);
			accessToken = auth.getFdAccessToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * 门户授权是否包含表单授权
	 * 
	 * @return
	 */
	public static boolean enableMall() {
		return enableMall(KEY_XFORM);
	}

	/**
	 * True only when some record has enable flag "1" and business keys containing type as a
	 * substring; a missing ID, no records or any exception all give false.
	 */
	public static boolean enableMall(String type) {
		boolean isAuth = false;
		try {
			String corpID = getCustomerId();
			if (StringUtil.isNull(corpID)) {
				return false;
			}

			List<ThirdMallAuthorize> list = getMallAuthorizeService()
					.findClientAuthorize(corpID);
			if (list.isEmpty()) {
				return false;
			}

			for (ThirdMallAuthorize auth : list) {
				String eanble = auth.getFdEnable();
				if ("1".equals(eanble)) {
					String key = auth.getFdBusKeys();
					if (StringUtil.isNotNull(key) && key.contains(type)) {
						isAuth = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			isAuth = false;
		}
		return isAuth;
	}

	public static String getClientId() {
		return getCustomerId();
	}

	/**
	 * 设置URL参数值，如果参数不存在就去追加
	 * 
	 * @param url
	 * @param param
	 * @param value
	 * @return
	 */
	public static String setUrlParameter(String url, String param,
			String value) {
		if (StringUtil.isNull(url)) {
			return "";
		}
		// Group 1 captures "?param=" or "&param=" so the replacement keeps it and swaps only the
		// value up to the next '&'.
		String pattern = "([\\?&]" + param + "=)[^&]*";

		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(url);
		if (m.find()) {
			// Replaces every occurrence; quoteReplacement makes '$' and '\' in value literal, e.g.
			// "a?x=1&y=2" with x=9 becomes "a?x=9&y=2".
			url = url.replaceAll(pattern,
					"$1" + Matcher.quoteReplacement(String.valueOf(value)));
		} else {
			// With no existing parameter, starts a query or extends one: "a" becomes "a?x=9",
			// "a?y=2" becomes "a?y=2&x=9".
			url += url.indexOf("?") == -1 ? "?" : "&";
			url += param + "=" + value;
		}
		return url;
	}

	/** 
	 * 判断能否连接到指定的URL
	 * @param httpURL
	 * @param timeOutMillSeconds
	 * @return
	 */
	public static boolean isReachable(String httpURL, int timeOutMillSeconds) {
		HttpURLConnection oc = null;
		try {
			URL urlObj = new URL(httpURL);
			oc = (HttpURLConnection) urlObj.openConnection();
			oc.setUseCaches(false);
			oc.setConnectTimeout(timeOutMillSeconds);
			oc.connect();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (oc != null) {
				// Runs on both outcomes so the connection is released whether or not connect
				// succeeded.
				oc.disconnect();
			}
		}
	}

	public static String reachable() {
		// Waits at most one second and returns "true" or "false" as text.
		boolean reachable = isReachable(MALL_DOMMAIN, 1000);
		return String.valueOf(reachable);
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public static String getVersion() {
		if (version == null) {
			String webContentPath = ConfigLocationsUtil.getWebContentPath();
			String file = webContentPath
					+ "/WEB-INF/KmssConfig/version/description.xml";
			String _version = VersionXMLUtil.getInstance(file).getDescriprion()
					.getModule().getBaseline();

			// Keeps the baseline up to its second dot, so "1.2.3" becomes "1.2"; a null baseline
			// caches an empty string, so the XML is read once.
			StringBuffer buf = new StringBuffer();
			if (_version != null) {
				int count = 0;
				for (int i = 0; i < _version.length(); i++) {
					if (_version.charAt(i) == '.' && ++count > 1) {
						break;
					}
					buf.append(_version.charAt(i));
				}
			}
			version = buf.toString();
		}
		return version;
	}

	/**
	 * 根据授权文件和本机地址生成MD5客户端ID
	 * 
	 * @return
	 */
	public static String getMd5Id() {
		// Computed once and then served from the static field.
		if (StringUtil.isNull(MallUtil.md5Id)) {
			try {
				File configPath = new File(
						ConfigLocationsUtil.getKmssConfigPath());
				File[] files = configPath.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.startsWith("Selnotix") && name.endsWith(".license")) {
							return true;
						}
						return false;
					}
				});
				if (files != null && files.length > 0) {
					// Only the first matching license file is hashed when several exist.
					MallUtil.md5Id = MD5Util.getMD5String(files[0]);
				}
				MallUtil.md5Id += NetUtil.getLocalAddress();
				// Hashes again after appending the local address, so the same license on another
				// host gives a different ID.
				MallUtil.md5Id = MD5Util.getMD5String(MallUtil.md5Id);
			} catch (Exception e) {
				// On failure the error is logged and the field's current value is returned.
				logger.error("获取客户端ID失败：", e);
			}
		}
		return MallUtil.md5Id;
	}

	/**
	 * 根据授权文件获取客户端ID，没有授权文件就用md5
	 */
	public static String getCustomerId() {
		// A license customer ID takes precedence; the hash ID is only a fallback.
		String corpId = LicenseUtil.get("license-customer-id");
		if (StringUtil.isNull(corpId)) {
			corpId = getMd5Id();
		}
		return corpId;
	}

	/**
	 * 获取客户端名称
	 */
	public static String getMd5Name() {
		if (StringUtil.isNull(md5Name)) {
			try {
				// A fixed prefix followed by the local address, cached once built.
				md5Name = "体验环境-" + NetUtil.getLocalAddress();
			} catch (Exception e) {
				logger.error("获取客户端名称失败：", e);
			}
		}
		return md5Name;
	}

	public static void main(String[] args) {
		getMallAuthorizeUri();
	}
}
