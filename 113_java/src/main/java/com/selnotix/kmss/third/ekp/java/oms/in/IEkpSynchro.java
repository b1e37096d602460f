package com.selnotix.kmss.third.ekp.java.oms.in;

import com.selnotix.kmss.third.ekp.java.oms.in.client.SysSynchroGetOrgBaseInfoContext;
import com.selnotix.kmss.third.ekp.java.oms.in.client.SysSynchroGetOrgBaseInfoContextV2;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroGetOrgInfoContext;
import com.selnotix.kmss.third.ekp.java.oms.in.client.SysSynchroGetOrgInfoContextV2;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;

/**
 * EKP人员、组织机构同步接口
 * 
 */
public interface IEkpSynchro {
	
	/**
	 * 获取人员组织基础信息
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public SysSynchroOrgResult getElementsBaseInfo(SysSynchroGetOrgBaseInfoContext context) throws Exception;
	
	/**
	 * 获取增量数据信息
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public SysSynchroOrgResult getUpdatedElements(SysSynchroGetOrgInfoContext context) throws Exception;
	
	/**
	 * 获取组织类型
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public SysSynchroOrgResult getOrgGroupCates(SysSynchroGetOrgInfoContext context) throws Exception;
	
	/**
	 * 获取职级信息
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public SysSynchroOrgResult getOrgStaffingLevels(SysSynchroGetOrgInfoContext context) throws Exception;
	
	/**
	 * 获取人员组织基础信息
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public SysSynchroOrgResult getElementsBaseInfoV2(SysSynchroGetOrgBaseInfoContextV2 context) throws Exception;
	
	/**
	 * 获取增量数据信息
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public SysSynchroOrgResult getUpdatedElementsV2(SysSynchroGetOrgInfoContextV2 context) throws Exception;
}
