/*
 * Declares bulk updates over records addressed by id arrays. Status is set from a CategoryStatus
 * or from a string. Order is set from the ids alone, from Integer values or from string values.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.person.interfaces.CategoryStatus;

public interface IUpdateStatusAndOrder extends IBaseService {

	public void updateStatus(String[] ids, CategoryStatus categoryStatus);

	public void updateStatus(String[] ids, String status);

	public void updateOrder(String[] ids);

	public void updateOrder(String[] ids, Integer[] order);

	public void updateOrder(String[] ids, String[] orders);
	

}
