package com.selnotix.kmss.km.resource.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.resource.dao.IKmResourceReportByUnitMonDao;

/**
 * 按部门申请资源情况 数据访问接口实现
 * 
 */
public class KmResourceReportByUnitMonDaoImp extends BaseDaoImp implements IKmResourceReportByUnitMonDao {

}
