package com.selnotix.kmss.km.resource.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 按部门申请资源情况 数据访问接口
 * 
 */
public interface IKmResourceReportByUnitMonDao extends IBaseDao {

}
