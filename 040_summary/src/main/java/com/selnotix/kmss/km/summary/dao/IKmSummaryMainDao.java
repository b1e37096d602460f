package com.selnotix.kmss.km.summary.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 总结 DAO接口
 * 
 */
public interface IKmSummaryMainDao extends IBaseDao {

}
