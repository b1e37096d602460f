/*
 * Looks up partner-info rows by person and collaboration document id. One method returns the first
 * matching row or null, and the other tells whether the current user has a row with fdIsFollow
 * true. Both print any exception from findList and go on with an empty list, so a failed query
 * reads as "not found" or false.
 */
package com.selnotix.kmss.km.collaborate.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaboratePartnerInfoService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class KmCollaboratePartnerInfoServiceImp extends BaseServiceImp implements
		IKmCollaboratePartnerInfoService {
	/**
	 * person and main must be non-null because their ids are read directly. With several matching
	 * rows, the first one in list order is returned.
	 */
	@Override
	public KmCollaboratePartnerInfo getKmCollaboratePartnerInfoByPersonAndMain(
                                                                               SysOrgPerson person, KmCollaborateMain main) {
		HQLInfo hql = new HQLInfo();
		hql.setFromBlock("from KmCollaboratePartnerInfo");
		hql.setWhereBlock("fdPerson.fdId=:personId"
				+ " and fdCommunicationMain.fdId=:mainId");
		hql.setParameter("personId", person.getFdId());
		hql.setParameter("mainId", main.getFdId());
		// The list starts empty so that a failed query leaves size 0 and the method returns null.
		List list = new ArrayList();
		try {
			list = findList(hql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(list.size()==0){
			return null;
		}
		return (KmCollaboratePartnerInfo) list.get(0);
		
	}
	
	@Override
	public Boolean Isfollow(String fdCommunicationMainId){
		// The current user comes from UserUtil, and true means at least one of that user's rows
		// for the document is marked followed.
		String currentId = UserUtil.getUser().getFdId();
		HQLInfo hql = new HQLInfo();
		hql.setFromBlock("from KmCollaboratePartnerInfo");
		hql.setWhereBlock("fdPerson.fdId=:personId"
				+ " and fdCommunicationMain.fdId=:mainId"
				+ " and fdIsFollow=true");
		hql.setParameter("personId", currentId);
		hql.setParameter("mainId", fdCommunicationMainId);
		List list = new ArrayList();
		try {
			list = findList(hql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(list.size()>0){
			return true;
		}
		return false;
	}

}
