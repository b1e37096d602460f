/*
 * Declares six role-related lookups that share one shape. Each takes a
 * SysSynchroGetOrgInfoContext, returns a SysSynchroOrgResult and may throw any Exception, so
 * callers can handle every lookup the same way.
 */
package com.selnotix.kmss.third.ekp.java.oms.in;

import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroGetOrgInfoContext;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;

public interface IEkpRoleSynchro {
	
	public SysSynchroOrgResult getRoleConfInfo(SysSynchroGetOrgInfoContext ctx) throws Exception;
	
	public SysSynchroOrgResult getRoleLineInfo(SysSynchroGetOrgInfoContext ctx) throws Exception;
	
	public SysSynchroOrgResult getRoleLineDefaultRoleInfo(SysSynchroGetOrgInfoContext ctx) throws Exception;
	
	public SysSynchroOrgResult getRoleInfo(SysSynchroGetOrgInfoContext ctx) throws Exception;
	
	public SysSynchroOrgResult getRoleConfCateInfo(SysSynchroGetOrgInfoContext ctx) throws Exception;
	
	public SysSynchroOrgResult getRoleConfMemberInfo(SysSynchroGetOrgInfoContext ctx) throws Exception;	
}
