package com.selnotix.kmss.sys.xform.maindata.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 提供SysFormMainDataInsystem的数据访问方法
 */
public interface ISysFormMainDataInsystemDao extends IBaseDao {

}
