/*
 * Supplies one level of the area tree. Each request returns the available children of parentId, or
 * the top-level areas when parentId is blank, ordered by fdOrder ascending and checked with the
 * SYS_READER auth type. Node text is the plain name, or, when modelName is given, the name
 * followed by its organizations and administrators. Areas for which SysAuthAreaHelper.isAdmin
 * returns false are still listed but carry isShowCheckBox false.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 制度区域树数据
 *
 */
public class SysAuthAreaTreeService implements IXMLDataBean {

    protected ISysAuthAreaService sysAuthAreaService;

    public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
        this.sysAuthAreaService = sysAuthAreaService;
    }

    @Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo)
            throws Exception {
        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        String parentId = requestInfo.getParameter("parentId");
        String modelName = requestInfo.getParameter("modelName");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setAuthCheckType("SYS_READER");
        if (StringUtil.isNotNull(parentId)) {
            hqlInfo.setWhereBlock("sysAuthArea.hbmParent.fdId = :parentId");
            hqlInfo.setParameter("parentId", parentId);
        } else {
            hqlInfo.setWhereBlock("sysAuthArea.hbmParent is null");
        }
        // The availability filter is joined with " and " to whichever parent condition was set
        // above, so both branches leave out unavailable areas.
        hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
                " and ", "sysAuthArea.fdIsAvailable = true"));
        hqlInfo.setOrderBy("sysAuthArea.fdOrder asc");

        // No select block is set, so the rows are whole entities and can be cast to SysAuthArea
        // below.
        List<?> result = sysAuthAreaService.findValue(hqlInfo);
        for (int i = 0; i < result.size(); i++) {
            SysAuthArea sysAuthArea = (SysAuthArea) result.get(i);
            Map<String, String> node = new HashMap<String, String>();
            node.put("value", sysAuthArea.getFdId());
            if (StringUtil.isNull(modelName)) {
                node.put("text", sysAuthArea.getFdName());
            } else {
                node.put("text", getNodeText(sysAuthArea));
            }
            // Nodes keep the default checkbox only when isAdmin is true for the area's id.
            if (!SysAuthAreaHelper.isAdmin(sysAuthArea.getFdId())) {
                node.put("isShowCheckBox", "false");
            }
            rtnList.add(node);
        }
        return rtnList;
    }

    /**
     * For example, area A with organizations X and Y and no administrators gives "A
     * （所属组织：[X;Y]，管理员：无）". Each name is prefixed with ";" and substring(1) drops the first one.
     */
    private String getNodeText(SysAuthArea sysAuthArea) {
        StringBuilder sb = new StringBuilder();
        sb.append(sysAuthArea.getFdName()).append(" （所属组织：");
        List<SysOrgElement> orgs = sysAuthArea.getAuthAreaOrg();
        if (!ArrayUtil.isEmpty(orgs)) {
            StringBuilder orgSb = new StringBuilder();
            for (SysOrgElement org : orgs) {
                orgSb.append(";").append(org.getFdName());
            }
            sb.append("[").append(orgSb.substring(1)).append("]");
        } else {
            sb.append("无");
        }
        sb.append("，管理员：");
        List<SysOrgElement> admins = sysAuthArea.getAuthAreaAdmin();
        if (!ArrayUtil.isEmpty(admins)) {
            StringBuilder adminSb = new StringBuilder();
            for (SysOrgElement admin : admins) {
                adminSb.append(";").append(admin.getFdName());
            }
            sb.append("[").append(adminSb.substring(1)).append("]）");
        } else {
            sb.append("无）");
        }
        return sb.toString();
    }
}
