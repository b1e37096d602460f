/*
 * Saves new notepad entries after stamping each one with the current user as creator and the
 * current time, then hands off to the base add.
 */
package com.selnotix.kmss.sys.notepad.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.notepad.dao.ISysNotepadMainDao;
import com.selnotix.kmss.sys.notepad.model.SysNotepadMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysNotepadMainDaoImp extends BaseDaoImp implements
		ISysNotepadMainDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysNotepadMain sysNotepadMain = (SysNotepadMain) modelObj;
		// These stamps overwrite any creator or time the caller set. The per-user filters
		// elsewhere match on docCreator.
		sysNotepadMain.setDocCreator(UserUtil.getUser());
		sysNotepadMain.setDocCreateTime(new Date());
		return super.add(modelObj);
	}
}
