/*
 * Turns mobile script references to "mui/i18n/i18n!bundle" into one translation module per
 * language. getBundles collects the referenced bundles from script text. i18n2Json gathers each
 * bundle's matching keys from the module message map and from the Java resource bundle. run writes
 * one compressed define() module per supported language and can append the official language's
 * JSON to the caller's script buffer. proxyI18n rewrites the references in script text so they
 * load the generated module for the target path.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.profile.util.ResourceBundle;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 移动端用国际化资源 <br>
 * 原JS中格式为：<br>
 * <code>"mui/i18n/i18n!{bundle}",</code><br>
 * <br>
 * 其中{bundle}：
 * <ol>
 * <li>sys-mobile，一般为common中用到的资源，会被归并至common中引用</li>
 * <li>{bundle}为实体bundle，默认只提取以mui.开头的国际化文本，只会为归并模块单独生成一份</li>
 * <li>{bundle}:*，则生成包含该bundle所有国际化，一般用于通用组件</li>
 * <li>{bundle}:{前缀}，则生成包含以该前缀开头的国际化</li>
 * </ol>
 * <br>
 * 
 * 会被处理为：<br>
 * <code>"mui/i18n/_i18n"+"!{path}",</code>
 * <ol>
 * <li>{path}为归并后脚本的存储路径</li>
 * <li>{bundle}会被转为资源文件路径</li>
 * </ol>
 * 
 * 
 */
public class CompressI18nUtil {

	private static final Log logger = LogFactory.getLog(CompressI18nUtil.class);

	/**
	 * Group 1 captures the whole reference without its quotes, such as
	 * mui/i18n/i18n!sys-news:mui.list.
	 */
	public static final String PATTERN_I18N = "[\"|'](mui/i18n/i18n![^\"|']*)[\"|']";

	/**
	 * 国际化替换模块的名称
	 */
	private static final String IL18N_KEY = "_i18n";

	/**
	 * 替换后移动端前端使用的模块名
	 */
	public static final String REPLACE_MODULE = "\"mui/i18n/" + IL18N_KEY + "\"";

	private static final String DEFAULT_LANG = "zh-cn";

	private static final String MODULE_PREFIX = "define([],function(){return ";

	private static final String MODULE_SUFFIX = ";})";

	private static final String COMMON_BUNDLE = "sys-mobile";

