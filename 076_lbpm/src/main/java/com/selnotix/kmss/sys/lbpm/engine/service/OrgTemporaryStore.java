package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.exception.TypeUnsupportedException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * Keeps organization elements per instance, either scoped to a node id or, when nodeId is null,
 * global to the instance. The append methods return the fd_id of each stored element.
 * findTempOrgElements(instance) reads only the global scope, and deleteTempOrgElements(instance)
 * drops everything held for the instance.
 */
public interface OrgTemporaryStore {

	/**
	 * 附加单个人员到暂存机制
	 *
	 * @param element  人员
	 * @param nodeId   作用域范围 (可以为null,此时为全局生效)
	 * @param instance 实例
	 * @return 附加成功的情况下, 返回fd_id, 否则返回null
	 * @throws TypeUnsupportedException
	 */
	String appendTempOrgElement(SysOrgElement element, String nodeId,
			Instance instance) throws TypeUnsupportedException;

	/**
	 * 附加多个组织元素到暂存机制
	 * 
	 * @param elements 组织元素集合
	 * @param nodeId   作用域范围 (可以为null,此时为全局生效)
	 * @param instance 实例
	 * @return 附加成功的fdIds
	 * @throws TypeUnsupportedException
	 */
	List<String> appendTempOrgElements(List<SysOrgElement> elements,
			String nodeId, Instance instance) throws TypeUnsupportedException;

	/**
	 * 移除作用域范围内的所有人员信息
	 * 
	 * @param nodeId   作用域范围id
	 * @param instance 实例
	 * @throws TypeUnsupportedException
	 */
	void deleteTempOrgElements(String nodeId, Instance instance)
			throws TypeUnsupportedException;

	/**
	 * 移除实例相关的信息(暂存信息)
	 * 
	 * @param instance 实例
	 * @throws TypeUnsupportedException
	 */
	void deleteTempOrgElements(Instance instance)
			throws TypeUnsupportedException;

	/**
	 * 找到作用域范围内的所有人员信息
	 * 
	 * @param nodeId   作用域范围id
	 * @param instance 实例
	 * @return 返回给定作用域范围内的所有人员
	 * @throws TypeUnsupportedException
	 */
	List<SysOrgElement> findTempOrgElements(String nodeId, Instance instance)
			throws TypeUnsupportedException;

	/**
	 * 判断给定的元素fdId是否在范围内
	 * 
	 * @param idsNeedTocheck
	 * @param nodeId
	 * @param instance
	 * @return 返回是否包含
	 * @throws TypeUnsupportedException
	 */
	boolean isIncludedInRange(List<String> idsNeedTocheck, String nodeId,
			Instance instance) throws TypeUnsupportedException;

	/**
	 * 找到全局暂存的元素
	 * 
	 * @param instance 实例
	 * @return 返回全局暂存元素
	 * @throws TypeUnsupportedException
	 */
	List<SysOrgElement> findTempOrgElements(Instance instance)
			throws TypeUnsupportedException;

	/**
	 * 判断元素是否有权限
	 * 
	 * @param idsNeedTocheck 需要校验的id集合
	 * @param instance       实例
	 * @return 返回需要校验的id集合校验后的结果
	 * @throws TypeUnsupportedException
	 */
	boolean isIncludedInRange(List<String> idsNeedTocheck, Instance instance)
			throws TypeUnsupportedException;
}
