package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormJdbcDataSetDao;

/**
 * 在hibernate中实现SysFormJdbcDataSet的数据访问方法
 */
public class SysFormJdbcDataSetDaoImp extends BaseDaoImp
		implements
			ISysFormJdbcDataSetDao {
}
