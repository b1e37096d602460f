/*
 * Answers portal requests for a faceted full-text search and returns one page of hits as a
 * PageBean. getDataJSON sends "search" requests to search(), which rebuilds the request filter and
 * loads a search configuration chosen by scope id, or else the default one. From that
 * configuration it builds a category-to-module map, then assembles the search parameters and runs
 * SearchBuilder.facetSearch. The facets, selected conditions, hits and related words are turned
 * into JSON. The config, scope id, filter and category map are instance fields, overwritten on
 * each request and read by the helpers that follow.
 */
package com.selnotix.kmss.kms.common.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.kms.common.service.IKmsFtsearchConfigService;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.service.SearchBuilder;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchChineseLegendService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchWordService;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetHit;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.selnotix.kmss.sys.ftsearch.util.HtmlEscaper;
import com.selnotix.kmss.sys.ftsearch.util.ResultModelName;
import com.selnotix.kmss.sys.ftsearch.util.SysFtsearchUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsFtsearchConfigPortlet implements IKmsDataBean {

	Log logger = LogFactory.getLog(KmsFtsearchConfigPortlet.class);

	/**
	 * Category id mapped to the comma-joined ids of every module whose configured categories list
	 * it; rebuilt by initCateToModelMap on every search.
	 */
	private Map<String, String> cateToModelMap = null;

	/**
	 * Last configuration loaded; it keeps its previous value when a lookup finds nothing or fails.
	 */
	private KmsFtsearchConfig config = null;

	private String searchScopeId = null;

	private SearchBuilder searchBuilder;

	/**
	 * Filter parsed from the current request; most helpers read it, so search() must assign it
	 * before calling any of them.
	 */
	private SearchFilter searchFilter;

	private IBaseDao baseDao;

	protected ISysFtsearchWordService sysFtsearchWordService;

	protected ISysFtsearchChineseLegendService sysFtsearchChineseLegendService;

	private IKmsFtsearchConfigService kmsFtsearchConfigService;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void setSearchBuilder(SearchBuilder searchBuilder) {
		this.searchBuilder = searchBuilder;
	}

	public ISysFtsearchWordService getSysFtsearchWordService() {
		return sysFtsearchWordService;
	}

	public void setSysFtsearchWordService(
			ISysFtsearchWordService sysFtsearchWordService) {
		this.sysFtsearchWordService = sysFtsearchWordService;
	}

	public ISysFtsearchChineseLegendService getSysFtsearchChineseLegendService() {
		return sysFtsearchChineseLegendService;
	}

	public void setSysFtsearchChineseLegendService(
			ISysFtsearchChineseLegendService sysFtsearchChineseLegendService) {
		this.sysFtsearchChineseLegendService = sysFtsearchChineseLegendService;
	}

	public void setKmsFtsearchConfigService(
			IKmsFtsearchConfigService kmsFtsearchConfigService) {
		this.kmsFtsearchConfigService = kmsFtsearchConfigService;
	}

	/**
	 * Only an s_method of "search" produces data; any other value, including a missing one, yields
	 * null.
	 */
	@Override
	public JSON getDataJSON(RequestContext requestInfo) {
		String method = requestInfo.getParameter("s_method");
		if ("search".equals(method)) {
			return search(requestInfo);
		}
		return null;
	}

	private PageBean search(RequestContext requestInfo) {
		// The filter is rebuilt from every request, and the scope, config and category map below
		// are stored in fields and loaded again for each request.
		searchFilter = new SearchFilter(requestInfo);
		// Must run before anything reads the config or cateToModelMap, since both are loaded here
		// for this request.
		initSearchScope();
		String queryString = searchFilter.getQueryString();
		try {
			// A blank query returns an empty page at once, so nothing is searched or recorded as a
			// search word.
			if (StringUtil.isNull(queryString)) {
				return new PageBean(Page.getEmptyPage());
			}
			savaUserSearchInfo(requestInfo.getRequest());
			Map<String, String> parameters = new HashMap<String, String>();
			setSearchParameters(requestInfo, parameters);
			// 开始检索
			FacetSearchResult fsr = searchBuilder.facetSearch(parameters);
			Page result = fsr.getPage();
			// Both facets and conditions read searchFilter, so they describe the filter this
			// request was searched with.
			JSONArray facetArray = buildFacets(fsr.getFacets());
			JSONArray conditionArray = buildConditions();
			PageBean pageBean = new PageBean(result);
			pageBean.setItemList(transJSONArray(result));
			pageBean.setPropertyArray("facets", facetArray);
			pageBean.setPropertyArray("conditionArray", conditionArray);
			pageBean.setPropertyArray("relevantWord",
					toArrayRelevantWord(queryString));
			JSONObject query = new JSONObject();
			query.put("queryString", formatQuery(queryString));
			pageBean.setPropertyObject("query", query);
			return pageBean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the parameter map for facetSearch. Model and category are each chosen by precedence:
	 * facet selection first, then the explicit filter, then (for models only) the selfModelName
	 * request parameter, and finally every module or category listed in the config.
	 */
	private void setSearchParameters(RequestContext requestInfo,
			Map<String, String> parameters) throws Exception {
		String dateFormat = ResourceUtil.getString("search.format",
				"sys-ftsearch-db");
		String selfModelName = requestInfo.getParameter("selfModelName");
		String modelName;
		if (StringUtil.isNotNull(searchFilter.getFacetFilterModel())) {
			modelName = searchFilter.getFacetFilterModel();
		} else if (StringUtil.isNotNull(searchFilter.getModelFilter())) {
			modelName = searchFilter.getModelFilter();
		} else if (StringUtil.isNotNull(selfModelName)) {
			modelName = selfModelName;
		} else {
			modelName = getModules(getConfig());
		}
		String category = "";
		if (StringUtil.isNotNull(searchFilter.getFacetFilterCates())) {
			category = searchFilter.getFacetFilterCates();
		} else if (StringUtil.isNotNull(searchFilter.getCategoryFilter())) {
			category = searchFilter.getCategoryFilter();
		} else {
			category = getCategorys(getConfig());
		}
		// Written into the request before setParameters receives it, so the chosen model list
		// travels with the other request parameters.
		requestInfo.setParameter("modelName", modelName);
		SysFtsearchUtil.setParameters(parameters, requestInfo, dateFormat);
		parameters.put("facetFields", searchFilter.getFacetFields());
		setFilterParameters(category, parameters);
		parameters
				.put("modelCategory", getModelCategoryJson(category, modelName));
		// Put after setParameters, so these paging values replace any that call wrote.
		parameters.put("pageno", searchFilter.pageno);
		parameters.put("rowsize", searchFilter.rowsize);
	}

	/**
	 * Keeps filterFields and filterString as parallel lists joined with ';'. With a property
	 * filter "p" and category "x1x," the fields become "propertyXml;category" and the values
	 * "p;x1x,".
	 */
	private void setFilterParameters(String category,
			Map<String, String> parameters) throws Exception {
		if (StringUtil.isNotNull(searchFilter.getFilterString())) {
			parameters.put("filterFields", "propertyXml");
			parameters.put("filterString", searchFilter.getFilterString());
		}
		if (StringUtil.isNotNull(category)) {
			parameters.put("filterFields", StringUtil.linkString(
					parameters.get("filterFields"), ";", "category"));
			parameters.put("filterString", StringUtil.linkString(
					searchFilter.getFilterString(), ";", category));
		}
	}

	/**
	 * Works out how many 'x' characters a category facet value must contain to be shown. For
	 * non-category facets, and when no category is selected, the answer is 2.
	 */
	private int getLayerCount(String facetFields, String category) {
		int layerCount = 2;
		if (!facetFields.equals("category")) {
			return layerCount;
		}
		if (StringUtil.isNotNull(category)) {
			String[] cate = category.split(",");
			// Only the last selected id counts. For "x1x,x1x5x", "x1x5x" has three x's, so the
			// layer is 4, one level below the selection.
			layerCount = getCharCount(cate[cate.length - 1], "x") + 1;
		}
		return layerCount;
	}

	/**
	 * Counts non-overlapping occurrences scanning left to right, so "x1x2x" with "x" gives 3.
	 */
	private int getCharCount(String str, String sub) {
		int index = 0;
		int count = 0;
		while ((index = str.indexOf(sub, index)) != -1) {
			index = index + sub.length();
			count++;
		}
		return count;
	}

	/**
	 * Conditions are listed in a fixed order: the selected model, then each selected category, and
	 * last the query text.
	 */
	private JSONArray buildConditions() {
		List<Map<String, String>> reList = new ArrayList<Map<String, String>>();
		buildConditionModel(reList);
		buildConditionCate(reList);
		putKeyValue(reList, searchFilter.getQueryString(), null, null,
				"queryString");
		return JSONArray.fromObject(reList);
	}

	/**
	 * Each comma-separated selected category id becomes one condition, labelled with the name read
	 * from the category record of the facet model.
	 */
	private void buildConditionCate(List<Map<String, String>> reList) {
		String category = searchFilter.getFacetFilterCates();
		String modelName = searchFilter.getFacetFilterModel();
		if (StringUtil.isNotNull(category)) {
			String[] selectedCates = category.split(",");
			for (String cateId : selectedCates) {
				String name = getCategoryName(cateId, modelName);
				putKeyValue(reList, name, cateId, modelName, "category");
			}
			return;
		}
	}

	private void buildConditionModel(List<Map<String, String>> reList) {
		String modelName = searchFilter.getFacetFilterModel();
		if (StringUtil.isNotNull(modelName)) {
			String nameStr = getModelName(modelName);
			putKeyValue(reList, nameStr, modelName, null, "model");
		}
	}

	private void putKeyValue(List<Map<String, String>> reList, String name,
			String value, String modelName, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("modelName", modelName);
		map.put("name", name);
		map.put("value", value);
		map.put("type", type);
		reList.add(map);
	}

	/**
	 * The first entry carries only facetType. Hits of any other type than modelName or category
	 * are added as empty maps.
	 */
	private JSONArray buildFacets(List<FacetHit> list) {
		List<Map<String, String>> reList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		String modelName = searchFilter.getFacetFilterModel();
		int layerCount = getLayerCount(searchFilter.getFacetFields(),
				searchFilter.getFacetFilterCates());
		map.put("facetType", searchFilter.getFacetFields());
		reList.add(map);
		for (FacetHit hit : list) {
			map = new HashMap<String, String>();
			String type = hit.getDname();
			if ("modelName".equals(type)) {
				String name = hit.get_value();
				map.put("type", "model");
				map.put("modelName", name);
				map.put("modelLabel", getModelName(name));
				map.put("count", String.valueOf(hit.get_hitcount()));
			} else if ("category".equals(type)) {
				String cagegoryLabel = getCategoryName(hit.get_value(),
						modelName);
				if (StringUtil.isNull(cagegoryLabel)) {
					continue;
				}
				String value = hit.get_value();
				// Keeps only one hierarchy level. With nothing selected the layer is 2, so "x1x"
				// passes and "x1x5x" is skipped. With "x1x" selected the layer is 3, so its child
				// "x1x5x" passes.
				if (getCharCount(value, "x") != layerCount) {
					continue;
				}
				map.put("type", "category");
				map.put("modelName", modelName);
				map.put("modelLabel", getModelName(modelName));
				map.put("cagegoryName", value);
				map.put("count", String.valueOf(hit.get_hitcount()));
				map.put("cagegoryLabel", cagegoryLabel);
			}
			reList.add(map);
		}
		return JSONArray.fromObject(reList);
	}

	/**
	 * '&' in the query is replaced by a space before lookup; any failure returns null, so
	 * relevantWord may be null.
	 */
	private JSONArray toArrayRelevantWord(String queryString) {
		try {
			List<String> relevantWords = getSysFtsearchChineseLegendService()
					.getRelevantWords(queryString.replace("&", " "));
			return JSONArray.fromObject(relevantWords);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the last id segment of a hierarchy value and loads that record from the category model
	 * of modelName. For "x1x5x", dropping the final character gives "x1x5" and the id is "5".
	 * Returns null when the record or its fdName cannot be read.
	 */
	private String getCategoryName(String hierarchyId, String modelName) {
		hierarchyId = hierarchyId.substring(0, hierarchyId.length() - 1);
		String modelId = hierarchyId.substring(hierarchyId.lastIndexOf("x") + 1);
		IBaseModel model = getBaseModel(modelId, findCategoryModel(modelName));
		String fdName = null;
		try {
			fdName = (String) PropertyUtils.getProperty(model, "fdName");
		} catch (IllegalAccessException e) {
			logger.error("未找到模块名，请检查统一搜索扩展点是否配置该模块！");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Throwable e) {

		}
		return fdName;
	}

	/**
	 * Any lookup failure is logged and mapped to null rather than thrown.
	 */
	private BaseModel getBaseModel(String modelId, String modelName) {
		try {
			return (BaseModel) baseDao
					.findByPrimaryKey(modelId, modelName, true);
		} catch (Exception e) {
			logger.error("文档不存在" + modelId);
			return null;
		}
	}

	/**
	 * Mirrors the '&'-to-space replacement used elsewhere, so the echoed query matches what was
	 * recorded; null becomes "".
	 */
	private String formatQuery(String queryString) {
		return queryString != null ? queryString.replaceAll("&", " ") : "";
	}

	private String findCategoryModel(String mainModelName) {
		return PluginUtil.findCategoryModel(mainModelName);
	}

	private String getModelName(String name) {
		try {
			return ResultModelName.getModelName(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the raw queryString request parameter, not the filter. For "a&b" it records "a", "b"
	 * and then "a b". A query without spaces is recorded once.
	 */
	private void savaUserSearchInfo(HttpServletRequest request)
			throws Exception {
		String qString = request.getParameter("queryString").replace("&", " ");
		if (qString.indexOf(" ") > -1) {
			String[] qStrs = qString.trim().split("\\s+");
			for (String qStr : qStrs) {
				getSysFtsearchWordService().add(transModel(request, qStr));
			}
		}
		getSysFtsearchWordService().add(transModel(request, qString));
	}

	/**
	 * Builds one search-word record for the current user with the time, the page, whether the word
	 * holds a space and whether it came from a button search.
	 */
	private SysFtsearchWord transModel(HttpServletRequest request,
			String queryString) {
		SysFtsearchWord sysFtsearchWord = new SysFtsearchWord();
		sysFtsearchWord.setFdSearchWord(queryString);
		sysFtsearchWord.setFdContainSpace(queryString.indexOf(" ") > -1);
		String isSearchByButton = request.getParameter("isSearchByButton");
		if (StringUtil.isNull(isSearchByButton)) {
			isSearchByButton = "true";
		}
		String _pageno = request.getParameter("pageno");
		// Counts as a button search only when pageno is exactly "0" and isSearchByButton is absent
		// or "true"; a missing pageno counts as not a button search.
		if (!"0".equals(_pageno)) {
			sysFtsearchWord.setFdSearchByButton(false);
		} else if ("true".equals(isSearchByButton)) {
			sysFtsearchWord.setFdSearchByButton(true);
		} else {
			sysFtsearchWord.setFdSearchByButton(false);
		}
		// A missing or empty pageno records page 1; a non-numeric one throws
		// NumberFormatException, which search() catches, so it returns null.
		sysFtsearchWord
				.setFdSearchPage(request.getParameter("pageno") != null
						&& request.getParameter("pageno").length() > 0 ? Integer
						.parseInt(request.getParameter("pageno")) : 1);
		sysFtsearchWord.setFdSearchTime(new Date());
		sysFtsearchWord.setFdUserId(UserUtil.getUser().getFdId());
		sysFtsearchWord.setFdUserName(UserUtil.getUser().getFdName());
		return sysFtsearchWord;

	}

	/**
	 * Flattens each hit into a map from field name to value, with modelName values replaced by
	 * display names.
	 */
	private JSONArray transJSONArray(Page page) {
		List<Map<String, String>> reList = new ArrayList<Map<String, String>>();
		@SuppressWarnings("rawtypes")
		List pageList = page.getList();
		for (@SuppressWarnings("rawtypes")
		Iterator iterator = pageList.iterator(); iterator.hasNext();) {
			LksHit lksHit = (LksHit) iterator.next();
			List<LksField> lksHitInfo = lksHit.getLksFields();
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<LksField> iterator2 = lksHitInfo.iterator(); iterator2
					.hasNext();) {
				LksField lksField = iterator2.next();
				String key = lksField.getName();
				String value = lksField.getValue();
				// subject and fileName both set "title" (HTML-escaped), and fileName also
				// overwrites "subject". Whichever comes later in the hit's field list decides both
				// keys.
				if (key.equals("modelName")) {
					value = getModelName(value);
				} else if (key.equals("subject")) {
					map.put("title", HtmlEscaper.escapeHTML2(lksField.getValue()));
				}
				if (key.equals("fileName")) {
					map.put("subject", lksField.getValue());
					map.put("title",
							HtmlEscaper.escapeHTML2(lksField.getValue()));
				}
				if (key.equals("systemName")) {
					map.put("systemName", lksField.getValue());
				}
				map.put(key, value);
			}
			reList.add(map);
		}
		return JSONArray.fromObject(reList);
	}

	/**
	 * Joins the "id" of every entry in the module JSON object with a trailing ';'. For two entries
	 * with ids m1 and m2 the result is "m1;m2;". With no config or no content it returns "".
	 */
	private String getModules(KmsFtsearchConfig config) {
		StringBuilder modele = new StringBuilder();
		if (config != null) {
			String jsonContent = config.getModuleContent();
			if (StringUtil.isNotNull(jsonContent)) {
				JSONObject json = JSONObject.fromObject(jsonContent);
				@SuppressWarnings("rawtypes")
				java.util.Iterator it = json.keys();
				while (it.hasNext()) {
					JSONObject jsonObject = json
							.getJSONObject((String) it.next());
					modele.append(jsonObject.getString("id"));
					modele.append(";");
				}
			}
		}
		return modele.toString();
	}

	/**
	 * Collects the "id" of every entry under each element's "category" object, each followed by
	 * ','. An id listed under two modules appears twice.
	 */
	private String getCategorys(KmsFtsearchConfig config) {
		StringBuilder category = new StringBuilder();
		if (config != null) {
			String jsonContent = config.getCategoryContent();
			if (StringUtil.isNotNull(jsonContent)) {
				JSONArray jsonArray = JSONArray.fromObject(jsonContent);
				for (Object obj : jsonArray) {
					JSONObject json = (JSONObject) obj;
					JSONObject categoryJson = json.getJSONObject("category");
					@SuppressWarnings("rawtypes")
					java.util.Iterator it = categoryJson.keys();
					while (it.hasNext()) {
						JSONObject cateJson = categoryJson
								.getJSONObject(it.next().toString());
						category.append(cateJson.getString("id"));
						category.append(",");
					}
				}
			}
		}
		return category.toString();
	}

	/**
	 * Groups the distinct category ids by module and keeps only modules in selectedModels. Ids
	 * "c1,c2", both under module m, give [{"modelName":"m","category":"c1,c2"}]. The id order
	 * inside a group follows HashSet iteration and is unspecified. Empty categoryIds give "[]".
	 */
	private String getModelCategoryJson(String categoryIds, String selectedModels) {
		String facetModelName = searchFilter.getFacetFilterModel();
		JSONArray jsonArray = new JSONArray();
		List<String> models = Arrays.asList(selectedModels.split(";"));
		if (StringUtil.isNotNull(categoryIds)) {
			Set<String> ids = new HashSet<String>(Arrays.asList(categoryIds
					.split(",")));
			Map<String, String> map = new HashMap<String, String>();
			for (String id : ids) {
				// Ids missing from the config fall back to the facet-selected model. They are
				// dropped when no facet model is selected either.
				String modelNames = getModelNameById(id);
				if (modelNames == null) {
					modelNames = facetModelName;
				}
				if (modelNames == null) {
					continue;
				}
				// A category shared by several modules is assigned to each of them that is
				// selected.
				for (String modelName : modelNames.split(",")) {
					if (models.contains(modelName)) {
						if (map.containsKey(modelName)) {
							map.put(modelName, map.get(modelName) + "," + id);
						} else {
							map.put(modelName, id);
						}
					}
				}
			}
			for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				JSONObject jsonModel = new JSONObject();
				jsonModel.put("modelName", key);
				jsonModel.put("category", map.get(key));
				jsonArray.add(jsonModel);
			}
		}
		return jsonArray.toString();
	}

	private String getModelNameById(String id) {
		return cateToModelMap.get(id);
	}

	/**
	 * Depends on config being loaded first. When two modules list the same category id, the value
	 * becomes "m1,m2" in config order.
	 */
	private Map<String, String> initCateToModelMap() {
		cateToModelMap = new HashMap<String, String>();
		String categoryContent = config == null ? null : config
				.getCategoryContent();
		if (StringUtil.isNotNull(categoryContent)) {
			JSONArray jsonArray = JSONArray.fromObject(categoryContent);
			for (Object obj : jsonArray) {
				JSONObject json = (JSONObject) obj;
				String modelName = (String) json.get("moduleId");
				JSONObject category = json.getJSONObject("category");
				@SuppressWarnings("rawtypes")
				java.util.Iterator it = category.keys();
				while (it.hasNext()) {
					JSONObject cateJson = category.getJSONObject(it.next()
							.toString());
					if (cateToModelMap.containsKey(cateJson.getString("id"))) {
						String temp = cateToModelMap.get(cateJson
								.getString("id"));
						cateToModelMap.put(cateJson.getString("id"), temp
								+ "," + modelName);
					} else {
						cateToModelMap.put(cateJson.getString("id"), modelName);
					}
				}
			}
		}
		return cateToModelMap;
	}

	/**
	 * Order matters: the config must be loaded before the map is built from it. The resolved scope
	 * id is then written back into the filter.
	 */
	private void initSearchScope() {
		initSearchConfig();
		initCateToModelMap();
		searchFilter.setSearchScopeId(searchScopeId);
	}

	/**
	 * Loads the config lazily when it is still null; a loaded config is returned without a fresh
	 * lookup.
	 */
	private KmsFtsearchConfig getConfig() {
		if (config == null) {
			initSearchConfig();
		}
		return config;
	}

	/**
	 * A scope id in the filter selects that config by primary key. Otherwise the first config
	 * flagged fdIsDefault is used. Errors are logged and the previous config is left in place.
	 */
	private void initSearchConfig() {
		try {
			if (StringUtil.isNotNull(searchFilter.getSearchScopeId())) {
				config = (KmsFtsearchConfig) kmsFtsearchConfigService
						.findByPrimaryKey(searchFilter.getSearchScopeId());
				searchScopeId = searchFilter.getSearchScopeId();
			} else {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdIsDefault=:fdIsDefault");
				hqlInfo.setParameter("fdIsDefault", Boolean.TRUE);
				List<KmsFtsearchConfig> list = kmsFtsearchConfigService
						.findList(hqlInfo);
				// When no default config exists, config and searchScopeId keep whatever an earlier
				// request left.
				if (list.size() > 0) {
					config = list.get(0);
					searchScopeId = config.getFdId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("查询搜索范围出错", e);
		}
	}

}
