/*
 * Runs sample HQL strings through HQLConverTool.genSecondHql and prints each result with a
 * trailing semicolon and a blank line, so the rewritten text can be checked by eye. The strings
 * cover joins with and without fetch, nested subqueries, named, positional and numbered
 * parameters, union all inside exists, and irregular whitespace. Only the strings added to the
 * list are converted on a given run, and nothing is asserted.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.util.ArrayList;
import java.util.List;

public class HQLConverToolTest {

    public static void main(String[] args) {
        // Portal page query with a plain left join, an in-list named parameter and a multi-column
        // order by that starts with a length() call.
        String hql1 = "select  sysPortalMainPage  from com.selnotix.kmss.sys.portal.model.SysPortalMainPage sysPortalMainPage"
                + " left join  sysPortalMainPage.sysPortalMain where  sysPortalMainPage.sysPortalMain.fdEnabled = true "
                + "and  sysPortalMainPage.sysPortalPage.defReaders.fdId  in (:kmss_in_sysPortalMainPage0__0)  order by  "
                + "length(sysPortalMainPage.sysPortalMain.fdHierarchyId),sysPortalMainPage.sysPortalMain.fdOrder,sysPortalMainPage.fdOrder,"
                + "sysPortalMainPage.sysPortalMain.fdId,sysPortalMainPage.fdId";
        // Same shape as hql1 but selecting an association's id, with no join clause and a trailing
        // space.
        String hql2 = "select  sysPortalMainPage.sysPortalMain.fdId  from  com.selnotix.kmss.sys.portal.model.SysPortalMainPage sysPortalMainPage  "
                + "where  sysPortalMainPage.sysPortalMain.fdEnabled = true and  sysPortalMainPage.sysPortalMain.defReaders.fdId  in (:kmss_in_sysPortalMainPage0__0) "
                + " order by  length(sysPortalMainPage.sysPortalMain.fdHierarchyId),sysPortalMainPage.sysPortalMain.fdOrder,sysPortalMainPage."
                + "fdOrder,sysPortalMainPage.sysPortalMain.fdId,sysPortalMainPage.fdId ";
        // Fully qualified entity name with named parameters written as =:name, without a space.
        String hql3 = "select count(t.fdId) from com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg t where fdProcessId =:processId and fdFactNodeId =:factNodeId and t.fdOrg.fdId in (:ids)";
        // Short entity name with two positional ? parameters.
        String hql4 = "select reader.fdOrgId from LbpmAuditNoteRtReader reader where reader.fdProcess.fdId = ? and reader.fdNote.fdId = ?";
        // Two entities in the from clause, joined by a where condition, plus one positional
        // parameter.
        String hql5 = "select count(d.fdId) from LbpmProcessDefinition d, LbpmProcess p where d.fdId = p.fdTemplateId and d.fdTemplateId = ?";
        // Named parameters, and a path (fdNote.fdId) used without the alias prefix.
        String hql6 = "select reader.fdOrgId from LbpmAuditNoteReader reader where reader.fdProcess.fdId = :processId and fdNote.fdId = :noteId";
        // Embeds a newline and tabs between clauses to exercise whitespace handling.
        String hql7 = "select node from LbpmNodeDefinition node \n" + "        \t\twhere node.fdProcess.fdId = ?";
        // Numbered positional parameter ?0 after a run of spaces, across two qualified entities.
        String hql8 = "select count(d.fdId) from com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition d, "
                + "com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess p "
                + "          where d.fdId = p.fdTemplateId and d.fdTemplateId = ?0";
        // Differs from hql1 only by using left join fetch and ending in a trailing space.
        String hql9 = "select  sysPortalMainPage  from com.selnotix.kmss.sys.portal.model.SysPortalMainPage sysPortalMainPage"
                + " left join fetch sysPortalMainPage.sysPortalMain where  sysPortalMainPage.sysPortalMain.fdEnabled = true "
                + "and  sysPortalMainPage.sysPortalPage.defReaders.fdId  in (:kmss_in_sysPortalMainPage0__0)  order by  "
                + "length(sysPortalMainPage.sysPortalMain.fdHierarchyId),sysPortalMainPage.sysPortalMain.fdOrder,sysPortalMainPage.fdOrder,"
                + "sysPortalMainPage.sysPortalMain.fdId,sysPortalMainPage.fdId ";
        // Selects several scalar columns, including one reached through an aliased left join.
        String hql10 = "select sysCategoryMain.fdName, sysCategoryMain.fdId, sysCategoryMain.fdHierarchyId, hbmParent.fdId, "
                + "sysCategoryMain.fdDesc from SysCategoryMain sysCategoryMain left join sysCategoryMain.hbmParent hbmParent where sysCategoryMain.fdId = :id ";
        String hql11 = "select sysNewsTemplate.fdName, sysNewsTemplate.fdId, sysNewsTemplate.fdHierarchyId, "
                + "hbmParent.fdId, '' from sysNewsTemplate left join sysNewsTemplate.hbmParent hbmParent where sysNewsTemplate.fdId=:categoryId";
        // Inner join on a collection, an in( with no space, and the same named parameter used
        // twice.
        String hql12 = "select lbpmAuthorize from com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize lbpmAuthorize inner join "
                + "lbpmAuthorize.lbpmAuthorizeItemList authItem where  authItem in(:handlers) and lbpmAuthorize.fdStartTime<=:fdTimeDate and lbpmAuthorize.fdEndTime>=:fdTimeDate ";
        // Outer query over an alias with a kmss_tmp_ prefix, filtering by ids from a subquery that
        // joins a reader collection, and ordered on the outer alias.
        String hql13 = "select  kmss_tmp_sysPortalMainPage.sysPortalMain.fdId  from com.selnotix.kmss.sys.portal.model.SysPortalMainPage kmss_tmp_sysPortalMainPage where "
                + "kmss_tmp_sysPortalMainPage.fdId in (select sysPortalMainPage.fdId from  SysPortalMainPage sysPortalMainPage "
                + "  inner join sysPortalMainPage.sysPortalPage.authAllReaders kmss_auth_field_i_0 where ( sysPortalMainPage.sysPortalMain.fdEnabled = true "
                + "and  sysPortalMainPage.sysPortalMain.defReaders.fdId  in (:kmss_in_sysPortalMainPage0__0)) and ((kmss_auth_field_i_0.fdId in (:kmss_in_authOrgIds_i_1_0)))) "
                + "order by  length(kmss_tmp_sysPortalMainPage.sysPortalMain.fdHierarchyId),kmss_tmp_sysPortalMainPage.sysPortalMain.fdOrder,kmss_tmp_sysPortalMainPage.fdOrder,kmss_tmp_sysPortalMainPage.sysPortalMain.fdId,kmss_tmp_sysPortalMainPage.fdId";
        // Same outer-query-over-subquery pattern with two left-joined collections, a repeated
        // :orgIds parameter and several descending sort keys.
        String hql14 = "select kmss_tmp_sysNewsMain from com.selnotix.kmss.sys.news.model.SysNewsMain kmss_tmp_sysNewsMain where kmss_tmp_sysNewsMain.fdId in (select "
                +
                "sysNewsMain.fdId from com.selnotix.kmss.sys.news.model.SysNewsMain sysNewsMain  left join sysNewsMain.authAllReaders readers left join sysNewsMain.authAllEditors editors  "
                +
                "where sysNewsMain.docStatus=:docStatus and (readers.fdId is null or readers.fdId in (:orgIds) or editors.fdId is null or editors.fdId in (:orgIds))) "
                +
                "order by kmss_tmp_sysNewsMain.fdIsTop desc,kmss_tmp_sysNewsMain.fdTopTime desc,kmss_tmp_sysNewsMain.docPublishTime desc,kmss_tmp_sysNewsMain."
                +
                "docAlterTime desc,kmss_tmp_sysNewsMain.docCreateTime desc,kmss_tmp_sysNewsMain.fdId desc";
        // Leading space, distinct(...) in the select, a quoted string literal and a repeated
        // :processId.
        String hql15 = " select distinct(note.fdId) from LbpmAuditNote note, LbpmAuditNoteRtReader reader " +
                "where note.fdPrivateGroup = reader.fdPrivateGroup and reader.fdPrivateGroup != 'DEFAULT' " +
                "and note.fdProcess.fdId = :processId and reader.fdProcess.fdId = :processId " +
                "and reader.fdOrgId in(:orgIds)";
        // Joins through association paths with on clauses, a 1=1 guard, a literal status, and an
        // exists subquery containing union all and a numeric comparison.
        String hql16 = "select count(distinct kmImissiveSendMain.fdId) from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain  inner join " +
                "LbpmHistoryWorkitem.fdProcess lhwp on lhwp.fdId = kmImissiveSendMain.fdId inner join LbpmHistoryWorkitem myWorkitem on myWorkitem.fdProcess = lhwp where 1=1 " +
                " and (kmImissiveSendMain.fdIsOffLine =:fdIsOffLine or kmImissiveSendMain.fdIsOffLine is null) and kmImissiveSendMain.docStatus !='00' and myWorkitem.fdActivityType != 'draftWorkitem' and exists ( select fdId from myWorkitem.fdProcess t " +
                "inner join  myWorkitem.fdHandler soe where soe.fdId =:myHandlerIds union all  select fdId from com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem.fdProcess lp " +
                "inner join LbpmWorkitem lw on lw.fdProcess = lp inner join LbpmExpecterLog lel on lel.fdTaskId = lw.fdId inner join lel.fdHandler leh where lw.fdId = myWorkitem.fdId " +
                "and lel.fdTaskType in ('assignWorkitem','reviewWorkitem') and lw.fdStatus = 51 and leh.fdId =:fdExpecter ) ";
        // The converter is taken from its static instance() accessor, and that one object handles
        // every string in the list.
        HQLConverTool util = HQLConverTool.instance();
        List<String> list = new ArrayList<String>();
        // Only hql16 is queued, so a run converts just that query; add other variables here to try
        // them.
        list.add(hql16);
        list.forEach((hql) -> {
            // Reassigning the lambda parameter changes only its local copy, so the list entries
            // stay as they were.
            hql = util.genSecondHql(hql) + ";";
            System.out.println(hql);
            System.out.println();
        });
    }
}
