/*
 * Fills in defaults for a print log before it is stored. Creator, creation time, department and
 * print type are each set only when the caller left them null, and then the base add persists the
 * record.
 */
package com.selnotix.kmss.sys.print.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.dao.ISysOrgElementDao;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.dao.ISysPrintLogDao;
import com.selnotix.kmss.sys.print.model.SysPrintLog;
import com.selnotix.kmss.sys.print.util.SysPrintConstants;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

public class SysPrintLogDaoImp extends BaseCoreInnerDaoImp implements
		ISysPrintLogDao {
	/**
	 * Injected by setter; add uses it only when it has to resolve a department.
	 */
	private ISysOrgElementDao sysOrgElementDao;

	public void setSysOrgElementDao(ISysOrgElementDao sysOrgElementDao) {
		this.sysOrgElementDao = sysOrgElementDao;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysPrintLog sysPrintLog = (SysPrintLog) modelObj;
		if (sysPrintLog.getDocCreator() == null) {
			sysPrintLog.setDocCreator(UserUtil.getUser());
		}
		if (sysPrintLog.getDocCreateTime() == null) {
			sysPrintLog.setDocCreateTime(new Date());
		}
		if (sysPrintLog.getFdDepartment() == null) {
			// The department id comes from the current user's parent element if there is one, and
			// otherwise from the session user's department id; an id that StringUtil.isNotNull
			// rejects leaves the department unset.
			String deptId = "";
			if (UserUtil.getUser().getFdParent() != null) {
				deptId = UserUtil.getUser().getFdParent().getFdId();
			} else {
				deptId = UserUtil.getKMSSUser().getDeptId();
			}
			if (StringUtil.isNotNull(deptId)) {
				SysOrgElement dept = (SysOrgElement) sysOrgElementDao.findByPrimaryKey(deptId);
				sysPrintLog.setFdDepartment(dept);
			}
		}
		if (sysPrintLog.getFdPrintType() == null) {
			sysPrintLog.setFdPrintType(SysPrintConstants.PRINT_LOG_TYPE_MAIN);
		}
		return super.add(modelObj);
	}
}