	/**
	 * 从js代码中提取国际化引用的bundle，sys-mobile除外
	 * 
	 * 
	 * @param jss
	 * @return
	 */
	private static List<String> getBundles(String jss) {
		// 待处理的实体资源列表
		List<String> bundles = new ArrayList<String>();
		// 实体资源匹配
		Pattern p = Pattern.compile(PATTERN_I18N, Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(jss);
		while (matcher.find()) {
			String bundle = matcher.group(1);
			if (StringUtil.isNull(bundle)) {
				continue;
			}
			// Any reference containing sys-mobile anywhere is dropped, including prefixed forms
			// such as sys-mobile:*.
			if (bundle.indexOf(COMMON_BUNDLE) >= 0) {
				continue;
			}
			// Keeps the part after "!", so the example above yields "sys-news:mui.list".
			bundle = bundle.split("!")[1];
			bundles.add(bundle);
		}
		return bundles;
	}

	/**
	 * 获取被激活的语言
	 * 
	 * @return
	 */
	public static List<String> getLangs() {
		// 系统支持的语言，为空时使用默认语言
		ArrayList<String> langs = SysLangUtil.getSupportedLangList();
		// An empty supported list falls back to zh-cn, so at least one module is written.
		if (langs.isEmpty()) {
			langs.add(DEFAULT_LANG);
		}
		return langs;

	}
	 /**
     * 
     * @param path jss的名称
     * @param bundles
     * @param jss
     * @param isToMain 是否加到main.js中
     * @throws Exception
     */
	private static void run(String path, List<String> bundles,
			StringBuilder jss, Boolean isToMain) throws Exception {
		// One output file is written per language.
		List<String> langs = getLangs();
		for (String lang : langs) {
			lang = lang.toLowerCase();
			// This trimming repeats on every pass but only changes the path on the first.
			if (path.endsWith(".js")) {
				path = path.substring(0, path.indexOf(".js"));
			}
			//合并bundles或者*对应的i18n键值对
			JSONObject json = new JSONObject();
			// Bundles merge in order, so a later bundle's key replaces an earlier one.
			for (String bundle : bundles) {
				// 组合国际化JSON
				json.putAll(i18n2Json(bundle, lang));
			}

			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			// 将官方语言的国际化资源加到原来的js代码中，以便整合到main.js里
			if(isToMain && lang.equals(getOfficialLang())){
				// Only the official language is inlined, registered in the require cache under
				// path_lang._min_, e.g. sys/mobile/js/mui/mui-common_zh-cn._min_; this appends to
				// the caller's StringBuilder.
				StringBuilder toMainJs = new StringBuilder();
				toMainJs.append("require({cache:{\r\n'").append(path).append("_").append(lang).append("._min_':function(){ define('',");
				toMainJs.append(json.toString());
				toMainJs.append(")}}})");
				jss = jss.append(toMainJs);
			}
			StringBuilder js = new StringBuilder();
			js.append(MODULE_PREFIX).append(json.toString()).append(MODULE_SUFFIX);
			String targetPath = path;
			// The leading slash was stripped above, so this always holds and a single slash joins
			// the web content path, e.g. <webroot>/sys/mobile/js/mui/mui-common_zh-cn before the
			// min-file name is applied.
			if (!path.startsWith("/")) {
				targetPath = new StringBuilder("/").append(targetPath).toString();
			}
			targetPath = ConfigLocationsUtil.getWebContentPath() + targetPath + "_"
					+ lang;
			
			targetPath = CompressUtils.getMiniFileName(targetPath, "js");				
			
			File miniFile = new File(targetPath);

			// The module text is read from memory, and the compressed result is written to
			// miniFile as UTF-8 through the context.
			JSContext ctx = new JSContext(new StringReader(js.toString()),new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(miniFile), "UTF-8") ));
			
			ctx.setVerbose(true);
			ctx.setFile(targetPath);
			CompressUtils.compressOneJS(ctx);
		} 
	}

	/**
	 * 
	 * 
	 * @param path
	 *            js文件路径
	 * @param jss
	 *            js代码
	 * @param isToMain
	 *            是否加到main.js中
	 * @throws Exception 
	 * 
	 */
	public static void run(String path, StringBuilder jss, Boolean isToMain) throws Exception {
		List<String> bundles = getBundles(jss.toString());
		// The mui-common script gets sys-mobile back, which getBundles drops from every script.
		if (path.indexOf("mui-common") >= 0) {
			bundles.add(COMMON_BUNDLE);
		}
		run(path, bundles, jss, isToMain);
	}

	/**
	 * 
	 * 
	 * @param path
	 *            js文件路径
	 * @param jss
	 *            js代码
	 * @throws Exception 
	 * 
	 */
	public static void run(String path, StringBuilder jss) throws Exception {
		// Defaults to inlining the official language into the script.
		run(path, jss, Boolean.valueOf(true));
	}

	/**
	 * 获取官方语言，即kmss.lang.official配置的语言
	 * 
	 * @return zh-cn
	 */
	private static String getOfficialLang() {
		// Only the text after the first "|" counts, lower-cased, so "A|zh-CN" gives "zh-cn"; an
		// unset value gives zh-cn.
		String officialLang = ResourceUtil.getKmssConfigString("kmss.lang.official");
		if (StringUtil.isNull(officialLang)) {
			return DEFAULT_LANG;
		} else if (officialLang.contains("|")) {
			officialLang = officialLang.substring(officialLang.indexOf("|") + 1);
			
		}
		return officialLang.toLowerCase();
	}

	/**
	 * 传入bundle，返回该bundle中含mui的所有资源，特殊的使用*号时返回该实体bundle下所有国际化资源，
	 * 
	 * @param bundle
	 * @param lang
	 * @return
	 * @throws Exception 
	 */
	public static JSONObject i18n2Json(String bundle, String lang) throws Exception {

		String starts = "mui.";
		Boolean isAll = false;

		// A suffix after ":" replaces the default mui. prefix: "sys-news:*" selects every key, and
		// "sys-news:mui.list" selects only keys starting with mui.list.
		if (bundle.indexOf(':') > -1) {
			String[] sps = bundle.split(":");
			bundle = sps[0];
			starts = sps[1];
		}
		if ("*".equals(starts)) {
			isAll = true;
		}
		String resource = "ApplicationResources";
		
		if (StringUtil.isNotNull(bundle)) {
			// a-b becomes com.selnotix.kmss.a.b.ApplicationResources. An empty bundle uses plain
			// ApplicationResources.
			resource = new StringBuilder("com.selnotix.kmss.").append(bundle.replaceAll(
					"-", ".")).append(".").append(resource).toString();
		}
		
		String urlPrefix = "";
		if(StringUtil.isNull(bundle)){
			urlPrefix = "/";
		}else{
			// Module map lookups use the slash form, so "sys-news" becomes "/sys/news/"; an empty
			// bundle uses "/".
			urlPrefix = new StringBuilder("/").append(bundle.replaceAll("-", "/")).append("/").toString();
		}
		
		JSONObject keyMap = new JSONObject();
		
		Locale locale = ResourceUtil.getLocale(lang);
		
		// These entries are loaded first, so on a duplicate key they win over the Java resource
		// bundle below, which only adds absent keys.
		Map<String, String> newMsgs = ResourceBundle.getInstance().getStringByModule(urlPrefix, locale);
		if (newMsgs != null) {

			for (String key : newMsgs.keySet()) {
				if (isAll) {
					// Keys of a map are distinct, so accumulate acts here as a plain put.
					keyMap.accumulate(key, newMsgs.get(key));
					continue;
				}
				if (key.startsWith(starts)) {
					keyMap.accumulate(key, newMsgs.get(key));
				}
			}
		
		} 
		try{
			java.util.ResourceBundle resourceBundle = null;
			
			// Without a locale, the JVM default locale picks the bundle.
			if(locale == null){
				resourceBundle = java.util.ResourceBundle.getBundle(resource);		
			}else{
				resourceBundle = java.util.ResourceBundle.getBundle(resource, locale);
			}
			if (resourceBundle != null) {
					Enumeration<String> keys = resourceBundle.getKeys();
					if (isAll) {
						while (keys.hasMoreElements()) {
							String key = keys.nextElement();
							if(!keyMap.containsKey(key)){
								keyMap.accumulate(key, resourceBundle.getString(key));
							}
						}
					} else {
						while (keys.hasMoreElements()) {
							String key = keys.nextElement();
							if (key.startsWith(starts)) {
								if(!keyMap.containsKey(key)){
									keyMap.accumulate(key, resourceBundle.getString(key));
								}
							}
						}
					}
			} 
		} catch(Exception exception){
			// 资源文件缺失时忽略此模块的国际化提取
			if(exception instanceof MissingResourceException){
				// A missing bundle leaves only the module-map entries, possibly none; any other
				// failure propagates to the caller.
				logger.warn("提取国际化过程中获取资源文件失败，忽略此模块国际化提取，不影响正常使用。此问题一般是移动端国际化非法依赖到未出库模块导致："+resource);
			}else{
				throw exception;
			}
		} 
			
		return keyMap;

	}
	
	/**
	 * 代理处理i18n
	 * 
	 * @param js
	 *            原始代码
	 * @param targetPath
	 *            要存储的路径
	 */
	public static String proxyI18n(String js, String targetPath) {
		// 处理前缀
		if (targetPath.startsWith("/")) {
			// Normalises e.g. "/sys/news/mobile/list.js" to "sys/news/mobile/list".
			targetPath = targetPath.substring(1);
		}
		// 处理后缀
		if (targetPath.endsWith(".js")) {
			targetPath = targetPath.substring(0, targetPath.indexOf(".js"));
		}
		// 需要处理的模块，
		js = Pattern.compile("[\"|'](mui/i18n/i18n!" + COMMON_BUNDLE + "[^\"|']*)[\"|']")
				.matcher(js).replaceAll("\"mui/i18n/_i18n\"" + "+\""
						+ "!sys/mobile/js/mui/mui-common" + "\"");
		// Runs after the sys-mobile rewrite, whose output no longer contains mui/i18n/i18n!, so
		// common references keep pointing at mui-common; every other reference becomes
		// "mui/i18n/_i18n"+"!sys/news/mobile/list".
		js = Pattern.compile(PATTERN_I18N).matcher(js)
				.replaceAll("\"mui/i18n/_i18n\""+"+\"!"+targetPath+"\"");
		return js;
	}
}
