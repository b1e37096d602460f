package com.selnotix.kmss.sys.lbpmext.workhandover;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;

/**
 * 工作移交服务接口
 */
public interface LbpmWorkHandoverService {

	/**
	 * 执行工作交接
	 * 
	 * @param scope
	 *            交接范围
	 * @param fromPerson
	 *            来源人员
	 * @param toPerson
	 *            移交人员
	 */
	void doHandover(WorkHandoverScope scope, SysOrgElement fromPerson, SysOrgElement toPerson) throws UnsupportedOperationException;

	/**
	 * 工作交接
	 * 
	 * @param fromPerson
	 *            来源人员
	 * @param toPerson
	 *            移交人员
	 */
	void doHandover(SysOrgElement fromPerson, SysOrgElement toPerson) throws UnsupportedOperationException;

	/**
	 * 查找能移交工作的流程列表
	 * 
	 * @param scope
	 *            交接范围
	 * @param person
	 *            来源人员
	 */
	Collection<String> findHandoverProcessIds(WorkHandoverScope scope, SysOrgElement person) throws UnsupportedOperationException;

	/**
	 * 查找能移交工作的模板列表
	 * 
	 * @param scope
	 *            交接范围
	 * @param person
	 *            来源人员
	 */
	Collection<String> findHandoverTemplateIds(WorkHandoverScope scope, SysOrgElement person) throws UnsupportedOperationException;

}
