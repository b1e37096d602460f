package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchSynonymDao;

/**
 * 同义词词典Dao接口实现
 * 
 */
public class SysFtsearchSynonymDaoImp extends BaseDaoImp implements
		ISysFtsearchSynonymDao {
	
}
