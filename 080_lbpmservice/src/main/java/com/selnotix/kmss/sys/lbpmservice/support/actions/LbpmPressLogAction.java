/*
 * Adds a document-creator filter to the paged press-log query, then applies the remaining request
 * criteria.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.filter.HQLFragment;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPressLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPressLogService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 催办记录Action
 *
 */
public class LbpmPressLogAction extends ExtendAction {

	protected ILbpmPressLogService lbpmPressLogService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmPressLogService == null) {
			lbpmPressLogService = (ILbpmPressLogService)getBean("lbpmPressLogService");
		}
		return lbpmPressLogService;
	}

	/**
	 * 增加docCreator查询条件
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Base conditions are applied first; then the docCreator criterion is read from the
		// CriteriaValue.
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		// 文档所有者
		String docCreator = cv.poll("docCreator");
		// Only a non-empty docCreator adds a condition. A value such as u1 yields the where block
		// lbpmPressLog.docCreator.fdId =:docCreatorId with docCreatorId bound to u1, and both the
		// block and the fragment's parameter list are set on hqlInfo.
		if (StringUtil.isNotNull(docCreator)) {
			HQLFragment hqlFragment = new HQLFragment();
			//增加查询条件
			StringBuffer buff = new StringBuffer();
			buff.append("lbpmPressLog");
			buff.append(".docCreator.fdId =:docCreatorId ");

			hqlFragment.setParameter(new HQLParameter("docCreatorId",
					docCreator));
			hqlFragment.setWhereBlock(buff.toString());
			hqlInfo.setWhereBlock(hqlFragment.getWhereBlock());
			hqlInfo.setParameter(hqlFragment.getParameterList());
		}
		
		// buildHql runs on the same CriteriaValue after docCreator was polled and maps the
		// remaining criteria onto LbpmPressLog.
		CriteriaUtil.buildHql(cv, hqlInfo, LbpmPressLog.class);
	}

}
