/*
 * Model contract linking a record to a main object by id, and to a customer by id and name, with a
 * creation date.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Date;

public interface IProducer extends IBaseModel {

	public String getFdMainId();

	public void setFdMainId(String fdMainId);

	/**
	 * There is no setter for the main name, so implementations work it out themselves; Producer
	 * leaves it abstract for subclasses.
	 */
	public String getFdMainName();

	public String getFdCustomerId();

	public void setFdCustomerId(String fdCustomerId);

	public String getFdCustomerName();

	public void setFdCustomerName(String customerName);
	
	/**
	 * 文档的创建日期
	 * 
	 * @return
	 */
	public Date getDocCreateTime();
	
	/**
	 * 文档的创建日期
	 * 
	 * @param docCreateTime
	 */
	public void setDocCreateTime(Date docCreateTime);
}
