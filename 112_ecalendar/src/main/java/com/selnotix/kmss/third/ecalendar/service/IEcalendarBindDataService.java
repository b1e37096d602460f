package com.selnotix.kmss.third.ecalendar.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;

import java.util.List;

/** The accounts of persons on the outside calendar server. */
public interface IEcalendarBindDataService extends IBaseService {

	/** The account of a person, or null. */
	EcalendarBindData findByPerson(String personId) throws Exception;

	/** The account of an address, or null. */
	EcalendarBindData findByAccount(String account) throws Exception;

	/** The persons whose accounts are synchronised. */
	List<String> findPersonIdsNeedSynchro() throws Exception;
}
