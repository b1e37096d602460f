/*
 * Calendar service contract: on top of the shared business-service methods, it finds the list view
 * behind a calendar and copies views by their ids.
 */
package com.selnotix.kmss.sys.modeling.base.business.service;

import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;

public interface IModelingCalendarService extends IModelingBusinessService {

	/**
	 * 获取日历视图对应的列表视图
	 * 
	 * @param modelingCalendar
	 * @return
	 */
	public ModelingAppListview getModelingAppListview(
			ModelingCalendar modelingCalendar) throws Exception;

	/**
	 * 复制视图
	 * 
	 * @param ids
	 * @throws Exception
	 */
	public void copyView(String[] ids) throws Exception;
}
