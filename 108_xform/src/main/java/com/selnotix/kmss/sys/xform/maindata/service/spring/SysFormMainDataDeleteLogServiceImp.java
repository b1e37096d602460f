/*
 * Service for main-data delete logs. clean casts the base DAO to the delete-log DAO interface and
 * hands the whole clean-up to it.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataDeleteLogDao;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataDeleteLogService;

public class SysFormMainDataDeleteLogServiceImp extends BaseServiceImp implements ISysFormMainDataDeleteLogService {

	@Override
	public void clean() throws Exception {
		((ISysFormMainDataDeleteLogDao)getBaseDao()).clean();
		
	}

}
