/*
 * Builds the list of categories below a parent that a user is allowed to see, as CategoryEntity
 * records. The query comes from WSAuthorityUtils and runs through the operate service injected by
 * setActualOperateService, which must be set first. Each row is copied into a new entry that holds
 * its id, name, parent id, order and hierarchy id.
 */
package com.selnotix.kmss.kms.common.webservice.processor.category;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.webservice.form.category.CategoryEntity;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 按父分类及用户查询分类列表的服务类
 * 
 */
public class KmsSearchCategoryProcessor{
    
    public List<CategoryEntity> buildCategoryEntryList(String parentId, String userId,
                    String modelName, JSONObject ext) throws Exception {
        HQLInfo hqlInfo = WSAuthorityUtils.buildSearchCategoryHqlInfo(parentId,
												userId, modelName, null, ext);
        List<SysSimpleCategoryAuthTmpModel> models = actualOperateService
                .findList(hqlInfo);
        // The capacity equals the number of rows, and the entries keep the order of the query
        // result.
        List<CategoryEntity> lists = new ArrayList<CategoryEntity>(models
				.size());
        for (SysSimpleCategoryAuthTmpModel model : models) {
            CategoryEntity entry = new CategoryEntity();
            entry.setFdId(model.getFdId());
            entry.setFdName(model.getFdName());
			// Root categories have a null parent and are given an empty parent id, so callers
			// never receive null here.
			entry.setParentId(model.getFdParent() == null ?
					"":model.getFdParent().getFdId());
            entry.setOrder(model.getFdOrder());
            entry.setHierarchyId(model.getFdHierarchyId());
            lists.add(entry);
        }
        return lists;

    }

	protected IBaseService actualOperateService;

	public IBaseService getActualOperateService() {
		return actualOperateService;
	}

	public void setActualOperateService(IBaseService actualOperateService) {
		this.actualOperateService = actualOperateService;
	}

}
