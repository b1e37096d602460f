/*
 * Passes the log clearing call to the DAO; the base DAO bound to this service must implement
 * IThirdEkpJavaNotifyLogDao, or the cast throws ClassCastException.
 */
package com.selnotix.kmss.third.ekp.java.notify.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.third.ekp.java.notify.dao.IThirdEkpJavaNotifyLogDao;
import com.selnotix.kmss.third.ekp.java.notify.service.IThirdEkpJavaNotifyLogService;

public class ThirdEkpJavaNotifyLogServiceImp extends ExtendDataServiceImp implements IThirdEkpJavaNotifyLogService {

	@Override
	public void clear(int days) throws Exception {
		((IThirdEkpJavaNotifyLogDao) getBaseDao()).clear(days);
	}
}
