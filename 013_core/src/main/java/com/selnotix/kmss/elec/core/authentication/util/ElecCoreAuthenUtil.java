/*
 * Finds ids of inner-source personal authentication records that belong to organization persons
 * and whose organization element, matched by the same fdId, has type 8 and is unavailable. Two
 * queries run in order: the authentication records first, then organization elements filtered by
 * those ids.
 */
package com.selnotix.kmss.elec.core.authentication.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.authentication.IPersonAuthenticationManagementService;
import com.selnotix.kmss.elec.core.authentication.SourceTypeEnum;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子签约三方认证工具类
 *
 */
public class ElecCoreAuthenUtil {
    /**
     * 获取被停用的人员Id列表（ elecAuthenPersonal 对应 sysOrgElement 中fdIsAvailable为false）
     */
    public static List<String> getDisablePerson() {
        // Any exception from either query is printed and turned into a null result.
        try {
            List<String> fdIds = new ArrayList<String>();
            IPersonAuthenticationManagementService authenticationManagementService = ElecPlugin
                    .getPersonAuthenticationManagementService();
            // Without the authentication service, fdIds stays empty and the organization query
            // still runs with an empty id list.
            if (authenticationManagementService != null) {
                HQLInfo hqlInfo = new HQLInfo();
                String whereBlock = "elecAuthenPersonal.fdModelName =:fdModelName and fdSource =:fdSource";
                hqlInfo.setWhereBlock(whereBlock);
                hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
                hqlInfo.setParameter("fdSource", SourceTypeEnum.INNER.getCode());

                // The collected ids are the authentication records' own fdId values, reused below
                // as organization element ids.
                List<BaseModel> elecAuthenPersonals = authenticationManagementService.findList(hqlInfo);
                if (elecAuthenPersonals != null && elecAuthenPersonals.size() > 0) {
                    for (BaseModel baseModel : elecAuthenPersonals) {
                        fdIds.add(baseModel.getFdId());
                    }
                }
            }

            List<String> ids = new ArrayList<String>();
            HQLInfo hqlInfo = new HQLInfo();
            // The fdOrgType = 8 condition is kept as written; only elements among the collected
            // ids with fdIsAvailable false match.
            String whereBlock = "sysOrgElement.fdOrgType = 8 and sysOrgElement.fdIsAvailable =:fdIsAvailable and sysOrgElement.fdId in (:fdIds)";
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("fdIsAvailable", false);
            hqlInfo.setParameter("fdIds", fdIds);
            ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
                    .getBean("sysOrgElementService");
            if (sysOrgElementService != null) {
                List<SysOrgElement> list = sysOrgElementService.findList(hqlInfo);
                if (list != null && list.size() > 0) {
                    for (SysOrgElement sysOrgElement : list) {
                        ids.add(sysOrgElement.getFdId());
                    }
                    // A non-empty result is returned. An empty or null query result, or a missing
                    // element service, falls through to null.
                    return ids;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
