package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * Service that creates forms and models and applies their extension field settings before request
 * data is converted into them.
 */
public interface IExtendDataService extends IBaseService {


	/**
	 * 创建及初始化表单对象
	 * 
	 * @param form
	 *            若form为空将创建form，否则向form追加表单项
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public IExtendForm initFormSetting(IExtendForm form,
			RequestContext requestContext) throws Exception;

	/**
	 * 创建及初始化实体对象
	 * 
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public IBaseModel initModelSetting(RequestContext requestContext)
			throws Exception;

}
