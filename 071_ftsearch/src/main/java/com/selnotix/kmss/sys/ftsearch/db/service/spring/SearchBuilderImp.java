/*
 * Front end for full-text search. It resolves a search-engine bean from configuration on first use
 * and keeps it. It checks the query parameters, then passes facet search, plain search and content
 * fetches to that engine. Helper methods turn the configured full-text model class names into
 * short names, localized titles and ";"-joined lists, and split ";"-separated field strings.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.db.forms.SysFtearchBuilderForm;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.sys.ftsearch.db.service.SearchBuilder;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchEngine;
import com.selnotix.kmss.sys.ftsearch.search.SearchContext;
import com.selnotix.kmss.sys.ftsearch.search.facet.FacetSearchResult;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchBuilderImp implements SearchBuilder {
	ISysFtsearchConfigService sysFtsearchConfigService = null;

	public void setSysFtsearchConfigService(
			ISysFtsearchConfigService sysFtsearchConfigService) {
		this.sysFtsearchConfigService = sysFtsearchConfigService;
	}

	private ISearchEngine advancedSearch;

	@Override
	public ISearchEngine getAdvancedSearch() {
		// Resolved once and cached in this field, so later changes to the engineType setting are
		// not seen.
		if (advancedSearch == null) {
			String type = ResourceUtil.getKmssConfigString("sys.ftsearch.config.engineType");
			// "lucene" maps to the bean "searchByLucene". Any other non-empty value is matched
			// against the serviceName of each engineType extension and replaced by its searchBean.
			// If no extension matches, the raw value is used as the bean name. An empty setting
			// selects "searchByES".
			if ("lucene".equals(type)) {
				type = "searchByLucene";
			} else if (!StringUtil.isNull(type)) {
				String point = "com.selnotix.kmss.sys.ftsearch.engineType";
				for (IExtension ie : Plugin.getExtensions(point, "*")) {
					String value = Plugin.getParamValueString(ie, "serviceName");
					String searchType = Plugin.getParamValueString(ie, "searchBean");
					if (type.equals(value)) {
						type = searchType;
						break;
					}
				}
			} else {
				type = "searchByES";
			}
			advancedSearch = (ISearchEngine) SpringBeanUtil.getBean(type);
		}
		return advancedSearch;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public FacetSearchResult facetSearch(Map parameters) throws Exception {
		FacetSearchResult fsr = new FacetSearchResult();
		SearchContext ctx = new SearchContext();
		// Both a missing queryString and the absence of all three of outModel, modelName and
		// localModel give an empty page.
		if (StringUtil.isNull((String) parameters.get("queryString"))) {
			// An empty query returns an empty page without calling the engine.
			fsr.setPage(Page.getEmptyPage());
			return fsr;
		}
		if (StringUtil.isNull((String) parameters.get("outModel"))
				&& StringUtil.isNull((String) parameters.get("modelName"))
				&& StringUtil.isNull((String) parameters.get("localModel"))) {
			fsr.setPage(Page.getEmptyPage());
			return fsr;
		}
		String queryString = ((String) parameters.get("queryString"));

		String allWord = queryString;
		// Keeps an srcQueryString already in the map, and writes into the caller's map otherwise.
		if (parameters.get("srcQueryString") == null) {
			parameters.put("srcQueryString", queryString);
		}
		String value = ResourceUtil.getKmssConfigString("kmss.ftsearch.synonyms.enabled");
		if (StringUtil.isNull(value) || !"true".equals(value.trim())) {
			queryString.startsWith("*");
		}
		// queryStringSym receives the query text unchanged.
		parameters.put("queryStringSym", allWord);
		return getAdvancedSearch().facetSearch(ctx, parameters);
	}

	@Override
	public Page search(Map parameters) throws Exception {
		SearchContext ctx = new SearchContext();
		// Same parameter checks and map updates as facetSearch, but returns a Page directly.
		if (StringUtil.isNull((String) parameters.get("queryString"))) {
			return Page.getEmptyPage();
		}
		if (StringUtil.isNull((String) parameters.get("outModel"))
				&& StringUtil.isNull((String) parameters.get("modelName"))
				&& StringUtil.isNull((String) parameters.get("localModel"))) {
			return Page.getEmptyPage();
		}
		String queryString = ((String) parameters.get("queryString"));

		String allWord = queryString;
		if (parameters.get("srcQueryString") == null) {
			parameters.put("srcQueryString", queryString);
		}
		queryString.split("&");
		String value = ResourceUtil.getKmssConfigString("kmss.ftsearch.synonyms.enabled");
		if (StringUtil.isNull(value) || !"true".equals(value.trim())) {
			queryString.startsWith("*");
		}
		parameters.put("queryStringSym", allWord);
		String docCategoryId = (String) parameters.get("categoryId");
		if (docCategoryId != null) {
			docCategoryId.trim().length();
		}
		return getAdvancedSearch().search(ctx, parameters);
	}

	@Override
	public String getContent(String docKey, String contentField) throws Exception {
		return getAdvancedSearch().getContent(docKey, contentField);
	}
	// 全文搜索 模糊搜索的时候，新定义一个搜索
	@Override
	public List searchTitleList(String modelName, String type, RequestContext requestInfo) {

		if (StringUtil.isNotNull(modelName)) {
			List<Map> listSearch = new ArrayList<Map>();
			// 判断是否有多个模块的情况
			String[] modelNames = modelName.split(";");
			Map ftsearches = SysConfigs.getInstance().getFtSearchs();
			for (int i = 0; i < modelNames.length; i++) {
				String resultModelName = modelNames[i];
				for (Iterator iter = ftsearches.keySet().iterator(); iter
						.hasNext();) {
					String ftModelName = iter.next().toString();
					SysDictModel dict = SysDataDict.getInstance().getModel(
							ftModelName);
					// Configured models with no data-dictionary entry are skipped.
					if (dict != null) {
						ftModelName = ftModelName.substring(ftModelName.lastIndexOf(".")+1);
						resultModelName = resultModelName.substring(resultModelName.lastIndexOf(".")+1);
						if (ftModelName.equals(resultModelName)) {
							// The title is localized with the locale of the current request.
							String title = ResourceUtil.getString(
									dict.getMessageKey(), requestInfo.getRequest()
											.getLocale());
							String url = dict.getUrl();
							url = splitUrl(url, requestInfo);
							Map mapSearch = new HashMap();
							mapSearch.put("title", title);
							mapSearch.put("modelName", ftModelName);
							// A name that matches several configured entries adds one map for each
							// match.
							listSearch.add(mapSearch);
						}
					}

				}
			}
			return listSearch;
		}
		// Returns null, not an empty list, when modelName is empty.
		return null;
	}

	private String splitUrl(String url, RequestContext requestInfo) {
		String reurl = "";
		if (StringUtil.isNotNull(url)) {
			// Example: "/km/doc/index.jsp" becomes "km/doc.index". The URL needs at least two path
			// segments after the leading character, or urls[1] is out of bounds.
			url = url.substring(1, url.length());
			String[] urls = url.split("/");
			for (int i = 0; i < 2; i++) {
				reurl += urls[i] + "/";
			}
			reurl = reurl.substring(0, reurl.length() - 1);
			reurl += ".index";
			return reurl;
		} else {
			return reurl;
		}
	}

	@Override
	public String searchModelName(SysFtearchBuilderForm sysFtearchBuilderForm,
			String flag) throws Exception {
		String searchModelName = "";
		// An empty flag returns the form's model name. Flag "1" joins every configured short name.
		// Any other flag returns "".
		if (StringUtil.isNull(flag)) {
			searchModelName = sysFtearchBuilderForm.getModelName();
		} else {
			if (StringUtil.isNotNull(flag) && "1".equals(flag)) {
				Map ftsearches = SysConfigs.getInstance().getFtSearchs();
				for (Iterator iter = ftsearches.keySet().iterator(); iter
						.hasNext();) {
					String modelName = iter.next().toString();
					searchModelName += modelName.substring(modelName.lastIndexOf(".")+1)+";";
				}
				if (StringUtil.isNotNull(searchModelName)) {
					// Drops the trailing ";". For example, keys "a.A" and "b.B" give "A;B".
					searchModelName = searchModelName.substring(0,
							searchModelName.length() - 1);
				}
				return searchModelName;
			}
		}
		return searchModelName;
	}

	@Override
	public String searchModelName(String ftHome) throws Exception {
		String searchModelName = "";
		// Only the exact string "true" queries the config service. Anything else returns "".
		if (StringUtil.isNotNull(ftHome) && "true".equals(ftHome)) {
			// js处理时 针对某个模块不存在的情况下
			searchModelName = sysFtsearchConfigService.getListSearchConfigNull();
		}

		return searchModelName;
	}

	@Override
	public List<String> getFieldList(String fieldString) {
		if (StringUtil.isNull(fieldString)) {
			return null;
		}
		// String.split drops trailing empty parts but keeps inner ones. For example, "a;b;" gives
		// [a, b] and "a;;b" gives [a, "", b].
		String[] fields = fieldString.split(";");
		List<String> fieldList = new ArrayList<String>();
		for (String field : fields) {
			fieldList.add(field);
		}
		return fieldList;
	}

}
