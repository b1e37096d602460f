/*
 * Read view of a log context: its category, owner, an integer type and a target id, as returned by
 * ILogContextService.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

public interface IKmsLogContextModel {
	
	/**
	 * 业务模块所属分类
	 * 
	 * @return
	 */
	public KmsLogContextCategory getFdCategory();

	/**
	 * 所有者
	 * 
	 * @return
	 */
	public String getOwner();

	/**
	 * 类型
	 * 
	 * @return
	 */
	public int getType();

	public String getTargetId();
}
