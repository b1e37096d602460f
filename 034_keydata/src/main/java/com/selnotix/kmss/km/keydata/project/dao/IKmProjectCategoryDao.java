package com.selnotix.kmss.km.keydata.project.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 项目分类 DAO接口
 */
public interface IKmProjectCategoryDao extends IBaseDao {

}
