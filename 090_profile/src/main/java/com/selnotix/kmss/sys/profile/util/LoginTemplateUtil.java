/*
 * Picks the login page JSP to serve and supports login-template management. It reads template
 * definitions from plugin extensions into two shared caches, chooses per-language config values,
 * zips template files into an HTTP download and deletes a template's stored files. getLoginUrl
 * asks the template service for a default template. If there is none, it takes the first template
 * flagged default from initTemplatesBySource, and it returns a fixed JSP when nothing usable is
 * found. initLoginTemplate fills urlMap and ExtensionMap, and getUrlMap and
 * getLoginTemplateJspByKey fill them on first use while they are empty. Service beans are fetched
 * from Spring on first use and kept in static fields.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.profile.model.LoginConfig;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplate;
import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 功能描述:登录模板工具类
 *
 */
public class LoginTemplateUtil {

	public static final String FOLDER = "resource/login";

	public static final String ATT_PATH_FOLDER = "login";

	public static final String KEY_ID = "id";

	public static final String KEY_NAME = "name";

	public static final String KEY_THUMB = "thumb";

	public static final String CONFIG_FILE_NAME = "config.ini";

	public static final String LOGIN_FILE_NAME = "login.jsp";

	public static final String LOGIN_CONFIG_FILE_NAME = "login_config.jsp";

	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.profile.login.template";

	private static final String EXTENSION_ITEM = "config";

	private static final String PARAM_JSP = "jsp";

	private static final String PARAM_NAME = "name";

	private static final String PARAM_KEY = "key";

	private static final String PARAM_THUMBNAIL = "thumbnail";

	// 标识登陆页是自定义通用设计器页面
	private static final String PARAM_CUSTOMED = "customed";

	// 自定义通用设计器页面访问路径
	private static final String PARAM_CUX_JSP = "cuxJsp";

	// 自定义设计器的设计页面访问路径
	private static final String PARAM_DESIGN_JSP = "designJsp";

	/**
	 * Maps each extension key to its jsp path and is filled only by initLoginTemplate. Entries are
	 * put but never removed, so running the fill again overwrites existing keys and keeps any key
	 * whose extension has gone.
	 */
	private static Map<String, String> urlMap = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Maps each extension key to the full parameter map built for it in initLoginTemplate, which
	 * is the same map object added to that call's returned list.
	 */
	private static Map<String, Map<String, String>> ExtensionMap = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	//自定义登录页会生成的图片的前缀
	public static final String RANDOM_PERFIX = "single_random_login_bg";

	private static final Log logger = LogFactory.getLog(LoginTemplateUtil.class);

	private static ISysClusterServerService sysClusterServerService;

	private static ISysLoginTemplateService sysLoginTemplateService;

	/**
	 * Looks up the bean on the first call and reuses the static field after that. There is no
	 * locking, so two first calls at the same time may each do the lookup.
	 */
	protected static ISysClusterServerService getSysClusterServerService() {
		if (sysClusterServerService == null) {
			sysClusterServerService = (ISysClusterServerService) SpringBeanUtil
					.getBean("sysClusterServerService");
		}
		return sysClusterServerService;
	}

	protected static ISysLoginTemplateService getSysLoginTemplateService() {
		if (sysLoginTemplateService == null) {
			sysLoginTemplateService = (ISysLoginTemplateService) SpringBeanUtil
					.getBean("sysLoginTemplateService");
		}
		return sysLoginTemplateService;
	}

	/**
	 * 获取默认登录页URL
	 * @return 登录页相对路径
	 */
	public static String getLoginUrl() {
		// When no usable default is found, the null dereference below throws, the catch logs it,
		// and the fixed fallback page is returned. So this method itself never throws for a
		// missing template.
		String url = null;
		try {
			SysLoginTemplate defaultTemplate = getSysLoginTemplateService().getDefaultTemplate();
			if (defaultTemplate == null) {
				List<SysLoginTemplate> sysLoginTemplates = getSysLoginTemplateService()
						.initTemplatesBySource(null);
				for (SysLoginTemplate sysLoginTemplate : sysLoginTemplates) {
					if (sysLoginTemplate.getFdDefault() == Boolean.TRUE) {
						defaultTemplate = sysLoginTemplate;
						break;
					}
				}
			}
			LoginConfig loginConfigObj = new LoginConfig();
			String customLoginTemplateEnable = loginConfigObj.getCustomLoginTemplateEnable();
			// With custom templates switched off and a default whose source is 2, url stays null
			// so the fixed page is used instead.
			if ("false".equals(customLoginTemplateEnable) && defaultTemplate.getFdSource().equals(2)) {
				url = null;
			} else {
				url = defaultTemplate.getFdJspUrl();
				// The JSP path is checked against the web content directory, and a template whose
				// file is missing falls back to the fixed page.
				File file = new File(ConfigLocationsUtil.getWebContentPath() + url);
				if (!file.exists()) {
					url = null;
				}
			}
		} catch (Exception e) {
			logger.error("获取默认登录页URL发生异常！", e);
		}
		if (StringUtil.isNull(url)) {
			url = "/login_single_random.jsp";
		}
		return url;
	}

