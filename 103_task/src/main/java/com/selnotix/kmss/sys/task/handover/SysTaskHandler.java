/*
 * Hands over task records that point at one organization element through a given task property to
 * another element. It leans on the parent handler for search, execution, subject, URL and ID
 * lookup. The constructor passes the property name to the parent and registers the Spring task
 * service as its base service. detail pages through matching tasks with that service, and isIgnore
 * screens out handover targets for the performer and appointer properties.
 */
package com.selnotix.kmss.sys.task.handover;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;
import com.selnotix.kmss.sys.handover.support.config.item.ItemDetailPage;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * 处理器:任务操作
 */
public class SysTaskHandler extends AbstractItemHandler {

    private ISysTaskMainService sysTaskMainService = null;

    /**
     * Looks up the sysTaskMainService bean on first use and caches it in the field, so later calls
     * and the constructor share one instance.
     */
    public ISysTaskMainService getSysTaskMainService() {
        if (sysTaskMainService == null) {
            sysTaskMainService = (ISysTaskMainService) SpringBeanUtil
                    .getBean("sysTaskMainService");
        }
        return sysTaskMainService;
    }

    public SysTaskHandler(String fdAttribute) {
        super(fdAttribute);
        // Uses the getter rather than the field so the service bean is fetched before it is handed
        // to the parent.
        super.setBaseService(getSysTaskMainService());
    }

    @Override
    public void search(HandoverSearchContext context) throws Exception {
        super.search(context);
    }

    /**
     * 负责人、指派人只能交接给组织类型为 8 的元素
     */
    protected boolean isIgnore(HandoverExecuteContext context, IBaseModel model) {
        // Example: for item fdAppoint, a target whose org type is 2 is ignored. The same target
        // for toSysOrgCc, or any item with a null target, is not ignored.
        String property = context.getItem();
        SysOrgElement toOrg = context.getTo();
        if (("toSysOrgPerform".equals(property)
                || "fdAppoint".equals(property))
                && null != toOrg
                && !toOrg.getFdOrgType().equals(8)) {
            return true;
        }
        return false;
    }

    /**
     * Like search, getSubject, getUrl and getHandoverIds, this override only delegates to the
     * parent unchanged.
     */
    @Override
    public void execute(HandoverExecuteContext context) throws Exception {
        super.execute(context);
    }

    @Override
    public String getSubject(IBaseModel model) throws Exception {
        return super.getSubject(model);
    }

    @Override
    public String getUrl(SysDictModel model, String fdId) {
        return super.getUrl(model, fdId);
    }

    public ItemDetailPage detail(HQLInfo hqlInfo, String fromOrgId,
            String toOrgId, String moduleName, String item,
            RequestContext requestContext) throws Exception {
        // Lists records of moduleName whose item property refers to the source element. For item
        // fdAppoint and fromOrgId a1, the where block reads fdAppoint.fdId = :userId with userId
        // bound to a1. The parent then applies the request's detail search filters to the same
        // HQLInfo.
        hqlInfo.setModelName(moduleName);
        hqlInfo.setWhereBlock(item + ".fdId = :userId");
        hqlInfo.setParameter("userId", fromOrgId);
        super.buildDetailSearchFilterWhereBlock(hqlInfo, moduleName,
                requestContext);
        Page page = getSysTaskMainService().findPage(hqlInfo);
        ItemDetailPage detailPage = new ItemDetailPage(page);
        for (Object obj : page.getList()) {
            // Every row is cast to SysTaskMain, so moduleName must name the task model or the cast
            // fails.
            SysTaskMain task = (SysTaskMain) obj;
            ItemDetailPage.ItemDetail itemDetail = detailPage.addDetail(
                    task.getFdId(),
                    task.getDocSubject(),
                    "/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId=" + task
                            .getFdId());
            itemDetail.addItem(
                    ResourceUtil.getString(
                            "sys-task:sysTaskMain.fdAppoint"),
                    task.getFdAppoint().getFdName());
            itemDetail.addItem(
                    ResourceUtil.getString(
                            "sys-task:sysTaskMain.progress"),
                    task.getFdProgress());
            // The creation time is shown with the date pattern only, and the view link above
            // carries the task's fdId.
            itemDetail.addItem(ResourceUtil.getString("model.fdCreateTime"),
                    DateUtil.convertDateToString(task.getDocCreateTime(),
                            DateUtil.PATTERN_DATE));
        }
        return detailPage;
    }

    @Override
    public List<String> getHandoverIds(String fromOrgId, String toOrgId,
            String moduleName, String item) throws Exception {
        return super.getHandoverIds(fromOrgId, toOrgId, moduleName, item);
    }

}
