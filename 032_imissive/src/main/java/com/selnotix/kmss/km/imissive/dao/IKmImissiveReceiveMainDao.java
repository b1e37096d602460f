/*
 * Adds updateDocumentTemplate, which takes old and new template ids and returns an int, to
 * IKmImissiveMainDao.
 */
package com.selnotix.kmss.km.imissive.dao;

/**
 * 收文Dao接口
 */
public interface IKmImissiveReceiveMainDao extends IKmImissiveMainDao {
    
    public int updateDocumentTemplate(String fdOldTemplateId,
            String fdNewTemplateId) throws Exception;
	
}
