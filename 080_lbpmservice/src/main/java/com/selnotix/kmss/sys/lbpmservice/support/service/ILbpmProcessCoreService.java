package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmProcessCoreServiceImp;

/**
 * The two keys derive from the implementation class name, e.g.
 * com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmProcessCoreServiceImp.TEMP_PARAMETERS.
 * Renaming or moving that class changes both keys.
 */
public interface ILbpmProcessCoreService extends ICoreOuterService {

	/**
	 * 流程上下文中传递的临时参数的key
	 */
	String TEMP_PARAMETERS_KEY = LbpmProcessCoreServiceImp.class.getName()
			+ ".TEMP_PARAMETERS";

	/**
	 * 流程上下文中存放主文档的key
	 */
	String MAIN_FORM_KEY = LbpmProcessCoreServiceImp.class.getName()
			+ ".MAIN_FORM";

	/**
	 * 初始化新建页面流程内容
	 * 
	 * @param mainForm
	 * @param modelName
	 * @param key
	 * @param requestContext
	 * @throws Exception
	 */
	public void initFormDefaultSetting(IExtendForm mainForm,
			String modelName, String key, RequestContext requestContext)
			throws Exception;

}
