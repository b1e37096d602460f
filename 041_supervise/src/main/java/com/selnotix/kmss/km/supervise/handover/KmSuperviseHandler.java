/*
 * Handles handover of supervision records (KmSuperviseMain) for one person-valued attribute,
 * fdSponsor or fdLeads, which is chosen when the handler is built. getHandoverIds, search and
 * detail each add the same three conditions to an HQLInfo: the record is the newest version, its
 * fdChangeFlag is false or null, and the attribute's fdId equals the person being handed over
 * from. getHandoverIds returns the matching ids, and search stores their count in the context.
 * detail returns one page of rows with subject, view link, the attribute's person names and finish
 * time. The service is fetched from Spring on first use and kept in a field.
 */
package com.selnotix.kmss.km.supervise.handover;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;
import com.selnotix.kmss.sys.handover.support.config.item.ItemDetailPage;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * 督办交接处理器
 */
public class KmSuperviseHandler extends AbstractItemHandler {

    private IKmSuperviseMainService kmSuperviseMainService = null;

    /**
     * Looks up the Spring bean kmSuperviseMainService once and reuses it on later calls; the
     * constructor calls this, so the field is filled before any query runs.
     */
    public IKmSuperviseMainService getKmSuperviseMainService() {
        if (kmSuperviseMainService == null) {
            kmSuperviseMainService = (IKmSuperviseMainService) SpringBeanUtil.getBean("kmSuperviseMainService");
        }
        return kmSuperviseMainService;
    }

    public KmSuperviseHandler(String fdAttribute) {
        super(fdAttribute);
        // Registers the supervision service as the base service, so getBaseService() in the query
        // methods returns it.
        super.setBaseService(getKmSuperviseMainService());
    }

    @Override
    public List<String> getHandoverIds(String fromOrgId, String toOrgId,
            String modelName, String item) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Selecting only fdId makes findList return id values instead of whole records.
        hqlInfo.setSelectBlock("fdId");
        hqlInfo.setModelName(modelName);
        // Starts from the HQLInfo's current where block, so the conditions below are appended to
        // it with ' and '.
        String whereBlock = hqlInfo.getWhereBlock();
        // 只取最新版本
        whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdIsNew =:fdIsNew");
        // Records whose fdChangeFlag is false and records where it was never set both qualify;
        // only records flagged true are left out.
        whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
        // item is placed into the HQL as a property path, so for item fdSponsor the condition
        // reads fdSponsor.fdId = :userId; it must be a property name of the model.
        whereBlock = StringUtil.linkString(whereBlock, " and ", item + ".fdId = :userId");
        hqlInfo.setParameter("fdChangeFlag", false);
        hqlInfo.setParameter("fdIsNew", true);
        // Matches records currently held by fromOrgId; toOrgId plays no part in this query.
        hqlInfo.setParameter("userId", fromOrgId);
        hqlInfo.setWhereBlock(whereBlock);

        return getBaseService().findList(hqlInfo);
    }

    @Override
    public void search(HandoverSearchContext context) throws Exception {
        // The handler's own attribute is used here, not a value taken from the context.
        String item = this.getFdAttribute();
        String modelName = context.getModule();

        HQLInfo hqlInfo = new HQLInfo();
        // Both count flags are set so that findList returns the row count, which is then read from
        // the first element.
        hqlInfo.setGetCount(true);
        hqlInfo.setGettingCount(true);
        hqlInfo.setModelName(modelName);
        String whereBlock = hqlInfo.getWhereBlock();
        // 只取最新版本
        whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdIsNew =:fdIsNew");
        whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
        whereBlock = StringUtil.linkString(whereBlock, " and ", item + ".fdId = :userId");
        hqlInfo.setParameter("fdChangeFlag", false);
        hqlInfo.setParameter("fdIsNew", true);
        // Counts the records held by the org being handed over from.
        hqlInfo.setParameter("userId", context.getHandoverOrg().getFdId());
        hqlInfo.setWhereBlock(whereBlock);
        List<Long> list = getBaseService().findList(hqlInfo);

        // The first element is converted through its string form, so whatever numeric type the
        // count query returns becomes a Long.
        context.setTotal(Long.valueOf(list.get(0).toString()));
    }

    @Override
    public ItemDetailPage detail(HQLInfo hqlInfo, String fromOrgId, String toOrgId,
            String modelName, String item, RequestContext requestContext)
            throws Exception {
        // The caller's hqlInfo is reused, so any where block it already carries is kept and
        // extended.
        hqlInfo.setModelName(modelName);
        String whereBlock = hqlInfo.getWhereBlock();
        // 只取最新版本
        whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdIsNew =:fdIsNew");
        whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
        whereBlock = StringUtil.linkString(whereBlock, " and ", item + ".fdId = :userId");
        hqlInfo.setParameter("fdChangeFlag", false);
        hqlInfo.setParameter("fdIsNew", true);
        hqlInfo.setParameter("userId", fromOrgId);
        hqlInfo.setWhereBlock(whereBlock);
        // Adds the request's search filters after the fixed conditions, using the inherited filter
        // builder.
        this.buildDetailSearchFilterWhereBlock(hqlInfo, modelName, requestContext);

        // findPage returns one page of results, and each listed object is cast to KmSuperviseMain
        // below.
        Page page = getKmSuperviseMainService().findPage(hqlInfo);
        ItemDetailPage detailPage = new ItemDetailPage(page);
        for (Object model : page.getList()) {
            KmSuperviseMain mainModel = (KmSuperviseMain) model;
            // Each row is keyed by the record id and links to that record's view page.
            ItemDetailPage.ItemDetail itemDetail = detailPage.addDetail(mainModel.getFdId(), mainModel.getDocSubject(),
                    "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId=" + mainModel.getFdId());
            // Only the column for the handler's own attribute is added; a missing sponsor shows as
            // an empty string.
            if ("fdSponsor".equals(item)) {
                SysOrgPerson sponsor = mainModel.getFdSponsor();
                if (sponsor != null) {
                    itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseMain.fdSponsor"), sponsor.getFdName());
                } else {
                    itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseMain.fdSponsor"), "");
                }
            } else if ("fdLeads".equals(item)) {
                List<SysOrgElement> fdLeads = mainModel.getFdLeads();
                if (fdLeads != null && !fdLeads.isEmpty()) {
                    StringBuilder fdLeadNames = new StringBuilder();
                    for (SysOrgElement fdLead : fdLeads) {
                        // A ';' is added after each name, so leads A and B give 'A;B;'.
                        fdLeadNames.append(fdLead.getFdName()).append(";");
                    }
                    itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseMain.fdLeads"), fdLeadNames.toString());
                } else {
                    itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseMain.fdLeads"), "");
                }
            }
            // The finish time is added to every row, whatever the attribute.
            itemDetail.addItem(ResourceUtil.getString("km-supervise:kmSuperviseMain.fdFinishTime"),
                    DateUtil.convertDateToString(mainModel.getFdFinishTime(), DateUtil.PATTERN_DATETIME));
        }
        return detailPage;
    }
}
