/*
 * Answers an XML data request with the organization elements whose ids are listed in the
 * "scopeHandles" parameter, optionally narrowed by a "keyword" parameter. The ids are resolved in
 * one batch through the core organization service, and each element is tested against the keyword.
 * Each match is turned into a dialog result map by OrgDialogUtil. Both services are injected
 * through setters and must be set before getDataList runs.
 */
package com.selnotix.kmss.sys.lbpmservice.node.communicate;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.service.spring.OrgDialogUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunicateScopeService extends BaseServiceImp implements IXMLDataBean {

    private ISysOrgCoreService sysOrgCoreService;

    private ISysOrgPersonService sysOrgPersonService;

    public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
        this.sysOrgPersonService = sysOrgPersonService;
    }

    /**
     * Returns an empty list when scopeHandles is null or empty; otherwise the matches keep the
     * order in which findByPrimaryKeys returns the elements.
     */
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        String scopeHandles = requestInfo.getParameter("scopeHandles");
        String searchKey = requestInfo.getParameter("keyword");
        List list = new ArrayList();
        if (StringUtil.isNull(scopeHandles)) {
            return list;
        }
        // Each semicolon-separated piece becomes one key, e.g. "a1;b2" gives {"a1", "b2"}.
        List<SysOrgElement> optHanderList = this.sysOrgCoreService.findByPrimaryKeys(scopeHandles.split(";"));
        for (SysOrgElement handler : optHanderList) {
            // Null names become empty strings so the contains checks below cannot fail on them.
            String name = StringUtil.isNull(handler.getFdName()) ? "" : handler.getFdName();
            String name_Pinyin = StringUtil.isNull(handler.getFdNamePinYin()) ? "" : handler.getFdNamePinYin();
            // org type 8: person, which can also be matched by login name
            if (8 == handler.getFdOrgType().intValue()) {
                // The login name is read from a person record loaded again by the same id, which
                // costs one extra lookup per person element.
                SysOrgPerson person = (SysOrgPerson) this.sysOrgPersonService.findByPrimaryKey(handler.getFdId());
                String login_name = StringUtil.isNull(person.getFdLoginName()) ? "" : person.getFdLoginName();
                // Matching is a case-sensitive substring test. For example, keyword "zhang" keeps
                // a person whose pinyin is "zhangsan" or whose login name is "zhang01". With no
                // keyword, every element is kept.
                if (StringUtil.isNull(searchKey) || (StringUtil.isNotNull(searchKey) && (name.contains(searchKey) || name_Pinyin.contains(searchKey) || login_name.contains(searchKey)))) {
                    Map node = OrgDialogUtil.getResultEntry(handler);
                    list.add(node);
                }
            } else if (StringUtil.isNull(searchKey) || (StringUtil.isNotNull(searchKey) && (name.contains(searchKey) || name_Pinyin.contains(searchKey)))) {
                Map node = OrgDialogUtil.getResultEntry(handler);
                list.add(node);
            }
        }
        return list;
    }

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }
}
