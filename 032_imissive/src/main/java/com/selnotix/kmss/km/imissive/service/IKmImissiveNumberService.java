/*
 * Contract for temporary numbers: getTempNumFromDb returns one for a key and main document,
 * optionally narrowed by fdType; deleteTempNumFromDb works by key and history, and
 * deleteExpiredNum takes a SysQuartzJobContext.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface IKmImissiveNumberService extends IBaseService {

    String getTempNumFromDb(String fdKey, IBaseModel mainDoc) throws Exception;

    String getTempNumFromDb(String fdKey, IBaseModel mainDoc, String fdType) throws Exception;

    void deleteTempNumFromDb(String fdKey, String fdHistory) throws Exception;

    void deleteExpiredNum(SysQuartzJobContext context) throws Exception;

}
