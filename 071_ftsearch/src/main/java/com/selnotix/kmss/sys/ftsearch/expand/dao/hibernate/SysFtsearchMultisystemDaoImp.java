package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchMultisystemDao;

/**
 * 多个全文检索系统Dao接口实现
 * 
 */
public class SysFtsearchMultisystemDaoImp extends BaseDaoImp implements
        ISysFtsearchMultisystemDao {

}
