/*
 * Abstract base model that implements IProducer by holding the customer id and name, the main id
 * and the creation date in plain fields with simple accessors. The main name stays abstract, so
 * each subclass decides how to produce it.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 对于客户出品业务对象模型的基类，用于缓存客户对象的一般字段。
 * 
 */
public abstract class Producer extends BaseModel implements IProducer {
	// 客户名称
	private String fdCustomerName;

	@Override
	public String getFdCustomerName() {
		return fdCustomerName;
	}

	/**
	 * The name is stored as given. Nothing here checks that it matches fdCustomerId, so callers
	 * should set both together.
	 */
	@Override
	public void setFdCustomerName(String customerName) {
		this.fdCustomerName = customerName;
	}
	
	// 客户ID
	private String fdCustomerId;

	@Override
	public String getFdCustomerId() {
		return fdCustomerId;
	}

	@Override
	public void setFdCustomerId(String fdCustomerId) {
		this.fdCustomerId = fdCustomerId;
	}
	
	// 主表ID
	private String fdMainId;

	@Override
	public String getFdMainId() {
		return fdMainId;
	}

	@Override
	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}
	
	// 主表名称
	@Override
	public abstract String getFdMainName();
	
	// 文档的创建日期
	private Date docCreateTime;
	
	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}
	
	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

}
