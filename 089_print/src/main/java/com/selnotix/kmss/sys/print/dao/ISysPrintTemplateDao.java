package com.selnotix.kmss.sys.print.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * 打印模板基本操作
 */
public interface ISysPrintTemplateDao extends IBaseCoreDao {

}
