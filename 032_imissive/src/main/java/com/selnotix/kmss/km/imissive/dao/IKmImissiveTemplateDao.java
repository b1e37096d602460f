package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 流程模板通用Dao接口
 */
public interface IKmImissiveTemplateDao extends IBaseDao {

}
