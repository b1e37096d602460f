package com.selnotix.kmss.sys.zone.service;

/**
 * Gives a module's number of documents for a person, shown in the person's zone.
 */
public interface ISysZoneDocCountGetter {

	public int getDocNum(String fdPersonId) throws Exception;
}
