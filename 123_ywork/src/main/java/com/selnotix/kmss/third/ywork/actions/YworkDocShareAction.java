/*
 * Restricts the inherited paged list of share records to one document by modelId and, optionally,
 * modelName, writing each value into the HQL where clause with its single quotes doubled.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareService;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 分享详情
 */
public class YworkDocShareAction extends ExtendAction
{
	protected IYworkDocShareService yworkDocShareService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request)
	{
		if (yworkDocShareService == null)
		{
			yworkDocShareService = (IYworkDocShareService) getBean("yworkDocShareService");
		}
		return yworkDocShareService;
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception
	{	
		String modelId = request.getParameter("modelId");
		String modelName = request.getParameter("modelName");
		
		// Starting from 1=1 lets each filter be appended with and; a missing modelId appends 1!=1,
		// so the page is empty rather than listing every share.
		StringBuffer where = new StringBuffer("1=1");
		if(StringUtil.isNotNull(modelId)) {
			where.append(" and yworkDocShare.fdDoc.fdModelId='"+modelId.replace("'", "''")+"'");
		} else {
			where.append(" and 1!=1");
		}
		
		if(StringUtil.isNotNull(modelName)) {
			where.append(" and yworkDocShare.fdDoc.fdModelName='"+modelName.replace("'", "''")+"'");
		}
		// The order by still comes from the inherited request handling.
		hqlInfo.setWhereBlock(where.toString());
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo
				.getOrderBy()));
	}

}
