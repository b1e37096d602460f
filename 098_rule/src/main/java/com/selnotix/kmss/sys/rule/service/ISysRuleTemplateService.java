/*
 * Service contract for SysRuleTemplate records; it extends IBaseCoreInnerService, not
 * IBaseService, and adds lookups by template id, by module and for quote records.
 */
package com.selnotix.kmss.sys.rule.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.rule.model.SysRuleQuoteInfo;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * 规则模板Service接口
 * 
 */
public interface ISysRuleTemplateService extends IBaseCoreInnerService {

	public SysRuleTemplate getModelByTempId(String fdTemplateId) throws Exception;

	/**
	 * Returns a Page, so results come back paged rather than as a plain list.
	 */
	public Page getRelationData(RequestContext requestInfo) throws Exception;

	/**
	 * Returns nothing, so any output has to travel through side effects such as the request
	 * context.
	 */
	public void getReferenceInfo(RequestContext requestInfo) throws Exception;

	// 返回某个模块的模板列表
	public List<SysRuleTemplate> findListByModelIdAndModelName(String fdModelId, String fdModelName) throws Exception;

	/**
	 * 处理引用信息
	 * 
	 * @param model
	 * @param quoteStr
	 * @throws Exception
	 */
	public void parseQuoteInfo(SysRuleTemplate model, String quoteStr) throws Exception;

	public List<SysRuleQuoteInfo> getSysRuleQuoteInfos4Process(String modelId) throws Exception;

}
