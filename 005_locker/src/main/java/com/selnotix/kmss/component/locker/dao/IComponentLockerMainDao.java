package com.selnotix.kmss.component.locker.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
  * 主表
  */
public interface IComponentLockerMainDao extends IBaseDao {

	
}
