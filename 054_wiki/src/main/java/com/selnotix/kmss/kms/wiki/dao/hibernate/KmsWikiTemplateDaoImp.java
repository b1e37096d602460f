package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiTemplateDao;

/**
 * 模板 数据访问接口实现
 * 
 */
public class KmsWikiTemplateDaoImp extends BaseDaoImp implements IKmsWikiTemplateDao {


	
}
