package com.selnotix.kmss.km.imissive.dao;

/**
 * 发文模板Dao接口
 */
public interface IKmImissiveSendTemplateDao extends IKmImissiveTemplateDao {

}
