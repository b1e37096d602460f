package com.selnotix.kmss.sys.modeling.datainit.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;

import java.util.Set;

import net.sf.json.JSONObject;

/**
 * Hooks shared by every data-init convertor. On export a model becomes a form and then JSON,
 * shaped by beforeSerializeJSON and the export ignore set. On import the JSON becomes a form, then
 * a model, and is saved with update or add. isIgnoreImport can skip the save step.
 * isEnforceBeforeCommit lets beforeCommit run even for skipped data.
 */
public interface IModelingBaseDatainitConvertor {

	/**
	 * 获取Service实现类
	 * 
	 * @return service对象
	 */
	IBaseService getService();

	/**
	 * 获取模块Model类的表名
	 * 
	 * @return 实际表名
	 */
	String getModelTableName();

	/**
	 * 获取模块Model类
	 * 
	 * @return 模型类型
	 */
	Class<? extends IBaseModel> getModelClass() throws Exception;

	/**
	 * 获取表单类
	 * 
	 * @return 表单类型
	 */
	Class<? extends IExtendForm> getFormClass() throws Exception;

	/**
	 * 在序列化生成json前处理数据
	 * 
	 * @param model
	 *            Model对象
	 * @param form
	 *            Form对象
	 * @param json
	 *            json对象
	 * @throws Exception
	 *             通用异常
	 */
	void beforeSerializeJSON(IBaseModel model, IExtendForm form,
			JSONObject json) throws Exception;

	/**
	 * 创建导出数据的忽略字段
	 * 
	 * @return 导出数据的忽略字段
	 */
	Set<String> buildExportIgnoreFileds();

	/**
	 * model转form
	 */
	IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	/**
	 * form转model
	 * 
	 * @param form
	 *            from 表单对象
	 * @param model
	 *            model 模型对象
	 * @param requestContext
	 *            请求上下文对象
	 * @return 模型对象
	 * @throws Exception
	 *             通用异常
	 */
	IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	/**
	 * json转form前的处理
	 * 
	 * @param importContext
	 *            导入上下文
	 */
	void beforeJSONToForm(ImportContext importContext);

	/**
	 * json转form后的处理
	 * 
	 * @param importContext
	 *            导入上下文
	 * @throws Exception
	 *             通用异常
	 */
	void afterJSONToForm(ImportContext importContext, String copyId)
			throws Exception;

	/**
	 * 是否忽略用当前上下文的导入
	 * <p>
	 * 可以根据上下文判断是否跳过将表单保存到系统的过程
	 * 
	 * @param importContext
	 * @return true：忽略用当前上下文的导入；false：继续导入流程
	 */
	boolean isIgnoreImport(ImportContext importContext);

	/**
	 * form转model之前置处理
	 * 
	 * @param importContext
	 *            导入上下文
	 * @throws Exception
	 *             通用异常
	 */
	void beforeFormToModel(ImportContext importContext) throws Exception;

	/**
	 * form转model之后置处理
	 * 
	 * @param importContext
	 *            导入上下文
	 * @throws Exception
	 *             通用异常
	 */
	void afterFormToModel(ImportContext importContext) throws Exception;

	/**
	 * 强制执行前置处理<br>
	 * 与#beforeCommit一同使用
	 * 
	 * @return true 即使是跳过/指定不导入的数据也会执行前置处理动作<br>
	 *         false 按照正常情况，非导入状态下不需执行该前置处理
	 */
	boolean isEnforceBeforeCommit(ImportContext importContext);

	/**
	 * 提交前置处理<br>
	 * 
	 * @param importContext
	 *            导入上下文
	 * @throws Exception
	 *             通用异常
	 */
	void beforeCommit(ImportContext importContext) throws Exception;

	/**
	 * 更新数据
	 */
	void update(ImportContext importContext) throws Exception;

	/**
	 * 新增数据
	 */
	String add(ImportContext importContext) throws Exception;
}
