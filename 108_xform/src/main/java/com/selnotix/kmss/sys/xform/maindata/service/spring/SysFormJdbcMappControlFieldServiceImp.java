/*
 * Service for JDBC mapping control fields. clearData casts the base DAO to its specific interface
 * and hands the whole operation to it.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormJdbcMappControlFieldDao;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcMappControlFieldService;

public class SysFormJdbcMappControlFieldServiceImp extends BaseServiceImp implements ISysFormJdbcMappControlFieldService {

	@Override
	public void clearData() throws Exception {
		((ISysFormJdbcMappControlFieldDao)getBaseDao()).clearData();
		
	}

}
