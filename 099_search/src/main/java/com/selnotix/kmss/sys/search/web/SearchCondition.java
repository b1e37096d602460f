/*
 * Builds the description of a search form: its title, result URL and list of condition entries.
 * Without a SysSearchMain, these values come from the SysCfgSearch configuration. With one, the
 * entries, dictionary model and title come from the saved custom search, which must target the
 * configuration's model name. Per-field language labels from the form template are then attached
 * to those entries. The search service is looked up from Spring on first use.
 */
package com.selnotix.kmss.sys.search.web;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.util.SysSearchDictUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchCondition {

	public SearchCondition(SysCfgSearch cfgSearch, Locale locale) {
		this(cfgSearch, locale, null);
	}

	public SearchCondition(SysCfgSearch cfgSearch, Locale locale,
			SysSearchMain searchModel) {
		this.cfgSearch = cfgSearch;
		this.searchModel = searchModel;
		// For a plain configured search, the title is the message key resolved for the given
		// locale.
		if (searchModel == null) {
			// 非自定义检索
			this.resultUrl = cfgSearch.getResultUrl();
			title = ResourceUtil.getString(cfgSearch.getMessageKey(),
					locale);
			entries.addAll(cfgSearch.getAllConditions());
		} else {
			// 自定义检索
			if (!cfgSearch.getModelName().equals(
					searchModel.getFdModelName())) {
				throw new KmssRuntimeException(
						new KmssMessage(
								"sys-search:search.error.modelAndConfigNotMatch"));
			}

			List<SearchConditionEntry> ents = SysSearchDictUtil
					.getSearchConditionEntries(searchModel);
			entries.addAll(ents);
			dictModel = SysSearchDictUtil.getSysDictModel(searchModel);
			title = searchModel.getFdName();
			// A custom result URL is used only when the flag is set and the URL is non-empty.
			if (searchModel.getFdUseResultUrl()
					&& StringUtil.isNotNull(searchModel.getFdResultUrl())) {
				this.resultUrl = searchModel.getFdResultUrl();
			} else {
				this.resultUrl = "/sys/search/search.do?method=result";
			}
			// Example: with the default URL, model name M and search id 7, this gives
			// "/sys/search/search.do?method=result&fdModelName=M&searchId=7". The parameters are
			// joined with "&" whichever base URL was chosen.
			this.resultUrl += "&fdModelName="
					+ cfgSearch.getModelName() + "&searchId="
					+ searchModel.getFdId();
			// Runs after the entries are filled, because it writes labels onto those entry
			// objects.
			buildFormTemplateLangInfo();
		}
	}

	public boolean hasSearchModel() {
		if (searchModel != null) {
			return true;
		}
		return false;
	}

	public SysSearchMain getSysSearchMain() {
		return searchModel;
	}

	private SysDictModel dictModel;

	private SysSearchMain searchModel;

	public SysDictModel getSysDictModel() {
		return dictModel;
	}

	private SysCfgSearch cfgSearch;

	public SysCfgSearch getSysCfgSearch() {
		return cfgSearch;
	}

	private String resultUrl;

	public String getResultUrl() {
		return this.resultUrl;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

	private String title;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Holds SearchConditionEntry objects; buildFormTemplateLangInfo casts each element to that
	 * type.
	 */
	private List entries = new ArrayList();

	public List getEntries() {
		return entries;
	}

	public void setEntries(List entries) {
		this.entries = entries;
	}

	public String getConditionUrl() {
		return cfgSearch.getConditionUrl();
	}

	private ISysSearchMainService sysSearchMainService;

	public ISysSearchMainService getSysSearchMainService() {
		// Fetched from Spring only on first call and then reused.
		if (this.sysSearchMainService == null) {
			this.sysSearchMainService = (ISysSearchMainService) SpringBeanUtil
					.getBean("sysSearchMainService");
		}
		return this.sysSearchMainService;
	}

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * For each extended-property entry, finds the first language record whose "c_id" equals the
	 * property name. The label comes from "c_option.content", or else from "c_option.label". Once
	 * a record matches, the search stops for that entry even if the record holds no label. Errors
	 * are logged as a warning and not rethrown, so the condition is still built, just without
	 * language labels.
	 */
	private void buildFormTemplateLangInfo() {
		try {
			JSONArray langInfo = getSysSearchMainService().getFormTemplateLangInfo(searchModel.getFdId());
			if (langInfo != null && langInfo.size() > 0) {
				for (Object entrie : entries) {
					SearchConditionEntry entry = (SearchConditionEntry) entrie;
					if (entry.getProperty() instanceof SysDictExtendProperty) {
						String name = entry.getProperty().getName();
						for (int i = 0; i < langInfo.size(); i++) {
							JSONObject obj = langInfo.getJSONObject(i);
							if (obj.containsKey("c_id") && obj.getString("c_id").equals(name)) {
								JSONObject option = obj.getJSONObject("c_option");
								if (option != null) {
									JSONObject label = null;
									if (option.containsKey("content")) {
										label = option.getJSONObject("content");
									} else if (option.containsKey("label")) {
										label = option.getJSONObject("label");
									}
									if (label != null) {
										entry.setLangLabel(label);
									}
								}
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.warn("构建表单字段多语言失败：", e);
		}
	}
}
