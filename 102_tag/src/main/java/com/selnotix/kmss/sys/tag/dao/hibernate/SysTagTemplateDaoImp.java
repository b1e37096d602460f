package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagTemplateDao;

/**
 * 标签模版DAO实现类
 */
public class SysTagTemplateDaoImp extends BaseCoreInnerDaoImp implements
		ISysTagTemplateDao {

}
