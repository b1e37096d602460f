/*
 * Hibernate DAO for main calendar entries. add stamps the current user and time as creator, and
 * update stamps them as alteror.
 */
package com.selnotix.kmss.sys.calendar.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.calendar.dao.ISysCalendarMainDao;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysCalendarMainDaoImp extends BaseDaoImp implements
		ISysCalendarMainDao {

	public String add(IBaseModel modelObj) throws Exception {
		SysCalendarMain sysCalendarMain=(SysCalendarMain)modelObj;
		sysCalendarMain.setDocCreator(UserUtil.getUser());
		sysCalendarMain.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

	public void update(IBaseModel modelObj) throws Exception {
		SysCalendarMain sysCalendarMain=(SysCalendarMain)modelObj;
		// Only the alter fields change on update, so the creator set in add stays as it was.
		sysCalendarMain.setDocAlteror(UserUtil.getUser());
		sysCalendarMain.setDocAlterTime(new Date());
		super.update(modelObj);
	}

}
