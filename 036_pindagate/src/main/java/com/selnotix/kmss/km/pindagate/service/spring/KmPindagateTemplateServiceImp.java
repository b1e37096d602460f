/*
 * Adds an availability filter to template queries before the base service runs them, editing the
 * caller's HQLInfo in place.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateTemplateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmPindagateTemplateServiceImp extends BaseServiceImp implements
		IKmPindagateTemplateService {

	/**
	 * 查询模板时只返回可用（或未设置可用状态）的模板
	 */
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public List findValue(HQLInfo hqlInfo) throws Exception {
		// Applies only when no model name is set or the name mentions KmPindagateTemplate.
		if(StringUtil.isNull(hqlInfo.getModelName()) 
				|| hqlInfo.getModelName().contains("KmPindagateTemplate")){
			String whereBlock = hqlInfo.getWhereBlock();
			if(StringUtil.isNotNull(whereBlock)){
				// The parentheses keep the OR inside its own group, so a block "x=1" becomes "x=1
				// and (available or null)" rather than loosening x=1.
				whereBlock += " and (kmPindagateTemplate.fdIsAvailable = :fdIsAvailable or kmPindagateTemplate.fdIsAvailable is null)";
				hqlInfo.setWhereBlock(whereBlock);
			}else{
				hqlInfo.setWhereBlock("kmPindagateTemplate.fdIsAvailable = :fdIsAvailable or kmPindagateTemplate.fdIsAvailable is null");
			}
			hqlInfo.setParameter("fdIsAvailable", true);
		}
		
		return super.findValue(hqlInfo);
	}
	
}
