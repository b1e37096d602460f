/*
 * Supplies tree nodes for the current user's contact groups. With no parentId it returns the
 * groups the logged-in user created, as maps holding a name and an id. With a parentId it returns
 * that group's members, each with a link to a page listing that member's sent messages. Both
 * branches filter on the logged-in user's id, so a group id belonging to another user yields no
 * children. The services are injected through setters and must be set before getDataList is
 * called.
 */
package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.sms.model.SysSmsSortofpeople;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortofpeopleService;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortsService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用联系人组的树形结构的service接口实现类
 */
public class SysSmsSortofpeopleTreeServiceImp implements IXMLDataBean {

    /**
     * Queried in both branches: findValue returns column arrays for the group list, and findList
     * returns group entities for the member list.
     */
    private ISysSmsSortofpeopleService sysSmsSortofpeopleService;
    private ISysSmsSortsService sysSmsSortsService;

    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        // Shared result for both branches; node order follows the order the query returns rows.
        List rtnList = new ArrayList();
        String parentId = xmlContext.getParameter("parentId");
        if (StringUtil.isNull(parentId)) {
            // 根节点
            HQLInfo hqlInfo = new HQLInfo();
            // The order of this select block fixes the array positions read below: index 0 is the
            // name and index 1 is the id.
            hqlInfo.setSelectBlock("sysSmsSortofpeople.fdName,sysSmsSortofpeople.fdId");
            hqlInfo
                    .setWhereBlock("sysSmsSortofpeople.fdCreator.fdId=:fdCreatorId");
            hqlInfo.setParameter("fdCreatorId", UserUtil.getUser().getFdId());
            List sortsList = sysSmsSortofpeopleService.findValue(hqlInfo);
            for (int i = 0; i < sortsList.size(); i++) {
                Object[] info = (Object[]) sortsList.get(i);
                Map node = new HashMap();
                node.put("text", info[0].toString());
                // The group id stored as value is what the else branch expects as parentId to list
                // that group's members.
                node.put("value", info[1]);
                rtnList.add(node);
            }
            return rtnList;
        } else {
            // 二级节点，根据一级节点的FdId查sysSmsSortofpeople，取出sortedPersons里的对象
            HQLInfo hql = new HQLInfo();
            hql
                    .setWhereBlock("sysSmsSortofpeople.fdId=:parentId and sysSmsSortofpeople.fdCreator.fdId=:fdCreatorId");
            // If the id matches none of this user's groups, the list is empty and no children are returned.
            hql.setParameter("fdCreatorId", UserUtil.getUser().getFdId());
            hql.setParameter("parentId", parentId);
            // findList is used here instead of findValue because the whole entity is needed to
            // reach its sortedPersons collection.
            List sortPersonList = sysSmsSortofpeopleService.findList(hql);
            if (sortPersonList.isEmpty()) {
                return rtnList;
            }
            // Only the first match is read.
            SysSmsSortofpeople sysSmsSortofpeople = (SysSmsSortofpeople) sortPersonList
                    .get(0);
            List persons = sysSmsSortofpeople.getSortedPersons();
            for (int i = 0; i < persons.size(); i++) {
                SysOrgElement info = (SysOrgElement) persons.get(i);
                Map node = new HashMap();
                node.put("value", info.getFdId());
                node.put("text", info.getFdName());
                // Member nodes carry isAutoFetch "0"; the group nodes built above carry no such
                // key.
                node.put("isAutoFetch", "0");
                // For example, context path "/app" and member id "abc" give
                // "/app/sys/sms/sys_sms_main/sysSmsMain.do?method=showSmsForPersonList&parentId=abc";
                // here parentId holds the member's id, not the group's.
                StringBuffer sb = new StringBuffer();
                // 查询某常用联系人的发信息记录
                sb.append(xmlContext.getContextPath()).append(
                        "/sys/sms/sys_sms_main/sysSmsMain.do"
                                + "?method=showSmsForPersonList&parentId="
                                + info.getFdId());
                node.put("href", sb.toString());
                rtnList.add(node);
            }
            return rtnList;
        }
    }

    public void setSysSmsSortofpeopleService(
            ISysSmsSortofpeopleService sysSmsSortofpeopleService) {
        this.sysSmsSortofpeopleService = sysSmsSortofpeopleService;
    }

    public void setSysSmsSortsService(ISysSmsSortsService sysSmsSortsService) {
        this.sysSmsSortsService = sysSmsSortsService;
    }

}
