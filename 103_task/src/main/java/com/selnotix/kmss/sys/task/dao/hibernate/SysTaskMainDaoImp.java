/*
 * Persists main tasks, which form a tree, and keeps the hierarchy path, the derived fields of the
 * root and its children, and the portlet cache in step with each write. update also refreshes the
 * overdue flag and rewrites the paths of the subtree when the computed path differs from the
 * stored one. Cache entries are cleared only when docStatus starts with '3' or higher.
 */
package com.selnotix.kmss.sys.task.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.constant.BaseTreeConstant;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.task.dao.ISysTaskMainDao;
import com.selnotix.kmss.sys.task.model.SysTaskCategory;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.spring.SysTaskMainPortletService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysTaskMainDaoImp extends BaseDaoImp implements ISysTaskMainDao,
        BaseTreeConstant {

    /**
     * A root with id "a" gets "xax" and its child "b" gets "xaxbx", so each descendant's path
     * begins with the path of every ancestor. A parent's path is read as stored, not recomputed.
     */
    @Override
    public String getTreeHierarchyId(IBaseTreeModel treeModel) {
        if (treeModel.getFdParent() != null) {
            return treeModel.getFdParent().getFdHierarchyId() + treeModel.getFdId() + "x";
        } else {
            return "x" + treeModel.getFdId() + "x";
        }
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysTaskMain sysTaskMain = (SysTaskMain) modelObj;
        sysTaskMain.resetFdPlanCompleteDateTime();
        // 重置fdHierarchyId
        sysTaskMain.setFdHierarchyId(getTreeHierarchyId(sysTaskMain));
        modelObj.recalculateFields();
        // 同步更新根任务
        SysTaskMain rootSysTaskMain = ((SysTaskMain) modelObj)
                .getRootSysTaskMain();
        // a new root task is its own root: it is saved below
        if (rootSysTaskMain != modelObj) {
            getHibernateTemplate().update(rootSysTaskMain);
        }
        // docStatus must be non-empty for the check below. "30" has '3' as its first character and
        // clears the cache, "20" does not, and a null or empty status throws after the save.
        getHibernateTemplate().save(modelObj);
        // 清除任务门户缓存
        if (sysTaskMain.getDocStatus().charAt(0) >= '3') {
            clearCache(sysTaskMain);
        }
        return modelObj.getFdId();
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysTaskMain sysTaskMain = (SysTaskMain) modelObj;
        sysTaskMain.resetFdPlanCompleteDateTime();
        String fdStatus = sysTaskMain.getFdStatus();
        // Only statuses "1", "2" and "4" get a new overdue flag, and they need a non-null planned
        // completion time. A plan time equal to now counts as overdue because after() is strict.
        if ("1".equals(fdStatus) || "2".equals(fdStatus)
                || "4".equals(fdStatus)) {
            if (sysTaskMain.getFdPlanCompleteDateTime().after(new Date())) {
                sysTaskMain.setFdPastDue("0");
            } else {
                sysTaskMain.setFdPastDue("1");
            }
        }
        modelObj.recalculateFields();
        // 重新计算并更新根任务及其下所有子任务
        SysTaskMain rootSysTaskMain = ((SysTaskMain) modelObj)
                .getRootSysTaskMain();
        rootSysTaskMain.recalculateFields();
        getHibernateTemplate().update(rootSysTaskMain);
        List<SysTaskMain> childList = rootSysTaskMain.getRootChildList();
        for (SysTaskMain childMain : childList) {
            childMain.recalculateFields();
            getHibernateTemplate().update(childMain);
        }

        // 更新子任务层级ID
        IBaseTreeModel treeModel = (IBaseTreeModel) modelObj;
        // The stored path is still the old one here, because this method never sets the new path
        // on the object.
        String hierarchyId = getTreeHierarchyId(treeModel);
        if (!hierarchyId.equals(treeModel.getFdHierarchyId())) {
            // A single bulk update swaps the old prefix for the new path on every row whose path
            // starts with it, this task included. With old "xaxbx" (length 5) and new "xcxbx", row
            // "xaxbxdx" keeps its substring from position 6, "dx", and becomes "xcxbxdx".
            StringBuilder hqlStr = new StringBuilder();
            hqlStr.append("update ").append(getModelName());
            hqlStr.append(" set fdHierarchyId='").append(hierarchyId)
                    .append("' || substring(fdHierarchyId, ");
            hqlStr.append(treeModel.getFdHierarchyId().length() + 1)
                    .append(", length(fdHierarchyId)) where ");
            hqlStr.append("substring(fdHierarchyId,1,")
                    .append(treeModel.getFdHierarchyId().length())
                    .append(")='").append(treeModel.getFdHierarchyId())
                    .append("'");
            getHibernateSession().createQuery(hqlStr.toString())
                    .executeUpdate();
        }
        // 清除任务门户缓存
        if (sysTaskMain.getDocStatus().charAt(0) >= '3') {
            clearCache(sysTaskMain);
        }

    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysTaskMain sysTaskMain = (SysTaskMain) modelObj;
        super.delete(sysTaskMain);
        // 清除任务门户缓存
        if (sysTaskMain.getDocStatus().charAt(0) >= '3') {
            clearCache(sysTaskMain);
        }
    }

    /**
     * Removes portlet cache entries whose keys contain the category id or "all". Category "c1"
     * gives "%c1%" and "%all%"; without a category only "%all%" is used.
     */
    private void clearCache(SysTaskMain sysTaskMain) {
        KmssCache cache = new KmssCache(SysTaskMainPortletService.class);
        List<String> keys = new ArrayList<String>();
        SysTaskCategory sysTaskCategory = sysTaskMain.getSysTaskCategory();
        if (sysTaskCategory != null) {
            keys.add(sysTaskCategory.getFdId());
        }
        keys.add("all");
        List<String> newkeys = new ArrayList<String>();
        for (String key : keys) {
            if (StringUtil.isNotNull(key)) {
                newkeys.add("%" + key + "%");
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("清除任务管理缓存，包含以下规则的KEY：" + newkeys);
        }
        cache.removePattern(newkeys);
    }
}
