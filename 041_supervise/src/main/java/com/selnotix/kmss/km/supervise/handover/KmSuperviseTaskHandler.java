/*
 * Handles handover of the sponsor on supervision tasks (KmSuperviseTask). buildHql supplies the
 * shared filter used by getHandoverIds, search and detail. Under that filter, the task has a unit
 * or system unit, a sponsor and a parent supervision, the parent's fdChangeFlag is false or null,
 * and the chosen attribute's fdId equals the from-person. detail also adds a subject filter from
 * the request and lists subject, planned end, sponsor and progress. execute walks the selected
 * ids, checks that each task is still held by the from-person, sets the attribute to the target
 * org, updates the task, recalculates the parent record and logs each outcome.
 */
package com.selnotix.kmss.km.supervise.handover;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;
import com.selnotix.kmss.sys.handover.support.config.item.ItemDetailPage;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;

public class KmSuperviseTaskHandler extends AbstractItemHandler {

    private IKmSuperviseTaskService kmSuperviseTaskService = null;

    /**
     * Fetches the Spring bean kmSuperviseTaskService on first call and reuses it afterwards; the
     * constructor triggers this.
     */
    public IKmSuperviseTaskService getKmSuperviseTaskService() {
        if (kmSuperviseTaskService == null) {
            kmSuperviseTaskService = (IKmSuperviseTaskService) SpringBeanUtil.getBean("kmSuperviseTaskService");
        }
        return kmSuperviseTaskService;
    }

    public KmSuperviseTaskHandler(String attribute) {
        super(attribute);
        super.setBaseService(getKmSuperviseTaskService());
    }

