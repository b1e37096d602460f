/*
 * Records logout events. saveLogoutInfo fills a SysLogLogout with the time, operator id and name,
 * IP, and browser and OS from UserAgentUtil, then hands it to add; any failure is logged rather
 * than rethrown. backup and deleteBack delegate to the DAO.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.dao.ISysLogLogoutDao;
import com.selnotix.kmss.sys.log.model.SysLogLogout;
import com.selnotix.kmss.sys.log.service.ISysLogLogoutService;
import com.selnotix.kmss.sys.log.util.UserAgentUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base DAO must be an ISysLogLogoutDao, because the backup methods cast it to that type.
 */
public class SysLogLogoutServiceImp extends BaseServiceImp implements
		ISysLogLogoutService {
	private static final Log logger = LogFactory
			.getLog(SysLogLogoutServiceImp.class);

	/**
	 * 备份数据
	 *
	 * @throws Exception
	 */
	@Override
	public void backup() throws Exception {
		((ISysLogLogoutDao) getBaseDao()).backup();
	}

	/**
	 * 删除备份数据
	 *
	 * @throws Exception
	 */
	@Override
	public void deleteBack() throws Exception {
		((ISysLogLogoutDao) getBaseDao()).deleteBack();
	}

	/**
	 * 保存注销日志
	 */
	@Override
	public void saveLogoutInfo(String idAddrss, SysOrgElement sysOrgElement) {
		// Unlike a login record, this one stores no verification, location, user agent or URL; a
		// null element throws inside the try and is only logged.
		try {
			SysLogLogout sysLogLogout = new SysLogLogout();
			sysLogLogout.setFdCreateTime(new Date());
			sysLogLogout.setFdOperatorId(sysOrgElement.getFdId());
			sysLogLogout.setFdOperator(sysOrgElement.getFdName());
			sysLogLogout.setFdIp(idAddrss);
			sysLogLogout.setFdBrowser(UserAgentUtil.getBrowser());
			sysLogLogout.setFdEquipment(UserAgentUtil.getOperatingSystem());
			this.add(sysLogLogout);
		} catch (Exception ex) {
			logger.error("登陆日志记录错误!", ex);
		}
	}
}
