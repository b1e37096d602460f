/*
 * Gives the current user a list of personal tab categories: either all of them or only the link
 * types, merged with the system categories pushed to that user. The fetch methods write the merge
 * outcome back through the base DAO. Personal entries that point to a system category no longer
 * pushed are deleted, and each newly pushed category gets a new personal row. The find methods run
 * the same merge without writing anything and keep only entries whose status is above 1. Both
 * paths first pass the personal list through inherited flag logic keyed by the string from
 * getMergedFlag.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.person.model.SysPersonMyTabCategory;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonMyTabCategoryService;
import com.selnotix.kmss.sys.person.service.ISysPersonSysTabCategoryService;
import com.selnotix.kmss.sys.person.service.util.CategoryCreator;
import com.selnotix.kmss.sys.person.service.util.LinksCategoryPushStrategy;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目类型数据接口实现
 */
public class SysPersonMyTabCategoryServiceImp extends MergedFlagService implements ISysPersonMyTabCategoryService {

    /**
     * Injected through the setter; every fetch and find method calls it, so it must be set before
     * use or those calls throw NullPointerException.
     */
    private ISysPersonSysTabCategoryService sysTabCategoryService;

    public void setSysTabCategoryService(ISysPersonSysTabCategoryService sysTabCategoryService) {
        this.sysTabCategoryService = sysTabCategoryService;
    }

    /**
     * The creator copies only fdType into the new personal category, because the strategy links it
     * to its system category right after creating it. The returned result holds three lists: rows
     * to delete, rows to add, and the full merged list.
     */
    private LinksCategoryPushStrategy.MergeAndUpdateCategoryResult<SysPersonMyTabCategory> getMergeResult(List<SysPersonMyTabCategory> allMyTabs, List<SysPersonSysTabCategory> sysTabs) {
        LinksCategoryPushStrategy<SysPersonMyTabCategory, SysPersonSysTabCategory> strategy = new LinksCategoryPushStrategy<SysPersonMyTabCategory, SysPersonSysTabCategory>(allMyTabs, sysTabs, new CategoryCreator<SysPersonMyTabCategory, SysPersonSysTabCategory>() {
            @Override
            public SysPersonMyTabCategory create(SysPersonSysTabCategory category) {
                SysPersonMyTabCategory myTab = new SysPersonMyTabCategory();
                myTab.setFdType(category.getFdType());
                return myTab;
            }
        });
        return strategy.mergeCategories().getResult();
    }

    private List<SysPersonMyTabCategory> mergeAndUpdateCategory(List<SysPersonMyTabCategory> allMyTabs, List<SysPersonSysTabCategory> sysTabs) throws Exception {
        // The merge works on whatever list the inherited checkListFlag returns, not on the raw
        // query result.
        allMyTabs = checkListFlag(allMyTabs);
        LinksCategoryPushStrategy.MergeAndUpdateCategoryResult<SysPersonMyTabCategory> result = getMergeResult(allMyTabs, sysTabs);
        // Deleted rows are personal entries whose referenced system category is absent from
        // sysTabs. The added rows are the same objects that appear in mergedResult.
        for (SysPersonMyTabCategory my : result.deleteResult) {
            this.getBaseDao().delete(my);
        }
        for (SysPersonMyTabCategory my : result.addResult) {
            this.getBaseDao().add(my);
        }
        return result.mergedResult;
    }

    private List<SysPersonMyTabCategory> loadPersonAllTabCategories() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // No type filter here, so link-type rows are loaded too.
        hqlInfo.setWhereBlock("docCreator.fdId = :user");
        hqlInfo.setParameter("user", UserUtil.getUser().getFdId());
        return this.findList(hqlInfo);
    }

    private List<SysPersonMyTabCategory> loadPersonAllLinkCategories() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Limits the personal rows to the shortcut and hotlink types, matching the system side of
        // findAllPushedLinksCategories.
        hqlInfo.setWhereBlock("docCreator.fdId = :user and fdType in (:types)");
        hqlInfo.setParameter("user", UserUtil.getUser().getFdId());
        hqlInfo.setParameter("types", LinksCategoryPushStrategy.LINK_TYPE_NAMES);
        return this.findList(hqlInfo);
    }

    @Override
    public List<SysPersonMyTabCategory> fetchPersonAllTabCategories() throws Exception {
        List<SysPersonMyTabCategory> allMyTabs = loadPersonAllTabCategories();
        List<SysPersonSysTabCategory> sysTabs = sysTabCategoryService.findAllPushedTabCategories();
        // This call has side effects: it deletes and adds rows for the current user as well as
        // returning the merged list.
        return mergeAndUpdateCategory(allMyTabs, sysTabs);
    }

    @Override
    public List<SysPersonMyTabCategory> fetchPersonAllLinksCategories() throws Exception {
        List<SysPersonMyTabCategory> allMyTabs = loadPersonAllLinkCategories();
        List<SysPersonSysTabCategory> sysTabs = sysTabCategoryService.findAllPushedLinksCategories();
        return mergeAndUpdateCategory(allMyTabs, sysTabs);
    }

    @Override
    public List<SysPersonMyTabCategory> findPersonInEffectTabCategories() throws Exception {
        List<SysPersonMyTabCategory> allMyTabs = loadPersonAllTabCategories();
        List<SysPersonSysTabCategory> sysTabs = sysTabCategoryService.findAllPushedTabCategories();
        // When the inherited isViewFlag returns true for this row count and the "tab" key, the
        // user's own rows are ignored. The result is then built only from pushed system
        // categories, as fresh unsaved personal copies.
        if (sysPersonMyMergedFlagService.isViewFlag(allMyTabs.size(), getMergedFlag())) {
            allMyTabs = new ArrayList<SysPersonMyTabCategory>();
        }
        LinksCategoryPushStrategy.MergeAndUpdateCategoryResult<SysPersonMyTabCategory> result = getMergeResult(allMyTabs, sysTabs);
        // Nothing is persisted here; delete and add results are discarded and only entries with
        // status above 1 are returned.
        return result.getInEffectResult();
    }

    @Override
    public List<SysPersonMyTabCategory> findPersonInEffectLinksCategories() throws Exception {
        List<SysPersonMyTabCategory> allMyTabs = loadPersonAllLinkCategories();
        List<SysPersonSysTabCategory> sysTabs = sysTabCategoryService.findAllPushedLinksCategories();
        if (sysPersonMyMergedFlagService.isViewFlag(allMyTabs.size(), getMergedFlag())) {
            allMyTabs = new ArrayList<SysPersonMyTabCategory>();
        }
        LinksCategoryPushStrategy.MergeAndUpdateCategoryResult<SysPersonMyTabCategory> result = getMergeResult(allMyTabs, sysTabs);
        return result.getInEffectResult();
    }

    /**
     * Key passed to both the inherited flag check and isViewFlag.
     */
    @Override
    protected String getMergedFlag() {
        return "tab";
    }
}
