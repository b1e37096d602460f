package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateTemplateDao;

/**
 * 调查模板
 * 
 * 
 */
public class KmPindagateTemplateDaoImp extends BaseCreateInfoDaoImp implements
		IKmPindagateTemplateDao {

}
