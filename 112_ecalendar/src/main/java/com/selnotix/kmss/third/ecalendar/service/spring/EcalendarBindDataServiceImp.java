/*
 * Looks up persons' calendar server accounts with HQL queries through the base service: by owner
 * id, by account address, and the owner ids of the accounts with synchronisation switched on.
 */
package com.selnotix.kmss.third.ecalendar.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;
import com.selnotix.kmss.third.ecalendar.service.IEcalendarBindDataService;

import java.util.List;

public class EcalendarBindDataServiceImp extends BaseServiceImp implements IEcalendarBindDataService {

	@Override
	public EcalendarBindData findByPerson(String personId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The where block refers to the entity by its alias ecalendarBindData, and the id is bound
		// as a parameter rather than written into the query.
		hqlInfo.setWhereBlock("ecalendarBindData.fdOwner.fdId = :personId");
		hqlInfo.setParameter("personId", personId);
		// Only the first match is answered, so a person with two accounts gets one of them.
		return (EcalendarBindData) findFirstOne(hqlInfo);
	}

	@Override
	public EcalendarBindData findByAccount(String account) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("ecalendarBindData.fdAccount = :account");
		hqlInfo.setParameter("account", account);
		return (EcalendarBindData) findFirstOne(hqlInfo);
	}

	@Override
	public List<String> findPersonIdsNeedSynchro() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Selecting only the owner id makes findValue answer a list of ids rather than of
		// accounts.
		hqlInfo.setSelectBlock("ecalendarBindData.fdOwner.fdId");
		hqlInfo.setWhereBlock("ecalendarBindData.fdEnableSynchro = :enable");
		// Only accounts whose switch is true are listed; those left null are not.
		hqlInfo.setParameter("enable", Boolean.TRUE);
		return findValue(hqlInfo);
	}
}
