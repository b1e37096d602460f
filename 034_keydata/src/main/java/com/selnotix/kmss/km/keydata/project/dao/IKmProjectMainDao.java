package com.selnotix.kmss.km.keydata.project.dao;

import com.selnotix.kmss.km.keydata.base.dao.IKmKeydataBaseDao;

/** 
 * 项目信息 DAO接口 
 */
public interface IKmProjectMainDao extends IKmKeydataBaseDao {

}
