package com.selnotix.kmss.km.resource.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.resource.dao.IKmResourceReportByMonDao;

/**
 * 资源使用情况表 数据访问接口实现
 * 
 */
public class KmResourceReportByMonDaoImp extends BaseDaoImp implements IKmResourceReportByMonDao {

}
