/*
 * Declares lock creation for a main document id at a given date.
 */
package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

public interface IKmsWikiLockService extends IBaseService {

	public boolean addLock(String fdMainId, Date dateLock) throws Exception;
}
