package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 工作流引擎核心服务接口。用于与使用工作流核心引擎对象的初始化、流程启动、挂起、中止等操作交互
 *
 */
public interface ISysWfProcessCoreService {
	/**
	 * Keys are the interface's full class name plus a suffix, e.g.
	 * "com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessCoreService.PARENT_ID". This keeps
	 * them apart from any key without that prefix.
	 */
	public static final String PARENT_ID_KEY = ISysWfProcessCoreService.class
			.getName() + ".PARENT_ID";

	/**
	 * Differs from PARENT_ID_KEY only by suffix. Keep the four suffixes distinct, since equal
	 * suffixes give equal keys.
	 */
	public static final String PARENT_KEY = ISysWfProcessCoreService.class
			.getName() + ".PARENT";

	public static final String PARENT_NODE_KEY = ISysWfProcessCoreService.class
			.getName() + ".PARENT_NODE";

	/**
	 * Built by concatenation when the class loads. Renaming or moving the interface changes every
	 * key value, including ones other code may already hold.
	 */
	public static final String PARENT_NODE_ID_KEY = ISysWfProcessCoreService.class
			.getName() + ".PARENT_NODE_ID";

	/**
	 * 初始化工作项
	 *
	 * @param form
	 * @param modelName
	 * @param model
	 * @param fdFlowContent
	 * @param requestContext
	 * @throws Exception
	 */
	public void initFormSetting(IExtendForm form, String modelName,
			IBaseModel model, String fdFlowContent, RequestContext requestContext)
					throws Exception;

	/**
	 * 绑定删除工作项
	 *
	 * @param model
	 * @throws Exception
	 */
	public void delete(IBaseModel model) throws Exception;

	/**
	 * 初始化工作项默认设置
	 *
	 * @param form
	 * @param modelName
	 * @param modelId
	 * @param requestContext
	 * @throws Exception
	 */
	public void initFormDefaultSetting(IExtendForm form,
			String modelName, String modelId, RequestContext requestContext)
					throws Exception;

	/**
	 * 直接通过
	 *
	 * @param docModel
	 *            主文档
	 * @throws Exception
	 */
	public void saveDirectPass(IBaseModel docModel) throws Exception;

	/**
	 * 是否为当前审批人
	 *
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public boolean isCurrentReviewHandler(IBaseModel model) throws Exception;

	/**
	 * 获取当前可处理人
	 *
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public String[] getCurrentHandlerId(IBaseModel model) throws Exception;

	/**
	 * 获取已处理人
	 *
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public String[] getHandledHandlerId(IBaseModel model) throws Exception;

}
