/*
 * Fills and reads per-language display names for metadata properties whose type is the
 * organization person or element class. On save, setAllMultiLangVals splits the id and name
 * strings by the property's separator and loads each model through the base service. It then reads
 * the model's display property in every supported language and merges keys of the form "name" plus
 * language code into the caller's value map. On read, getMultiLangVals replaces "name" with the
 * current locale's names and fills each blank position from the default names.
 */
package com.selnotix.kmss.sys.metadata.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.service.ISysDictExtendMultiLangHandler;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 元数据多语言处理器 人员
 *
 */
public class SysDictExtendElementMultiLangHandler implements
		ISysDictExtendMultiLangHandler {

	private static final Logger logger = LoggerFactory
			.getLogger(SysDictExtendElementMultiLangHandler.class);

	private static final String PROP_ID = "id";

	private static final String PROP_NAME = "name";

	private static final String DEFAULT_MULTI_VALUE_SPLIT = ";";

	/**
	 * Holds the fully qualified class names of SysOrgPerson and SysOrgElement, filled once at
	 * class load. support compares propertyType against these exact strings.
	 */
	private static List<String> supportTypes = new ArrayList<String>();

	static {
		supportTypes.add(SysOrgPerson.class.getName());
		supportTypes.add(SysOrgElement.class.getName());
	}

	@Override
	public Boolean support(String propertyType, String businessType) {
		// Only the property type decides the match; businessType is ignored. The inherited
		// three-argument support still answers false.
		if (supportTypes.contains(propertyType)) {
			return true;
		}
		return false;
	}

	@Override
	public void setMultiLangVals(
			SysDictExtendProperty dictExtendProperty, Object value) {
		setAllMultiLangVals(dictExtendProperty, value);
	}

	/**
	 * Acts only when val is a Map that holds non-empty String values under both "id" and "name"
	 * and the property is an element property; otherwise it returns without changes. Exceptions
	 * during lookup are logged, and the map is left as it was.
	 */
	public void setAllMultiLangVals(
			SysDictExtendProperty dictExtendProperty, Object val) {
		if (val instanceof Map) {
			// 人员值 map
			Map m_value = (Map) val;
			if (!m_value.containsKey(PROP_ID) || !m_value.containsKey(PROP_NAME)) {
				return;
			}
			if (!(dictExtendProperty instanceof SysDictExtendElementProperty)) {
				return;
			}
			SysDictExtendElementProperty dictExtendElementProperty = (SysDictExtendElementProperty) dictExtendProperty;
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean("KmssBaseService");
			// 分隔符
			String mutiValueSplit = dictExtendElementProperty
					.getMutiValueSplit();
			String idStr = (String) m_value.get(PROP_ID);
			String nameStr = (String) m_value.get(PROP_NAME);
			if (StringUtil.isNull(idStr) || StringUtil.isNull(nameStr)) {
				return;
			}
			String type = dictExtendProperty.getType();
			List<String> idArr = new ArrayList<String>();
			List<String> nameArr = new ArrayList<String>();
			// With separator ";", ids "a;b" and names "A;B" become two parallel pairs (a,A) and
			// (b,B). Without a separator the whole strings form one pair.
			if (StringUtil.isNotNull(mutiValueSplit)) {
				idArr.addAll(ArrayUtil.asList(idStr.split(mutiValueSplit)));
				nameArr.addAll(ArrayUtil.asList(nameStr.split(mutiValueSplit)));
			} else {
				idArr.add(idStr);
				nameArr.add(nameStr);
			}
			try {
				List<Map<String, String>> multiLangs = new ArrayList<Map<String, String>>();
				for (int i = 0; i < idArr.size(); i++) {
					// Each id is loaded with the property's type as the model name, so ids and
					// names must line up by position.
					IBaseModel baseModel = baseService.findByPrimaryKey(
							idArr.get(i), type, true);
					Map<String, String> multiLang = getMultiLangByModel(
							baseModel, dictExtendProperty, nameArr.get(i));
					multiLangs.add(multiLang);
				}
				Map<String, String> formatMultiLangs = formatMultiLang(
						multiLangs, mutiValueSplit);
				// The merge into the caller's map happens only after every id has been resolved. A
				// failure on any id therefore adds no language keys at all.
				if (logger.isDebugEnabled()) {
					logger.debug("multiLangs: " + formatMultiLangs);
				}
				((Map) val).putAll(formatMultiLangs);
			} catch (Exception e) {
				logger.error(
						"无法获取ids: " + idStr + ", type: " + type + "多语言", e);
			}
		}
	}

	/**
	 * 格式化多语言字段
	 * 
	 * @param multiLangs
	 *
	 */
	private Map<String, String> formatMultiLang(
			List<Map<String, String>> multiLangs, String multiValSplit) {
		// An empty separator falls back to ";" for joining only. With no separator there is just
		// one pair, so nothing is actually joined.
		if (StringUtils.isEmpty(multiValSplit)) {
			multiValSplit = DEFAULT_MULTI_VALUE_SPLIT;
		}
		Map<String, String> formatMultiLangs = new HashMap<String, String>();
		// key: lang, value: list of val
		Map<String, List<String>> multiLangMaps = new HashMap<String, List<String>>();
		// 将不同语言值分组，相同语言生成为数组待下步格式化
		for (Map<String, String> multiLang : multiLangs) {
			// Groups values by language key in the order of the ids. For example,
			// [{nameEN:"Ann"},{nameEN:"Bob"}] becomes nameEN → ["Ann","Bob"], which is later
			// joined to "Ann;Bob".
			for (String langKey : multiLang.keySet()) {
				if (!multiLangMaps.containsKey(langKey)) {
					multiLangMaps.put(langKey, new ArrayList<String>());
				}
				List<String> multilangStr = multiLangMaps.get(langKey);
				multilangStr.add(multiLang.get(langKey));
			}
		}
		// 格式化多语言字段
		for (String propLangKey : multiLangMaps.keySet()) {
			List<String> propLangVal = multiLangMaps.get(propLangKey);
			String propLangValStr = StringUtils.collectionToDelimitedString(
					propLangVal, multiValSplit);
			formatMultiLangs.put(propLangKey, propLangValStr);
		}
		return formatMultiLangs;
	}

	@Override
	public Object getMultiLangVals(
			SysDictExtendProperty dictExtendProperty, Object value,
			String locale, Map<String, Object> modelData) {
		// Any other value or property type is returned untouched.
		if (value instanceof Map
				&& dictExtendProperty instanceof SysDictExtendElementProperty) {
			SysDictExtendElementProperty dictExtendElementProperty = (SysDictExtendElementProperty) dictExtendProperty;
			// 分隔符
			String mutiValueSplit = dictExtendElementProperty
					.getMutiValueSplit();
			if (StringUtil.isNull(mutiValueSplit)) {
				mutiValueSplit = DEFAULT_MULTI_VALUE_SPLIT;
			}
			Map langMap = (Map) value;
			// The key matches only when the locale string equals a language key that
			// getMultiLangByModel used when saving. If the locale has no entry, or its entry is
			// empty, the map is left unchanged.
			String propLangKey = PROP_NAME + locale;
			if (langMap.containsKey(propLangKey)) {
				String langValue = (String) langMap.get(propLangKey);
				String defaultLangValue = (String) langMap.get(PROP_NAME);
				if (StringUtil.isNotNull(langValue)) {
					String[] langValArr = StringUtils.delimitedListToStringArray(
							langValue, mutiValueSplit);
					String[] defaultValArr = StringUtils.delimitedListToStringArray(
							defaultLangValue, mutiValueSplit);
					// Example: localized "Ann;;Carl" and default "A;B;C" give "Ann;B;Carl". Spring
					// keeps empty elements, and a null default name yields an empty array, which
					// leaves the blanks as they are. The result overwrites "name" in the caller's
					// map in place.
					for (int i = 0; i < langValArr.length; i++) {
						if (StringUtil.isNull(langValArr[i]) && i < defaultValArr.length) {
							langValArr[i] = defaultValArr[i];
						}
					}
					langMap.put(PROP_NAME,
							StringUtil.join(langValArr, mutiValueSplit));
					return value;
				}
			}
		}
		return value;
	}

	/**
	 * Returns one entry per supported language, keyed "name" plus the language code. Each value is
	 * the model's data-dictionary display property read in that language, with " " passed to
	 * getPropValue.
	 */
	private Map<String, String> getMultiLangByModel(
			IBaseModel baseModel,
			SysDictExtendProperty dictExtendProperty, String orgiVal) {
		LinkedHashMap<String, String> supportedLangs = SysLangUtil
				.getSupportedLangs();
		Map<String, String> langMap = new HashMap<String, String>();
		SysDictModel sysDictModel = SysDataDict.getInstance()
				.getModel(ModelUtil.getModelClassName(baseModel));
		String displayProperty = sysDictModel.getDisplayProperty();
		for (String lang : supportedLangs.keySet()) {
			// 获取指定语言的属性值
			String langVal = SysLangUtil.getPropValue(baseModel,
					displayProperty, " ", lang);
			if (logger.isDebugEnabled()) {
				logger.debug("getMultiLangByModel: fdId=" + baseModel.getFdId()
						+ ", displayProperty=" + displayProperty + ", lang="
						+ lang + ", langVal=" + langVal);
			}
			langMap.put(PROP_NAME + lang, langVal);
		}
		return langMap;
	}

}
