package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrganizationStaffingLevel;
import com.selnotix.kmss.sys.profile.forms.OrgImportForm;
import com.selnotix.kmss.util.KmssMessages;

public interface ISysOrgImportService {
	
	/**
	 * 导入组织架构数据
	 * @param form
	 * @return
	 * @throws Exception
	 */
	public KmssMessages importData(OrgImportForm form) throws Exception;
	
	/**
	 * 根据名字获取组织架构对象
	 * @param name
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public SysOrgElement getSysOrgElementByName(String name, int... type) throws Exception;
	
	/**
	 * 根据名字获取岗位对象
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public SysOrganizationStaffingLevel getSysOrganizationStaffingLevelByName(String name) throws Exception;

}
