/*
 * Manages company-level budget items arranged in a tree, with status strings: "1" enabled, "2"
 * disabled, and "3", which enabling leaves untouched. How a new item is initialized depends on the
 * fdIsOpenIssued switch. saveEnable widens the selection to ancestors through the "x"-separated
 * fdHierarchyId. saveDisable widens it to descendants by hierarchy-id prefix. Both then batch-save
 * the items.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBudgetItemComService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.sys.hibernate.spi.HibernateTemplateWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsscBaseBudgetItemComServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseBudgetItemComService {

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
            throws Exception {
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscBaseBudgetItemCom) {
            FsscBaseBudgetItemCom fsscBaseBudgetItemCom = (FsscBaseBudgetItemCom) model;
            // 当违反快照机制时，请修改该代码
            fsscBaseBudgetItemCom.setDocAlterTime(new Date());
            fsscBaseBudgetItemCom.setDocAlteror(UserUtil.getUser());
        }
        return model;
    }

    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscBaseBudgetItemCom fsscBaseBudgetItemCom = new FsscBaseBudgetItemCom();
        // When the switch is unset or "0", the company and parent come from the request and the
        // status starts as "1". Otherwise none of these are set here before the request values are
        // copied.
        String fdIsOpenIssued = FsscBaseUtil.getSwitchValue("fdIsOpenIssued");
        // 未开启下发开关时，按请求参数带出公司与上级
        if (StringUtil.isNull(fdIsOpenIssued) || "0".equals(fdIsOpenIssued)) {
            String fdCompanyId = requestContext.getParameter("fdCompanyId");
            if (StringUtil.isNotNull(fdCompanyId)) {
                // Company and parent are each set only when their id is given and the record
                // loads.
                FsscBaseCompany company = (FsscBaseCompany) findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
                if (company != null) {
                    fsscBaseBudgetItemCom.setFdCompany(company);
                }
            }
            String parentId = requestContext.getParameter("parentId");
            if (StringUtil.isNotNull(parentId)) {
                FsscBaseBudgetItemCom parent = (FsscBaseBudgetItemCom) findByPrimaryKey(parentId, null, true);
                if (parent != null) {
                    fsscBaseBudgetItemCom.setFdParent(parent);
                }
            }
            fsscBaseBudgetItemCom.setFdStatus("1");
        }
        // The creation and alteration stamps apply whatever the switch value.
        fsscBaseBudgetItemCom.setDocCreateTime(new Date());
        fsscBaseBudgetItemCom.setDocAlterTime(new Date());
        fsscBaseBudgetItemCom.setDocCreator(UserUtil.getUser());
        fsscBaseBudgetItemCom.setDocAlteror(UserUtil.getUser());
        FsscBaseUtil.initModelFromRequest(fsscBaseBudgetItemCom, requestContext);

        return fsscBaseBudgetItemCom;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
            throws Exception {
        FsscBaseBudgetItemCom fsscBaseBudgetItemCom = (FsscBaseBudgetItemCom) model;
    }

    @Override
    public List<FsscBaseBudgetItemCom> findByDocParent(FsscBaseBudgetItemCom docParent) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBaseBudgetItemCom.docParent.fdId=:fdId");
        // A null docParent fails here with NullPointerException.
        hqlInfo.setParameter("fdId", docParent.getFdId());
        return findList(hqlInfo);
    }

    @Override
    public List<FsscBaseBudgetItemCom> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBaseBudgetItemCom.fdCompany.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdCompany.getFdId());
        // Returns all items of the company, whatever their status.
        return findList(hqlInfo);
    }

    @Override
    public void saveEnable(String ids, String modelName) throws Exception {
        // Each selected item's hierarchy id is split on "x" to add its ancestors. For example,
        // "x3x9x" yields ids 3 and 9, so enabling 9 also enables 3.
        List<FsscBaseBudgetItemCom> selectedAccountList = findByPrimaryKeys(ids.split(";"));
        List<String> allIds = new ArrayList<String>();
        for (FsscBaseBudgetItemCom account : selectedAccountList) {
            String[] hids = account.getFdHierarchyId().split("x");
            for (String hid : hids) {
                if (StringUtil.isNotNull(hid)) {
                    allIds.add(hid);
                }
            }
        }
        selectedAccountList = findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));
        for (FsscBaseBudgetItemCom account : selectedAccountList) {
            // Items at "3" keep that status; every other item, including a disabled "2", becomes
            // "1".
            if ("3".equals(account.getFdStatus())) {
                continue;
            }
            account.setFdStatus("1");
        }
        ((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
    }

    @Override
    public void saveDisable(String ids, String modelName) throws Exception {
        List<FsscBaseBudgetItemCom> selectedAccountList = findByPrimaryKeys(ids.split(";"));
        StringBuffer where = new StringBuffer();
        where.append("1=2 ");
        // The where clause is seeded with "1=2" so that each item can add an "or ... like" term.
        // Prefix matching includes the item itself and all descendants, for example "x3x" matches
        // "x3x9x".
        for (FsscBaseBudgetItemCom account : selectedAccountList) {
            where.append("or fsscBaseBudgetItemCom.fdHierarchyId like '").append(account.getFdHierarchyId())
                    .append("%' ");
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(where.toString());
        selectedAccountList = findList(hqlInfo);
        for (FsscBaseBudgetItemCom account : selectedAccountList) {
            // Every matched item becomes "2", including items at "3".
            account.setFdStatus("2");
        }
        ((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
    }
}
