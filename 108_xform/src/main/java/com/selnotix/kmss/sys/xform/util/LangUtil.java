/*
 * Resolves translated labels for custom form fields and reads the multi-language settings around
 * them. getMultiLang turns a form's extension file path into a cache key, and on a cache miss it
 * loads the template's stored JSON through the template service. convertStringToMap reshapes that
 * JSON into a map from field id to option map. getValueFromJSON then picks one attribute's text
 * for a locale from that map. The other methods read the configured language list and the
 * formMultiLang plugin extensions to build display names, view and edit URLs and enable flags.
 */
package com.selnotix.kmss.sys.xform.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.request.RequestAttributes;

/**
 * 表单多语言工具类
 */
public class LangUtil {

	/**
	 * Computed once at class load from the configured resource path plus a mutilang subfolder.
	 * EXPORT_PATH is built the same way, so both constants name the same directory.
	 */
	public static final String IMPORT_PATH = ResourceUtil
			.getKmssConfigString("kmss.resource.path") + File.separator
			+ "mutilang" + File.separator;

	public static final String EXPORT_PATH = ResourceUtil
			.getKmssConfigString("kmss.resource.path") + File.separator
			+ "mutilang" + File.separator;

	public static final String IMP_EXP_FLAG = "common";

	public static final String IMP_EXP_REVIEW = "review";

	public static final String Default_Lang = "zh-cn";

	public static final String SYS_XFORM_MULTILANG = "com.selnotix.kmss.sys.xform.MulitiLang";

	private static Log logger = LogFactory.getLog(LangUtil.class);

	private static ISysFormTemplateService sysFormTemplateService;

	/**
	 * Fetches the Spring bean on the first call and reuses the stored reference after that.
	 */
	public static ISysFormTemplateService getSysFormTemplateService() {
		if (sysFormTemplateService == null) {
			sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
					.getBean("sysFormTemplateService");
		}
		return sysFormTemplateService;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map convertStringToMap(String fdContent) {

		Map<String, Map> langMap = new HashMap<String, Map>();
		try {
			JSONArray jsonArray = JSONArray.fromObject(fdContent);
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				Map m = new HashMap();
				JSONObject jso = temp.getJSONObject("c_option");
				Iterator iterator = jso.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					m.put(entry.getKey(), entry.getValue());
				}
				langMap.put(temp.getString("c_id"), m);
			}
		} catch (Exception e) {
			logger.warn("自定义表单多语言转换：字符串(" + fdContent + ")转换成json对象错误：" + e);
		}

