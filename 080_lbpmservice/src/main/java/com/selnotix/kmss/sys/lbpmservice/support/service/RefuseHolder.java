/*
 * Exposes read-only details of a rejection point: three flags about returning to the rejection
 * point, the fact ids recorded for a rejection, the unapproved organization elements, and a test
 * of whether a given manual node is the rejecting node.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 *
 * 驳回点信息
 *
 */
public interface RefuseHolder {

	public boolean isReturnRefusePoint();

	public boolean isReturnRefusePointOnNode();

	public boolean isReturnRefusePointOnTheNode();

	/**
	 *
	 * 记录驳回时的节点fdid
	 *
	 */
	public String getRefuseNodeFactId();

	/**
	 * 记录从那个节点驳回点驳回过来的。
	 */
	public String getRefuseToNodeFactId();

	/**
	 * 记录驳回点驳回到某个节点
	 */
	public String getRefuseToTheNodeFactId();

	/**
	 * 记录节点的审批人
	 */
	public List<SysOrgElement> getUnapproveds();

	/**
	 * 是否驳回节点
	 */
	public boolean isRefuseNode(AbstractManualNode node);

}
