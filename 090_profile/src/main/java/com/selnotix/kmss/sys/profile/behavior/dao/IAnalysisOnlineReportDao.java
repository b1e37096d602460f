package com.selnotix.kmss.sys.profile.behavior.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 在线用户Dao接口
 *
 */
public interface IAnalysisOnlineReportDao extends IBaseDao {

}