    /**
     * Appends the shared conditions to hqlInfo's existing where block and binds fdChangeFlag and
     * userId; callers set the model name before calling it.
     */
    private void buildHql(HQLInfo hqlInfo, String fromOrgId, String attribute) {
        String whereBlock = hqlInfo.getWhereBlock();
        whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseTask.fdUnit is not null or kmSuperviseTask.fdSysUnit is not null)");
        whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseTask.fdSponsor is not null ");
        whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseTask.fdSupervise is not null ");
        whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseTask.fdSupervise.fdChangeFlag=:fdChangeFlag or kmSuperviseTask.fdSupervise.fdChangeFlag is null) ");
        // attribute becomes part of the property path, so fdSponsor gives
        // kmSuperviseTask.fdSponsor.fdId = :userId.
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                "kmSuperviseTask." + attribute + ".fdId = :userId");
        hqlInfo.setParameter("fdChangeFlag", false);
        hqlInfo.setParameter("userId", fromOrgId);
        hqlInfo.setWhereBlock(whereBlock);
    }

    @Override
    public List<String> getHandoverIds(String fromOrgId, String toOrgId,
            String modelName, String attribute) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The alias-qualified id is selected, so findList returns task ids.
        hqlInfo.setSelectBlock("kmSuperviseTask.fdId");
        hqlInfo.setModelName(modelName);
        buildHql(hqlInfo, fromOrgId, attribute);
        return getBaseService().findList(hqlInfo);
    }

    @Override
    public void search(HandoverSearchContext context) throws Exception {
        String item = this.getFdAttribute();
        String modelName = context.getModule();

        HQLInfo hqlInfo = new HQLInfo();
        // Both count flags make findList return the row count, which is read from the first
        // element below.
        hqlInfo.setGetCount(true);
        hqlInfo.setGettingCount(true);
        hqlInfo.setModelName(modelName);
        buildHql(hqlInfo, context.getHandoverOrg().getFdId(), item);
        List<Long> list = getBaseService().findList(hqlInfo);

        // The count is converted via its string form into a Long total.
        context.setTotal(Long.valueOf(list.get(0).toString()));
    }

    /**
     * Filters by the parent supervision's subject using request parameter q.docSubject; with blank
     * text the hqlInfo is left unchanged.
     */
    @Override
    public void buildDetailSearchFilterWhereBlock(HQLInfo hqlInfo,
            String modelName, RequestContext requestContext) throws Exception {
        StringBuffer whereBlock = new StringBuffer();
        // 督办标题
        String titleSearchText = requestContext.getParameter("q.docSubject");
        if (StringUtil.isNotNull(titleSearchText)) {
            titleSearchText = titleSearchText.trim();
            // The name from ModelUtil.getModelTableName is used as the alias in front of
            // fdSupervise.docSubject.
            String ktableName = ModelUtil.getModelTableName(modelName);
            String tempWhereBlock = hqlInfo.getWhereBlock();
            // The existing where block is kept and joined with ' and', so the buildHql conditions
            // still apply.
            if (StringUtil.isNotNull(tempWhereBlock)) {
                whereBlock.append(tempWhereBlock).append(" and");
            }
            whereBlock.append(" ").append(ktableName).append(".").append("fdSupervise.docSubject")
                    .append(" like :titleSearchText");
            hqlInfo.setWhereBlock(whereBlock.toString());
            // The trimmed text is wrapped for a contains match, so input '  plan ' becomes the
            // parameter '%plan%'.
            hqlInfo.setParameter("titleSearchText", "%" + titleSearchText + "%");
        }
    }

    @Override
    public ItemDetailPage detail(HQLInfo hqlInfo, String fromOrgId, String toOrgId,
            String modelName, String item, RequestContext requestContext)
            throws Exception {
        hqlInfo.setModelName(modelName);
        // buildHql must run before the subject filter, because the filter copies the current where
        // block into the new one.
        buildHql(hqlInfo, fromOrgId, item);
        this.buildDetailSearchFilterWhereBlock(hqlInfo, modelName, requestContext);

        Page page = getKmSuperviseTaskService().findPage(hqlInfo);
        ItemDetailPage detailPage = new ItemDetailPage(page);
        for (Object model : page.getList()) {
            KmSuperviseTask taskModel = (KmSuperviseTask) model;
            // The row title comes from the parent supervision, while the id and link point to the
            // task itself.
            KmSuperviseMain mainModel = taskModel.getFdSupervise();
            ItemDetailPage.ItemDetail itemDetail = detailPage.addDetail(taskModel.getFdId(),
                    mainModel.getDocSubject(),
                    "/km/supervise/km_supervise_task/kmSuperviseTask.do?method=view&fdId=" + taskModel.getFdId());
            itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseTask.fdPlanEndTime"),
                    DateUtil.convertDateToString(taskModel.getFdPlanEndTime(), DateUtil.PATTERN_DATETIME));
            SysOrgPerson sponsor = taskModel.getFdSponsor();
            if (sponsor != null) {
                itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseTask.fdSponsor"), sponsor.getFdName());
            } else {
                itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseTask.fdSponsor"), "");
            }
            // Progress gets a percent sign appended, so 40 shows as '40%'.
            itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseTask.fdTaskProgress"),
                    taskModel.getFdTaskProgress() + "%");
        }
        return detailPage;
    }

    @Override
    public void execute(HandoverExecuteContext context) throws Exception {
        context.getModule();
        String attribute = context.getItem();
        Integer mode = context.getExecMode();
        SysOrgElement from = context.getFrom();
        // The target org is formatted through the org core service before it is compared or
        // assigned.
        SysOrgElement targetOrg = getSysOrgCoreService().format(context.getTo());
        List<String> ids = context.getSelectedRecordIds();
        long succ = 0;
        long ignore = 0;
        // With no selected ids nothing is processed, and only the success total of 0 is set.
        if (ids == null) {
            context.setSuccTotal(0L);
            return;
        }
        for (String id : ids) {
            KmSuperviseTask model = (KmSuperviseTask) getBaseService().findByPrimaryKey(id);
            // isIgnore lets the handler skip a record; the skip is reported to the context, logged
            // as ignored and counted.
            if (isIgnore(context, model)) {
                context.error(id, "业务逻辑决定要忽略此次交接...");
                addLog(context, model, SysHandoverConfigLogDetail.STATE_IGNORE, "业务逻辑决定要忽略此次交接...");
                ignore++;
                continue;
            }
            boolean isList = false;
            // Holds the task's current holders of the attribute. Only fdSponsor fills it, so for
            // any other attribute the list stays empty and the next check ignores the record.
            List<SysOrgElement> targetOrgList = new ArrayList<>();
            if ("fdSponsor".equals(attribute)) {
                SysOrgPerson sponsor = model.getFdSponsor();
                if (sponsor != null) {
                    targetOrgList.add(sponsor);
                }
            }
            // A record is skipped when the from-person no longer holds the attribute, for example
            // when the sponsor changed after the search.
            if (CollectionUtils.isEmpty(targetOrgList) || !targetOrgList.contains(from)) {
                context.error(id, "交接人信息已被更新，请重新查询...");
                addLog(context, model, SysHandoverConfigLogDetail.STATE_IGNORE, "交接人信息已被更新，请重新查询...");
                ignore++;
                continue;
            }
            if (isList) {
                // 列表属性，进行列表处理
                if (EXEC_MODE_REPLACE.equals(mode)) {
                    Iterator<SysOrgElement> iterator = targetOrgList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getFdId().equals(from.getFdId())) {
                            iterator.remove();
                        }
                    }
                }
                if (!targetOrgList.contains(targetOrg) && targetOrg != null) {
                    targetOrgList.add(targetOrg);
                }
                PropertyUtils.setProperty(model, attribute, new ArrayList<>(new HashSet<>(targetOrgList)));
            } else {
                // 单值属性，只允许替换
                if(!EXEC_MODE_REPLACE.equals(mode)) {
                    context.error(id, "单值属性不允许追加！");
                    addLog(context, model, SysHandoverConfigLogDetail.STATE_IGNORE, "单值属性不允许追加！");
                    ignore ++;
                    continue;
                }else {
                    // Sets the property named by attribute through reflection, so for fdSponsor
                    // the task's sponsor becomes targetOrg.
                    PropertyUtils.setProperty(model, attribute, targetOrg);
                }

            }
            // The task is saved first, then its parent supervision is recalculated.
            getBaseService().update(model);
            KmSuperviseTask taskModel = model;
            KmSuperviseMain mainModel = taskModel.getFdSupervise();
            // Each changed task triggers recalculateFields on its parent supervision record.
            mainModel.recalculateFields();

            addLog(context, model, SysHandoverConfigLogDetail.STATE_SUCC, null);
            succ++;
        }
        // Each id ends as either a success or an ignore, so succ plus ignore equals ids.size()
        // unless an exception stops the loop.
        context.setSuccTotal(succ);
        context.setIgnoreTotal(ignore);
    }

}
