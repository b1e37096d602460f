/*
 * Finds one expert category preview by an auth area id and a category id. getCategoryPreview turns
 * each id into an equality test or an is null test, runs the query through the inherited findList
 * and returns the first match or null.
 */
package com.selnotix.kmss.kms.expert.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.expert.model.KmsExpertCategoryPreview;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryPreviewDaoImp;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmsExpertCategoryPreviewDao extends SysSimpleCategoryPreviewDaoImp {
    
    /**
     * An id that StringUtil.isNotNull rejects matches only rows whose column is null, not rows of
     * any value. Example: authAreaId a1 with no categoryId builds authAreaId=:authAreaId and
     * fdCategoryId is null.
     */
    public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId, String categoryId) throws Exception {
        HQLInfo hql = new HQLInfo();
        if(StringUtil.isNotNull(authAreaId)){
            if(StringUtil.isNotNull(categoryId)){
                hql.setWhereBlock("kmsExpertCategoryPreview.authAreaId=:authAreaId and kmsExpertCategoryPreview.fdCategoryId=:fdCategoryId ");
                hql.setParameter("fdCategoryId", categoryId);
            }else{
                hql.setWhereBlock("kmsExpertCategoryPreview.authAreaId=:authAreaId and kmsExpertCategoryPreview.fdCategoryId is null ");
            }
            // Bound after the inner branch because both of its where blocks use :authAreaId.
            hql.setParameter("authAreaId", authAreaId);
        }else{
            if(StringUtil.isNotNull(categoryId)){
                hql.setWhereBlock("kmsExpertCategoryPreview.authAreaId is null and kmsExpertCategoryPreview.fdCategoryId=:fdCategoryId ");
                hql.setParameter("fdCategoryId", categoryId);
            }else{
                hql.setWhereBlock("kmsExpertCategoryPreview.authAreaId is null and kmsExpertCategoryPreview.fdCategoryId is null");
            }
        }
        // No order is set here, so if several rows match, which one comes first is left to the
        // query; a null or empty result yields null.
        List<KmsExpertCategoryPreview> resutlList = findList(hql);
        KmsExpertCategoryPreview kmsExpertCategoryPreview = null;
        if(resutlList != null && !resutlList.isEmpty()){
            kmsExpertCategoryPreview = resutlList.get(0);
        }
        return kmsExpertCategoryPreview;
    }
}
