/*
 * Restricts the inherited paged list of synergy records to one document, matching fdDoc.fdModelId
 * and, when given, fdDoc.fdModelName in the HQL where block.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.service.IYworkDocSynergyService;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 同屏详情
 */
public class YworkDocSynergyAction extends ExtendAction
{
	protected IYworkDocSynergyService yworkDocSynergyService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request)
	{
		if (yworkDocSynergyService == null)
		{
			yworkDocSynergyService = (IYworkDocSynergyService) getBean("yworkDocSynergyService");
		}
		return yworkDocSynergyService;
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception
	{	
		String modelId = request.getParameter("modelId");
		String modelName = request.getParameter("modelName");
		
		// 1=1 lets every condition start with and; with no modelId, 1!=1 makes the result empty
		// rather than every record.
		StringBuffer where = new StringBuffer("1=1");
		// Single quotes in the value are doubled, so a'b is written as 'a''b'.
		if(StringUtil.isNotNull(modelId)) {
			where.append(" and yworkDocSynergy.fdDoc.fdModelId='"+modelId.replace("'", "''")+"'");
		} else {
			where.append(" and 1!=1");
		}
		
		if(StringUtil.isNotNull(modelName)) {
			where.append(" and yworkDocSynergy.fdDoc.fdModelName='"+modelName.replace("'", "''")+"'");
		}
		// The order by comes from the inherited getFindPageOrderBy, applied to the existing order.
		hqlInfo.setWhereBlock(where.toString());
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo
				.getOrderBy()));
	}

}
