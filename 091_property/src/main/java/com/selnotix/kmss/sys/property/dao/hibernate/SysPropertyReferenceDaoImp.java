package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.property.dao.ISysPropertyReferenceDao;

/**
 * 
 * @description: 自定义属性引用表
 */
public class SysPropertyReferenceDaoImp extends BaseDaoImp
		implements ISysPropertyReferenceDao {

}
