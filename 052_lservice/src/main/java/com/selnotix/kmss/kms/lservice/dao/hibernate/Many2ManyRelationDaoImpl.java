package com.selnotix.kmss.kms.lservice.dao.hibernate;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

/**
 * 多对多关系数据访问实现类
 * 
 */

public class Many2ManyRelationDaoImpl extends ExtendDataDaoImp {
}
