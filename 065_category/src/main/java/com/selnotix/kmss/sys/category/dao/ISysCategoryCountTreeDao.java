/*
 * Lists one level of a category tree with per-node document counts, shaped by caller-supplied SQL
 * fragments.
 */
package com.selnotix.kmss.sys.category.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.category.rest.api.bo.SQLInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface ISysCategoryCountTreeDao extends IBaseDao {

    List<Map<String, Object>> listTree(String fdParentId, String templateName, String modelName, Locale locale,
            SQLInfo sqlInfo) throws Exception;

}
