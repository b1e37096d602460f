package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 签报红头模板Dao接口
 */
public interface IKmImissiveSignRedHeadTemplateDao extends IBaseDao {

}
