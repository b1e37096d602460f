package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 课程随笔—模块 Dao接口
 * 
 */
public interface IKmsCourseNotesDao extends IBaseDao {

}
