/*
 * Query condition for one model: the model name and its data dictionary are fixed at construction
 * with no setters, while the entry list starts empty and is handed out by getEntries, so callers
 * add entries to it directly.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean.xform;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统内数据按匹配参数查询时的条件: 目标模型、其数据字典及查询项
 */
public class SearchCondition {

	private String modelName;

	private SysDictModel sysDictModel;

	private List<SearchConditionEntry> entries = new ArrayList<SearchConditionEntry>();

	public SearchCondition(String modelName, SysDictModel sysDictModel) {
		this.modelName = modelName;
		this.sysDictModel = sysDictModel;
	}

	public String getModelName() {
		return modelName;
	}

	public SysDictModel getSysDictModel() {
		return sysDictModel;
	}

	public List<SearchConditionEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<SearchConditionEntry> entries) {
		this.entries = entries;
	}
}
