package com.selnotix.kmss.sys.unit.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.unit.dao.ISysUnitGroupDao;

/**
 * 单位组 DAO 实现
 * 
 */
public class SysUnitGroupDaoImp extends BaseDaoImp implements
		ISysUnitGroupDao {


}
