/*
 * Declares remind-category operations keyed by a main record id: deletion, a single-record lookup
 * and a raw List lookup, on top of the inner core service contract.
 */
package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCategory;

import java.util.List;

public interface ISysNotifyRemindCategoryService extends IBaseCoreInnerService {

	public void deleteSysNotifyRemindCategory(String fdMainId) throws Exception;

	public SysNotifyRemindCategory findSysNotifyRemindCategory(String fdMainId)
			throws Exception;

	public List getSysNotifyRemindCategoryList(String fdMainId)
			throws Exception;

}
