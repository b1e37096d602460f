/*
 * Turns a model name from a search result into a display name, first from this system's data
 * dictionary and otherwise from a cache of external-system modules. init fills the cache when the
 * class loads, using every multisystem record the Spring service returns. getModelName only reads
 * the cache, so records added later show up only after init is called again.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchMultisystem;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchMultisystemService;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 结果展示模块名称设置
 */
public class ResultModelName {

	private static Log logger = LogFactory.getLog(ResultModelName.class);

	// 多系统service
	protected static ISysFtsearchMultisystemService sysFtsearchMultisystemService = null;

	protected static IBaseService getServiceImp() {
		if (sysFtsearchMultisystemService == null) {
			// The bean is fetched lazily and kept in a static field; init calls this method from
			// the static initializer while the class is loading.
			sysFtsearchMultisystemService = (ISysFtsearchMultisystemService) SpringBeanUtil.getBean("sysFtsearchMultisystemService");
		}
		return sysFtsearchMultisystemService;
	}

	/**
	 * 外系统模块名称缓存
	 */
	public static Map<String, String> configurationMap = null;
	static {
		try {
			init();
		} catch (Exception e) {
			logger.error("外系统模块加载失败", e);
		}
	}

	/**
	 * 初始化外系统模块
	 * 
	 * @throws Exception
	 */
	public static Map<String, String> init() throws Exception {

		// A new map replaces the old one on each call, so a failed load leaves only the entries
		// read before the failure.
		configurationMap = new HashMap<String, String>();
		try {
			HQLInfo hql = new HQLInfo();
			List list = getServiceImp().findList(hql);
			if (list != null && list.size() > 0) {
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					SysFtsearchMultisystem sfms = (SysFtsearchMultisystem) iterator.next();
					String model = sfms.getFdSystemModel();
					if (StringUtil.isNotNull(model)) {
						// The stored value is split on "%", with the second part as the key and
						// the first as the name; for example "Contracts%km.contract" maps
						// km.contract to Contracts.
						String[] models = model.split("%");
						configurationMap.put(models[1], models[0]);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return configurationMap;
	}

	@SuppressWarnings("unchecked")
	public static String getModelName(String val) throws Exception {
		// Char 26 separates the per-language entries in the returned string.
		char ANSWER_SPLIT = 26;
		if (StringUtil.isNull(val)) {
			return null;
		}
		// Hit-highlight markup is removed so the lookup uses the bare model name.
		if (val.contains("</strong>")) {
			val = val.replaceAll("<strong class=\"lksHit\">", "");
			val = val.replaceAll("</strong>", "");
		}
		// 本系统中没有该模块时，取外系统模块的名称
		if (SysDataDict.getInstance().getModel(val) == null) {
			if (StringUtil.isNotNull(configurationMap.get(val))) {
				return configurationMap.get(val);
			} else {
				return null;
			}
		} else {
			StringBuilder sb = new StringBuilder();
			List<String> langs = SysLangUtil.getSupportedLangList();
			if (langs != null && langs.size() > 0) {
				for (String lang : langs) {
					Locale locale = ResourceUtil.getLocale(lang);
					if (locale != null) {
						// The key is the last two characters of the language code, so "zh-CN"
						// gives "CN" and the entry reads "CN-" plus the name, followed by the
						// separator.
						String sbKey = lang.substring(lang.length() - 2, lang.length());
						String modelName = ResourceUtil.getStringValue(SysDataDict.getInstance().getModel(val).getMessageKey(), null, locale);
						if (modelName != null) {
							sb.append(sbKey + "-" + modelName + ANSWER_SPLIT);
						}
					}
				}
				return sb.toString();
			} else {
				// When no languages are configured, one name is returned from a lookup that passes
				// no locale.
				return ResourceUtil.getString(SysDataDict.getInstance().getModel(val).getMessageKey());
			}
		}

	}

}
