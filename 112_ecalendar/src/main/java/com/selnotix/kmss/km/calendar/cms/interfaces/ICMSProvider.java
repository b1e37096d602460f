package com.selnotix.kmss.km.calendar.cms.interfaces;

import java.util.Date;
import java.util.List;

/**
 * A calendar on another system whose entries are synchronised with this program's calendar: one
 * instance per person (getNewInstance), entries added, changed, deleted and read since a date.
 */
public interface ICMSProvider {

	ICMSProvider getNewInstance(String personId) throws Exception;

	/** Adds the entry there and answers its id there. */
	String addCalElement(String personId, SyncroCommonCal syncroCommonCal) throws Exception;

	boolean updateCalElement(String personId, SyncroCommonCal syncroCommonCal) throws Exception;

	boolean deleteCalElement(String personId, String uuid) throws Exception;

	List<SyncroCommonCal> getCalElements(String personId, Date date) throws Exception;

	List<SyncroCommonCal> getAddedCalElements(String personId, Date date) throws Exception;

	List<SyncroCommonCal> getUpdatedCalElements(String personId, Date date) throws Exception;

	List<SyncroCommonCal> getDeletedCalElements(String personId, Date date) throws Exception;

	String getCalType();

	List<String> getPersonIdsToSyncro() throws Exception;

	boolean isNeedSyncro(String personId) throws Exception;
}
