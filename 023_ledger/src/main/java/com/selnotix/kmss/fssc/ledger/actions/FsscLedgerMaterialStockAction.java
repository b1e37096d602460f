/*
 * Handles web requests for material stock records. The list query is narrowed by an optional
 * fdStockFlag parameter before the HQLHelper, order-by and FsscLedgerUtil date and model steps
 * run. New forms get service-side settings after the parent creates them. stockData reuses the
 * inherited data handler to fill "queryPage", then asks the service for stock values for those
 * rows and stores them as "valMap" for the "data" view.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerMaterialStockForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerMaterialStockService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 物料库存 Action对象
 * 
 * 
 */
public class FsscLedgerMaterialStockAction extends ExtendAction {
    private IFsscLedgerMaterialStockService fsscLedgerMaterialStockService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (fsscLedgerMaterialStockService == null) {
            fsscLedgerMaterialStockService = (IFsscLedgerMaterialStockService) getBean(
                    "fsscLedgerMaterialStockService");
        }
        return fsscLedgerMaterialStockService;
    }

    /**
     * The flag is matched by equality and only when non-empty; the where block is written back
     * either way so the later steps see it.
     */
    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        String where = hqlInfo.getWhereBlock();
        String fdStockFlag = request.getParameter("fdStockFlag");
        if (StringUtil.isNotNull(fdStockFlag)) {
            where = StringUtil.linkString(where, " and ",
                    "fsscLedgerMaterialStock.fdStockFlag=:fdStockFlag");
            hqlInfo.setParameter("fdStockFlag", fdStockFlag);
        }
        hqlInfo.setWhereBlock(where);
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscLedgerMaterialStock.class);

        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        FsscLedgerUtil.buildHqlInfoDate(hqlInfo, request,
                FsscLedgerMaterialStock.class);
        FsscLedgerUtil.buildHqlInfoModel(hqlInfo, request);
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Same pattern as the material ledger: the parent creates and returns the form, and
        // initFormSetting gets the incoming form argument with a RequestContext.
        FsscLedgerMaterialStockForm fsscLedgerMaterialStockForm = (FsscLedgerMaterialStockForm) super.createNewForm(
                mapping, form, request, response);
        ((IFsscLedgerMaterialStockService) getServiceImp(request))
                .initFormSetting((IExtendForm) form,
                        new RequestContext(request));
        return fsscLedgerMaterialStockForm;
    }

    @SuppressWarnings("unchecked")
    public ActionForward stockData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-list", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Depends on the inherited data handler storing its Page under "queryPage"; if that
            // attribute is absent, page.getList throws, the exception is caught, and the failure
            // forward is returned.
            super.data(mapping, form, request, response);
            Page page = (Page) request.getAttribute("queryPage");
            List<FsscLedgerMaterialStock> dataList = page
                    .getList();
            // The service computes the stock data from the rows of the current page only, not from
            // the whole result set.
            request.setAttribute(
                    "valMap", ((IFsscLedgerMaterialStockService) getServiceImp(
                            request)).getStockData(dataList));
        } catch (Exception e) {
            messages.addError(e);
        }
        // Closes the "Action-list" timing on both the success and the error path.
        TimeCounter.logCurrentTime("Action-list", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("data", mapping, form, request, response);
    }
}