		return langMap;
	}

	/**
	 * Returns the text of attribute name for field id in language local, or an empty string when
	 * the field is not found. When the field lacks that attribute, its label attribute is used
	 * instead.
	 */
	public static String getValueFromJSON(Map langMap, String id, String name,
			String local) throws Exception {
		Map json = (Map) langMap.get(id);
		// 兼容对id的二次处理，如 id!{index}、${vstatus.index} 或 test.id.user 形式，取最后一段作为id
		if (json == null
				&& (id.indexOf("!{index}") > -1
						|| id.indexOf("${vstatus.index}") > -1 || id
					.split("\\.").length == 3)) {
			// The retry uses the last dot-separated segment, so a.b.c is retried as c, while an id
			// with no dots is retried unchanged.
			String[] temp = id.split("\\.");
			id = temp[temp.length - 1];
			json = (Map) langMap.get(id);
		}
		String rtnValue = "";
		if (json == null) {
			return rtnValue;
		}
		Map infoMap = new HashMap();

		if (json.containsKey(name)) {
			infoMap = (Map) json.get(name);
		} else {
			infoMap = (Map) json.get("label");
		}
		try {
			// A locale key matches when either its language code or its full locale string equals
			// local, so both zh and zh_CN can match. The first match wins, and the default entry
			// is used only when no key matched.
			Iterator<String> keysIter = infoMap.keySet().iterator();
			while (keysIter.hasNext()) {
				String key = keysIter.next();
				Locale keyLocale = ResourceUtil.getLocale(key);
				if (keyLocale.getLanguage().equals(local)
						|| keyLocale.toString().equals(local)) {
					rtnValue = (String) infoMap.get(key);
					break;
				}
			}
			if (rtnValue.equals("") && infoMap.get("default") != null) {
				rtnValue = (String) infoMap.get("default");
			}
		} catch (Exception e) {
			if (infoMap.containsKey("default")) {
				rtnValue = (String) infoMap.get("default");
			} else {
				logger.error(
						"自定义表单多语言转换：无法获取 " + id + " 的属性 " + name + ":" + e);
			}
		}
		// options中的换行处理
		if ("items".equals(name) || "tipInfo".equals(name)) {
			// The items and tipInfo attributes keep their line breaks as CR LF.
			return rtnValue.replaceAll("&#;", "\r\n");
		} else {
			// Each CR LF pair and then each lone LF becomes a br tag, and each space becomes
			// &nbsp;. For example, a value of a, space, b, newline, c yields a&nbsp;b<br/>c.
			return rtnValue.replaceAll("&#;", "<br/>")
					.replaceAll("\\r\\n", "<br/>").replaceAll("\\n", "<br/>")
					.replaceAll(" ", "&nbsp;");
		}
	}

	@SuppressWarnings("rawtypes")
	public static Map getMultiLang(Object form) {
		Map langMap = null;
		try {
			if (!(form instanceof BaseForm)) {
				return langMap;
			}
			String fileName = (String) PropertyUtils.getProperty(form,
					"extendDataFormInfo.extendFilePath");
			// Strips a trailing _digits after the _v version suffix for paths under xform/define
			// or xform/common. As a result, .../xform/define/f_v3_12 and .../xform/define/f_v3
			// share one cache key.
			Pattern p = Pattern
					.compile("(.+\\/xform/(define|common)\\/.+_v\\d+)_\\d+");
			Matcher m = p.matcher(fileName);
			if (m.find()) {
				fileName = m.group(1);
			}
			if (!(StringUtil.isNotNull(fileName))) {
				return langMap;
			}
			langMap = LangCacheManager.getCache(fileName);
			// An empty cached map counts as a miss, so a template with no stored languages is
			// reloaded from the service on every call.
			if (langMap == null || langMap.size() == 0) {
				langMap = convertStringToMap(
						getSysFormTemplateService().getMultiLang(fileName));
				LangCacheManager.putCache(fileName, langMap);
			}
			if (langMap == null) {
				throw new KmssRuntimeException(new KmssMessage("找不到多语言信息"));
			}
		} catch (Exception e) {
			logger.error(e, e);
			throw new KmssRuntimeException(new KmssMessage("获取多语言信息失败"));
		}
		return langMap;
	}

	/**
	 * Reads the form bean stored in request scope under a fixed attribute name.
	 */
	public static Object getFormBean(RequestAttributes request) {
		return request.getAttribute("com.selnotix.kmss.web.taglib.FormBean",
				RequestAttributes.SCOPE_REQUEST);
	}

	/**
	 * Builds a JSON-style array string of display names for the configured languages, in
	 * configuration order, and falls back to zh-CN when none is set. One trailing comma in the
	 * setting is dropped. A language with no matching extension is skipped, and one matched by
	 * several extensions adds one name per match. With no matches at all the result is [].
	 */
	public static String getLangValue() {
		StringBuilder langValue = new StringBuilder();
		String langstr = ResourceUtil.getKmssConfigString("kmss.multi.lang");
		if (StringUtil.isNull(langstr)) {
			langstr = "zh-CN";
		}
		if (langstr == null) {
			return "[]";
		}
		langstr = langstr.endsWith(",")
				? langstr.substring(0, langstr.length() - 1)
				: langstr;
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.formMultiLang", "*", "item");

		String[] langArr = langstr.split(",");
		langValue.append("[");
		for (String lang : langArr) {
			for (IExtension extension : extensions) {
				if (lang.equals(Plugin.getParamValueString(extension, "uuid"))) {
					langValue.append("\"");
					langValue.append(ResourceUtil.getString(
							Plugin.getParamValueString(extension, "key"),
							Plugin.getParamValueString(extension, "bundle")));
					langValue.append("\"");
					langValue.append(",");
				}
			}
		}
		// Drops the comma after the last appended name before the array is closed.
		if (langValue.charAt(langValue.length() - 1) == ',') {
			return langValue.substring(0, langValue.length() - 1) + "]";
		}
		langValue.append("]");
		return langValue.toString();
	}

	/**
	 * Uses the same parsing as getLangValue but returns the raw codes. For example, a setting of
	 * zh-CN,en-US, gives the array [zh-CN, en-US].
	 */
	public static String[] getLangArray() {
		String langstr = ResourceUtil.getKmssConfigString("kmss.multi.lang");
		if (StringUtil.isNull(langstr)) {
			langstr = "zh-CN";
		}
		langstr = langstr.endsWith(",")
				? langstr.substring(0, langstr.length() - 1)
				: langstr;
		return langstr.split(",");
	}

	/**
	 * Returns the display name of the first extension whose uuid equals key, joined to the key as
	 * name|key. It returns an empty string when no extension matches, while getLangByKey below
	 * returns the name alone.
	 */
	public static String getLangFromKey(String key) {
		String langValue = "";
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.formMultiLang", "*", "item");
		for (IExtension extension : extensions) {
			if (key.equals(Plugin.getParamValueString(extension, "uuid"))) {
				langValue = ResourceUtil
						.getString(
								Plugin.getParamValueString(extension, "key"),
								Plugin.getParamValueString(extension, "bundle"))
						+ "|" + key;
				break;
			}
		}
		return langValue;
	}

	public static String getLangByKey(String key) {
		String langValue = "";
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.formMultiLang", "*", "item");
		for (IExtension extension : extensions) {
			if (key.equals(Plugin.getParamValueString(extension, "uuid"))) {
				langValue = ResourceUtil.getString(
						Plugin.getParamValueString(extension, "key"),
						Plugin.getParamValueString(extension, "bundle"));
				break;
			}
		}
		return langValue;
	}

	/**
	 * Finds the import-log extension whose uuid equals modelName and appends &fdId= to its URL.
	 * Common templates use commonView, whose semicolons become ampersands, so a.do?m=view;t=1 with
	 * fdId 42 gives a.do?m=view&t=1&fdId=42. The method returns an empty string when nothing
	 * matches.
	 */
	public static String getViewUrl(String fdId, String modelName,
			Boolean isCommonTemplate) {
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.formMultiLang.import.log", "*", "item");
		for (IExtension extension : extensions) {
			if (modelName
					.equals(Plugin.getParamValueString(extension, "uuid"))) {
				if (isCommonTemplate) {
					return Plugin
							.getParamValueString(extension, "commonView")
							.replaceAll(";", "&")
							+ "&fdId=" + fdId;
				} else {
					return Plugin.getParamValueString(extension, "view")
							+ "&fdId=" + fdId;
				}
			}
		}
		return "";
	}

	/**
	 * A null model name counts as enabled. Otherwise the result is true only when some import-log
	 * extension's parameter named key equals modelName.
	 */
	public static Boolean isEnableMultiLang(String modelName, String key) {
		if (modelName == null) {
			return true;
		}
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.formMultiLang.import.log", "*", "item");
		for (IExtension extension : extensions) {
			if (modelName
					.equals(Plugin.getParamValueString(extension, key))) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns false unless kmss.lang.suportEnabled is exactly the string true. It is then false
	 * only when a single language is configured and that language's code equals the current
	 * user's, as with zh-CN for a zh user. Two or more configured languages always give true.
	 */
	public static Boolean isEnableAdminDoMultiLang() {
		if (!("true".equals(
				ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled")))) {
			return false;
		}
		String temps = ResourceUtil.getKmssConfigString("kmss.multi.lang");
		if (StringUtil.isNull(temps)) {
			temps = "zh-CN";
		}
		String currentLanguage = UserUtil.getKMSSUser().getLocale()
				.getLanguage();
		if (temps != null && temps.length() > 0) {
			String[] tempKeys = temps.split(",");
			for (String key : tempKeys) {
				if (tempKeys.length == 1) {
					Locale keyLocale = ResourceUtil.getLocale(key);
					if (keyLocale.getLanguage().equals(currentLanguage)) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Works like getViewUrl, but reads the commonEdit and edit parameters instead.
	 */
	public static String getEditUrl(String fdId, String modelName,
			Boolean isCommonTemplate) {
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.formMultiLang.import.log", "*", "item");
		for (IExtension extension : extensions) {
			if (modelName
					.equals(Plugin.getParamValueString(extension, "uuid"))) {
				if (isCommonTemplate) {
					return Plugin.getParamValueString(extension, "commonEdit")
							.replaceAll(";", "&")
							+ "&fdId=" + fdId;
				} else {
					return Plugin.getParamValueString(extension, "edit")
							+ "&fdId=" + fdId;
				}
			}
		}
		return "";
	}

}
