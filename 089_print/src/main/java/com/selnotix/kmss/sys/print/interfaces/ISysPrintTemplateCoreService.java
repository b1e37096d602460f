package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.sunbor.web.tag.Page;

/**
 * 模板基础业务接口
 */
public interface ISysPrintTemplateCoreService extends ICoreOuterService {
	
	/**
	 * 通过原对象构建form对象
	 */
	public IExtendForm createPrintForm(IExtendForm form) throws Exception;
	
	/**
	 * 通过ID查询
	 */
	public void loadPrintForm(IExtendForm form,String id,RequestContext context) throws Exception;
	
	/**
	 * main模块与模板模块更新关联字段
	 */
	public boolean updateMainForm(ISysPrintTemplateForm templateForm, ISysPrintTemplateForm sysPrintTemplateForm,String processInstanceId);

	/**
	 * 查询关联模板分页
	 */
	public Page findRelTemplatePage(String ModelName,String modelId,HQLInfo hqlInfo) throws Exception;

}
