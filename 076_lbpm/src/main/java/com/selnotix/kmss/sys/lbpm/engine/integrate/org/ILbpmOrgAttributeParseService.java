/*
 * Declares how an OrgAttributeInfo is resolved into organization elements, either as one flat list
 * or, through parseMatrixOrgAttributeInfoByAuth, grouped under each SysOrgMatrixRelation.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.org;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;

import java.util.List;
import java.util.Map;

/**
 * 该接口内定义的解析方法,一般应用于节点实例的自动处理人、抄送人、执行(仅)人等
 * 
 */
public interface ILbpmOrgAttributeParseService {

	public List<SysOrgElement> parseOrgAttributeInfo(OrgAttributeInfo orgAttributeInfo) throws Exception;
	
	public Map<SysOrgMatrixRelation,List<SysOrgElement>> parseMatrixOrgAttributeInfoByAuth(OrgAttributeInfo orgAttributeInfo) throws Exception;

}
