/*
 * Adds updateDocumentTemplate, taking old and new template ids and returning an int.
 */
package com.selnotix.kmss.km.imissive.dao;

/**
 * 发文Dao接口
 */
public interface IKmImissiveSendMainDao extends IKmImissiveMainDao {

	public int updateDocumentTemplate(String fdOldTemplateId,
	        String fdNewTemplateId) throws Exception;
	
}
