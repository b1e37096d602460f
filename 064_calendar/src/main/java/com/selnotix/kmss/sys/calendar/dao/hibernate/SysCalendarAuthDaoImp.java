/*
 * Hibernate DAO for calendar authorization records. It stamps the current user and the current
 * time as creator before delegating to the base add and update. Because update also rewrites the
 * creator fields, after any save they hold the last saver and the save time.
 */
package com.selnotix.kmss.sys.calendar.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.calendar.dao.ISysCalendarAuthDao;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysCalendarAuthDaoImp extends BaseDaoImp implements
		ISysCalendarAuthDao {

	public String add(IBaseModel modelObj) throws Exception {
		// A model that is not a SysCalendarAuth fails here with a ClassCastException before
		// anything is stored.
		SysCalendarAuth sysCalendarAuth=(SysCalendarAuth)modelObj;
		sysCalendarAuth.setDocCreator(UserUtil.getUser());
		sysCalendarAuth.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

	public void update(IBaseModel modelObj) throws Exception {
		SysCalendarAuth sysCalendarAuth=(SysCalendarAuth)modelObj;
		sysCalendarAuth.setDocCreator(UserUtil.getUser());
		sysCalendarAuth.setDocCreateTime(new Date());
		super.update(modelObj);
	}
	
	

}
