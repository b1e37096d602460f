package com.selnotix.kmss.kms.kmaps.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.kmaps.dao.IKmsKmapsTemplateDao;

/**
 * 知识模板操作
 * 
 */
public class KmsKmapsTemplateDaoImp extends BaseDaoImp implements IKmsKmapsTemplateDao {


}