	public static void setRequestAttribute(HttpServletRequest request) {
		request.setAttribute("loginTemplate", initLoginTemplate());
	}

	/**
	 * Builds one map per extension under the login template extension point and records each one
	 * in both caches. It returns an empty list when there are no extensions.
	 */
	public static List<Map<String, String>> initLoginTemplate() {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
				EXTENSION_ITEM);

		if (extensions != null) {
			for (IExtension extesion : extensions) {
				Map<String, String> map = new HashMap<String, String>();
				// The key parameter is converted with toString, so each extension must supply it.
				String key = Plugin.getParamValue(extesion, PARAM_KEY)
						.toString();
				String jsp = (String) Plugin.getParamValue(extesion, PARAM_JSP);
				String name = (String) Plugin.getParamValue(extesion, PARAM_NAME);
				// A name wrapped in braces is a resource key: "{x.y}" loses its first and last
				// characters and "x.y" is looked up.
				if(name != null && name.startsWith("{")) {
					name = ResourceUtil.getString(name.substring(1, name.length() - 1));
				}
				// The customed parameter is unboxed to a primitive, so each extension must supply
				// it. Only customed templates also carry cuxJsp and designJsp.
				boolean customed = (Boolean) Plugin.getParamValue(extesion, PARAM_CUSTOMED);
				map.put(PARAM_NAME,name);
				map.put(PARAM_JSP, jsp);
				map.put(PARAM_KEY, key);
				map.put(PARAM_THUMBNAIL,
						(String) Plugin.getParamValue(extesion, PARAM_THUMBNAIL));
				map.put(PARAM_CUSTOMED, String.valueOf(customed));
				if (customed) {
					map.put(PARAM_CUX_JSP,
							(String) Plugin.getParamValue(extesion, PARAM_CUX_JSP));
					map.put(PARAM_DESIGN_JSP,
							(String) Plugin.getParamValue(extesion, PARAM_DESIGN_JSP));
				}
				list.add(map);
				urlMap.put(key, jsp);
				ExtensionMap.put(key, map);
			}
			return list;
		}
		return list;

	}

	public static Map<String, String> getUrlMap() {
		// The cache is filled lazily on the first call while it is empty. Later calls return the
		// same synchronized map.
		if (urlMap.size() == 0) {
			initLoginTemplate();
		}
		return urlMap;
	}
	public static Map<String, String> getLoginTemplateJspByKey(String key) {
		if(ExtensionMap.size() <=0 ) {
			initLoginTemplate();
		}
		return ExtensionMap.get(key);
	}
	/**
	 * Needs a User-Agent header. IE, Trident and Edge get a URL-encoded name with "+" turned into
	 * "%20", so "a b.zip" becomes "a%20b.zip". Other browsers get the UTF-8 bytes reread as
	 * ISO-8859-1, so the header carries raw UTF-8.
	 */
	public static String encodeFileName(HttpServletRequest request,
			String oldFileName, boolean isEncode)
			throws UnsupportedEncodingException {
		String resultFileName = null;
		// 获取浏览器的类型 取值范围为 Chrome、Firefox、MSIE、TRIDENT、Safari、EDGE
		String userAgent = request.getHeader("User-Agent").toUpperCase();
		// ie七、八、九及 TRIDENT 内核的 今日头条、猎豹、搜狗浏览器走这个逻辑
		if (userAgent.indexOf("MSIE") > -1 ||
				userAgent.indexOf("TRIDENT") > -1 || userAgent.indexOf("EDGE") > -1) {
			resultFileName = URLEncoder.encode(oldFileName, "UTF-8");
			// URLEncoder.encode()方法会把' '编码成'+'
			// 替换为%20避免出现乱码
			resultFileName = resultFileName.replace("+", "%20");
		}
		// firefox、chrome、safari等并非ie内核的浏览器走这个逻辑
		else {
			resultFileName = new String(oldFileName.getBytes("UTF-8"),
					"ISO8859-1");
		}
		// On the non-IE path this turns a literal plus into "%20", so "a+b.zip" becomes
		// "a%20b.zip". On the IE path it has already been done and changes nothing.
		if (isEncode) {
			// URLEncoder.encode()方法会把' '编码成'+'
			// 替换为%20避免出现乱码
			resultFileName = resultFileName.replace("+", "%20");
		}
		return resultFileName;
	}

	/**
	 * 获取可设计的语言
	 * 如果没有开启多语言，则返回默认语言
	 *
	 * @return
	 */
	public static LinkedHashMap<String, String> getDesignLangs() {
		// When language support is off, or no languages are configured, the result has exactly one
		// entry. That entry is the user's locale country with its display language, else the
		// official language, else "CN".
		LinkedHashMap<String, String> langs = new LinkedHashMap<String, String>();
		if (SysLangUtil.isLangEnabled()) {
			langs = SysLangUtil.getSupportedLangs();
		}
		if (langs.isEmpty()) {
			String lang = ResourceUtil.getLocaleByUser().getCountry();
			if (StringUtil.isNull(lang)) {
				// 默认语言为空时获取官方语言
				lang = SysLangUtil.getOfficialLang();
				if (StringUtil.isNull(lang)) {
					langs.put("CN", "中文");
				} else {
					langs.put(lang, SysLangUtil.getOfficialName());
				}
			} else {
				langs.put(lang, ResourceUtil.getLocaleByUser().getDisplayLanguage());
			}
		}
		return langs;
	}

	/**
	 * 获取配置项的语言值
	 *
	 * @return
	 */
	public static String getConfigLangValue(HttpServletRequest request,
			String key, String defaultValue) {
		// The request attribute "config" must hold a JSONObject, and a missing attribute returns
		// the default. For key "title" and user country "US", "title_US" is tried first, then
		// "title_" plus the official language (or "CN" when that is empty), then the default.
		Object obj = request.getAttribute("config");
		if (obj == null) {
			return defaultValue;
		}
		JSONObject json = (JSONObject) obj;
		String country = ResourceUtil.getLocaleByUser().getCountry();
		if (json.get(key + "_" + country) != null) {
			return json.getString((key + "_" + country));
		}

		String officialLang = SysLangUtil.getOfficialLang();
		if (StringUtil.isNull(officialLang)) {
			officialLang = "CN";
		}
		if (json.get(key + "_" + officialLang) != null) {
			return json.getString((key + "_" + officialLang));
		}
		return defaultValue;
	}

	/**
	 * 是否是多服务器
	 *
	 * @return
	 */
	public static boolean isMultiServer() {

		try {
			// Counts the rows in the cluster server table, and more than one row means multiple
			// servers. Any failure in the query is logged and treated as a single server.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(" count(*) ");
			List list = getSysClusterServerService().findValue(hqlInfo);
			if ((Long) list.get(0) > 1) {
				return true;
			}
			return false;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
    }
    /**
	 * 获取新版登录页的图片放置相对路径
	 */
	public static String getLoginImagePath() {
		return "/resource/customization/images";
	}

	public static void toZip(List<File> files, HttpServletRequest request,
			HttpServletResponse response, String fileName) throws Exception {
		ZipOutputStream zipOut = null;
		OutputStream out = null;
		try {
			String open = null;
			// The reset clears any buffered output and headers before the download headers are
			// set.
			response.reset();
			fileName = encodeFileName(request, fileName, true);
			String contentType = FileMimeTypeUtil.getContentType(fileName);
			out = response.getOutputStream();
			// 获取内容类型
			response.setContentType(contentType);
			
			response.setHeader("Pragma", "public");
			open = request.getParameter("open");
			// When an "open" parameter is present, the disposition has no "attachment" prefix so
			// the browser may show the file inline. Otherwise it is offered as a download.
			if(StringUtil.isNotNull(open)){
				response.setHeader("Content-Disposition",
						"filename=\"" + fileName + "\"");
			}else{
				response.setHeader("Content-Disposition",
						"attachment;filename=\"" + fileName + "\"");
			}
			//创建压缩输出流
			zipOut = new ZipOutputStream(out);
			// Entry names in the zip are written in GBK.
			zipOut.setEncoding("GBK");
			//遍历文件夹 
			downloadFileList(files,zipOut,null);
		} catch (Exception e) {
			throw e;
		} finally {
			// Both streams are closed quietly even after a failure, and the exception is still
			// rethrown to the caller.
			if (zipOut != null) {
				IOUtils.closeQuietly(zipOut);
			}
			if (out != null) {
				IOUtils.closeQuietly(out);
			}
		}
	}
	/**
	 * Recurses into directories. Entry names carry the folder path joined with "/", so
	 * a.png in folder img becomes "img/a.png". Folders get no entry of their own, so an
	 * empty folder adds nothing.
	 */
	private static void downloadFileList(List<File> files,ZipOutputStream zipOut,String dir) throws Exception{
		if(StringUtil.isNull(dir)) {
			dir = "";
		}else {
			dir += "/";
		}
		InputStream in = null;
		for(File file:files) {
			if(file.isDirectory()) {
				List<File> fs = Arrays.asList(file.listFiles());
				downloadFileList(fs,zipOut,dir+file.getName());
			}else {
				in = new FileInputStream(file);
				if(null != in) {
					try {
						// Each entry's bytes are copied straight after its header, and the input
						// is closed before the next file is opened.
						zipOut.putNextEntry(new ZipEntry(dir + file.getName()));
						//拷贝字节输入流中的所有字节到指定的字节输出流
						IOUtils.copy(in, zipOut);
					} finally {
						in.close();
					}
				}
			}
			in = null;
		}		
	}

	/**
	 * 判断是否是设计或者预览页面
	 * @param request 请求信息
	 * @return true:是、false：否
	 */
	public static boolean isDesignOrPreview(HttpServletRequest request) {
		// A null request falls back to the request bound to the current thread, and with neither
		// available the answer is false.
		if (request == null) {
			request = Plugin.currentRequest();
			if (request == null) {
				return false;
			}
		}
		// Any non-empty isDesign parameter marks design mode.
		if (StringUtil.isNotNull(request.getParameter("isDesign"))) {
			return true;
		}
		// 登录页名字以cux_login开头，为预览
		String url = request.getRequestURL().toString();
		if (!StringUtil.isNull(url)) {
			// Takes the last path segment with its slash, so ".../cux_login_preview.jsp" gives
			// "/cux_login_preview.jsp", which counts as a preview.
			String newStr = url.substring(url.lastIndexOf("/"));
			if (newStr.startsWith("/cux_login")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取登录页服务器本地路径
	 * @param fdKey 登录页模板Key
	 * @return 返回登录页服务器本地路径
	 */
	public static String getAppFolder(String fdKey) {
		// For key "abc" this gives the web content path plus "/resource/login/abc".
		return ConfigLocationsUtil.getWebContentPath() + "/" + FOLDER + "/"
				+ fdKey;
	}

	/**
	 * 获取附件登录页服务器路径
	 *
	 * @param fdKey
	 * @return
	 */
	public static String getAttFolder(String fdKey) {
		// Older attachment layout, "<resource path>/ui-ext/login/<key>". getNewAttFolder drops the
		// "ui-ext" level.
		return ResourceUtil.KMSS_RESOURCE_PATH + "/" + "ui-ext" + "/" + ATT_PATH_FOLDER + "/" + fdKey;
	}

	/**
	 * 获取附件登录页服务器路径
	 *
	 * @param fdKey
	 * @return
	 */
	public static String getNewAttFolder(String fdKey) {
		return ResourceUtil.KMSS_RESOURCE_PATH + "/" + ATT_PATH_FOLDER + "/" + fdKey;
	}

	/**
	 * 删除登录模板文件夹
	 * @param templateId 模板Id
	 * @throws Exception 异常信息
	 */
	public static void deleteTemplateDirectory(String templateId) throws Exception {
		//清除oss中存的zip
		if (!"server".equals(SysFileLocationUtil.getOtherFileKey())) {
			//清除ossObject中缓存(旧版)
			SysFileLocationUtil.getFileService().deleteFile("ui-ext" + "/" + ATT_PATH_FOLDER + "/" + templateId + ".zip");
			//清除ossObject中缓存(新版)
			SysFileLocationUtil.getFileService().deleteFile(ATT_PATH_FOLDER + "/" + templateId + ".zip");
		}
		//清除附件登录页文件
		String folder = getAttFolder(templateId);
		// This pass clears the older attachment layout, folder and sibling ".zip". Before it, the
		// zip copies in the file service are removed at both paths, unless the storage key is
		// "server". Each file that is absent is skipped.
		File attLoginFile = new File(folder);
		File zip = new File(folder + ".zip");
		if (attLoginFile.exists()) {
			FileUtils.deleteQuietly(attLoginFile);
		}
		if (zip.exists()) {
			zip.delete();
		}
		//清除附件登录页文件(新版)
		folder = getNewAttFolder(templateId);
		attLoginFile = new File(folder);
		zip = new File(folder + ".zip");
		if (attLoginFile.exists()) {
			FileUtils.deleteQuietly(attLoginFile);
		}
		if (zip.exists()) {
			zip.delete();
		}
		//清除应用登录页文件
		File appLloginFile = new File(LoginTemplateUtil.getAppFolder(templateId));
		if (appLloginFile.exists()) {
			FileUtil.deleteDir(appLloginFile);
		}
	}
}
