/*
 * Finds the one interface-settings record for a given area id and category id, on top of the
 * generic simple-category preview DAO.
 */
package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategoryPreview;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryPreviewDaoImp;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 界面展示设置顺序 Dao Impl
 *
 */
public class KmsWikiCategoryPreviewDaoImp extends SysSimpleCategoryPreviewDaoImp {

    /**
     * 根据分类ID和场所ID获取分类界面设置信息
     */
    public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,
            String categoryId) throws Exception {
        HQLInfo hql = new HQLInfo();
        // Each of the four branches covers one mix of present and missing ids: an id that
        // StringUtil.isNotNull rejects becomes an "is null" test instead of a bound parameter. For
        // example, (null, "c1") matches only rows with no area and category c1.
        if (StringUtil.isNotNull(authAreaId)) {
            if (StringUtil.isNotNull(categoryId)) {
                hql.setWhereBlock(
                        "kmsWikiCategoryPreview.authAreaId=:authAreaId and kmsWikiCategoryPreview.fdCategoryId=:fdCategoryId ");
                hql.setParameter("fdCategoryId", categoryId);
            } else {
                hql.setWhereBlock(
                        "kmsWikiCategoryPreview.authAreaId=:authAreaId and kmsWikiCategoryPreview.fdCategoryId is null ");
            }
            // Bound once after the inner branch because both area-present clauses use :authAreaId.
            hql.setParameter("authAreaId", authAreaId);
        } else {
            if (StringUtil.isNotNull(categoryId)) {
                hql.setWhereBlock(
                        "kmsWikiCategoryPreview.authAreaId is null and kmsWikiCategoryPreview.fdCategoryId=:fdCategoryId ");
                hql.setParameter("fdCategoryId", categoryId);
            } else {
                hql.setWhereBlock(
                        "kmsWikiCategoryPreview.authAreaId is null and kmsWikiCategoryPreview.fdCategoryId is null");
            }
        }
        // Only the first row is kept, and the query has no order by, so which row comes back when
        // several match is not fixed; a null or empty list gives null.
        List<KmsWikiCategoryPreview> resutlList = findList(hql);
        KmsWikiCategoryPreview kmsWikiCategoryPreview = null;
        if (resutlList != null && !resutlList.isEmpty()) {
            kmsWikiCategoryPreview = resutlList.get(0);
        }
        return kmsWikiCategoryPreview;
    }
}
