/*
 * Persists reject records. On add, the current user as creator and the current time as create time
 * fill in only where those are still null, so values set by the caller are kept.
 */
package com.selnotix.kmss.sys.task.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.task.dao.ISysTaskRejectDao;
import com.selnotix.kmss.sys.task.model.SysTaskReject;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysTaskRejectDaoImp extends BaseDaoImp implements
		ISysTaskRejectDao {
	@Override
    public String add(IBaseModel modelObj) throws Exception {
		SysTaskReject rr = (SysTaskReject) modelObj;
		if(rr.getDocCreator() == null) {
			rr.setDocCreator(UserUtil.getUser());
		}
		if(rr.getDocCreateTime() == null) {
			rr.setDocCreateTime(new Date());
		}
		return super.add(rr);
	}
}
