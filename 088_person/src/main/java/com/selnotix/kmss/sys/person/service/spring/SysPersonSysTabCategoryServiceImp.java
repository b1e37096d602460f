/*
 * Queries system tab categories in two ways. The pushed queries build the current user's id set
 * (authorized org ids, plus the everyone user unless ECO is enabled and the user is external).
 * They return categories with status above 1 that are pushed to any id in that set, optionally
 * limited to link types. The admin-style queries return all categories or all link-type
 * categories, sorted by status then order. They carry the SYS_EDITOR auth check, either as a full
 * list or as a page driven by a caller-supplied HQLInfo.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonSysTabCategoryService;
import com.selnotix.kmss.sys.person.service.util.LinksCategoryPushStrategy;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目类型数据接口实现
 */
public class SysPersonSysTabCategoryServiceImp extends BaseCategoryService implements ISysPersonSysTabCategoryService {
    @Override
    public List<SysPersonSysTabCategory> findAllPushedTabCategories() throws Exception {
        // The org ids come from the logged-in user's auth info, so results differ per user and
        // session.
        List<Object> list = new ArrayList<Object>();
        list.addAll(UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        if (!SysOrgEcoUtil.IS_ENABLED_ECO || !SysOrgEcoUtil.isExternal()) {
            list.add(UserUtil.getEveryoneUser().getFdId());
        }
        HQLInfo info = new HQLInfo();
        info.setJoinBlock(" inner join sysPersonSysTabCategory.fdPushElements fdPushElements ");
        info.setWhereBlock("sysPersonSysTabCategory.fdStatus > 1 and fdPushElements.fdId in (:userids)");
        info.setParameter("userids", list);
        // Sorted by order only; status is not part of the sort here, unlike the admin queries
        // below.
        info.setOrderBy("sysPersonSysTabCategory.fdOrder");
        return this.findList(info);
    }

    @Override
    public List<SysPersonSysTabCategory> findAllPushedLinksCategories() throws Exception {
        List<Object> list = new ArrayList<Object>();
        list.addAll(UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        if (!SysOrgEcoUtil.IS_ENABLED_ECO || !SysOrgEcoUtil.isExternal()) {
            list.add(UserUtil.getEveryoneUser().getFdId());
        }
        HQLInfo info = new HQLInfo();
        info.setJoinBlock(" inner join sysPersonSysTabCategory.fdPushElements fdPushElements ");
        // Same push filter as findAllPushedTabCategories, plus a type restriction to
        // LINK_TYPE_NAMES.
        info.setWhereBlock("sysPersonSysTabCategory.fdStatus > 1 and sysPersonSysTabCategory.fdType in (:types) and fdPushElements.fdId in (:userids)");
        info.setParameter("userids", list);
        info.setParameter("types", LinksCategoryPushStrategy.LINK_TYPE_NAMES);
        info.setOrderBy("sysPersonSysTabCategory.fdOrder");
        return this.findList(info);
    }

    @Override
    public List<SysPersonSysTabCategory> findAllTabCategories() throws Exception {
        HQLInfo info = new HQLInfo();
        info.setOrderBy("sysPersonSysTabCategory.fdStatus desc, sysPersonSysTabCategory.fdOrder asc");
        // The SYS_EDITOR auth check is applied through HQLInfo rather than a where clause.
        info.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_EDITOR);
        return this.findList(info);
    }

    @Override
    public List<SysPersonSysTabCategory> findAllLinksCategories() throws Exception {
        HQLInfo info = new HQLInfo();
        info.setWhereBlock("sysPersonSysTabCategory.fdType in (:types)");
        info.setParameter("types", LinksCategoryPushStrategy.LINK_TYPE_NAMES);
        info.setOrderBy("sysPersonSysTabCategory.fdStatus desc, sysPersonSysTabCategory.fdOrder asc");
        info.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_EDITOR);
        return this.findList(info);
    }

    @Override
    public Page findAllTabCategories(HQLInfo hqlInfo) throws Exception {
        // The caller's HQLInfo is changed in place: after the call it carries this ordering and
        // auth check.
        hqlInfo.setOrderBy("sysPersonSysTabCategory.fdStatus desc, sysPersonSysTabCategory.fdOrder asc");
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_EDITOR);
        return this.findPage(hqlInfo);
    }

    @Override
    public Page findAllLinksCategories(HQLInfo hqlInfo) throws Exception {
        // Sets the where block and types parameter on the caller's HQLInfo, which is also modified
        // in place.
        hqlInfo.setWhereBlock("sysPersonSysTabCategory.fdType in (:types)");
        hqlInfo.setParameter("types", LinksCategoryPushStrategy.LINK_TYPE_NAMES);
        hqlInfo.setOrderBy("sysPersonSysTabCategory.fdStatus desc, sysPersonSysTabCategory.fdOrder asc");
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_EDITOR);
        return this.findPage(hqlInfo);
    }
}
