package com.selnotix.kmss.kms.kmaps.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.kmaps.dao.IKmsKmapsPreviewDao;

/**
 * 知识背景地图文档操作
 * 
 */
public class KmsKmapsPreviewDaoImp extends BaseDaoImp implements IKmsKmapsPreviewDao{

	
}
