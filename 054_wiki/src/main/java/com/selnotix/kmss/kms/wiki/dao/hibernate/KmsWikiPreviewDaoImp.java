package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiPreviewDao;

/**
 * 知识仓库界面设置顺序 数据访问接口实现
 * 
 */
public class KmsWikiPreviewDaoImp extends BaseDaoImp implements IKmsWikiPreviewDao {


	
}
