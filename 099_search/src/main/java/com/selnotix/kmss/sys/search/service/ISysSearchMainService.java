/*
 * Service contract for search configurations: builds an export workbook from data rows, creates
 * Hibernate queries, and reads a form template's multilingual info for a model name.
 */
package com.selnotix.kmss.sys.search.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.List;

import net.sf.json.JSONArray;

import org.hibernate.query.Query;

/**
 * 查询配置
 * 
 *
 */
public interface ISysSearchMainService extends IBaseService {
	// 导出
	WorkBook buildWorkBook(String modelName,RequestContext requestInfo,List datas) throws Exception;

	/**
	 * Builds a Hibernate Query from the query parts held in hqlInfo.
	 */
	Query createHbmQuery(HQLInfo hqlInfo) throws Exception;
	
	/**
	 * 获取模板中多语言信息
	 * 
	 *
	 */
	public JSONArray getFormTemplateLangInfo(String fdModelName);
}
