package com.selnotix.kmss.km.resource.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 包含资源表 数据访问接口
 * 
 */
public interface IKmResourceInfoContainsDao extends IBaseDao {

}
