/*
 * Checks whether a category name is still free among the simple categories this service manages.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeIntroCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

/**
 * 知识中心首页入口属性分类 服务类
 */
public class KmsHomeKnowledgeIntroCategoryServiceImp
		extends SysSimpleCategoryServiceImp
		implements IKmsHomeKnowledgeIntroCategoryService {

	
	@Override
    public boolean valiName(String name) throws Exception{
		HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("fdName = :fdName");
        hql.setParameter("fdName", name);
        hql.setSelectBlock("fdId");
        // Only the fdId of the first match is selected. No match returns true, meaning the name is
        // free; any match returns false.
        Object fdId = findFirstOne(hql);
        if (fdId == null) {
			return true;
		} else {
			return false;
		}
		
    }

}
