package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchParticipleCategoryDao;

/**
 * 分词词库分类Dao接口实现
 * 
 */
public class SysFtsearchParticipleCategoryDaoImp extends BaseTreeDaoImp
        implements ISysFtsearchParticipleCategoryDao {

}
