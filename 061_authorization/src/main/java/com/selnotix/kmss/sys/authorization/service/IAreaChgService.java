/*
 * Declares one operation that moves the records picked on a form into another area.
 */
package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.sys.authorization.forms.AreaChgForm;

public interface IAreaChgService {

	/**
	 * @describe 切换区域
	 * @param areaChgForm
	 */
	void updateChgArea(AreaChgForm areaChgForm) throws Exception;
}
