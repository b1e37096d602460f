package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsCourseNotesDao;

/**
 * 课程随笔—模块 Dao接口实现类
 * 
 */
public class KmsCourseNotesDaoImp extends BaseDaoImp implements
		IKmsCourseNotesDao {

}
