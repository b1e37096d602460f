/*
 * Exposes status and order updates for category models by handing the subclass's DAO to a shared
 * UpdateStatusAndOrderSupporter. The string overloads convert their input and then call the typed
 * overloads, so a subclass that overrides the typed methods is reached through the string ones as
 * well.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.person.interfaces.CategoryStatus;
import com.selnotix.kmss.sys.person.service.IUpdateStatusAndOrder;
import com.selnotix.kmss.sys.person.service.util.UpdateStatusAndOrderSupporter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCategoryService extends BaseServiceImp implements IUpdateStatusAndOrder {

	protected UpdateStatusAndOrderSupporter updateSupporter = new UpdateStatusAndOrderSupporter();

	public void updateStatus(String[] ids, CategoryStatus fdStatus) {
		updateSupporter.updateStatus(getBaseDao(), ids, fdStatus);
	}

	public void updateStatus(String[] ids, String fdStatus) {
		updateStatus(ids, CategoryStatus.parseStatus(fdStatus));
	}

	public void updateOrder(String[] orderIds) {
		updateSupporter.updateOrder(getBaseDao(), orderIds);
	}

	public void updateOrder(String[] ids, Integer[] orders) {
		updateSupporter.updateOrder(getBaseDao(), ids, orders);
	}

	public void updateOrder(String[] ids, String[] orders) {
		// Each order string is parsed with Integer.valueOf, so an entry such as "x" throws
		// NumberFormatException before the supporter is called and nothing is written.
		List<Integer> orderValues = new ArrayList<Integer>(orders.length);
		for (String order : orders) {
			orderValues.add(Integer.valueOf(order));
		}
		updateOrder(ids, orderValues.toArray(new Integer[orders.length]));
	}

}
