/*
 * Service contract for SysNumberMainFlow records. It finds the flow record used to build a number
 * for a main model name and number id, with an overload taking a custom flag. It also lists flow
 * records by model name, parses content text into NumberContentElement parts and stores a new
 * counter value.
 */
package com.selnotix.kmss.sys.number.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.util.NumberContentElement;

import java.util.List;

public interface ISysNumberMainFlowService extends IBaseCoreInnerService {

	// 获取用来生成流水号编码的编号模板
	public IBaseModel getSysNumberMainFlow(String mainModelName, String fdNumberMainId)
			throws Exception;

	public List getSysNumberMainFlows(String fdModelName) throws Exception;

	// 获取用来生成流水号编码的编号模板
	public IBaseModel getSysNumberMainFlow(String mainModelName, String fdNumberMainId, boolean isCustom)
			throws Exception;
	
	/**
	 * 获取自定义模版对应的关联模块
	 * @param fdModelName
	 * @param originFlowNumber
	 * @return
	 * @throws Exception
	 */
	public String getLinkModelName(String fdModelName, String originFlowNumber) throws Exception;

	public NumberContentElement[] getElements(String content) throws Exception;
	
	public void updateFlowNo(SysNumberMainFlow model, int flowNumber) throws Exception;

}
