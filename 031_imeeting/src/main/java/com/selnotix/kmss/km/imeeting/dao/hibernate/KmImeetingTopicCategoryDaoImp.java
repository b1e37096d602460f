/*
 * Binds its category DAO contract to SysSimpleCategoryDaoImp, reusing that class's behaviour with
 * no overrides.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.km.imeeting.dao.IKmImeetingTopicCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

public class KmImeetingTopicCategoryDaoImp extends SysSimpleCategoryDaoImp implements
        IKmImeetingTopicCategoryDao {

}
