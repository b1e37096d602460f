package com.selnotix.kmss.sys.notify.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplaceDate;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplaceModel;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Language helpers of the notify module: the official and supported languages (kmss.lang.*), the
 * grouping of receivers by language and the per-language filling of %key% placeholders.
 */
public class SysNotifyLangUtil {

	private static final Log logger = LogFactory.getLog(SysNotifyLangUtil.class);

	/**
	 * Multi-language support is on (kmss.lang.suportEnabled = "true").
	 */
	public static boolean isLangSuportEnabled() {
		return SysLangUtil.isLangEnabled();
	}

	/**
	 * Todos keep a subject per language when multi-language is on and the data dictionary marks
	 * the todo subject as a multi-language property (so the fd_subject_XX columns exist).
	 */
	public static boolean isLangStoreEnabled() {
		return SysLangUtil.isLangEnabled() && SysLangUtil.isPropertyLangSupport(
				"com.selnotix.kmss.sys.notify.model.SysNotifyTodo", "fdSubject");
	}

	/**
	 * The official language code, such as "zh-CN" (the part after "|" of kmss.lang.official).
	 */
	public static String getDefaultLang() {
		String official = ResourceUtil.getKmssConfigString("kmss.lang.official");
		if (StringUtil.isNull(official)) {
			return ResourceUtil.getOfficialLocale().toLanguageTag();
		}
		return official.contains("|")
				? official.substring(official.indexOf("|") + 1).trim()
				: official.trim();
	}

	/**
	 * The country part of a language code: "zh-CN" gives "CN", "en" gives "en".
	 */
	public static String getCountry(String lang) {
		if (StringUtil.isNull(lang)) {
			return lang;
		}
		return lang.contains("-") ? lang.substring(lang.indexOf("-") + 1) : lang;
	}

	/**
	 * The supported languages (kmss.lang.support, "text|code;..."), each as {value: code, text}.
	 */
	public static List<Map<String, String>> getSupportLangs() {
		List<Map<String, String>> langs = new ArrayList<Map<String, String>>();
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.support");
		if (StringUtil.isNotNull(langStr)) {
			for (String lang : langStr.trim().split(";")) {
				if (StringUtil.isNull(lang)) {
					continue;
				}
				langs.add(toLangMap(lang));
			}
		}
		return langs;
	}

	private static Map<String, String> toLangMap(String lang) {
		Map<String, String> map = new HashMap<String, String>();
		String[] info = lang.trim().split("\\|");
		map.put("text", info[0]);
		map.put("value", info.length > 1 ? info[1] : info[0]);
		return map;
	}

	/**
	 * {"official": {value, text}, "support": [{value, text}, ...]}.
	 */
	public static JSONObject getLangsJsonStr() {
		JSONObject json = new JSONObject();
		String official = ResourceUtil.getKmssConfigString("kmss.lang.official");
		Map<String, String> officialLang = StringUtil.isNotNull(official)
				? toLangMap(official) : toLangMap(getDefaultLang());
		json.put("official", officialLang);
		json.put("support", JSONArray.fromObject(getSupportLangs()));
		return json;
	}

	/**
	 * Groups the persons by their default language; without multi-language support, or for a
	 * person without one, the official language.
	 */
	public static Map<String, List<SysOrgPerson>> getLangPersons(
			List<SysOrgPerson> persons) {
		Map<String, List<SysOrgPerson>> langPersons = new LinkedHashMap<String, List<SysOrgPerson>>();
		if (persons == null) {
			return langPersons;
		}
		String defaultLang = getDefaultLang();
		boolean langEnabled = isLangSuportEnabled();
		for (SysOrgPerson person : persons) {
			String lang = langEnabled && StringUtil.isNotNull(person.getFdDefaultLang())
					? person.getFdDefaultLang() : defaultLang;
			List<SysOrgPerson> list = langPersons.get(lang);
			if (list == null) {
				list = new ArrayList<SysOrgPerson>();
				langPersons.put(lang, list);
			}
			list.add(person);
		}
		return langPersons;
	}

	/**
	 * The date as text in the given locale; a null locale means the official language.
	 */
	public static String convertDateToString(Date date, String type, Locale locale) {
		if (date == null) {
			return null;
		}
		if (locale == null) {
			locale = ResourceUtil.getLocale(getDefaultLang());
		}
		return DateUtil.convertDateToString(date, StringUtil.isNull(type) ? "datetime" : type,
				locale);
	}

	public static String getColumnEnumsLabel(String type, String value, Locale locale) {
		return EnumerationTypeUtil.getColumnEnumsLabel(type, value, locale);
	}

