/*
 * Adds one method to the base data access that empties a single table with native SQL.
 */
package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormJdbcMappControlFieldDao;

/**
 * 在hibernate中实现SysFormJdbcMappControlField的数据访问方法
 */
public class SysFormJdbcMappControlFieldDaoImp extends BaseDaoImp
		implements ISysFormJdbcMappControlFieldDao {
	@Override
	public void clearData() throws Exception {
		// With no where clause, every row in the table is removed. As a native bulk statement, it
		// does not update objects already loaded in the Hibernate session.
		this.getSession().createSQLQuery("delete from sys_xform_jdbc_mapp_ctr_field ").executeUpdate();
	}
}
