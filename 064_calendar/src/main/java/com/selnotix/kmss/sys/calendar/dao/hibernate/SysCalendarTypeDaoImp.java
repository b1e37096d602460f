/*
 * Hibernate DAO for calendar types that stamps the current user and time as creator when adding.
 * update is inherited unchanged, so it leaves the creator fields as they were.
 */
package com.selnotix.kmss.sys.calendar.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.calendar.dao.ISysCalendarTypeDao;
import com.selnotix.kmss.sys.calendar.model.SysCalendarType;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysCalendarTypeDaoImp extends BaseDaoImp implements
		ISysCalendarTypeDao {

	public String add(IBaseModel modelObj) throws Exception {
		SysCalendarType sysCalendarType=(SysCalendarType)modelObj;
		sysCalendarType.setDocCreator(UserUtil.getUser());
		sysCalendarType.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

}