	/**
	 * The label of an enumerated (or Boolean, by common_yesno) dictionary property's value.
	 */
	public static String getEnumValue(SysDictCommonProperty prop, String value, Locale locale) {
		if (prop == null || StringUtil.isNull(value)) {
			return value;
		}
		String enumType = prop.getEnumType();
		if (StringUtil.isNull(enumType) && "Boolean".equals(prop.getType())) {
			enumType = "common_yesno";
		}
		String label = StringUtil.isNull(enumType) ? null
				: EnumerationTypeUtil.getColumnEnumsLabel(enumType, value, locale);
		return label == null ? value : label;
	}

	/**
	 * The model property as text (null when unset or unreadable); with a language, its
	 * translation when the property is multi-language and one is stored.
	 */
	public static String getModelPropValue(IBaseModel model, String propName, String lang) {
		if (model == null || StringUtil.isNull(propName)) {
			return null;
		}
		Object result;
		try {
			result = PropertyUtils.getProperty(model, propName);
		} catch (Exception e) {
			logger.error("读取属性失败：" + propName, e);
			return null;
		}
		String value = result == null ? null : result.toString();
		if (StringUtil.isNull(lang)) {
			return value;
		}
		return SysLangUtil.getPropValueByLand(model, propName, value, getCountry(lang));
	}

	/**
	 * Fills each %key% of the text with the replacement of the given language, falling back to
	 * the "default" value.
	 */
	public static String replaceLangValue(NotifyReplace notifyReplace, String lang, String text) {
		if (notifyReplace == null || StringUtil.isNull(text)) {
			return text;
		}
		if (lang != null && lang.contains("|")) {
			lang = lang.substring(lang.indexOf("|") + 1);
		}
		for (Map.Entry<String, String> entry : notifyReplace.getReplaceTextMap().entrySet()) {
			if (entry.getValue() != null) {
				text = StringUtil.replace(text, "%" + entry.getKey() + "%", entry.getValue());
			}
		}
		for (Map.Entry<String, Map<String, String>> entry : notifyReplace.getReplaceFieldMap()
				.entrySet()) {
			Map<String, String> values = entry.getValue();
			String value = lang == null ? null : values.get(lang);
			if (StringUtil.isNull(value)) {
				value = values.get("default");
			}
			if (value != null) {
				text = StringUtil.replace(text, "%" + entry.getKey() + "%", value);
			}
		}
		for (NotifyReplaceModel replaceModel : notifyReplace.getReplaceModelList()) {
			String value = getModelPropValue(replaceModel.getModel(),
					replaceModel.getLangPropName(), lang);
			if (value != null) {
				text = StringUtil.replace(text, "%" + replaceModel.getReplaceKey() + "%", value);
			}
		}
		for (Map.Entry<String, NotifyReplaceDate> entry : notifyReplace.getReplaceDateMap()
				.entrySet()) {
			String value = convertDateToString(entry.getValue().getDate(),
					entry.getValue().getType(), ResourceUtil.getLocale(lang));
			if (value != null) {
				text = StringUtil.replace(text, "%" + entry.getKey() + "%", value);
			}
		}
		return text;
	}

	/**
	 * The subject in the given language: the self-defined subject of that language (or its
	 * "default"), else the bundle's subject text, else the context subject; then the fdReplaceText
	 * pairs and the %key% replacements are applied.
	 */
	public static String getSubject(NotifyContextImp context, String lang) {
		if (StringUtil.isNull(lang)) {
			lang = getDefaultLang();
		}
		String subject = null;
		JSONObject selfSubject = context.getSelfSubject();
		if (selfSubject != null && !selfSubject.isNullObject()) {
			if (selfSubject.containsKey(lang)) {
				subject = selfSubject.getString(lang);
			} else if (selfSubject.containsKey("default")) {
				subject = selfSubject.getString("default");
			}
		}
		if (StringUtil.isNull(subject) && StringUtil.isNotNull(context.getFdBundle())) {
			subject = ResourceUtil.getStringValue(context.getFdBundle() + ".subject", null,
					ResourceUtil.getLocale(lang));
		}
		if (StringUtil.isNull(subject)) {
			subject = context.getSubject();
		}
		if (subject != null && StringUtil.isNotNull(context.getFdReplaceText())) {
			JSONArray pairs = JSONArray.fromObject(context.getFdReplaceText());
			for (int i = 0; i < pairs.size(); i++) {
				JSONObject pair = pairs.getJSONObject(i);
				subject = StringUtil.replace(subject, pair.getString("key"),
						pair.getString("value"));
			}
		}
		return replaceLangValue(context.getNotifyReplace(), lang, subject);
	}
}
