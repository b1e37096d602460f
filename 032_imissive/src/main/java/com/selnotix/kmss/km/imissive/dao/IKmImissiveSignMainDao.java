/*
 * Adds updateDocumentTemplate, taking old and new template ids and returning an int.
 */
package com.selnotix.kmss.km.imissive.dao;

/**
 * 签报Dao接口
 */
public interface IKmImissiveSignMainDao extends IKmImissiveMainDao {

	public int updateDocumentTemplate(String fdOldTemplateId, String fdNewTemplateId) throws Exception;

}
