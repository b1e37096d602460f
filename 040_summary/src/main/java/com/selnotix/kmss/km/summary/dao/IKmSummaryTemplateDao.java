package com.selnotix.kmss.km.summary.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 总结模板 DAO接口
 * 
 */
public interface IKmSummaryTemplateDao extends IBaseDao {

}
