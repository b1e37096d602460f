package com.selnotix.kmss.km.pindagate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 调查模板
 * 
 * 
 */
public interface IKmPindagateMainTempDao extends IBaseDao {

}
