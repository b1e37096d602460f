package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.sys.doc.dao.hibernate.SysDocBaseInfoDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchParticipleDao;

/**
 * 自定义分词Dao接口实现
 * 
 */
public class SysFtsearchParticipleDaoImp extends SysDocBaseInfoDaoImp implements
        ISysFtsearchParticipleDao {

}
