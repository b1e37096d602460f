package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * 应用分类数据类
 */
public interface ISysNotifyRemindCategoryDao extends IBaseCoreDao {
}
