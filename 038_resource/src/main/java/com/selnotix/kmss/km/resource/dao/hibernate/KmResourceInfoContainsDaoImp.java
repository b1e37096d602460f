package com.selnotix.kmss.km.resource.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.resource.dao.IKmResourceInfoContainsDao;

/**
 * 包含资源表 数据访问接口实现
 * 
 */
public class KmResourceInfoContainsDaoImp extends BaseDaoImp implements IKmResourceInfoContainsDao {

}
