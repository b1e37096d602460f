/*
 * Lists the search configurations of one model as [name, id] pairs for a tree. When the eco
 * organization mode is on and the user is not an admin, the query also joins the readers and
 * limits results by the user's org ids. Every row is then checked again in memory against the
 * reader list before it is returned.
 */
package com.selnotix.kmss.sys.search.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SysSearchConfigTree implements IXMLDataBean {

	private ISysSearchMainService sysSearchMainService;
	
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String modelName=requestInfo.getParameter("fdModelName");
		// A missing model name gives an empty list without running any query.
		if(StringUtil.isNull(modelName)){
			return new ArrayList<Object[]>();
		}
		HQLInfo hqlInfo=new HQLInfo();
		
		hqlInfo.setWhereBlock("sysSearchMain.fdModelName=:fdModelName");
		hqlInfo.setParameter("fdModelName", modelName);

		if (SysOrgEcoUtil.IS_ENABLED_ECO
				&& !UserUtil.getKMSSUser().isAdmin()) {
			hqlInfo.setJoinBlock(" left join sysSearchMain.authSearchReaders readers");
			List orgIds = UserUtil.getKMSSUser().getUserAuthInfo()
					.getAuthOrgIds();
			// External users see only configurations whose readers include one of their org ids,
			// so configurations with no readers are excluded for them. Other users also match the
			// everyone id and configurations without readers.
			if (SysOrgEcoUtil.isExternal()) {
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and readers.fdId in (:orgIds)");
			} else {
				orgIds.add(UserUtil.getEveryoneUser().getFdId());
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and (readers.fdId is null or readers.fdId in (:orgIds))");
			}
			hqlInfo.setParameter("orgIds", orgIds);
		}

		List list=sysSearchMainService.findList(hqlInfo);
		List tempList=new ArrayList();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			SysSearchMain sysSearchMain = (SysSearchMain) iterator.next();
			Object[] temp=new Object[2];
			// A configuration is kept when it has no readers, when the user is an admin, or when
			// checkUserModels accepts its reader list.
			if(sysSearchMain.getAuthSearchReaders().isEmpty() || UserUtil.getKMSSUser().isAdmin() || UserUtil.checkUserModels(sysSearchMain.getAuthSearchReaders())){
				temp[0]=sysSearchMain.getFdName();
				temp[1]=sysSearchMain.getFdId();
				tempList.add(temp);
			}
		}
		return tempList;
	}

	/**
	 * This must be injected before getDataList is called, since the query runs through it.
	 */
	public void setSysSearchMainService(
			ISysSearchMainService sysSearchMainService) {
		this.sysSearchMainService = sysSearchMainService;
	}

}
