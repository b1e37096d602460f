/*
 * Builds a JSON array of category entries for each mobile module, with names in every configured
 * language. findCateCfg walks the registered module configs. A stored category record with at
 * least one detail wins; otherwise the module's default JSON file is read, and with neither the
 * module gets an empty array. Results are keyed by model name in one object.
 */
package com.selnotix.kmss.sys.mobile.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.mobile.compressor.CompressI18nUtil;
import com.selnotix.kmss.sys.mobile.model.SysMobileModuleCateDetailConfig;
import com.selnotix.kmss.sys.mobile.model.SysMobileModuleCategoryConfig;
import com.selnotix.kmss.sys.mobile.service.ISysMobileModuleCategoryConfigService;
import com.selnotix.kmss.sys.mobile.util.MobileConfigPlugin;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysMobileModuleCategoryConfigServiceImp extends BaseServiceImp
		implements ISysMobileModuleCategoryConfigService {

	@Override
	public SysMobileModuleCategoryConfig findCateCfgByModelName(
			String fdModelName) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setWhereBlock("fdModelName = :fdModelName");
		info.setParameter("fdModelName", fdModelName);
		// If several records share the model name, the first one the query returns is used.
		List<SysMobileModuleCategoryConfig> list = findList(info);
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	private void findCateCfg(SysMobileModuleCategoryConfig config,
			List<String> langs, JSONArray module) {
		List<SysMobileModuleCateDetailConfig> details = config
				.getFdCateDetails();
		for (SysMobileModuleCateDetailConfig detail : details) {
			JSONObject obj = new JSONObject();
			for (String lang : langs) {
				Locale locale = ResourceUtil.getLocale(lang);
				String name = SysLangUtil.getPropValue(detail, "fdName",
						detail.getFdName(),
						SysLangUtil.getLocaleShortName(locale));
				// Keys are the lowercased language codes, e.g. "zh-CN" becomes "zh-cn"; accumulate
				// turns a repeated key into an array, so codes differing only in case would merge.
				obj.accumulate(lang.toLowerCase(), name);
			}
			obj.accumulate("url", detail.getFdUrl());
			obj.accumulate("headerTemplate",
					"/sys/mobile/js/mui/header/tmpl/emptyTemplate.js");
			// A missing flag is written as an empty string.
			obj.accumulate("isNavCount",
					detail.getFdIsNavCount() == null ? ""
							: detail.getFdIsNavCount());
			module.add(obj);
		}
	}

	private void findDefaultUrl(String defaultUrl, List<String> langs,
			JSONArray module) {
		String jsonStr = JsonFileReaderUtil
				.readFile(ConfigLocationsUtil.getWebContentPath() + defaultUrl);
		JSONArray jsonArray = JSONArray.fromObject(jsonStr);
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject obj = (JSONObject) jsonArray.get(i);
			Object m = obj.remove("module");
			Boolean exist;
			// An entry with a module path is kept only if that path exists under the kmss config
			// directory; entries without one are always kept.
			if (m == null || (exist = (new File(
					PluginConfigLocationsUtil.getKmssConfigPath()
							+ m.toString())).exists()).booleanValue()) {
				// Kept entries must carry text: it is removed and used as a resource key, and the
				// key itself stands in for any language with no value.
				String key = obj.remove("text").toString();
				for (String lang : langs) {
					Locale locale = ResourceUtil.getLocale(lang);
					String name = ResourceUtil.getStringValue(key, null, locale);
					obj.element(lang.toLowerCase(),
							StringUtil.isNull(name) ? key : name);
				}
				module.add(obj);
			}
		}
	}

	@Override
	public JSONObject findCateCfg() throws Exception {
		List<MobileConfigPlugin.MobileConfigInfo> infos = MobileConfigPlugin
				.findModuleConfigs();
		JSONObject modules = new JSONObject();
		for (MobileConfigPlugin.MobileConfigInfo info : infos) {
			SysMobileModuleCategoryConfig config = findCateCfgByModelName(
					info.getModelName());

			JSONArray module = new JSONArray();
			List<String> langs = CompressI18nUtil.getLangs();
			if ((config != null) && (config.getFdCateDetails().size() > 0)) {
				findCateCfg(config, langs, module);
			} else {
				String defaultUrl = info.getDefaultUrl();
				if (StringUtil.isNotNull(defaultUrl)) {
					findDefaultUrl(defaultUrl, langs, module);
				}
			}
			// element replaces any earlier value, so a model name listed twice keeps the last
			// array.
			modules.element(info.getModelName(), module);
		}
		return modules;
	}
}
