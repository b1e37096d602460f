package com.selnotix.kmss.km.pindagate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 调查问题
 * 
 * 
 */
public interface IKmPindagateQuestionDao extends IBaseDao {

}
