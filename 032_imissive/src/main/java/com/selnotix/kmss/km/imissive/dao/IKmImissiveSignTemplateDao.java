package com.selnotix.kmss.km.imissive.dao;

/**
 * 签报模板Dao接口
 */
public interface IKmImissiveSignTemplateDao extends IKmImissiveTemplateDao {
    
}
