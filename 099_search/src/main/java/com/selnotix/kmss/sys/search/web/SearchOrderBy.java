/*
 * Derives the sort columns and sort direction for a search result from a saved custom search.
 * Without a search model or an order-by setting, the column list stays empty and the order type
 * stays null.
 */
package com.selnotix.kmss.sys.search.web;

import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchOrderBy {

	public SearchOrderBy() {
	}

	public SearchOrderBy(SysSearchMain searchModel, SysCfgSearch cfgSearch,
			Locale locale) {
		String tableName = null;
		Map propertyMap = null;
		// Starts empty, so when there is no custom order the loop below does nothing and the unset
		// property map is never read.
		String[] orderby = new String[] {};
		if (searchModel != null
				&& StringUtil.isNotNull(searchModel
						.getFdOrderBy())) {
			if (StringUtil.isNotNull(searchModel.getFdOrderType())) {
				orderType = searchModel.getFdOrderType();
			}
			// Order fields are property names separated by ";". Names missing from the model's
			// dictionary, or not displayable, are skipped.
			orderby = searchModel.getFdOrderBy().split(";");
			propertyMap = SysDataDict.getInstance()
					.getModel(searchModel.getFdModelName())
					.getPropertyMap();
			tableName = ModelUtil
					.getModelTableName(searchModel.getFdModelName());
		}
		for (int i = 0; i < orderby.length; i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) propertyMap
					.get(orderby[i]);
			if (property != null && property.isCanDisplay()) {
				columns.add(new SearchOrderByColumn(property, tableName));
			}
		}
	}

	private String orderType;

	public String getOrderType() {
		return this.orderType;
	}

	private List<SearchOrderByColumn> columns = new ArrayList();

	public List<SearchOrderByColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<SearchOrderByColumn> columns) {
		this.columns = columns;
	}
}
