package com.selnotix.kmss.km.resource.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 资源使用情况表 数据访问接口
 * 
 */
public interface IKmResourceReportByMonDao extends IBaseDao {

}
