/*
 * Declares the paged lookups for main data changed after a time, main-data delete logs after a
 * time, and every full-text search category.
 */
package com.selnotix.kmss.third.intell.dao;

import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataDeleteLog;

import java.util.Date;
import java.util.List;

public interface IMainDataIndexDao {

	List<Object> findMainData(String modelName, Date begin, int pageIndex, int maxblock) throws Exception;

	List<SysFormMainDataDeleteLog> findDeleteMainData(Date begin, int pageIndex, int maxblock) throws Exception;

	List<SysFtsearchCategoryModel> findAllCategory();

}
