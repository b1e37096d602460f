package com.selnotix.kmss.km.imissive.dao;

/**
 * 收文模板Dao接口
 */
public interface IKmImissiveReceiveTemplateDao extends IKmImissiveTemplateDao {

}
