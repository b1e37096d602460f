/*
 * Looks up the system navigation categories pushed to the current user. A category matches when
 * its status is above 1 and one of its push elements has an id among the user's authorized org
 * ids. The everyone user's id also counts, unless ECO is enabled and the user is external. Results
 * come back sorted by status descending, then order ascending.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonSysNavCategoryService;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统栏目类型数据接口实现
 */
public class SysPersonSysNavCategoryServiceImp extends BaseCategoryService implements ISysPersonSysNavCategoryService {

    @Override
    public List<SysPersonSysNavCategory> findPersonPushedNavs() throws Exception {
        List<Object> list = new ArrayList<Object>();
        list.addAll(UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        // External users under ECO do not receive categories pushed only to everyone.
        if (!SysOrgEcoUtil.IS_ENABLED_ECO || !SysOrgEcoUtil.isExternal()) {
            list.add(UserUtil.getEveryoneUser().getFdId());
        }
        HQLInfo info = new HQLInfo();
        // The inner join means a category with no push elements can never match.
        info.setJoinBlock(" inner join sysPersonSysNavCategory.fdPushElements fdPushElements");
        info.setWhereBlock("sysPersonSysNavCategory.fdStatus > 1 and fdPushElements.fdId in (:userids)");
        info.setParameter("userids", list);
        info.setOrderBy("sysPersonSysNavCategory.fdStatus desc, sysPersonSysNavCategory.fdOrder asc");
        return this.findList(info);
    }
}
