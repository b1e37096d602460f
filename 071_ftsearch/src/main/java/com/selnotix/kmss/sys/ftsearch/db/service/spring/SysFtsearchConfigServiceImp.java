/*
 * Turns the design ftSearch entries into lists of maps for the search pages. entries() titles each
 * module and, when given a selection, sets its flag. byConfig splits that list by the
 * administrator's saved choice, and names() joins the model names with semicolons. getOutModelInfo
 * instead reads stored outside-system rows through the injected multisystem service, which must be
 * set before that call. Module order is the iteration order of getFtSearchs().values().
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.db.model.SysFtsearchConfig;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchMultisystem;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchMultisystemService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The modules full-text search covers: each {@code <ftSearch>} of the modules' design.xml, titled by
 * its message key, named by its model's simple name (full name where indexing reads it). The
 * administrator's choice among them is SysFtsearchConfig's ftSearchModelName (names split by , or ;).
 */
public class SysFtsearchConfigServiceImp extends BaseServiceImp implements ISysFtsearchConfigService {

	/**
	 * Injected through the setter and used only by getOutModelInfo.
	 */
	private ISysFtsearchMultisystemService sysFtsearchMultisystemService;

	public void setSysFtsearchMultisystemService(ISysFtsearchMultisystemService sysFtsearchMultisystemService) {
		this.sysFtsearchMultisystemService = sysFtsearchMultisystemService;
	}

	/** one map (title, modelName, flag) per module; flag null: not set */
	private List<Map<String, Object>> entries(Locale locale, boolean fullName, List<String> selected) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object o : SysConfigs.getInstance().getFtSearchs().values()) {
			SysCfgFtSearch ftSearch = (SysCfgFtSearch) o;
			String modelName = ftSearch.getModelName();
			// Takes the text after the last dot, so "com.x.Doc" gives "Doc"; a name without a dot
			// is kept whole, because lastIndexOf returns -1.
			String simple = modelName.substring(modelName.lastIndexOf('.') + 1);
			String key = ftSearch.getMessageKey();
			SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
			// An empty ftSearch message key falls back to the data dictionary model's key, when
			// that model exists.
			if (StringUtil.isNull(key) && dict != null) {
				key = dict.getMessageKey();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// Without any message key the title is the simple name.
			map.put("title", StringUtil.isNull(key) ? simple : ResourceUtil.getString(key, locale));
			map.put("modelName", fullName ? modelName : simple);
			if (selected != null) {
				// A module matches by either form of its name, so a selection of ["Doc"] or
				// ["com.x.Doc"] both flag com.x.Doc.
				map.put("flag", selected.contains(simple) || selected.contains(modelName));
			}
			list.add(map);
		}
		return list;
	}

	private List<String> configured() throws Exception {
		String names = new SysFtsearchConfig().getFtSearchModelName();
		// Splits on commas or semicolons with any spaces around them, so "A, B;C" gives [A, B, C].
		// A null or empty value gives an empty list, which flags no module.
		return StringUtil.isNull(names) ? new ArrayList<String>() : Arrays.asList(names.split("\\s*[,;]\\s*"));
	}

	/** the modules in (or, with inConfig false, out of) the administrator's choice */
	private List<Map<String, Object>> byConfig(Locale locale, boolean inConfig) throws Exception {
		List<Map<String, Object>> list = entries(locale, false, configured());
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : list) {
			// The flag is removed, so returned maps carry only title and modelName. With no saved
			// choice, every module is unflagged, so inConfig true returns none and false returns
			// all.
			if (Boolean.TRUE.equals(map.remove("flag")) == inConfig) {
				result.add(map);
			}
		}
		return result;
	}

	private static String names(List<Map<String, Object>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> map : list) {
			// Joins without a leading or trailing separator, for example "A;B".
			sb.append(sb.length() == 0 ? "" : ";").append(map.get("modelName"));
		}
		return sb.toString();
	}

	@Override
	public List getListSearch(RequestContext requestContext) throws Exception {
		return entries(requestContext.getLocale(), false, null);
	}

	@Override
	public List getListSearchConfig(RequestContext requestContext) throws Exception {
		return byConfig(requestContext.getLocale(), true);
	}

	@Override
	public List getListSearchConfigNull(RequestContext requestContext) throws Exception {
		return byConfig(requestContext.getLocale(), false);
	}

	@Override
	public String getListSearchConfig() throws Exception {
		// Only names are needed, so a null locale is passed for the titles.
		return names(byConfig(null, true));
	}

	@Override
	public String getListSearchConfigNull() throws Exception {
		return names(byConfig(null, false));
	}

	/** flag: the module is among modelName (names split by ;), or without it, the administrator's choice (all when none) */
	@Override
	public List getListSearch(String modelName, HttpServletRequest request) throws Exception {
		// An explicit modelName is split on semicolons only, while the saved choice also accepts
		// commas.
		List<String> selected = StringUtil.isNotNull(modelName) ? Arrays.asList(modelName.split(";")) : configured();
		List<Map<String, Object>> list = entries(request.getLocale(), false, selected);
		// With neither an explicit modelName nor a saved choice, every module is flagged true.
		if (StringUtil.isNull(modelName) && selected.isEmpty()) {
			for (Map<String, Object> map : list) {
				map.put("flag", true);
			}
		}
		return list;
	}

	/** the modules of one outside system (as SearchHomePageAction lists them), flag: among modelName (indexDb@model;...) */
	@Override
	public Map getOutModelInfo(String configName, String modelName) throws Exception {
		List<Map<String, Object>> models = new ArrayList<Map<String, Object>>();
		// Wrapping the names in semicolons makes contains match whole names: ";a@x;b@y;" contains
		// ";a@x;" but not ";b@x;", even though "b@y" starts with "b@".
		String selected = ";" + (modelName == null ? "" : modelName) + ";";
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fdSystemName = :name");
		hql.setParameter("name", configName);
		hql.setOrderBy("fdId");
		for (Object o : sysFtsearchMultisystemService.findList(hql)) {
			SysFtsearchMultisystem system = (SysFtsearchMultisystem) o;
			// fdSystemModel needs a "%" between the title and the model; a value without one
			// throws ArrayIndexOutOfBoundsException at parts[1].
			String[] parts = system.getFdSystemModel().split("%");
			String name = system.getFdSystemIndexdb() + "@" + parts[1];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("system", configName);
			map.put("title", parts[0]);
			map.put("modelName", name);
			map.put("indexDb", system.getFdSystemIndexdb());
			// Without a modelName, the flag is the row's stored select flag; otherwise it is
			// membership in modelName.
			map.put("flag", StringUtil.isNull(modelName) ? system.getFdSelectFlag() : selected.contains(";" + name + ";"));
			models.add(map);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("system", configName);
		map.put("models", models);
		return map;
	}

	@Override
	public List getListOloneSearchConfig(RequestContext requestContext) throws Exception {
		// Same as getListSearch, but modelName holds the full model name.
		return entries(requestContext.getLocale(), true, null);
	}

	@Override
	public Map<String, String> getModelUrlListOloneSearchConfig(RequestContext requestContext) throws Exception {
		Map<String, String> urls = new LinkedHashMap<String, String>();
		for (Object o : SysConfigs.getInstance().getFtSearchs().keySet()) {
			SysDictModel dict = SysDataDict.getInstance().getModel((String) o);
			// Keys keep the order of getFtSearchs(); a model with no data dictionary entry maps to
			// null.
			urls.put((String) o, dict == null ? null : dict.getUrl());
		}
		return urls;
	}
}
