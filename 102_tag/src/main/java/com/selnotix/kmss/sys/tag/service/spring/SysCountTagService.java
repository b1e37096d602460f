/*
 * Recomputes stored usage counts for tags and tag categories with count queries run on Hibernate
 * sessions. updatefdCountQuoteTimes gives each categorised tag its own count of non-deleted main
 * relations and a total that adds the stored counts of its sub-tags, then saves the tag;
 * updateCategoryCountQuoteTimes stores how many tags point to each category. The relation service
 * is looked up from the Spring context when not injected, while the other two services must be set
 * before either method runs.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.hibernate.Session;

public class SysCountTagService extends BaseServiceImp {

    private ISysTagCategoryService sysTagCategoryService;

    public ISysTagCategoryService getSysTagCategoryService() {
        return sysTagCategoryService;
    }

    public void setSysTagCategoryService(
            ISysTagCategoryService sysTagCategoryService) {
        this.sysTagCategoryService = sysTagCategoryService;
    }

    private ISysTagMainRelationService sysTagMainRelationService = null;

    private ISysTagTagsService sysTagTagsService;

    public void setSysTagMainRelationService(
            ISysTagMainRelationService sysTagMainRelationService) {
        this.sysTagMainRelationService = sysTagMainRelationService;
    }

    public ISysTagMainRelationService getSysTagMainRelationService() {
        // Lazy fallback: without an injected relation service, the bean named
        // ISysTagMainRelationService is fetched once and kept in the field.
        if (sysTagMainRelationService == null) {
            sysTagMainRelationService = (ISysTagMainRelationService) SpringBeanUtil
                    .getBean("ISysTagMainRelationService");
        }
        return sysTagMainRelationService;
    }

    public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
        this.sysTagTagsService = sysTagTagsService;
    }

    public ISysTagTagsService getSysTagTagsService() {
        return sysTagTagsService;
    }

    public void updatefdCountQuoteTimes() throws Exception {
        // Only tags that have a category are processed; sub-tags reached below through fdMainTagId
        // are read for their stored counts but are recounted here only if they also have a
        // category.
        List<SysTagTags> tagList = getSysTagTagsService().findList(
                "sysTagTags.fdCategorys.fdId  is not null", null);
        for (int i = 0; i < tagList.size(); i++) {

            String sysTagName = tagList.get(i).getFdName();
            Session session = getSysTagMainRelationService().getBaseDao()
                    .getHibernateSession();
            List resultRows = session
                    .createQuery(
                            "select count(*) from com.selnotix.kmss.sys.tag.model.SysTagMainRelation sysTagmainrelation where sysTagmainrelation.fdTagName=? and sysTagmainrelation.docIsDelete=? ")
                    .setParameter(0, sysTagName).setParameter(1, false).list();
            // count(*) yields one row holding a Number, so the first element is read and narrowed
            // to int; relations whose docIsDelete is true are left out.
            int rowsize = ((Number) resultRows.get(0)).intValue();

            tagList.get(i).setFdQuoteTimes(rowsize);

            // 统计子类的数量
            Integer fdCountQuoteTimes = tagList.get(i).getFdQuoteTimes();
            // Sub-tags are matched by this tag's ID in fdMainTagId and their stored fdQuoteTimes
            // are added, e.g. an own count of 3 with sub-tags at 2 and 5 gives a total of 10.
            List<SysTagTags> tagList2 = getSysTagTagsService().findList(
                    "sysTagTags.fdMainTagId='" + tagList.get(i).getFdId() + "'",
                    null);
            if (tagList2 != null && tagList2.size() > 0) {
                for (int j = 0; j < tagList2.size(); j++) {
                    fdCountQuoteTimes = fdCountQuoteTimes
                            + tagList2.get(j).getFdQuoteTimes();
                }
            }
            tagList.get(i).setFdCountQuoteTimes(fdCountQuoteTimes);
            // Both the own count and the total are saved in one update per tag.
            getSysTagTagsService().update(tagList.get(i));

        }

    }

    public void updateCategoryCountQuoteTimes() throws Exception {
        List<SysTagCategory> categoryList = getSysTagCategoryService()
                .findList("sysTagCategory.fdId  is not null", null);
        for (int i = 0; i < categoryList.size(); i++) {
            // 根据tageCategoryId查询tagCategory有多少个TagTag
            String fdId = categoryList.get(i).getFdId();
            Session session = getSysTagTagsService().getBaseDao()
                    .getHibernateSession();
            List resultRows = session
                    .createQuery(
                            "select count(*) from com.selnotix.kmss.sys.tag.model.SysTagTags sysTagTags where sysTagTags.fdCategorys.fdId =?")
                    .setParameter(0, fdId).list();
            // Each category gets the number of tags whose category ID equals its own, and the
            // count is saved through the tag service's update.
            int rowsize = ((Number) resultRows.get(0)).intValue();
            categoryList.get(i).setFdTagQuoteTimes(rowsize);
            getSysTagTagsService().update(categoryList.get(i));
        }

    }

}
