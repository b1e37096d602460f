/*
 * Saves organization change log entries after filling in the client's browser and operating
 * system. For the two password-saving methods, it also writes a separate password-change record
 * through the injected service.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.model.SysLogChangePwd;
import com.selnotix.kmss.sys.log.model.SysLogOrganization;
import com.selnotix.kmss.sys.log.service.ISysLogChangePwdService;
import com.selnotix.kmss.sys.log.service.ISysLogOrganizationService;
import com.selnotix.kmss.sys.log.util.LocationUtil;
import com.selnotix.kmss.sys.log.util.UserAgentUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;

public class SysLogOrganizationServiceImp extends BaseServiceImp
		implements ISysLogOrganizationService {

	private ISysLogChangePwdService sysLogChangePwdService;

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysLogOrganization log = (SysLogOrganization) modelObj;
		// 记录浏览器信息
		log.setFdBrowser(UserAgentUtil.getBrowser());
		// 记录客户端设备信息
		log.setFdEquipment(UserAgentUtil.getOperatingSystem());
		
		// A log without a target id gets a generated one before saving.
		if(log.getFdTargetId()==null){
			log.setFdTargetId(IDGenerator.generateID());
		}
		// The password record is added before the organization log itself, so an exception from
		// that call stops this log from being saved.
		if ("saveMyPwd".equals(log.getFdParaMethod()) || "savePwd".equals(log.getFdParaMethod())) {
			sysLogChangePwdService.add(buildModel(log));
		}
		return super.add(modelObj);
	}

	/**
	 * Copies operator, IP, browser and device, and looks up a location for the IP. The detail text
	 * depends on the method: saveMyPwd gets the savePwd message and savePwd gets the resetPwd
	 * message.
	 */
	private SysLogChangePwd buildModel(SysLogOrganization log){
		SysLogChangePwd sysLogChangePwd = new SysLogChangePwd();
		sysLogChangePwd.setFdCreateTime(new Date());
		sysLogChangePwd.setFdIp(log.getFdIp());
		sysLogChangePwd.setFdOperator(log.getFdOperator());
		sysLogChangePwd.setFdOperatorId(log.getFdOperatorId());
		sysLogChangePwd.setFdBrowser(log.getFdBrowser());
		sysLogChangePwd.setFdEquipment(log.getFdEquipment());
		sysLogChangePwd.setFdLocation(LocationUtil.getLocation(log.getFdIp()));
		if ("saveMyPwd".equals(log.getFdParaMethod())) {
			sysLogChangePwd.setFdDetails(ResourceUtil.getString("sysLogOrganization.savePwd", "sys-log"));
		} else if ("savePwd".equals(log.getFdParaMethod())) {
			sysLogChangePwd.setFdDetails(ResourceUtil.getString("sysLogOrganization.resetPwd", "sys-log"));
		}
		return sysLogChangePwd;
	}

	public void setSysLogChangePwdService(ISysLogChangePwdService sysLogChangePwdService) {
		this.sysLogChangePwdService = sysLogChangePwdService;
	}
}
