/*
 * Serves list pages for supervision level records. It adds no filter of its own: request-driven
 * conditions are built for the level model and the sort order comes from the request. The level
 * service is fetched from the bean container on first use and cached in a field.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseLevelService;
import com.selnotix.kmss.util.HQLHelper;

import javax.servlet.http.HttpServletRequest;

public class KmSuperviseLevelAction extends ExtendAction {

	private IKmSuperviseLevelService kmSuperviseLevelService;
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service is looked up once and reused for every later request.
		if(kmSuperviseLevelService == null ){
			kmSuperviseLevelService = (IKmSuperviseLevelService) getBean("kmSuperviseLevelService");
		}
		return kmSuperviseLevelService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		//1.获取查询条件信息
		//2.构建查询条件HQL组合
		HQLHelper.by(request)
		.buildHQLInfo(hqlInfo, KmSuperviseLevel.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}
}
