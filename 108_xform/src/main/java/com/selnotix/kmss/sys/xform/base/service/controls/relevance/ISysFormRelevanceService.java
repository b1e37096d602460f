/*
 * Declares the service behind the relevance form control, extending IBaseService with
 * configuration lookup, node building and save-time validation.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relevance;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceNode;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlSimpleProperty;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.spring.SysFormMainRelevanceContext;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISysFormRelevanceService extends IBaseService {

	public IBaseService getSysCategoryMainServiceImp() ;

	public boolean isDraft(String id) throws KmssException ;

	public ActionForward redirectAfterValidateUrl(
			ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception;

	public Map getRelevanceCfg();

	/**
	 * Returns its result as a SysFormMainRelevanceContext, which holds a map of single nodes and a
	 * map of node lists.
	 */
	public SysFormMainRelevanceContext buildNodeInfo(String[] parentIds);

	public SysFormRelevanceNode getCfgNodeByKey(String key, Map cfgMap);

	/**
	 * SysFormMainRelevanceService.onSave calls this once for each simple property of a relevance
	 * control, passing the document model being saved.
	 */
	public void validateDataInSave(SysFormMainControlSimpleProperty simPro,
			IBaseModel model) throws Exception;

	/**
	 * 关联关系转换
	 * @param relevanceInfo 通过rtf解析度的数据
	 */
	public Object formatRelevanceInfo(Object relevanceInfo) throws Exception;

}
