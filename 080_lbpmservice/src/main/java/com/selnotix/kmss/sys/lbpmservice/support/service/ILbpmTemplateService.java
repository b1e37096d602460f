/*
 * Process template management: finds common templates, resolves a template by model name with
 * optional category and template id, updates auditors and privileges, puts template or category
 * data into the request, reads the latest or default process definition, exports node information
 * to Excel and finds a template's main model.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 流程模版功能管理
 *
 */
public interface ILbpmTemplateService extends IBaseCoreInnerService {
	/**
	 * isFilterByAuthority is a boxed Boolean, so null may be passed; how null is treated is left
	 * to the implementation.
	 */
	public List<LbpmTemplate> getCommonTemplate(String modelName, String categoryName, Boolean isFilterByAuthority) throws Exception;
	
	/**
	 * 获取流程模板
	 * @param modelName
	 * @param categoryId
	 * @param templateId
	 * @return
	 * @throws Exception
	 */
	public LbpmTemplate getLbpmTemplateByModel(String modelName, String categoryId, String templateId) throws Exception;
	
	/**
	 * Shorter overloads of the three-argument lookup above, dropping first the template id and
	 * then the category id.
	 */
	public LbpmTemplate getLbpmTemplateByModel(String modelName, String categoryId) throws Exception;
	
	public LbpmTemplate getLbpmTemplateByModel(String modelName) throws Exception;
	
	/**
	 * 更新模块批量审批人
	 * @throws Exception 
	 */
	public void updateAuditor(String[] ids, String personId, String personName) throws Exception;
	
	/**
	 * 增加模版请求中的属性
	 * @param templateId
	 * @param requestContext
	 */
	public void setTemplateRequestAttribute(String templateId, RequestContext requestContext) throws Exception;
	
	/**
	 * 增加模版详细流程请求中的属性
	 * @param categoryId
	 * @param requestContext
	 */
	public void setCategoryRequestAttribute(String categoryId, RequestContext requestContext) throws Exception;
	
	/**
	 * 获取某一模块模块最新的一个流程定义文档
	 * @param lbpmTemplate
	 * @return
	 * @throws Exception
	 */
	public ProcessDefinitionInfo getLastDefinitionByTemplate(LbpmTemplate lbpmTemplate) throws Exception;
	
	/**
	 * 获取流程模板下所属默认流程的详细定义 
	 */
	public String getDetailDefinitionXml(String lbpmTemplateId) throws Exception;
	
	/**
	 * 获取流程模板下所属默认流程的详细定义 
	 */
	public String getDefaultDetailDefinitionXml(String modelName,String modelId) throws Exception;
	
	/**
	 * 更新模版的权限，权限格式为（id1;id2;id3;id4）以分号分割，支持多个模版一起授权
	 * @param ids
	 * @param fdEditorIds
	 * @param fdEditorNames
	 * @param fdReaderIds
	 * @param fdReaderNames
	 * @throws Exception 
	 */
	public void updatePrivileger(String[] ids, String fdEditorIds, String fdEditorNames, String fdReaderIds, String fdReaderNames) throws Exception;
	
	/**
	 * Two export forms: this one builds a WorkBook from the util.excel package, the one below an
	 * Apache POI HSSFWorkbook, which is the binary .xls format.
	 */
	public WorkBook doNodeInfoExportExcel(RequestContext requestContext) throws Exception;

	public HSSFWorkbook doNodeInfoExportExcel2(RequestContext requestContext) throws Exception;

	/**
	 * 模板所属的主文档（模板设置文档），找不到时为null
	 */
	public IBaseModel getMainModel(LbpmTemplate lbpmTemplate) throws Exception;
}
