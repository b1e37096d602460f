package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateQuestionDao;

/**
 * 调查问题
 * 
 * 
 */
public class KmPindagateQuestionDaoImp extends BaseDaoImp implements
		IKmPindagateQuestionDao {

}
