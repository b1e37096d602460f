package com.selnotix.kmss.sys.print.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 打印模板历史版本基本操作
 */
public interface ISysPrintTemplateHistoryDao extends IBaseDao {

}
