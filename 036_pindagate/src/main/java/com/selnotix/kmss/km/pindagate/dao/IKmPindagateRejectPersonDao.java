package com.selnotix.kmss.km.pindagate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 调查问卷拒绝阅读人
 *
 *
 */
public interface IKmPindagateRejectPersonDao extends IBaseDao {

}
