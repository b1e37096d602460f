/*
 * Manages a filing category tree per model. isTemplateNode reports whether a category has no
 * children. getSysCategoryFiling walks a name path from its last element to its first, finding or
 * creating one category per level. Each created node is attached under the node found or created
 * at the step before. It returns the node for the first element.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.category.model.SysCategoryFiling;
import com.selnotix.kmss.sys.category.service.ISysCategoryFilingService;
import com.selnotix.kmss.sys.category.service.SysCategoryBaseService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class SysCategoryFilingServiceImp extends SysCategoryBaseService implements ISysCategoryFilingService {

    @Override
    public boolean isTemplateNode(String cateId) throws Exception {
        HQLInfo info = new HQLInfo();
        String whereBlock = "sysCategoryFiling.hbmParent.fdId=:cateId";
        info.setWhereBlock(whereBlock);
        info.setOrderBy("sysCategoryFiling.fdOrder");
        info.setParameter("cateId", cateId);
        List list = getBaseDao().findList(info);
        // A category with no child entries counts as a template node. An id that matches no
        // category also gives true.
        if (list.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public SysCategoryFiling getSysCategoryFiling(String modelName, List<String> path, List<Integer> orders)
            throws Exception {
        SysCategoryFiling categoryFiling = null;
        // The path is read in reverse: the last element is the root level and path.get(0) is the
        // deepest. orders must line up index by index with path. For example, path [B, A] looks up
        // root A, then B under A. An empty path returns null.
        for (int i = path.size() - 1; i >= 0; i--) {
            boolean isAdd = false;
            String name = path.get(i);
            HQLInfo hqlInfo = new HQLInfo();
            String whereBlock = new StringBuilder("sysCategoryFiling.fdModelName=:modelName")
                    .append(" and sysCategoryFiling.fdName=:name and sysCategoryFiling.hbmParent")
                    .append(categoryFiling == null ? " is null" : ".fdId=:fdId").toString();
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("modelName", modelName);
            hqlInfo.setParameter("name", name);
            if (categoryFiling != null) {
                hqlInfo.setParameter("fdId", categoryFiling.getFdId());
            }
            Object obj = findFirstOne(hqlInfo);
            if (obj == null) {
                isAdd = true;
            } else {
                categoryFiling = (SysCategoryFiling) obj;
            }
            if (isAdd) {
                SysCategoryFiling newCategoryFiling = new SysCategoryFiling();
                newCategoryFiling.setFdName(name);
                newCategoryFiling.setFdModelName(modelName);
                newCategoryFiling.setFdOrder(orders.get(i));
                newCategoryFiling.setDocCreateTime(new Date());
                newCategoryFiling.setDocCreator(UserUtil.getUser());
                newCategoryFiling.setFdParent(categoryFiling);
                getBaseDao().add(newCategoryFiling);
                categoryFiling = newCategoryFiling;
            }
        }
        return categoryFiling;
    }

}
